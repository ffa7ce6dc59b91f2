/*
 * Covers the validation side of NativeParser. Parse messages are checked for state, text and
 * half-open character range, across unknown identifiers, syntax errors, literals and built-in
 * function arity. Further tests cover identifiable expressions and constants with recursion and
 * removal, used-identifier listing, imported functions with their derived C code, and up-event
 * keywords and sup functions that can be switched on and off. Every test gets its own parser, and
 * the records, types and helpers here are shared with NativeParserComputeTest.
 */
package ct.propertyparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ep.propertyparser.wrapper.Valuation;

/**
 * Validation, identifiable expressions, functions and events of the NativeParser.
 */
class NativeParserTest {

	/** An IdentifierType as a caller of the library implements it. */
	record Type(String getTypeName, boolean isSigned, boolean isFloatingPoint, boolean isFixedPoint, int getBitWidth,
			double getLSB, double getOffset) implements IdentifierType {
	}

	/** An IdentifierVariable as a caller of the library implements it. */
	record Variable(String getName, IdentifierType getType) implements IdentifierVariable {
		/**
		 * Every variable reports itself as supported and fully mapped, so the tests vary only name
		 * and type.
		 */
		@Override
		public SupportKind getSupportKind() {
			return SupportKind.SUPPORTED;
		}

		@Override
		public boolean isFullyMapped() {
			return true;
		}
	}

	/**
	 * FIXED scales by 0.5 with offset -10, the same LSB and offset that addFunction expects for
	 * the C function built on scale.
	 */
	static final Type INT = new Type("int", true, false, false, 32, 1, 0);
	static final Type UINT = new Type("unsigned int", false, false, false, 32, 1, 0);
	static final Type DOUBLE = new Type("double", true, true, false, 64, 1, 0);
	static final Type FIXED = new Type("short", true, false, true, 16, 0.5, -10);

	NativeParser parser;

	@BeforeEach
	void createParser() {
		parser = NativeParserFactory.getInstance().createNativeParser(true);
	}

	@AfterEach
	void closeParser() throws Exception {
		parser.close();
	}

	/**
	 * Each name becomes a separate Variable of the given type, added in argument order.
	 */
	static void addVariables(NativeParser parser, Type type, String... names) {
		for (String name : names) {
			parser.addVariable(new Variable(name, type));
		}
	}

	/** The messages as "STATE text (start-end)". */
	static String messages(List<ValidationMessage> messages) {
		// Messages are joined with "; ", and no messages give the empty string, which the tests
		// read as a valid expression.
		return messages.stream().map(m -> m.getState() + " " + m.getMessageText() + " (" + m.getStartIndexExpressionString() + "-"
				+ m.getEndIndexExpressionString() + ")").collect(Collectors.joining("; "));
	}

	String parse(String expression) {
		return messages(parser.parseExpression(expression));
	}

	@Test
	void parsersAreCreatedAndClosedIndependently() throws Exception {
		addVariables(parser, INT, "a");
		try (NativeParser other = NativeParserFactory.getInstance().createNativeParser(true)) {
			// The second parser has no variables, so a is unknown there. The first parser still
			// accepts it after the second is closed.
			assertEquals("ERROR Unknown identifier 'a'. (0-1)", messages(other.parseExpression("a")));
		}
		assertEquals("", parse("a"));
	}

	@Test
	void parseExpression() {
		addVariables(parser, INT, "speed");
		addVariables(parser, UINT, "gear");
		addVariables(parser, DOUBLE, "temp");
		addVariables(parser, FIXED, "level");
		assertTrue(parser.hasVariable("gear"));
		assertFalse(parser.hasVariable("gears"));

		// Hex literals, unary minus on a double, and a mix of signed, unsigned, double and fixed
		// types parse without messages.
		assertEquals("", parse("speed > 100 && (gear == 2 || -temp < 3.5) && level >= 0x1F"));
		// {speed} and "speed" both name the variable speed, and the comment is ignored.
		assertEquals("", parse("{speed} + \"speed\" /* a comment */"));
		assertEquals("ERROR Unknown identifier 'sped'. (8-12)", parse("speed + sped"));
		assertEquals("ERROR Unmatched left parenthesis. (8-9)", parse("speed * (gear + 1"));
		assertEquals("ERROR Unmatched right parenthesis. (9-10)", parse("speed + 1) * 2"));
		// An expression of only whitespace reports its whole length as the range.
		assertEquals("ERROR Empty expression. (0-3)", parse("   "));
		assertEquals("ERROR Syntax error at '*'. (8-9)", parse("speed + * 2"));
	}

