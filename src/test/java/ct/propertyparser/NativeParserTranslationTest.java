/*
 * Tests that a NativeParser turns expressions into C and Python function source, derives C return
 * types and fixed-point scaling, inserts overflow-check calls and reports overflow warnings. Each
 * test gets a fresh parser that has int, unsigned, double and fixed-point variables declared
 * before the test and is closed after it. The C test compiles the generated function with gcc in a
 * temporary folder and runs the binary. The Python test compares python3's output with the
 * parser's own evaluation, and is skipped when python3 cannot be started.
 */
package ct.propertyparser;

import static ct.propertyparser.NativeParserTest.DOUBLE;
import static ct.propertyparser.NativeParserTest.FIXED;
import static ct.propertyparser.NativeParserTest.INT;
import static ct.propertyparser.NativeParserTest.UINT;
import static ct.propertyparser.NativeParserTest.addVariables;
import static ct.propertyparser.NativeParserTest.messages;
import static ct.propertyparser.NativeParserComputeTest.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ct.propertyparser.FunctionInformation.CType;
import ep.propertyparser.wrapper.Valuation;
import ep.propertyparser.wrapper.VariableSetting;

/**
 * C and Python code, derived types, scaling and overflow messages of the NativeParser.
 */
class NativeParserTranslationTest {

	NativeParser parser;

	@TempDir
	Path folder;

	@BeforeEach
	void createParser() {
		parser = NativeParserFactory.getInstance().createNativeParser(true);
		addVariables(parser, INT, "a", "b");
		addVariables(parser, UINT, "u", "v");
		addVariables(parser, DOUBLE, "d");
		// The expectations below show level and limit as C short, with an LSB of 0.5 and an offset
		// of -10.
		addVariables(parser, FIXED, "level", "limit");
	}

	@AfterEach
	void closeParser() throws Exception {
		// Closing here ensures no parser outlives its test, since createParser builds a new one
		// each time.
		parser.close();
	}

	/** Runs a command and returns its output; asserts that it succeeds. */
	static String run(Path folder, String... command) throws IOException, InterruptedException {
		// Merging stderr into stdout puts compiler or interpreter errors into the assertion
		// message when the exit code is not 0.
		Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; trim
		// drops the trailing newline, so "19" compares exactly.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void createCCodeFunction() throws Exception {
		// last(a, 3) becomes an extra parameter a_last3, and {b} becomes plain b.
		String code = parser.createCCodeFunction("f", "a + b * 2 - last(a, 3) / {b}");
		assertEquals("static int f(int a, int b, int a_last3){ return ((a + (b * 2)) - (a_last3 / b)); }", code);
		Files.writeString(folder.resolve("f.c"), "#include <stdio.h>\n" + code + "\nint main(void) { printf(\"%d\", f(4, 7, -9)); return 0; }\n");
		run(folder, "gcc", "-Wall", "-Werror", "-o", "f", "f.c");
		// With a=4, b=7 and a_last3=-9: 4 + 7*2 = 18, and C division -9/7 truncates to -1, so 18 -
		// (-1) = 19.
		assertEquals("19", run(folder, "./f"));
	}

	@Test
	void createCCodeFunctionWithDerivedReturnType() {
		FunctionInformation info = parser.createCCodeFunctionWithDerivedReturnType("f", "u * v + 1");
		assertEquals("static unsigned int f(unsigned int u, unsigned int v){ return ((u * v) + 1); }", info.getCCode());
		assertEquals(CType.UINT, info.getCType());
		assertFalse(info.isReturnValueFixedPoint());
		assertEquals(CType.DOUBLE, parser.createCCodeFunctionWithDerivedReturnType("f", "a * d").getCType());
		assertEquals(CType.UCHAR, parser.createCCodeFunctionWithDerivedReturnType("f", "a < u").getCType());

		// Adding and subtracting values of the same scaling keeps the raw form, so the result
		// stays fixed-point with the operands' LSB and offset.
		info = parser.createCCodeFunctionWithDerivedReturnType("f", "level - limit + level");
		assertEquals("static int f(short level, short limit){ return ((level - limit) + level); }", info.getCCode());
		assertTrue(info.isReturnValueFixedPoint());
		assertEquals(0.5, info.getLSB());
		assertEquals(-10, info.getOffset());

		// Multiplying leaves fixed point: level is converted to its physical value, raw * 0.5 +
		// -10, and the result is a double.
		info = parser.createCCodeFunctionWithDerivedReturnType("f", "level * 2");
		assertEquals("static double f(short level){ return (((double)level * 0.5 + -10) * 2); }", info.getCCode());
		assertFalse(info.isReturnValueFixedPoint());
	}

