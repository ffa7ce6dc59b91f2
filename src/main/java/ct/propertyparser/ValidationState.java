package ct.propertyparser;

/**
 * Possible result states of a parsing process, ordered by severeness.
 */
public enum ValidationState {
	/** No result. */
	EMPTY(0),
	/** Parsing ended successfully. */
	ACCURATE(1),
	/** Parsing ended with warnings. */
	WARNING(2),
	/** Parsing ended with an error. */
	ERROR(3),
	/** Parsing ended with a recursion error. */
	RECURSION_ERROR(4);

	/**
	 * Order comes from severeness, not from declaration order: EMPTY is 0 and RECURSION_ERROR is
	 * 4.
	 */
	private int severeness;

	private ValidationState(int severeness) {
		this.severeness = severeness;
	}

	/**
	 * Strict comparison, so a state is never worse than itself. For example, WARNING (2) is worse
	 * than ACCURATE (1) but not worse than WARNING.
	 */
	public boolean isWorseThan(ValidationState other) {
		return other.severeness < this.severeness;
	}

	/**
	 * Like isWorseThan but also true for equal states, so ERROR.isEqualOrWorseThan(ERROR) is true.
	 */
	public boolean isEqualOrWorseThan(ValidationState other) {
		return other.severeness <= this.severeness;
	}
}