	@Test
	void parseErrorRules() throws Exception {
		addVariables(parser, INT, "x");
		// Ranges count raw characters, so \r\n counts as two and y sits at index 8. Only the
		// unknown identifier is reported here, not the unclosed '('.
		assertEquals("ERROR Unknown identifier 'y'. (8-9)", parse("x +\r\n  (y"));
		// For an unfinished expression the range is the last token, '+' at 2-3.
		assertEquals("ERROR Unexpected end of the expression. (2-3)", parse("x +"));
		assertEquals("ERROR Syntax error at '@'. (2-3)", parse("x @ 1"));
		assertEquals("ERROR Syntax error at 'b'. (3-4)", parse("(x b)"));
		assertEquals("ERROR Syntax error at ')': ':' expected. (6-7)", parse("(x ? 1)"));
		// 09 starts with 0, so it is read as octal and rejected.
		assertEquals("ERROR Invalid integer literal 09. (0-2)", parse("09"));
		// 3000000000 does not fit a 32-bit int. The parser built with true accepts it, while the
		// C90 parser accepts it only with the L suffix.
		assertEquals("", parse("3000000000 + x"));
		try (NativeParser c90 = NativeParserFactory.getInstance().createNativeParser(false)) {
			assertEquals("ERROR The integer literal 3000000000 needs the type long long, which C90 does not have. (0-10)",
					messages(c90.parseExpression("3000000000")));
			assertEquals("", messages(c90.parseExpression("3000000000L")));
		}
		// Arity errors on built-ins cover only the function name.
		assertEquals("ERROR abs expects one argument. (0-3)", parse("abs(x, 1)"));
		assertEquals("ERROR max expects at least two arguments. (0-3)", parse("max(x)"));
		// The step count of last must be a constant integer, so 1.5 is rejected.
		assertEquals("ERROR last expects a variable and an optional constant number of steps. (0-4)", parse("last(x, 1.5)"));
		assertEquals("ERROR 'x' is not a function. (0-1)", parse("x(1)"));
	}

	@Test
	void identifiableExpressionsAndConstants() {
		addVariables(parser, INT, "speed");
		parser.addIdentifiableConstant("LIMIT", "100");
		parser.addIdentifiableExpression("fast", "speed > #LIMIT");
		// parseIdentifiableExpression checks a definition and also stores it, so $slow resolves in
		// the next parse alongside ${fast} and #LIMIT.
		assertEquals("", messages(parser.parseIdentifiableExpression("slow", "!$fast")));
		assertEquals("", parse("$slow || ${fast} && #LIMIT > 3"));
		assertEquals("ERROR Unknown identifiable expression '$missing'. (4-12)", parse("1 + $missing"));
		assertEquals("ERROR Unknown identifiable constant '#MISSING'. (0-8)", parse("#MISSING"));
		assertEquals("ERROR Unknown identifier 'speeed'. (0-6)", messages(parser.parseIdentifiableExpression("typo", "speeed")));
		// typo was stored despite its error. The error is reported at the $typo reference, 4-9, in
		// the outer expression.
		assertEquals("ERROR Unknown identifier 'speeed'. (4-9)", parse("1 + $typo"));

		// A direct self-reference throws at definition time. Redefining fast as $slow closes the
		// cycle slow -> fast -> slow, which is detected only when parsing.
		assertThrows(IdentifierRecursionException.class, () -> parser.parseIdentifiableExpression("loop", "1 + $slow + $loop"));
		parser.addIdentifiableExpression("fast", "$slow");
		assertThrows(IdentifierRecursionException.class, () -> parser.parseExpression("$slow"));

		// A null definition removes the identifiable expression or constant.
		parser.addIdentifiableExpression("slow", null);
		parser.addIdentifiableConstant("LIMIT", null);
		assertEquals("ERROR Unknown identifiable expression '$slow'. (0-5)", parse("$slow"));
		assertEquals("ERROR Unknown identifiable constant '#LIMIT'. (0-6)", parse("#LIMIT"));
	}

