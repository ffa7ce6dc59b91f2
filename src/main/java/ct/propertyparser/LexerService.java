package ct.propertyparser;

import ct.propertyparser.internal.LexerServiceImpl;

import java.util.List;

/**
 * CT property parser lexer.
 * <p>
 * Instances of this interface can be obtained via static interface method {@link LexerService#getInstance()}.
 */
public interface LexerService {

	/**
	 * Scans an expression and split it in tokens.
	 * @param expressionString Expression that shall be split.
	 * @return List of tokens representing the expression.
	 */
	List<TokenSTO> scan(String expressionString);

	/**
	 * Scans a text that shall be a single token.
	 * @param expressionString Expression that shall be scanned.
	 * @return Token representing the expression.
	 * If the token is of type {@link TokenType#UNMACTHED_DOLLAR} the expression contains an unescaped $.
	 * If the type is {@link TokenType#SUP_EVENT} a SUP event expression was elaborated. Note that this does not include up events.
	 * If the token is of type {@link TokenType#UP_EVENT} then a UP event expression was elaborated. 
	 * If the token is of type {@link TokenType#WHITESPACES} then the expression does not contain only one statement.
	 */
	TokenSTO scanSingleToken(String expressionString);

	/**
	 * Creates an expression string of the the given list of tokens.
	 * @param tokens tokens to turn into a string.
	 * @return The expression.
	 */
	String tokenListToString(List<? extends TokenSTO> tokens);

	/**
	 * Scans an identifiable expression and replaces all occurrences of the given identifier
	 * with the provided replacement text and returns the new expression.
	 * <p>All occurrences of the identifier within an expression must be marked by a preceding '$'.
	 * @param tokens Expression that shall be modified. It may be detected via prior call to {@link #scan(String)}.
	 * @param identifier Identifier designating the element that shall be replaced.
	 * @param replacementText String that shall be inserted instead of every instance of the identifier.
	 * @return Modified expression.
	 */
	String renameIdentifiableExpression(List<TokenSTO> tokens, String identifier, String replacementText);

	/**
	 * Scans an identifiable constant and replaces all occurrences of the given identifier
	 * with the provided replacement text and returns the new expression.
	 * @param tokens Expression that shall be modified. It may be detected via prior call to {@link #scan(String)}.
	 * @param identifier Identifier designating the element whose corresponding tokens shall be replaced.
	 * @param replacementText String that shall be inserted instead of every instance of the identifier.
	 * @return Modified expression.
	 */
	String renameIdentifiableConstant(List<TokenSTO> tokens, String identifier, String replacementText);

	/**
	 * Scans an expression and replaces all occurrences of the given identifier
	 * with the provided replacement text and returns the new expression. In contrast to
	 * method {@link #renameIdentifiableExpression(List, String, String)} this function
	 * replaces all identifier without ignoring those being not marked in a certain manner.
	 * <p><b>Warning!!! This method cannot replace variables within SUP events!!!</b></p>
	 * @param tokens Expression that shall be modified. It may be detected via prior call to {@link #scan(String)}.
	 * @param identifier Identifier designating the element that shall be replaced.
	 * @param replacementText String that shall be inserted instead of every instance of the identifier.
	 * @return Modified expression.
	 */
	String replaceIdentifiers(List<TokenSTO> tokens, String identifier, String replacementText);
	
	/**
	 * Returns the production instance of this lexer service.
	 * @return The production instance of this lexer service.
	 */
	static LexerService getInstance() {
		// Delegates to LexerServiceImpl. The interface keeps no state, so all lexer behaviour
		// comes from that implementation.
		return LexerServiceImpl.getInstance();
	}

}
