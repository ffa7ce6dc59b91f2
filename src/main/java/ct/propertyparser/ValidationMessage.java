package ct.propertyparser;

/**
 * Interface to retrieve data from a parser message in CT context.
 */
public interface ValidationMessage {
	
	/** Returns severity of this message. */
	ValidationState getState();
	
	/** Returns message text of this message. */
	String getMessageText();

	/** Returns position in expression string where the error occurred. */
	int getStartIndexExpressionString();
	
	/** Returns end of string containing the error. */
	int getEndIndexExpressionString();
	
	/** Returns a read-only copy of this message. */
	ValidationMessage copy();
	
	/** Adds delta value to start and end. */
	void addDelta(int delta);
}
