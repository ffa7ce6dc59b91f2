package ct.propertyparser.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits an expression text into PPTokens. Every character of the text lands in exactly one token,
 * in order, and the longest match wins. Characters that start no token form UNMATCHED_CHARS runs.
 */
public class PPLexer {

	/** Operators in matching order: every two-character operator before the one-character ones. */
	private static final Map<String, PPTokenType> OPERATORS = new LinkedHashMap<>();
	static {
		OPERATORS.put(":=", PPTokenType.ASSIGN_FP);
		OPERATORS.put("+=", PPTokenType.ASSIGN_ADD);
		OPERATORS.put("-=", PPTokenType.ASSIGN_SUB);
		OPERATORS.put("*=", PPTokenType.ASSIGN_MUL);
		OPERATORS.put("/=", PPTokenType.ASSIGN_DIV);
		OPERATORS.put("|=", PPTokenType.ASSIGN_OR);
		OPERATORS.put("&=", PPTokenType.ASSIGN_AND);
		OPERATORS.put("^=", PPTokenType.ASSIGN_XOR);
		OPERATORS.put("||", PPTokenType.BIN_LOGIC_OR);
		OPERATORS.put("&&", PPTokenType.BIN_LOGIC_AND);
		OPERATORS.put("!=", PPTokenType.BIN_REL_NEQ);
		OPERATORS.put("==", PPTokenType.BIN_REL_EQU);
		OPERATORS.put(">=", PPTokenType.BIN_REL_GEQ);
		OPERATORS.put("<=", PPTokenType.BIN_REL_LEQ);
		OPERATORS.put(">>", PPTokenType.BIN_ARITH_SHIFTR);
		OPERATORS.put("<<", PPTokenType.BIN_ARITH_SHIFTL);
		OPERATORS.put("->", PPTokenType.BIN_ARROW);
		OPERATORS.put("%", PPTokenType.BIN_ARITH_MOD);
		OPERATORS.put(">", PPTokenType.BIN_REL_GRE);
		OPERATORS.put("<", PPTokenType.BIN_REL_LES);
		OPERATORS.put("+", PPTokenType.BIN_ARITH_ADD);
		OPERATORS.put("-", PPTokenType.BIN_ARITH_SUB);
		OPERATORS.put("*", PPTokenType.BIN_ARITH_MUL);
		OPERATORS.put("/", PPTokenType.BIN_ARITH_DIV);
		OPERATORS.put("!", PPTokenType.UNA_LOGIC_NOT);
		OPERATORS.put("~", PPTokenType.UNA_ARITH_NOT);
		OPERATORS.put("|", PPTokenType.BIN_ARITH_OR);
		OPERATORS.put("^", PPTokenType.BIN_ARITH_XOR);
		OPERATORS.put("&", PPTokenType.BIN_ARITH_AND);
		OPERATORS.put("=", PPTokenType.ASSIGN);
		OPERATORS.put(";", PPTokenType.SEMICOLON);
		OPERATORS.put(",", PPTokenType.COMMA);
		OPERATORS.put("?", PPTokenType.QUESTION);
		OPERATORS.put(":", PPTokenType.COLON);
		OPERATORS.put("(", PPTokenType.PAR_OPEN);
		OPERATORS.put(")", PPTokenType.PAR_CLOSE);
		OPERATORS.put("[", PPTokenType.INDEX_OPEN);
		OPERATORS.put("]", PPTokenType.INDEX_CLOSE);
		OPERATORS.put(".", PPTokenType.DOT);
	}

	private final String text;
	private final int len;
	/** Type of the token found by the last successful call of {@link #match(int)}. */
	private PPTokenType type;

	private PPLexer(String text) {
		this.text = text;
		this.len = text.length();
	}

	/**
	 * Scans a text into tokens, each created with {@link PPTokenFactory#createPPToken}.
	 */
	public static ArrayList<PPToken> scan(PPTokenFactory factory, String text) {
		PPLexer lexer = new PPLexer(text);
		ArrayList<PPToken> tokens = new ArrayList<>();
		int start = 0;
		while (start < lexer.len) {
			int end = lexer.match(start);
			PPTokenType tokenType = lexer.type;
			if (end < 0) {
				end = start + 1;
				while (end < lexer.len && lexer.match(end) < 0) {
					end++;
				}
				tokenType = PPTokenType.UNMATCHED_CHARS;
			}
			tokens.add(factory.createPPToken(tokenType, text.substring(start, end), start));
			start = end;
		}
		return tokens;
	}

