package ct.core.math;

/**
 * Mathematical helper functions.
 */
public final class MathCT {

	private MathCT() {
	}

	/**
	 * Raises a base to an integer power, e.g. pow(2.0, -4) gives 0.0625.
	 * @param base The base.
	 * @param exponent The integer exponent.
	 * @return base to the power of exponent.
	 */
	public static double pow(double base, int exponent) {
		return Math.pow(base, exponent);
	}
}
