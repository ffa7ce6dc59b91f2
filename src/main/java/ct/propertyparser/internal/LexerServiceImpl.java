/*
 * Turns expression text into tokens and rebuilds strings from token lists. Scanning runs in two
 * stages: PPLexer splits the text into PPToken objects built by an inner factory, then
 * TokenListConverter turns them into TokenSTO objects made by ExpressionDomainFactory. The rename
 * and replace methods walk an already scanned list and write a new string, swapping only tokens of
 * one type whose name matches.
 */
package ct.propertyparser.internal;

import com.google.common.base.Preconditions;

import ct.propertyparser.IdentifierNamingService;
import ct.propertyparser.LexerService;
import ct.propertyparser.TokenSTO;
import ct.propertyparser.TokenType;

import java.util.ArrayList;
import java.util.List;

public class LexerServiceImpl implements LexerService {

	private ExpressionDomainFactory factory;

	private PPTokenFactory ppTokenFactory;

	private TokenListConverter converter;

	public LexerServiceImpl() {
		ppTokenFactory = new PPTokenFactory() {
			@Override
			public PPToken createPPToken(PPTokenType type, String tokenText, int startIndex) {
				return new PPTokenImpl(type, tokenText, startIndex);
			}
		};
		converter = new TokenListConverter();
		factory = new ExpressionDomainFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TokenSTO> scan(String scanString) {

		return scan(factory, scanString);
	}

	/**
	 * Subclasses may pass their own domain factory; a null one fails the precondition with
	 * IllegalArgumentException before any scanning starts.
	 */
	protected ArrayList<TokenSTO> scan(ExpressionDomainFactory tokenFactory, String scanString) {
		Preconditions.checkArgument(tokenFactory != null);

		ArrayList<PPToken> ppTokens = PPLexer.scan(ppTokenFactory, scanString);

		ArrayList<TokenSTO> tokens = converter.convert(tokenFactory, ppTokens);

		return tokens;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String tokenListToString(List<? extends TokenSTO> tokens) {
		// Pre-sizes the buffer at 64 characters plus 16 per token, e.g. 4 tokens start with
		// capacity 128.
		StringBuilder expressionString = new StringBuilder(64 + tokens.size() * 16);
		for (TokenSTO token : tokens) {
			expressionString.append(token.getTokenText());
		}
		return expressionString.toString();
	}

	@Override
	public TokenSTO scanSingleToken(String scanString) {
		// Stays null unless the text scans to exactly one token spanning the whole input; a
		// 5-character input giving one 3-character token also returns null.
		TokenSTO token = null;
		List<TokenSTO> tokens = scan(factory, scanString);
		if (tokens.size() == 1) {
			token = tokens.get(0);
			// ascertain that the given string is really a complete token
			// or that the length of input matches the lengths of the scanned token
			if (token.getLength() != scanString.length()) {
				token = null;
			}
		}

		return token;
	}

	@Override
	public String renameIdentifiableExpression(List<TokenSTO> tokens, String preName, String postName) {
		StringBuilder expression = new StringBuilder();
		String normalizedPreName = IdentifierNamingService.normalizeIdentifier(preName);
		String normalizedPostName = null;
		for (TokenSTO token : tokens) {
			if (token.getType().equals(TokenType.IDENTIFIABLE_EXPRESSION)) {
				String tokenName = token.getNormalizedTokenText();
				// The first character of the normalized token text is dropped before comparing; a
				// match is written back as "$" plus the new name, while non-matching tokens of
				// this type are written in normalized form, not as typed.
				if (normalizedPreName.equals(tokenName.substring(1))) { // both names are normalized, so they can be compared directly
					// if rename matches this token, than replace by replacement
					if (normalizedPostName == null) {
						// postName is normalized lazily, once, on the first match only.
						normalizedPostName = IdentifierNamingService.normalizeIdentifier(postName);
					}
					expression.append("$");
					expression.append(normalizedPostName);
				} else {
					expression.append(tokenName);
				}
			} else {
				expression.append(token.getTokenText());
			}

		}
		return expression.toString();
	}

	@Override
	public String renameIdentifiableConstant(List<TokenSTO> tokens, String preName, String postName) {
		StringBuilder expression = new StringBuilder();
		for (TokenSTO token : tokens) {
			if (token.getType().equals(TokenType.IDENTIFIABLE_CONSTANT)) {
				String tokenName = token.getNormalizedTokenText();
				// Here names are compared and written as given, with no normalization, and "#" is
				// the prefix written back.
				if (preName.equals(tokenName.substring(1))) {
					expression.append("#");
					expression.append(postName);
				} else {
					expression.append(tokenName);
				}
			} else {
				// append all other tokens
				expression.append(token.getTokenText());
			}
		}
		return expression.toString();
	}

	@Override
	public String replaceIdentifiers(List<TokenSTO> tokens, String preName, String postName) {
		StringBuilder expression = new StringBuilder();
		// Whole identifier tokens are compared with no prefix stripped; non-matching identifiers
		// are also written in normalized form.
		String normalizedPreName = IdentifierNamingService.normalizeIdentifier(preName);
		String normalizedPostName = null;
		for (TokenSTO token : tokens) {
			if (token.getType().equals(TokenType.IDENTIFIER)) {
				String tokenName = token.getNormalizedTokenText();
				if (normalizedPreName.equals(tokenName)) {
					// if rename matches this token, than replace by replacement
					if (normalizedPostName == null) {
						normalizedPostName = IdentifierNamingService.normalizeIdentifier(postName);
					}
					expression.append(normalizedPostName);
				} else {
					expression.append(tokenName);
				}
			} else {
				// append all other tokens
				expression.append(token.getTokenText());
			}
		}
		return expression.toString();
	}

	/**
	 * The JVM creates INSTANCE once, when getInstance first touches this holder class.
	 */
	protected static class LexerServiceHolder {
		private static LexerService INSTANCE = new LexerServiceImpl();
	}

	public static LexerService getInstance() {
		return LexerServiceHolder.INSTANCE;
	}
}
