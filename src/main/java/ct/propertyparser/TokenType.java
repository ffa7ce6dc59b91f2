package ct.propertyparser;

/**
 * Types of tokens.
 * The names of the following enum entries are not the names of the CALCX symbols but rather a categorization.
 */
public enum TokenType {
	/** Comment. */
	COMMENT,
	/** Floating point number.*/
	FLOATING_CONSTANT,
	/** Literal integers.*/
	INTEGER_CONSTANT,
	
	/**
	 * Convert to Semantics function int8()
	 */
	FCN_CAST_INT8,		
	/**
	 * Convert to Semantics function int16()
	 */
	FCN_CAST_INT16,	
	/**
	 * Convert to Semantics function int32()
	 */
	FCN_CAST_INT32,	
	/**
	 * Convert to Semantics function int64()
	 */
	FCN_CAST_INT64,	
	/**
	 * Convert to Semantics function bool()
	 */
	FCN_CAST_BOOL,

	/** Cast function type for CalCx, not for Semantics. */
	@Deprecated
	DEPRECATED_FCN_CAST,
	/** Calcx function datatype, not for Semantics. */
	@Deprecated
	DEPRECATED_FCN_TYPE,
	
	/**
	 * Convert to Semantics function single()
	 */
	FCN_CAST_SINGLE,		
	/**
	 * Convert to Semantics function single()
	 */
	FCN_CAST_FLOAT32,			
	/**
	 * Convert to Semantics function double()
	 */
	FCN_CAST_DOUBLE,		
	/**
	 * Convert to Semantics function double()
	 */
	FCN_CAST_FLOAT64,		
	/**
	 * Convert to Semantics function uint8()
	 */
	FCN_CAST_UINT8,			
	/**
	 * Convert to Semantics function uint16()
	 */
	FCN_CAST_UINT16,		
	/**
	 * Convert to Semantics function uint32()
	 */
	FCN_CAST_UINT32,		
	/**
	 * Convert to Semantics function uint64()
	 */
	FCN_CAST_UINT64,		
	/**
	 * Convert to Semantics function state_in()
	 */
	FCN_STATE_IN,			
	/**
	 * Convert to Semantics function state_en()
	 */
	FCN_STATE_EN,			
	/**
	 * Convert to Semantics function state_ex()
	 */
	FCN_STATE_EX,			
	/**
	 * Convert to Semantics function last()
	 */
	FCN_LAST,				
	/**
	 * Convert to Semantics function true()
	 */
	FCN_TRUE,				
	/**
	 * Convert to Semantics function false()
	 */
	FCN_FALSE,				
	/**
	 * Convert to Semantics function changed() 
	 */
	FCN_CHANGED,
	
	/** Variant function in CalCx (used in Semantics as additional parameter for function 'last()').
	 * Not for Semantics. */
	@Deprecated
	DEPRECATED_FCN_STEP32,	
	/** Variant function in CalCx (used in Semantics as additional parameter for function 'last()').
	 * Not for Semantics. */
	@Deprecated
	DEPRECATED_FCN_STEP16,	
	/** Variant function in CalCx (used in Semantics as additional parameter for function 'last()').
	 * Not for Semantics. */
	@Deprecated
	DEPRECATED_FCN_STEP8,
	
