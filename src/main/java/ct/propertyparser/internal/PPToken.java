/*
 * Lexer token view: type, text, start index in the expression and length.
 */
package ct.propertyparser.internal;

public interface PPToken {

	public PPTokenType getType();

	public String getPPTokenText();

	public int getStartIndexExpressionText();

	public int getLength();
}
