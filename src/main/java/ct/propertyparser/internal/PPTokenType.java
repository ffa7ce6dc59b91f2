/*
 * Each constant here is a token kind from the preprocessing stage, and each one is fixed to the
 * public TokenType it turns into, which getTokenType returns. TokenListConverter.convert uses this
 * mapping for every token that is not an identifier. It also uses it for identifiers that are
 * neither keywords nor function names. No constant here maps to a function or event type such as
 * FCN_* or SUP_EVENT; only the converter produces those, and only from IDENTIFIER tokens.
 */
package ct.propertyparser.internal;

import ct.propertyparser.TokenType;

public enum PPTokenType {
  /**
   * COMMENT, WHITESPACES and NEWLINE are skipped when the converter looks past an identifier for a
   * "(", but they are still passed on as tokens of their own.
   */
  COMMENT(TokenType.COMMENT),
  FLOATING_CONSTANT(TokenType.FLOATING_CONSTANT),
  INTEGER_CONSTANT(TokenType.INTEGER_CONSTANT),
  ASSIGN_FP(TokenType.ASSIGN_FP),
  ASSIGN_ADD(TokenType.ASSIGN_ADD),
  ASSIGN_SUB(TokenType.ASSIGN_SUB),
  ASSIGN_MUL(TokenType.ASSIGN_MUL),
  ASSIGN_DIV(TokenType.ASSIGN_DIV),
  ASSIGN_OR(TokenType.ASSIGN_OR),
  ASSIGN_AND(TokenType.ASSIGN_AND),
  ASSIGN_XOR(TokenType.ASSIGN_XOR),
  
  //
  // binary logical operators:                                            ||  &&
  //
  BIN_LOGIC_OR(TokenType.BIN_LOGIC_OR),                                 // ||
  BIN_LOGIC_AND(TokenType.BIN_LOGIC_AND),                               // &&
  //
  // binary arithmetic and relational operators:                          %   ==  !=  >=  <=  >>  <<
  //
  BIN_ARITH_MOD(TokenType.BIN_ARITH_MOD),                               // %
  BIN_REL_NEQ(TokenType.BIN_REL_NEQ),                                   // !=
  BIN_REL_EQU(TokenType.BIN_REL_EQU),                                   // ==
  BIN_REL_GEQ(TokenType.BIN_REL_GEQ),                                   // >=
  BIN_REL_LEQ(TokenType.BIN_REL_LEQ),                                   // <=
  BIN_ARITH_SHIFTR(TokenType.BIN_ARITH_SHIFTR),                         // >>
  BIN_ARITH_SHIFTL(TokenType.BIN_ARITH_SHIFTL),                         // <<

  //
  // binary operators:  ->  implies  >  <  +  -  *  /
  //
  BIN_ARROW(TokenType.BIN_ARROW),                                       // ->
  BIN_LOGIC_IMPL(TokenType.BIN_LOGIC_IMPL),                             // implies
  BIN_REL_GRE(TokenType.BIN_REL_GRE),                                   // >
  BIN_REL_LES(TokenType.BIN_REL_LES),                                   // <
  BIN_ARITH_ADD(TokenType.BIN_ARITH_ADD),                               // +
  BIN_ARITH_SUB(TokenType.BIN_ARITH_SUB),                               // -
  BIN_ARITH_MUL(TokenType.BIN_ARITH_MUL),                               // *
  BIN_ARITH_DIV(TokenType.BIN_ARITH_DIV),                               // /
  
  //
  // unary operators
  //
  UNA_LOGIC_NOT(TokenType.UNA_LOGIC_NOT),                               // !
  UNA_ARITH_NOT(TokenType.UNA_ARITH_NOT),                               // ~
  
  //
  // binary bitwise operators: |  ^  &
  //
  BIN_ARITH_OR(TokenType.BIN_ARITH_OR),                                 // |
  BIN_ARITH_XOR(TokenType.BIN_ARITH_XOR),                               // ^
  BIN_ARITH_AND(TokenType.BIN_ARITH_AND),                               // &
  
  //
  // other 
  //
  ASSIGN(TokenType.ASSIGN),
  SEMICOLON(TokenType.SEMICOLON),
  COMMA(TokenType.COMMA),
  QUESTION(TokenType.QUESTION),
  COLON(TokenType.COLON),
  PAR_OPEN(TokenType.PAR_OPEN),
  PAR_CLOSE(TokenType.PAR_CLOSE),
  INDEX_OPEN(TokenType.INDEX_OPEN),
  INDEX_CLOSE(TokenType.INDEX_CLOSE),
  STRING(TokenType.STRING),
  /**
   * IDENTIFIER is the only constant whose mapped type the converter may replace, with a keyword,
   * event or function type.
   */
  IDENTIFIER(TokenType.IDENTIFIER),
  /**
   * TokenImpl normalizes the text of this kind through IdentifierNamingService, as it does for
   * IDENTIFIER.
   */
  IDENTIFIABLE_EXPRESSION(TokenType.IDENTIFIABLE_EXPRESSION),
  DOT(TokenType.DOT),
  WHITESPACES(TokenType.WHITESPACES),
  NEWLINE(TokenType.NEWLINE),
  UNMACTHED_DOLLAR(TokenType.UNMACTHED_DOLLAR),
  UNMATCHED_CHARS(TokenType.UNMATCHED_CHARS),
  IDENTIFIABLE_CONSTANT(TokenType.IDENTIFIABLE_CONSTANT);

  /**
   * The mapping is set once per constant by the constructor and cannot change afterwards.
   */
  private final TokenType tokenType;
  
  PPTokenType(TokenType tokenType) {
    this.tokenType = tokenType;
  }

  public TokenType getTokenType() {
    return tokenType;
  }
}
