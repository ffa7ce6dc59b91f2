package ct.propertyparser;

import ep.propertyparser.wrapper.Valuation;

import java.util.List;

/**
 * Facade for the native expression parser providing support to compute values of parseable expressions.<br>
 * <br>
 * The valuation process is divided into four single steps:
 * <ol>
 *   <li>Scanning and parsing via call to {@link #parseExpression(String)}.</li> 
 *   <li>Retrieval of used identifiable expressions and constants via call to {@link #getUsedIdentifier(String)}.</li>
 *   <li>Creation of valuation for the expression to valuate via call to {@link #valuateExpression(String, List)}.</li>
 *   <li>Expression valuation via a call to {@link #calculateExpression(Valuation)}.</li> 
 * </ol>
 * <br>
 * Identifiable expressions and constants are referencable via strings consisting of a '$' followed by an identifier.
 * Use methods {@link #parseIdentifiableExpression(String, String)} to register the expressions to be used in other expressions.
 * Furthermore it is recommended, that the methods {@link #calculateExpression(Valuation)} and {@link #valuateExpression(String, List)}
 * are only called in valid state. These methods are very computation-heavy and so it should be avoided to call them in invalid state.
 * An expression is in invalid state, if it has not been valuated before or if any method was called having an impact on the check result.
 * <ul>
 *   <li>if a new up event keyword is added by a call to {@link #addUpEventKeyword(int, String, String)}</li>
 *   <li>if an expression or constant is added (has been parsed or by any other means) and is used by the expression to valuate/compute.</li>
 * </ul>
 */
public interface NativeParser extends AutoCloseable {
	
	/**
	 * Sets variable information of the variable with the name of the given variable.
	 * @param varInfo The variable information.
	 * @throws IllegalArgumentException if the given variable does not fulfil
	 *                                  {@link IdentifierVariable#isFullyMapped()}.
	 */
	void addVariable(IdentifierVariable varInfo);

	/**
	 * Adds an identifiable expression that can be resolved by this parser.
	 * @param identifier The name of the identifiable expression the given expression shall be associated with.
	 * @param expression The identifiable expression. If the given name refers to an existing expression this expression will be replaced.
	 * If this argument is null the expression will be removed.
	 */
	void addIdentifiableExpression(String identifier, String expression);

	/**
	 * Adds an identifiable constant that can be resolved by this parser.
	 * @param identifier The name of the identifiable constant the given constant shall be associated with.
	 * @param constant The identifiable constant. If the given name refers to an existing expression this expression will be replaced.
	 * If this argument is null the expression will be removed.
	 */
	void addIdentifiableConstant(String identifier, String constant);

	/**
	 * Adds an up event keyword that can be resolved by this parser.
	 * @param keywordGroup The group the keyword belongs to.
	 * @param eventKeyword The up event keyword that shall be added to the list.
	 * @param variableName The name of the variable the up event keyword stands for.
	 */
	void addUpEventKeyword(int keywordGroup, String eventKeyword, String variableName);
	
	/**
	 * Removes all up event keywords from this parser.
	 */
	void removeAllUpEventKeywords();
	
	/**
	 * Tries to parse an expression. In case of success, the method returns an empty list.
	 * If the expression could not be parsed the method returns a list with the first error message.
	 * @param expression Expression to parse
	 * @return Empty list if expression was parsed successfully, a list with a message denoting the error otherwise
	 */
	List<ValidationMessage> parseExpression(String expression);

	/**
	 * Computes formulas for all required input values of the given parsed expression.
	 * @param expression Expression to process.
	 * @param validationMessages A list that the validation messages will be added to in case of parse errors.
	 * @return The valuation of the given expression or null in case the process was not successful.
	 */
	Valuation valuateExpression(String expression,List<ValidationMessage> validationMessages);

	/**
	 * Computes the value of a given expression via a valuation provided.
	 * @param valuation The valuation of all possible paths.
	 * @return The value of the expression or null in case the computation was not successful. 
	 * @throws RuntimeException On computation errors.
	 */
	Double calculateExpression(Valuation valuation);

	/**
	 * Parses a constant or identifiable expression associating it with the provided identifier.
	 * An identifiable expression may contain references to other identifiable expressions or constants.
	 * It may not contain recursive dependencies.
	 * Once the expressions were parsed successfully, this expression is ready to be used within other expressions.
	 * <p>
	 * Referencing an identifiable expression or constant within another identifiable expression is done with a $ prefix.
	 * For example a call for identifier IDENT and constant $VALUE, e.g.
	 * <pre>
	 * parseIdentifiableExpression("IDENT", "$VALUE+$VALUE");
	 * </pre>
	 * would mean "IDENT = $VALUE+$VALUE". Using this expression within a property e.g.
	 * <pre>
	 * parseExpression("$IDENT");
	 * </pre>
	 * is then equivalent to a plain parse of "($VALUE+$VALUE)".<br>
	 * <br>
	 * Note: There is NO validation that constants are actually constants. Also no checks are done to prevent the user
	 * from redefining constants or using non existing constants.
	 * @param name Name the expression is associated with.
	 * @param expression Expression to parse.
	 * @return Empty list if expression was parsed successfully, a list with a message denoting the error otherwise.
	 */
	List<ValidationMessage> parseIdentifiableExpression(String name, String expression);

	
	/**
	 * Computes the value of an expression containing no identifiers, especially no variables.
	 * @param expression Expression to evaluate.
	 * @return The expression's value.
	 */
	public Double computeValueOfExpression(String expression);

