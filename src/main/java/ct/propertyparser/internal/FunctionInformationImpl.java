package ct.propertyparser.internal;

import ct.propertyparser.FunctionInformation;

/**
 * Function information result.
 */
public class FunctionInformationImpl implements FunctionInformation {

	FunctionInformation.CType cType;
	String cCode;
	boolean isFxp;
	double lsb;
	double offset;

	/**
	 * lsb and offset are stored even when isFxp is false. Callers should check
	 * isReturnValueFixedPoint before using them.
	 */
	public FunctionInformationImpl(String cCode, CType cType, boolean isFxp, double lsb, double offset) {
		super();
		this.cCode = cCode;
		this.cType = cType;
		this.isFxp = isFxp;
		this.lsb = lsb;
		this.offset = offset;
	}

	/**
	 * @return the created c-Code string.
	 */
	@Override
	public String getCCode() {
		return cCode;
	}

	/**
	 * @return the c type of the converted function call.
	 */
	@Override
	public CType getCType() {
		return cType;
	}

	/**
	 * @return if the return value is fixed point, false for float or double.
	 */
	@Override
	public boolean isReturnValueFixedPoint() {
		return isFxp;
	}

	/**
	 * @return the lsb of the fixed point return value.
	 */
	@Override
	public double getLSB() {
		return lsb;
	}

	/**
	 * @return the offset of the fixed point return value.
	 */
	@Override
	public double getOffset() {
		return offset;
	}

}
