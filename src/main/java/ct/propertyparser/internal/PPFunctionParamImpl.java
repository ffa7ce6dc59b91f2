/*
 * Describes one function parameter with the same fixed point and floating type checks as
 * PPFunctionImpl; its type name goes through PPFunction.checkTypeName.
 */
package ct.propertyparser.internal;

import ct.propertyparser.PPFunction;
import ct.propertyparser.PPFunctionParam;

import java.util.Arrays;

public class PPFunctionParamImpl implements PPFunctionParam {

	private String paramName;
	private String description;
	private String typeName;
	private String lsb;
	private String offset;

	public PPFunctionParamImpl(String paramName, String description, String typeName, String lsb, String offset) {
		super();
		this.paramName = paramName;
		this.description = description;
		this.typeName = PPFunction.checkTypeName(typeName);
		this.lsb = lsb;
		this.offset = offset;
	}

	@Override
	public String getLsb() {
		return lsb;
	}

	@Override
	public String getOffset() {
		return offset;
	}

	@Override
	public boolean isFixedPoint() {
		// True only when both lsb and offset were given; their strings are not parsed here.
		return lsb != null && offset != null;
	}

	@Override
	public String getParamName() {
		return paramName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public boolean isFloat() {
		// Case-sensitive match on three C floating type names, e.g. "long double" true, "long"
		// false.
		return Arrays.asList("float", "double", "long double").contains(typeName);
	}
}