	@Test
	void derivedTypeRules() {
		// In order: unsigned plus int gives UINT; a conditional mixing int and unsigned gives
		// UINT; a literal beyond int range gives LONG_LONG; the ul suffix gives ULONG_LONG; the f
		// suffix gives FLOAT; L with a double gives LONG_DOUBLE; logical not gives UCHAR.
		assertEquals(List.of(CType.UINT, CType.UINT, CType.LONG_LONG, CType.ULONG_LONG, CType.FLOAT, CType.LONG_DOUBLE, CType.UCHAR),
				List.of(parser.createCCodeFunctionWithDerivedReturnType("f", "u + a").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "a < 0 ? 1 : u").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "a + 3000000000").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "u + 1ul").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "a + 1.5f").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "1.5L * d").getCType(),
						parser.createCCodeFunctionWithDerivedReturnType("f", "!a").getCType()));
	}

	@Test
	void createCCodeFunctionWithOverflowChecks() {
		// The integer + and * become prefixed calls taking the context first, while the
		// subtraction involving double d stays a plain operator.
		FunctionInformation info = parser.createCCodeFunctionWithDerivedReturnTypeAndOverflowChecks("f", "a + b * 2 - d", "ovf_", "ctx");
		assertEquals("static double f(int a, int b, double d){ return (ovf_add(ctx, a, ovf_mul(ctx, b, 2)) - d); }", info.getCCode());
		// A prefix of a single space yields the same code as the variant without overflow checks.
		assertEquals(parser.createCCodeFunctionWithDerivedReturnType("f", "a + b").getCCode(),
				parser.createCCodeFunctionWithDerivedReturnTypeAndOverflowChecks("f", "a + b", " ", "ctx").getCCode());
		// A null context likewise produces unchecked code.
		assertEquals("static int f(int a, int b){ return (a + b); }",
				parser.createCCodeFunctionWithDerivedReturnTypeAndOverflowChecks("f", "a + b", "ovf_", null).getCCode());
	}

	@Test
	void createPythonCodeFunctionWithDerivedReturnType() throws Exception {
		String expression = "a / b * 10 + a % b - (a < 0 && b > 1 ? last(a) : max(a, b, 3)) + abs(d) + ~a + d";
		FunctionInformation info = parser.createPythonCodeFunctionWithDerivedReturnType("f", expression);
		assertEquals(CType.DOUBLE, info.getCType());
		Valuation valuation = parser.valuateExpression(expression, new ArrayList<>());
		// The expected value comes from the parser's own calculation of the normalized expression,
		// so the generated Python is checked against the parser rather than against a
		// hand-computed number.
		Double expected = parser.calculateExpression(new Valuation(valuation.getNormalizedExpr(),
				new VariableSetting[] { setting("a", 0, -7, 1, 5), setting("b", 0, 2), setting("d", 0, -2.5) }));
		String output;
		try {
			// float() makes the printed text parseable by Double.valueOf whatever numeric type f
			// returns.
			output = run(folder, "python3", "-c", info.getCCode() + "\nprint(float(f(-7, 2, 5, -2.5)))");
		} catch (IOException e) {
			// run throws IOException when the process cannot start, and assumeTrue(false) then
			// marks the test as skipped; a non-zero exit still fails through run's assertion.
			assumeTrue(false, "python3 is absent");
			return;
		}
		assertEquals(expected, Double.valueOf(output));
	}

	@Test
	void computeOverflowMessages() {
		String expression = "a * 100000 < (u - 1) || undefined";
		// Ranges are start-inclusive and end-exclusive: 'undefined' occupies characters 24 to 32,
		// so it is reported as (24-33), and '*' at index 2 as (2-3).
		assertEquals("ERROR Unknown identifier 'undefined'. (24-33)", messages(parser.parseExpression(expression)));
		parser.computeOverflowMessages(true);
		assertEquals("ERROR Unknown identifier 'undefined'. (24-33); WARNING Possible signed integer overflow at operator '*'. (2-3); "
				+ "WARNING Possible unsigned integer wrap-around at operator '-'. (16-17)", messages(parser.parseExpression(expression)));
		// Division and adding 1 raise no warning.
		assertEquals("", messages(parser.parseExpression("a / 2 + 1")));
		assertEquals("WARNING Possible signed integer overflow at operator '*'. (2-3)",
				messages(parser.parseIdentifiableExpression("big", "a * 100000")));
		// $big refers to the identifiable expression "big", and its overflow warning is reported
		// at the span of the reference, (0-4).
		assertEquals("WARNING Possible signed integer overflow at operator '*'. (0-4)", messages(parser.parseExpression("$big < 1")));
		parser.computeOverflowMessages(false);
		assertEquals("", messages(parser.parseExpression("a * 100000")));
	}
}
