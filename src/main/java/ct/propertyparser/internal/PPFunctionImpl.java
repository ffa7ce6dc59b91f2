/*
 * Holds one imported function: names, return type, parameters, header and optional C source paths,
 * and optional fixed point scaling. The return type name goes through PPFunction.checkTypeName on
 * construction; the other values are kept as given.
 */
package ct.propertyparser.internal;

import ct.propertyparser.PPFunction;
import ct.propertyparser.PPFunctionParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PPFunctionImpl implements PPFunction {

	private String functionName;
	private String codeName;
	private String description;
	private String returnTypeName;
	private List<PPFunctionParamImpl> parameters;
	private String hPath;
	private String cPath;
	private String lsb;
	private String offset;
	private Date importDate;

	public PPFunctionImpl(String functionName, String codeName, String description, String returnTypeName,
			List<PPFunctionParamImpl> parameters, String hPath, String cPath, String lsb, String offset, Date importDate) {
		super();
		this.functionName = functionName;
		this.codeName = codeName;
		this.description = description;
		this.returnTypeName = PPFunction.checkTypeName(returnTypeName);
		this.parameters = parameters;
		this.hPath = hPath;
		this.cPath = cPath;
		this.lsb = lsb;
		this.offset = offset;
		this.importDate = importDate;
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
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String getCodeName() {
		return codeName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getReturnTypeName() {
		return returnTypeName;
	}

	@Override
	public List<PPFunctionParam> getParameters() {
		// Returns a fresh list on each call, so adding or removing entries on it leaves this
		// function's parameters unchanged.
		return new ArrayList<>(parameters);
	}

	@Override
	public String getCFilePath() {
		return cPath;
	}

	@Override
	public String getHeaderFilePath() {
		return hPath;
	}

	@Override
	public Date getImportDate() {
		return importDate;
	}

	@Override
	public boolean isFixedPoint() {
		// lsb and offset stay unparsed strings; fixed point needs both, so one alone gives false.
		return lsb != null && offset != null;
	}

	@Override
	public boolean isFloat() {
		// Exact, case-sensitive match: "double" gives true, "Double" or "int" false.
		return Arrays.asList("float", "double", "long double").contains(returnTypeName);
	}
}
