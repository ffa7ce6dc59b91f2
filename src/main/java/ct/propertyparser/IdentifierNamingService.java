package ct.propertyparser;

import ct.propertyparser.internal.IDLexer;

/**
 * Service for normalizing, quoting and validating identifiers.
 */
public class IdentifierNamingService {
	/* The following constants are used internally only. */
	/** Classify character to be removed. Used for normalization of unquoted identifiers. */
	protected final static short REMOVE = 1;
	/** Classify character to be kept. Used for normalization of unquoted identifiers. */
	protected final static short KEEP = 2;
	/**
	 * Classify character to need curly brackets if it is the first character behind opening curly brackets in the first part.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short BRACKETS_NEEDED_IF_FIRST_OF_FIRST = 4;
	/**
	 * Classify character to need curly brackets wherever it occurs inside curly brackets.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short BRACKETS_NEEDED = 8;
	/**
	 * Classify character to be replaced by a tab.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short REPLACE_BY_TAB = 16;
	/**
	 * Classify character to be replaced by a newline.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short REPLACE_BY_NEWLINE = 32;
	/**
	 * Classify character to be a delimiter between displayable parts.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short DELIMITER = 64;
	/**
	 * Classify character to be preceded by a backslash if it is not.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short ESCAPE_WITH_BACKSLASH = 128;
	/**
	 * Classify character to need curly brackets if it is the first character behind opening curly brackets in any part.
	 * Used for normalization of unquoted identifiers.
	 */
	protected final static short BRACKETS_NEEDED_IF_FIRST_OF_ANY = 256;