	/**
	 * Parses the expression and returns all identifier (ordinary variables, identifiable expressions and identifiable constants).
	 * If the parsed expression is included in another expression via identifier only the other expression is reported. 
	 * @param expression Expression to parse.
	 * @return List of found identifier. An unmodifiable empty list if the expression is not parsable.
	 */
	public List<UsedIdentifier> getUsedIdentifier(String expression);
	
	/**
	 * Creates a C code function for the given expression and its used identifier.
	 * Beware that the resulting expression string is not a complete C program but only a parameterized function. e.g.<br>
	 * <br><code>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;static long ${functionName}(int A,int B){<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// user code<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return test(A,B);<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}<br></code>
	 * @param functionName Name of the function to create.
	 * @param expression Expression to create the C code for.
	 * @return Created C code function.
	 * @throws RuntimeException Subclasses of RuntimeException might be thrown if the expression is not parsable.
	 */
	String createCCodeFunction(String functionName, String expression);
	
	/**
	 * Creates a C code function for the given expression and its used identifier. The return type is derived automatically. 
	 * 
	 * Beware that the resulting expression string is not a complete C program but only a parameterized function. e.g.<br>
	 * <br><code>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;static long ${functionName}(int A,int B){<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// user code<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return test(A,B);<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}<br></code>
	 * @param functionName Name of the function to create.
	 * @param expression Expression to create the C code for.
	 * @return Created C code function.
	 * @throws RuntimeException Subclasses of RuntimeException might be thrown if the expression is not parsable.
	 */
	FunctionInformation createCCodeFunctionWithDerivedReturnType(String functionName, String expression);
	
	/**
	 * Creates a C code function for the given expression and its used identifier. The return type is derived automatically. 
	 * The created c function will include overflow error handling through calls of overflow functions for integer arithmetics
	 * if the prefix of their names and their first argument were set.
	 * 
	 * Beware that the resulting expression string is not a complete C program but only a parameterized function. e.g.<br>
	 * <br><code>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;static long ${functionName}(int A,int B){<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// user code<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return test(A,B);<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}<br></code>
	 * 
	 * @param functionName Name of the function to create.
	 * @param expression Expression to create the C code for.
	 * @param overflowFunctionPrefix Prefix of the names of the overflow functions (is ignored if null or blank).
	 * @param overflowFunctionFirstArgument Expression passed as first argument to the overflow functions (is ignored if null or blank).
	 * @return Created C code function.
	 */
	FunctionInformation createCCodeFunctionWithDerivedReturnTypeAndOverflowChecks(String functionName, String expression,String overflowFunctionPrefix, String overflowFunctionFirstArgument);
	
	/**
	 * Creates a python code function for the given expression and its used identifier. The result type is derived automatically. 
	 * Beware that the resulting expression string is not a complete python program but only a parameterized function. e.g.<br>
	 * <br><code>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;def ${functionName} (A,B):<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// user code<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return test(A,B)<br></code>
	 * @param functionName Name of the function to create.
	 * @param expression Expression to create the python code for.
	 * @return Created python code function.
	 * @throws RuntimeException Subclasses of RuntimeException might be thrown if the expression is not parsable.
	 */
	FunctionInformation createPythonCodeFunctionWithDerivedReturnType(String functionName, String expression);
	
	
	/**
	 * Adds a PP function to this parser.
	 * @param function Property parser function to add.
	 */
	void addFunction(PPFunction function);
	/**
	 * Controls whether support functions shall be added to this parser.
	 * @param enable True if support functions shall be added during parsing, false if not.
	 */
	void enableSupFunctions(boolean enable);

	/**
	 * Removes all the functions that where added previously via calls to method {@link #addFunction(PPFunction)}.
	 */
	void removeAllFunctions();

	/**
	 * Checks whether the given object is a variable.
	 * @param name The name of the object to check.
	 * @return True if the object is a variable, false otherwise.
	 */
	boolean hasVariable(String name);

	/**
	 * Sets whether the overflow messages shall be computed or not.
	 * Needs to be called beforehand of all evaluations of expressions.
	 * @param enable True if overflow messages shall be computed, false if not. */
	void computeOverflowMessages(boolean enable);

}
