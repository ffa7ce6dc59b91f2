package ct.propertyparser.internal;

import ct.propertyparser.TokenSTO;
import ct.propertyparser.TokenType;
import ct.propertyparser.ValidationMessage;
import ct.propertyparser.ValidationState;

/**
 * factory and builder of the expression model domain objects.
 */
public class ExpressionDomainFactory {

	/**
	 * create a validation message, which is associated to a validated expression.
	 */
	public ValidationMessage createValidationMessage(String message, int startIndex, int endIndex, ValidationState state) {
		// The indices are stored as given. Nothing checks that start is not after end.
		return new ValidationMessageImpl(message, Integer.valueOf(startIndex), Integer.valueOf(endIndex), state);
	}

	/**
	 * create a scanner token.
	 */
	public TokenSTO createToken(TokenType type, String tokenText, int startIndexExpressionText) {
		// Only the start index is passed. The token text itself is what later yields its length.
		return new TokenImpl(type, tokenText, Integer.valueOf(startIndexExpressionText));
	}

}
