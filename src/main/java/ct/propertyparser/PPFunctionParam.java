package ct.propertyparser;

/**
 * Interface representing a parameter of a property parser function.
 */
public interface PPFunctionParam {

	/**
	 * Returns the name of the parameter.
	 * @return The name of the parameter.
	 */
	String getParamName();

	/**
	 * Returns the description of the parameter.
	 * @return The description of the parameter.
	 */
	String getDescription();

	/**
	 * Returns the C type of the parameter.
	 * @return The C type of the parameter.
	 */
	String getTypeName();

	/**
	 * Returns the LSB of the parameter or "" if not known.
	 * @return The LSB of the parameter.
	 */
	String getLsb();

	/**
	 * Returns the offset of the parameter or "" if not known.
	 * @return The offset of the parameter.
	 */
	String getOffset();

	/**
	 * Returns true if the parameter is a fixed point number.
	 * @return true if the parameter is a fixed point number.
	 */
	boolean isFixedPoint();

	/**
	 * Returns true if the parameter is a floating point number.
	 * @return true if the parameter is a floating point number.
	 */
	boolean isFloat();
}
