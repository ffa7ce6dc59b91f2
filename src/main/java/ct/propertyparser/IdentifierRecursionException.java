/*
 * Unchecked Error subclass with no message, cause or extra state.
 */
package ct.propertyparser;

public class IdentifierRecursionException extends Error {
	private static final long serialVersionUID = 8345578420143872650L;
}
