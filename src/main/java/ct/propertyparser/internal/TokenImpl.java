/*
 * A token value that holds its type, its raw text, its start offset in the expression text and an
 * optional normalized text. The end index and the length come from the raw text, so they always
 * agree with it. The normalized text is worked out on the first request and then kept.
 */
package ct.propertyparser.internal;

import ct.propertyparser.IdentifierNamingService;
import ct.propertyparser.TokenSTO;
import ct.propertyparser.TokenType;

public final class TokenImpl  implements TokenSTO {
  private TokenType type;
  private String tokenText;
  private String normalizedTokenText;
  private Integer startIndexExpressionText;
  
  protected TokenImpl() {
  }

  /**
   * Normalized text starts as null, so getNormalizedTokenText computes it on first use.
   */
  public TokenImpl(TokenType type, String tokenText, Integer startIndex) {
    this.type = type;
    this.tokenText = tokenText;
    this.startIndexExpressionText = startIndex;
    this.normalizedTokenText = null;
  }

  public TokenImpl(TokenType type, String tokenText, String normalizedText, Integer startIndex) {
    this.type = type;
    this.tokenText = tokenText;
    this.startIndexExpressionText = startIndex;
    this.normalizedTokenText = normalizedText;
  }

  @Override
  public TokenType getType() {
    return type;
  }

  @Override
  public String getTokenText() {
    return tokenText;
  }

  @Override
  public int getStartIndex() {
    return startIndexExpressionText;
  }

  @Override
  public int getEndIndex() {
    // The end is exclusive: a token "abc" starting at 4 ends at 7.
    return startIndexExpressionText + tokenText.length();
  }

  @Override
  public int getLength() {
    return tokenText.length();
  }

  /**
   * The copy also carries any normalized text already cached, so it is not recomputed.
   */
  public TokenSTO copy() {
    return new TokenImpl(type, tokenText, normalizedTokenText, startIndexExpressionText);
  }

  @Override
  public String getNormalizedTokenText() {
    // Only IDENTIFIER and IDENTIFIABLE_EXPRESSION are normalized; other types use the raw text
    // unchanged.
    if (normalizedTokenText == null) {
      switch (type) {
        case IDENTIFIER:
        case IDENTIFIABLE_EXPRESSION:
          normalizedTokenText = IdentifierNamingService.normalizeIdentifier(tokenText);
          break;
        default:
          normalizedTokenText = tokenText;
          break;
      }
    }
    return normalizedTokenText;
  }
}