	/**
	 * Convert to Semantics function abs(), calculates the absolute value of integer.
	 * Replaces the absolute value function <code>labs()</code>, which was only used for integer absolute value.
	 */
	FCN_LABS,			
	/**
	 * Convert to Semantics function abs(), calculates the absolute value of float.
	 * Replaces the absolute value function <code>fabs()</code>, which was used only for floats.
	 */
	FCN_FABS,
	/**
	 * Convert to Semantics function abs(), calculates the absolute value of numeric.
	 * Replaces the absolute value functions <code>fabs()</code> and <code>labs()</code>.
	 */
	FCN_ABS,
	/**
	 * Convert to Semantics function feq
	 */
	FCN_FEQ,			
	/**
	 * Convert to Semantics function fneq
	 */
	FCN_FNEQ,			
	/**
	 * Convert to Semantics function min
	 */
	FCN_MIN,				
	/**
	 * Convert to Semantics function max
	 */
	FCN_MAX,				
	ASSIGN_FP,
	/**
	 * Conversion to comprehensible Semantics code <code>x:=x+expr</code>.
	 */
	ASSIGN_ADD,
	/**
	 * Conversion to comprehensible Semantics code <code>x:=x-expr</code>.
	 */
	ASSIGN_SUB,
	/**
	 * Conversion to comprehensible Semantics code <code>x:=x*expr</code>.
	 */
	ASSIGN_MUL,
	/**
	 * Conversion to comprehensible Semantics code <code>x:=x/expr</code>.
	 */
	ASSIGN_DIV,
	/** Operator <b>|=</b>, not for Semantics. */
	ASSIGN_OR,
	/** Operator &amp;=, not for Semantics. */
	ASSIGN_AND,
	/** Operator ^=, not for Semantics. */
	ASSIGN_XOR,
	/**
	 * Convert to Semantics boolean logical OR.
	 */
	BIN_LOGIC_OR,
	/**
	 * Convert to Semantics boolean logical AND.
	 */
	BIN_LOGIC_AND,
	/**
	 * Convert to Semantics numeric modulo.
	 */
	BIN_ARITH_MOD,
	/**
	 * Relational operator NEQ for Sem boolean logic (convert to: '<>') or numeric NEQ (convert to: '~=').
	 */
	BIN_REL_NEQ,
	/**
	 * Relational operator EQUAL (==) for Sem boolean logic or numeric values.
	 */
	BIN_REL_EQU,
	/** Post-increment operator ++, not for Semantics. */
	@Deprecated
	DEPRECATED_POST_PLUSPLUS,
	/** Post-decrement operator --, not for Semantics. */
	@Deprecated
	DEPRECATED_POST_MINUSMINUS,
	/**
	 * Relational operator for Sem boolean logic GREATER/EQUAL (convert to: '>=') or numeric GREATER/EQUAL (convert to: '≥').
	 */
	BIN_REL_GEQ,
	/**
	 * Relational operator for Sem boolean logic LESS/EQUAL (convert to: '<=') or numeric LESS/EQUAL (convert to ≤).
	 */
	BIN_REL_LEQ,
	/**
	 * Swap for Symbol ▹ in Sem. Numeric operation bitwise right shift, e.g.: a = 8 ▹ 2 results in 2.
	 * Replaces <code>&gt;&gt;</code> in CALCX.
	 */
	BIN_ARITH_SHIFTR,
	/**
	 * Swap for Symbol ◃ in semantics. Numeric operation bitwise left shift, e.g.: a = 1 ◃ 2 results in 4.
	 * Replaces <code>&lt;&lt;</code> from CALCX.
	 */
	BIN_ARITH_SHIFTL,
	/** Arrow operator <code>-&gt;</code>. */
	BIN_ARROW,
	/** Boolean operator IMPLICATION, not in old Semantics. */
	BIN_LOGIC_IMPL,
	/**
	 * Relational operator for Sem boolean logic greater (convert to: '>') or numeric greater (convert to: '>').
	 */
	BIN_REL_GRE,
	/**
	 * Relational operator for Sem boolean logic LESS (convert to: '<') or numeric LESS (convert to <).
	 */
	BIN_REL_LES,
	/**
	 * Numerical arithmetic addition operator.
	 */
	BIN_ARITH_ADD,
	/**
	 * Numerical arithmetic subtraction operator 
	 */
	BIN_ARITH_SUB,
	/**
	 * Numerical arithmetic multiplication operator 
	 */
	BIN_ARITH_MUL,
	/**
	 * Numerical arithmetic division operator 
	 */
	BIN_ARITH_DIV,
	/** Unary logical NOT operator <code>!</code>. */
	UNA_LOGIC_NOT,
	/**
	 * Replace <code>~</code> by Semantics symbol ¬ 
	 */
	UNA_ARITH_NOT,
	/**
	 * Numerical arithmetic OR operator. Convert to Sem <code>bit_or</code> function.
	 */
	BIN_ARITH_OR,
	/**
	 * Numerical arithmetic XOR operator. Convert to Sem <code>bit_xor</code> function.
	 */
	BIN_ARITH_XOR,
	/**
	 * Numerical arithmetic AND operator. Convert to Sem <code>bit_and</code> function.
	 */
	BIN_ARITH_AND,
	/**
	 * Equals sign. Convert to Semantics assignment (':=' or '←').
	 */
	ASSIGN,
	/**
	 * Semicolon used for AND operation and separation of statements (depending on context).
	 */
	SEMICOLON,
	/** Comma. */
	COMMA,
	/** Question mark for ternary operator IF-THEN-ELSE, not in Sem. */
	QUESTION,
	/** Colon for ternary operator IF-THEN-ELSE, not in Sem. */
	COLON,
	/**
	 * Simple start signal opening a mathematical bracket '(' of a formula.
	 * No need to modify in Semantics.
	 */
	PAR_OPEN,
	/**
	 * Simple stop signal closing a mathematical bracket ')' of a formula.
	 * No need to modify in Semantics.
	 */
	PAR_CLOSE,
	/**
	 * Opening bracket '[' of array indexation.
	 * No need to modify in Semantics.
	 */
	INDEX_OPEN,
	/**
	 * Closing bracket ']' of array indexation.
	 * No need to modify in Semantics.
	 */
	INDEX_CLOSE,
	/** String literal. */
	STRING,
	/** Enable function of CALCX, not for Semantics. */
	@Deprecated
	DEPRECATED_ENABLE,
	/** Action function of CALCX, not for Semantics. */
	@Deprecated
	DEPRECATED_ACTION,
	/** Trigger function of CALCX, not for Semantics. */
	@Deprecated
	DEPRECATED_TRIGGER,
	/** Call function of CALCX, not for Semantics. */
	@Deprecated
	DEPRECATED_CALL,
	
	/**
	 * Identifier of a variable.
	 */
	IDENTIFIER,
	/**
	 * Identifiable expression.
	 **/
	IDENTIFIABLE_EXPRESSION,
	/**
	 * Dot used for structure member access.
	 */
	DOT,
	/**
	 * Whitespace characters.
	 */
	WHITESPACES,
	/**
	 * Line break.
	 */
	NEWLINE,
	/**
	 * Represents a $ that is not part of an identifiable expression (like $SIG_xxx / $MY_CONSTANT ...).
	 */
	UNMACTHED_DOLLAR,
	/**
	 * Characters that don't make sense to be normally handled by PP.
	 */
	UNMATCHED_CHARS,
	FCN_COUNT,
	FCN_VALUE,
	FCN_TIME_SINCE,
	FCN_EXTERNAL,
	
	/**
	 * Identifies a SUP event.
	 **/
	SUP_EVENT,
	/**
	 * Identifies an UP event.
	 **/
	UP_EVENT,
	
	/** Atomic value of an identifiable constant. */
	IDENTIFIABLE_CONSTANT;
}