	/**
	 * Returns the end of the token that starts at index i and sets its type, or -1 if no token
	 * starts there.
	 */
	private int match(int i) {
		char c = text.charAt(i);
		if (c == ' ' || c == '\t' || c == '\f') {
			type = PPTokenType.WHITESPACES;
			int end = i + 1;
			while (end < len && " \t\f".indexOf(text.charAt(end)) >= 0) {
				end++;
			}
			return end;
		}
		if (c == '\r' || c == '\n') {
			type = PPTokenType.NEWLINE;
			return text.startsWith("\r\n", i) ? i + 2 : i + 1;
		}
		if (text.startsWith("/*", i)) {
			type = PPTokenType.COMMENT;
			int end = text.indexOf("*/", i + 2);
			return end < 0 ? len : end + 2;
		}
		if (text.startsWith("//", i)) {
			type = PPTokenType.COMMENT;
			int end = i;
			while (end < len && text.charAt(end) != '\r' && text.charAt(end) != '\n') {
				end++;
			}
			return end;
		}
		if (isDigit(c) || (c == '.' && i + 1 < len && isDigit(text.charAt(i + 1)))) {
			return number(i);
		}
		int end = name(i);
		if (end > i) {
			type = text.substring(i, end).equals("implies") ? PPTokenType.BIN_LOGIC_IMPL : PPTokenType.IDENTIFIER;
			return end;
		}
		if (c == '$' || c == '#') {
			end = name(i + 1);
			if (end > i + 1) {
				type = c == '$' ? PPTokenType.IDENTIFIABLE_EXPRESSION : PPTokenType.IDENTIFIABLE_CONSTANT;
				return end;
			}
			type = PPTokenType.UNMACTHED_DOLLAR;
			return c == '$' ? i + 1 : -1;
		}
		if (c == '\'') {
			type = PPTokenType.STRING;
			return quoted(i);
		}
		for (Map.Entry<String, PPTokenType> operator : OPERATORS.entrySet()) {
			if (text.startsWith(operator.getKey(), i)) {
				type = operator.getValue();
				return i + operator.getKey().length();
			}
		}
		return -1;
	}

	/**
	 * Integer constants (decimal, octal, 0x hex, suffixes u U l L) and floating constants (with a
	 * '.' and/or an exponent, suffix f F l L).
	 */
	private int number(int i) {
		int end;
		boolean floating = false;
		if (text.startsWith("0x", i) || text.startsWith("0X", i)) {
			end = i + 2;
			while (end < len && "0123456789abcdefABCDEF".indexOf(text.charAt(end)) >= 0) {
				end++;
			}
		} else {
			end = digits(i);
			if (end < len && text.charAt(end) == '.') {
				floating = true;
				end = digits(end + 1);
			}
			if (end < len && (text.charAt(end) == 'e' || text.charAt(end) == 'E')) {
				int exponent = end + 1;
				if (exponent < len && (text.charAt(exponent) == '+' || text.charAt(exponent) == '-')) {
					exponent++;
				}
				if (exponent < len && isDigit(text.charAt(exponent))) {
					floating = true;
					end = digits(exponent);
				}
			}
		}
		if (floating) {
			type = PPTokenType.FLOATING_CONSTANT;
			return end < len && "fFlL".indexOf(text.charAt(end)) >= 0 ? end + 1 : end;
		}
		type = PPTokenType.INTEGER_CONSTANT;
		while (end < len && "uUlL".indexOf(text.charAt(end)) >= 0) {
			end++;
		}
		return end;
	}

	private int digits(int i) {
		while (i < len && isDigit(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * Returns the end of the name that starts at index i, or i if none does. A name is a
	 * "double-quoted" text, or word characters (no digit first) and {...} groups in any mix.
	 */
	private int name(int i) {
		if (i < len && text.charAt(i) == '"') {
			int end = quoted(i);
			return end < 0 ? i : end;
		}
		int end = i;
		while (end < len) {
			char c = text.charAt(end);
			if (c == '{') {
				// a group runs to the next unescaped '}', or to the end of the text
				end++;
				while (end < len && text.charAt(end) != '}') {
					end += text.charAt(end) == '\\' ? 2 : 1;
				}
				end = Math.min(end + 1, len);
			} else if (c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c > 0x7f || (isDigit(c) && end > i)) {
				end++;
			} else {
				break;
			}
		}
		return end;
	}

	/**
	 * Returns the end of the text quoted by the character at index i, with backslash escapes, or
	 * -1 if the closing quote is missing.
	 */
	private int quoted(int i) {
		char quote = text.charAt(i);
		for (int end = i + 1; end < len; end++) {
			char c = text.charAt(end);
			if (c == '\\') {
				end++;
			} else if (c == quote) {
				return end + 1;
			}
		}
		return -1;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
