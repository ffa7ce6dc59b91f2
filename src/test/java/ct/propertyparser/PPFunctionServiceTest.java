/*
 * Tests PPFunctionService.importFunctions on a folder holding functions.xml and the C files it
 * references. writeFunctionsFolder builds that layout with two valid functions and splices extra
 * function elements into the %s placeholder. The tests check the parsed function properties and
 * the copied code base. They also check the messages for a missing header, an unsupported type,
 * and a missing, nonexistent or unreadable input.
 */
package ct.propertyparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ct.propertyparser.PPFunctionService.PPFunctionImportResult;

class PPFunctionServiceTest {

	@TempDir
	Path folder;

	/**
	 * String.format fills %s just before the closing tag. 'scale' carries a return lsb and offset
	 * plus per-parameter scaling, while 'twice' carries none.
	 */
	static final String FUNCTIONS_XML = "<functions>\n"
			+ "  <function name='scale' code_name='lib_scale' description='d' return_type='unsigned short' h_path='inc/lib.h' c_path='lib.c'"
			+ " lsb='0.5' offset='-10'>\n"
			+ "    <parameter name='x' type='int' description='p' lsb='0.25' offset='0'/>\n"
			+ "    <parameter name='y' type='double'/>\n"
			+ "  </function>\n"
			+ "  <function name='twice' code_name='lib_twice' return_type='int' h_path='inc/lib.h'/>\n"
			+ "%s</functions>\n";

	/** Writes functions.xml (with the given extra functions), inc/lib.h and lib.c into the folder. */
	static void writeFunctionsFolder(Path folder, String extraFunctions) throws IOException {
		Files.createDirectories(folder.resolve("inc"));
		Files.writeString(folder.resolve("inc/lib.h"), "int lib_twice(void);\n");
		Files.writeString(folder.resolve("lib.c"), "int lib_twice(void) { return 2; }\n");
		Files.writeString(folder.resolve("functions.xml"), String.format(FUNCTIONS_XML, extraFunctions));
	}

	@Test
	void importFunctions() throws IOException {
		writeFunctionsFolder(folder, "");

		PPFunctionImportResult result = PPFunctionService.getInstance().importFunctions(folder.toFile());

		// One info message is expected per imported function, in the order the functions appear in
		// the file.
		assertEquals(List.of("info: Imported external function scale", "info: Imported external function twice"), messages(result));
		PPFunction scale = result.functions().get(0);
		assertEquals("lib_scale", scale.getCodeName());
		assertEquals("unsigned short", scale.getReturnTypeName());
		assertTrue(scale.isFixedPoint());
		assertEquals("0.25", scale.getParameters().get(0).getLsb());
		assertTrue(scale.getParameters().get(1).isFloat());
		assertFalse(result.functions().get(1).isFixedPoint());
		// The imported code base lies at the code base directory plus its relative path. It holds
		// the copied header and source and the two generated XML files.
		File codeBase = new File(result.codeBase().getDirectory(), result.getCodeBasePath());
		assertTrue(new File(codeBase, "inc/lib.h").isFile());
		assertTrue(new File(codeBase, "lib.c").isFile());
		assertTrue(new File(codeBase, "functions_external.xml").isFile());
		assertTrue(new File(codeBase, "functions_internal.xml").isFile());
	}

	@Test
	void importErrors() throws IOException {
		writeFunctionsFolder(folder, "  <function name='lost' code_name='lost' return_type='int' h_path='missing.h'/>\n"
				+ "  <function name='odd' code_name='odd' return_type='bool' h_path='inc/lib.h'/>\n");
		PPFunctionImportResult result = PPFunctionService.getInstance().importFunctions(folder.toFile());
		// Only two of the four declared functions reach the result; the first two messages are
		// errors for the missing header and the bool return type.
		assertEquals(2, result.functions().size());
		List<String> messages = messages(result);
		assertTrue(messages.get(0).matches("error: Importing external function failed: Referenced file .*missing.h does not exist in imported code base."), messages.get(0));
		assertTrue(messages.get(1).startsWith("error: Importing external function failed: Unsupported type: bool."), messages.get(1));

		// Without the overview file, the import yields an error message and no functions.
		Files.delete(folder.resolve("functions.xml"));
		result = PPFunctionService.getInstance().importFunctions(folder.toFile());
		assertTrue(messages(result).get(0).startsWith("error: The functions overview file functions.xml is missing"));
		assertTrue(result.functions().isEmpty());

		result = PPFunctionService.getInstance().importFunctions(folder.resolve("nowhere").toFile());
		assertTrue(messages(result).get(0).startsWith("error: The specified external functions location does not exist"));

		// An unterminated root element cannot be loaded, and then no code base is returned.
		Files.writeString(folder.resolve("functions.xml"), "<functions>");
		result = PPFunctionService.getInstance().importFunctions(folder.toFile());
		assertTrue(messages(result).get(0).startsWith("error: Importing external functions failed: Cannot load"));
		assertEquals(null, result.codeBase());
	}

	/**
	 * Formats each message as "criticality: message" so that results compare with plain strings.
	 */
	private static List<String> messages(PPFunctionImportResult result) {
		return result.importMessages().stream().map(m -> m.criticality() + ": " + m.message()).collect(Collectors.toList());
	}
}
