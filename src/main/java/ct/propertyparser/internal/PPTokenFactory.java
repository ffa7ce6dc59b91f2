/*
 * Lets PPLexer create tokens without knowing their concrete class.
 */
package ct.propertyparser.internal;

public interface PPTokenFactory {

	public PPToken createPPToken(PPTokenType type, String tokenText, int startIndex);
}
