/*
 * Plain PPToken holding type, text and start index; toString gives the bare text.
 */
package ct.propertyparser.internal;

public class PPTokenImpl implements PPToken {

	private PPTokenType type;
	private String tokenText;
	private int startIndex;

	protected PPTokenImpl(PPTokenType type, String tokenText, int startIndex) {
		super();
		this.type = type;
		this.tokenText = tokenText;
		this.startIndex = startIndex;
	}

	@Override
	public String toString() {
		return tokenText;
	}

	@Override
	public PPTokenType getType() {
		return type;
	}

	@Override
	public String getPPTokenText() {
		return tokenText;
	}

	@Override
	public int getStartIndexExpressionText() {
		return startIndex;
	}

	@Override
	public int getLength() {
		// Computed from the text each time, so the end index is the start index plus this length.
		return tokenText.length();
	}
}