	/** Actions for character processing, indexed by ASCII code. */
	private static short[] table = {KEEP,
			REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE,
			(REPLACE_BY_TAB | BRACKETS_NEEDED), (REPLACE_BY_NEWLINE | BRACKETS_NEEDED), REMOVE, REMOVE,
			(REPLACE_BY_NEWLINE | BRACKETS_NEEDED),
			REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE, REMOVE,
			REMOVE, REMOVE, REMOVE, REMOVE, REMOVE,
			(KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_ANY),
			(KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			(KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			(KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			(KEEP | BRACKETS_NEEDED | DELIMITER), (KEEP | BRACKETS_NEEDED | DELIMITER),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST), (KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST), (KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST), (KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST), (KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST),
			(KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST), (KEEP | BRACKETS_NEEDED_IF_FIRST_OF_FIRST),
			(KEEP | BRACKETS_NEEDED | DELIMITER), KEEP,
			(KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			KEEP,
			KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP,
			KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP,
			(KEEP | BRACKETS_NEEDED | DELIMITER), (ESCAPE_WITH_BACKSLASH | BRACKETS_NEEDED),
			(KEEP | BRACKETS_NEEDED | DELIMITER), (KEEP | BRACKETS_NEEDED), KEEP,
			KEEP,
			KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP,
			KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP, KEEP,
			(ESCAPE_WITH_BACKSLASH | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED),
			(ESCAPE_WITH_BACKSLASH | BRACKETS_NEEDED), (KEEP | BRACKETS_NEEDED), REMOVE};

	/** Mask of actions requiring curly brackets for the first character of the first part. */
	private static final int MASK_BRACKETS_FIRST = BRACKETS_NEEDED_IF_FIRST_OF_FIRST | BRACKETS_NEEDED | BRACKETS_NEEDED_IF_FIRST_OF_ANY;
	/** Mask of actions requiring curly brackets for the first character of any part. */
	private static final int MASK_BRACKETS_ANY = BRACKETS_NEEDED | BRACKETS_NEEDED_IF_FIRST_OF_ANY;

	/**
	 * Returns an instruction code for the provided character. If a character does not occur in
	 * the table, it will always be copied.
	 * @param character
	 * @return The instruction for the provided character.
	 */
	protected final static short getActionForCharacter(final char character) {
		// Codes 0 to 0x7f index the table directly, so it must hold exactly one entry per code,
		// 128 in all, in code order.
		if (character <= 0x7f) {
			return table[character];
		}
		// Characters above 0x7f are always kept and never make curly brackets necessary.
		return KEEP;
	}

	/** Helper method for checking whether an opening curly bracket is present. */
	private static boolean isOpeningCurlyBracket(final char cCurrent, final char cPrevious) {
		// A '{' right after a backslash is escaped and stays literal text. At the start cPrevious
		// is 0, so a leading '{' always opens a group.
		return cCurrent == '{' && (cPrevious == 0 || cPrevious != '\\');
	}

	/** Helper method for checking whether a closing curly bracket is present. */
	private static boolean isClosingCurlyBracket(final char cCurrent, final char cPrevious) {
		// Only the raw previous character is checked, so any '}' directly after a backslash stays
		// inside the group.
		return cCurrent == '}' && cPrevious != '\\';
	}

	/**
	 * Normalize an unquoted identifier by removing curly brackets that are not needed.
	 * @param identifier
	 * @return The normalized identifier.
	 */
	private final static String normalizeUnquotedIdentifier(final char[] identifier) {
		// Treat curly brackets. A backslash in front of a curly bracket escapes it.
		int curlyBracketOpen = -1;
		// Only the bracket flags of the table are consulted here. Characters marked for removal or
		// replacement are copied unchanged.
		boolean bracketsNeeded = false;
		// Stays true until a character is copied or seen inside a group, so only a group at the
		// very start uses the first-of-first mask.
		boolean isFirstCharOfFirstPart = true;
		// Set again at every opening bracket, so the first character of each later group is
		// checked against the first-of-any mask.
		boolean isFirstCharOfAnyPart = true;
		final StringBuilder stringBuilder = new StringBuilder();

		// loop over all characters
		char cCurrent = 0;
		// cCurrent starts at 0, so the first character has no predecessor and cannot be escaped.
		for (int i = 0; i < identifier.length; i++) {
			// if currently not in curly brackets
			final char cPrevious = cCurrent;
			cCurrent = identifier[i];
			// curlyBracketOpen is -1 outside a group and otherwise the index of its opening '{'. Groups
			// do not nest, since a '{' inside a group is ordinary content.
			if (curlyBracketOpen == -1) {
				// check for opening brackets
				if (isOpeningCurlyBracket(cCurrent, cPrevious)) {
					// remember it
					curlyBracketOpen = i;
					// Each group decides afresh. For "{ab}" curlyBracketOpen is 0 and the closing index
					// is 3. The group is copied as "{ab}" (4 chars from index 0) if brackets are
					// needed, else as "ab" (2 chars from index 1).
					bracketsNeeded = false;
					isFirstCharOfAnyPart = true;
				} else {
					// add character
					stringBuilder.append(cCurrent);
					isFirstCharOfFirstPart = false;
					isFirstCharOfAnyPart = false;
				}
			} else {
				// we are inside of curly brackets so check for closing bracket
				if (isClosingCurlyBracket(cCurrent, cPrevious)) {
					// if brackets are needed...
					if (bracketsNeeded) {
						// ...add all of them
						stringBuilder.append(identifier, curlyBracketOpen, i - curlyBracketOpen + 1);
					} else {
						// add all but brackets themselves
						stringBuilder.append(identifier, curlyBracketOpen + 1, i - curlyBracketOpen - 1);
					}

					// leave curly brackets code
					curlyBracketOpen = -1;
				} else {
					// inside bracket so check if bracket was necessary
					if (!bracketsNeeded) {
						// Once one character needs the brackets, checking stops for the rest of
						// the group. Characters above 0x7f never need them.
						if (cCurrent <= 0x7f) {
							if (isFirstCharOfFirstPart) {
								// Nothing has been output before this group, so the widest mask
								// applies.
								bracketsNeeded = ((table[cCurrent] & MASK_BRACKETS_FIRST) != 0);
							} else if (isFirstCharOfAnyPart) {
								bracketsNeeded = ((table[cCurrent] & MASK_BRACKETS_ANY) != 0);
							} else {
								// Past the first character of a group, only a plain
								// BRACKETS_NEEDED flag keeps the brackets.
								bracketsNeeded = ((table[cCurrent] & BRACKETS_NEEDED) != 0);
							}
						}
					}
					// Any character in a group ends both first-character states, even one that
					// does not need brackets.
					isFirstCharOfFirstPart = false;
					isFirstCharOfAnyPart = false;
				}
			}
		}

		/* If closing bracket is missing, add the rest accordingly. */
		if (curlyBracketOpen != -1) {
			// A group without a closing bracket is copied verbatim from its '{', e.g. "a{b" stays
			// "a{b".
			stringBuilder.append(identifier, curlyBracketOpen, identifier.length - curlyBracketOpen);
		}

		return stringBuilder.toString();
	}	

	/**
	 * Normalize an identifier or an expression. Enclosing double quotes are removed as well as curly brackets
	 * whose content does not need them.
	 * @param identifier The identifier or expression to normalize.
	 * @return The normalized identifier or expression.
	 */
	public final static String normalizeIdentifier(final String identifier) {
		/* Strip enclosing double quotes if present. */
		final int identifierLength = identifier.length();
		String normalizedIdentifier;
		// Quotes are stripped only when the text has at least two characters and starts and ends
		// with '"', so "\"a\"" becomes "a". A lone "\"", or a quote at only one end, is normalized
		// as it stands. Inner quotes are kept, and a null identifier throws NullPointerException.
		if ( (identifierLength > 1) && (identifier.charAt(0) == '"') && (identifier.charAt(identifierLength - 1) == '"') ) {
			// work on unquoted identifier
			final char[] identifierChars = identifier.substring(1, identifierLength -1).toCharArray();
			normalizedIdentifier = normalizeUnquotedIdentifier(identifierChars); 
		} else {
			// work on original identifier
			final char[] identifierChars = identifier.toCharArray();
			normalizedIdentifier = normalizeUnquotedIdentifier(identifierChars);
		}

		return normalizedIdentifier;
	}

	/**
	 * Quotes an identifier if needed (e.g. special characters or keywords present).
	 * @param identifier The identifier to process.
	 * @return The given identifier potentially enclosed in double quotes.
	 */
	public final static String quoteIdentifierIfNeeded(final String identifier) {
		// Valid identifiers are returned unchanged. Anything else is wrapped in double quotes as
		// it stands.
		if (!isValidIdentifier(identifier)) {
			// normal identifier contains at least one invalid character or is a keyword --> quote it
			return "\"" + identifier + "\"";
		}

		// no need to quote
		return identifier;
	}

	/**
	 * Replaces parentheses outside of curly brackets by square brackets, e.g. ".array(2)" becomes ".array[2]".
	 * @param identifier (Multi-part) identifier to process.
	 * @return The normalized (multi-part) identifier.
	 */
	public final static String normalizeArrayAccessOperators(String identifier) {
		// Works on a copy of the characters, so the argument is not modified. An empty text loops
		// zero times and gives "".
		final char[] identifierChars = identifier.toCharArray();
		boolean withinCurlyBrackets = false;
		char cPrev;
		char cCurrent = 0;
		final int lastIndex = identifierChars.length - 1;

		for (int i = 0; i <= lastIndex; i++) {
			cPrev = cCurrent;
			cCurrent = identifierChars[i];
			if (!withinCurlyBrackets) {
				// Every '{' outside a section starts a protected one, with no check for a
				// preceding backslash. Parentheses inside it stay as they are.
				if (cCurrent == '{') {
					withinCurlyBrackets = true;
				} else if (cCurrent == '(') {
					identifierChars[i] = '[';
				} else if (cCurrent == ')') {
					identifierChars[i] = ']';
				}
			} else {
				// The section ends only at a '}' not preceded by a backslash, e.g. "a{(x)}(1)"
				// becomes "a{(x)}[1]".
				withinCurlyBrackets = (cCurrent != '}') || (cPrev == '\\');
			}
		}

		return new String(identifierChars);
	}

	/**
	 * Checks whether a string is a valid identifier.
	 * @param string Text that shall be checked.
	 * @return True if the string is a valid identifier, false otherwise.
	 */
	public final static boolean isValidIdentifier(final String string) {
		// The text counts as valid only when IDLexer classifies it as MATCH_IDENTIFIER.
		// quoteIdentifierIfNeeded depends on this result.
		return IDLexer.matches(string) == IDLexer.MATCH_IDENTIFIER.intValue();
	}
	
	/**
	 * Checks whether a string is a valid "identifiable constant".
	 * <p>An "identifiable constant" is a string that can be resolved
	 * to a constant value.
	 * @param string Text that shall be checked.
	 * @return True if the string is an identifiable constant, false otherwise.
	 */
	public final static boolean isValidIdentifiableConstant(final String string) {
		return IDLexer.matches(string) == IDLexer.MATCH_IDENTIFIABLE_CONSTANT.intValue();
	}

}
