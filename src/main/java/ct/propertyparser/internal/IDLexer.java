package ct.propertyparser.internal;

import java.util.List;

/**
 * Classifies a whole text as an identifier, an identifiable constant or neither, by the rules of
 * {@link PPLexer}.
 */
public final class IDLexer {

	/** The text is neither an identifier nor an identifiable constant. */
	public static final Integer NO_MATCH = 0;
	/** The text is one identifier. */
	public static final Integer MATCH_IDENTIFIER = 1;
	/** The text is one identifiable constant ('#' followed by a name). */
	public static final Integer MATCH_IDENTIFIABLE_CONSTANT = 2;

	private IDLexer() {
	}

	/**
	 * @return {@link #MATCH_IDENTIFIER}, {@link #MATCH_IDENTIFIABLE_CONSTANT} or {@link #NO_MATCH}.
	 */
	public static int matches(String text) {
		List<PPToken> tokens = PPLexer.scan(PPTokenImpl::new, text);
		if (tokens.size() == 1) {
			switch (tokens.get(0).getType()) {
				case IDENTIFIER:
					return MATCH_IDENTIFIER;
				case IDENTIFIABLE_CONSTANT:
					return MATCH_IDENTIFIABLE_CONSTANT;
				default:
					break;
			}
		}
		return NO_MATCH;
	}
}
