package ct.propertyparser;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Interface representing a property parser function.
 */
public interface PPFunction {
	/**
	 * Checks if a given string is a valid name for a C type.
	 * @param typeName Name for a C type.
	 * @return The given name.
	 * @throws IllegalArgumentException Thrown if the given string is not a valid C type.
	 */
	public static String checkTypeName(final String typeName) {
		// Matching is exact and case-sensitive. Plain "char", "long long" and "unsigned long long"
		// are not accepted here, although FunctionInformation.CType lists them.
		final List<String> allowedTypes = Arrays.asList(new String[] {"unsigned char","signed char","short","unsigned short","int","unsigned int","long","unsigned long","float","double", "long double"});
		
		// Throws IllegalArgumentException naming the rejected type and the allowed list. A null
		// name is rejected the same way, since the list holds no null.
		Preconditions.checkArgument(allowedTypes.contains(typeName),"Unsupported type: "+typeName+". Allowed type names: "+allowedTypes);
		// The name is returned unchanged so the check can be used inline in an assignment.
		return typeName;
	}

	/**
	 * Returns the name of this function as used in property expressions.
	 * @return The name of the function.
	 */
	String getFunctionName();

	/**
	 * Returns the name of this function as used in C code.
	 * @return The name of the function.
	 */
	String getCodeName();

	/**
	 * Returns the description of this function.
	 * @return The description.
	 */
	String getDescription();

	/**
	 * Returns the return type of this function as C type name.
	 * @return The return type name.
	 */
	String getReturnTypeName();

	/**
	 * Returns the parameters of this function.
	 * @return The parameters of this function.
	 */
	List<PPFunctionParam> getParameters();

	/**
	 * Returns the C file where this function is defined or null if not known.
	 * @return The C file where this function is defined.
	 */
	String getCFilePath();

	/**
	 * Returns the header file corresponding to the C file where this function is defined or null if not known.
	 * @return The header file corresponding to the C file where this function is defined.
	 */
	String getHeaderFilePath();

	/**
	 * Returns the LSB used by the function.
	 * @return The LSB.
	 */
	String getLsb();

	/**
	 * Returns the offset as defined for the return value of the function.
	 * @return The offset.
	 */
	String getOffset();

	/**
	 * Returns true if the return value of the function is a fixed point number.
	 * @return true if the return value of the function is a fixed point number.
	 */
	boolean isFixedPoint();

	/**
	 * Returns true if the return value of the function is a floating point number.
	 * @return true if the return value of the function is a floating point number.
	 */
	boolean isFloat();

	Date getImportDate();
}
