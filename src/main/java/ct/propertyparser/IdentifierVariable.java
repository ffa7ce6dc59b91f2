/*
 * Exposes a variable's name, type and mapping state, and with SupportKind tells whether it is
 * supported and why not.
 */
package ct.propertyparser;

public interface IdentifierVariable {
	
	enum SupportKind {
		SUPPORTED,
		UNSUPPORTED_TYPE,
		UNSUPPORTED_NOT_MAPPED,
		UNSUPPORTED_UNKNOWN_IDENTIFIER;
	}

	IdentifierType getType();
	SupportKind getSupportKind();
	boolean isFullyMapped();
	String getName();

}
