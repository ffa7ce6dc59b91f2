package ct.propertyparser;

/**
 * Identifier used within an expression.
 */
public interface UsedIdentifier {
	
	/** Kind of the identifier. */
	enum Kind {
		/** The identifier is a common variable. */
		ORDINARY,
		/** The identifier is a macro to be resolved to an elaborable expression. */
		MACRO,
		/** The identifier is a constant. */
		CONSTANT;
	}

	/**
	 * Returns whether the identifier is a macro.
	 * @return True if this is a macro, false if not.
	 */
	boolean isMacro();

	/**
	 * Returns the kind of the identifier.
	 * @return The kind of the identifier.
	 */
	Kind getKind();

	/**
	 * Returns whether the identifier occurs within a comment.
	 * 
	 * @return True if the identifier was found within a comment, false otherwise.
	 */
	boolean isInComment();

	/**
	 * Returns the name of the identifier.
	 * @return The name of the identifier.
	 */
	String getName();

	/**
	 * Returns the parsed token string for this identifier.
	 * @return The parsed token string.
	 */
	String getToken();


}