	@Test
	void getUsedIdentifier() {
		// Identifiers in comments are listed and flagged. a and {a} yield one entry, the function
		// name f is not listed, and last(c, 1) lists c.
		List<String> used = parser.getUsedIdentifier("a + {a} + $m + #C + f(b) + last(c, 1) /* d $m */ // e")
				.stream().map(u -> u.getKind() + ":" + u.getName() + (u.isInComment() ? " in comment" : ""))
				.collect(Collectors.toList());
		assertEquals(List.of("ORDINARY:a", "MACRO:m", "CONSTANT:C", "ORDINARY:b", "ORDINARY:c", "ORDINARY:d in comment",
				"MACRO:m in comment", "ORDINARY:e in comment"), used);
	}

	@Test
	void addFunction(@TempDir Path folder) throws IOException {
		// The two entries written here declare low and flag with char return types, which are
		// checked at the end of the test.
		PPFunctionServiceTest.writeFunctionsFolder(folder, "  <function name='low' code_name='low' return_type='signed char' h_path='inc/lib.h'/>\n"
				+ "  <function name='flag' code_name='flag' return_type='unsigned char' h_path='inc/lib.h'/>\n");
		for (PPFunction function : PPFunctionService.getInstance().importFunctions(folder.toFile()).functions()) {
			parser.addFunction(function);
		}
		addVariables(parser, INT, "x");
		// Declared arity is enforced: scale takes two arguments and twice takes none.
		assertEquals("", parse("scale(x, 1.5) > 3 && twice() == 2"));
		assertEquals("ERROR scale expects 2 argument(s), not 1. (0-5)", parse("scale(x)"));
		assertEquals("ERROR twice expects 0 argument(s), not 1. (0-5)", parse("twice(x)"));
		FunctionInformation info = parser.createCCodeFunctionWithDerivedReturnType("f", "scale(x, 1.5)");
		// The generated function takes the used variable x as a parameter and calls lib_scale. Its
		// return value is fixed point with LSB 0.5 and offset -10.
		assertEquals("static unsigned short f(int x){ return lib_scale(x, 1.5); }", info.getCCode());
		assertTrue(info.isReturnValueFixedPoint());
		assertEquals(0.5, info.getLSB());
		assertEquals(-10, info.getOffset());
		// The C type follows the declared return type: signed char gives SCHAR and unsigned char
		// gives UCHAR.
		assertEquals(FunctionInformation.CType.SCHAR, parser.createCCodeFunctionWithDerivedReturnType("f", "low()").getCType());
		assertEquals(FunctionInformation.CType.UCHAR, parser.createCCodeFunctionWithDerivedReturnType("f", "flag()").getCType());
		// After removeAllFunctions, scale is no longer known as a function.
		parser.removeAllFunctions();
		assertEquals("ERROR 'scale' is not a function. (0-5)", parse("scale(x, 2)"));
	}

	@Test
	void upEventKeywordsAndSupFunctions() {
		// ENGINE_ON is accepted in expressions, and its valuation setting is named after the input
		// engine_on_input, not after the keyword.
		parser.addUpEventKeyword(1, "ENGINE_ON", "engine_on_input");
		assertEquals("", parse("ENGINE_ON && !ENGINE_ON"));
		Valuation valuation = parser.valuateExpression("ENGINE_ON", new ArrayList<>());
		assertEquals("engine_on_input", valuation.getVariableSettings()[0].getName());
		parser.removeAllUpEventKeywords();
		assertEquals("ERROR Unknown identifier 'ENGINE_ON'. (0-9)", parse("ENGINE_ON"));

		// count is rejected until enableSupFunctions(true). Disabling sup functions again also
		// makes TRIGGER_START_EVENT an unknown identifier.
		assertEquals("ERROR The function count is not supported here. (0-5)", parse("count(TRIGGER_START_EVENT) > 2"));
		parser.enableSupFunctions(true);
		assertEquals("", parse("count(TRIGGER_START_EVENT) > 2 && value(ACTION_START_EVENT) || timeSince(TRIGGER_END_EVENT) < 5"));
		assertEquals("ERROR value expects 1 argument(s), not 2. (0-5)", parse("value(TRIGGER_START_EVENT, 1)"));
		parser.enableSupFunctions(false);
		assertEquals("ERROR Unknown identifier 'TRIGGER_START_EVENT'. (0-19)", parse("TRIGGER_START_EVENT"));
	}
}
