package ct.propertyparser;

/**
 * Signedness, floating point and fixed point are separate queries. Nothing here ties them to
 * getTypeName, so callers check each one they rely on.
 */
public interface IdentifierType {
	
	/**
	 * Returns the name of this type as used in C code.
	 * <p>This is for example "float" or "unsigned int".
	 * @return The name of this type as used in C code.
	 */
	String getTypeName();
	
	/**
	 * Returns if this type is a signed type.
	 * @return True if this is a signed type, false otherwise
	 */
	boolean isSigned();

	/**
	 * Returns if this type is a floating point type.
	 * @return True if this is a floating point type, false otherwise
	 */
	boolean isFloatingPoint();

	/**
	 * Returns if this is a fixed point type.
	 * @return True if this is a fixed point type, false otherwise
	 */
	boolean isFixedPoint();
	
	/**
	 * Returns the bit width of this type.
	 * @return The bit width.
	 */
	int getBitWidth();
	
	/**
	 * Returns the LSB of this type.
	 * @return The LSB for this type.
	 */
	double getLSB();
	
	/**
	 * Returns the offset of this type.
	 * @return The offset to use.
	 */
	double getOffset();

}
