/*
 * Checked exception whose only payload is the validation message list given to the constructor;
 * the getter returns that same reference.
 */
package ct.propertyparser;

import java.util.List;

/**
 * Exception denoting a {@link NativeParser} error.
 */
public class ParserException extends Exception {
	private static final long serialVersionUID = -583407219537786758L;

	private List<ValidationMessage> validationMessages;

	public ParserException(List<ValidationMessage> validationMessages) {
		this.validationMessages = validationMessages;
	}

	public List<ValidationMessage> getValidationMessages() {
		return validationMessages;
	}

}
