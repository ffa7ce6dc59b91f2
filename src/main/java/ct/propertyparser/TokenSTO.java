package ct.propertyparser;

/**
 * A token produced by the lexer.
 */
public interface TokenSTO {

	/**
	 * Returns the type of this token.
	 * @return The type of this token.
	 */
	TokenType getType();

	/**
	 * Returns a verbatim copy of the text represented by this token in the scanned expression.
	 * @return The text represented by this token.
	 */
	String getTokenText();


	/**
	 * Returns a normalized copy of the text represented by this token.
	 * @return The normalized text represented by this token.
	 */
	String getNormalizedTokenText();

	/**
	 * Index position where this token starts in the expression last elaborated in the lexer.
	 * @return The index of the first character of this token in the expression.
	 */
	int getStartIndex();

	/**
	 * Index position where this token ends in the expression last elaborated in the lexer.
	 * <b>Note that the expression is considered to end BEFORE the character at this position. That means the last character included
	 * is at the position immediately before this index.</b>
	 * @return The index behind the last character of this token in the expression.
	 */
	int getEndIndex();


	/**
	 * Returns the length of the text represented by this token in the expression scanned last.
	 * @return Character length of this token.
	 */
	int getLength();

}
