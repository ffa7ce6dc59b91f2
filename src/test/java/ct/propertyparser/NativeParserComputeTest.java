/*
 * Exercises the numeric side of NativeParser. valuateExpression resolves constants and
 * identifiable expressions into a normalized expression and lists the variable time steps it
 * needs. calculateExpression evaluates that normalized expression for supplied time values. Each
 * test gets a fresh parser with int variables a and b, double d, fixed-point level, constant K = 4
 * and identifiable expression twice = 2 * a, and closes it afterwards.
 */
package ct.propertyparser;

import static ct.propertyparser.NativeParserTest.DOUBLE;
import static ct.propertyparser.NativeParserTest.FIXED;
import static ct.propertyparser.NativeParserTest.INT;
import static ct.propertyparser.NativeParserTest.addVariables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ep.propertyparser.wrapper.TimeValue;
import ep.propertyparser.wrapper.Valuation;
import ep.propertyparser.wrapper.VariableSetting;

/**
 * Valuation and computation of expressions through the NativeParser.
 */
class NativeParserComputeTest {

	NativeParser parser;

	@BeforeEach
	void createParser() {
		parser = NativeParserFactory.getInstance().createNativeParser(true);
		addVariables(parser, INT, "a", "b");
		addVariables(parser, DOUBLE, "d");
		addVariables(parser, FIXED, "level");
		parser.addIdentifiableConstant("K", "4");
		parser.addIdentifiableExpression("twice", "2 * a");
	}

	@AfterEach
	void closeParser() throws Exception {
		parser.close();
	}

	/** A variable setting from pairs of time and value. */
	static VariableSetting setting(String name, double... timesAndValues) {
		// Arguments come in pairs, so an odd trailing number is dropped by the integer division,
		// and each time is truncated to int.
		TimeValue[] values = new TimeValue[timesAndValues.length / 2];
		for (int i = 0; i < values.length; i++) {
			values[i] = new TimeValue((int) timesAndValues[2 * i], timesAndValues[2 * i + 1]);
		}
		return new VariableSetting(name, values);
	}

	/** The value of the expression for the given settings, through valuateExpression and calculateExpression. */
	Double calculate(String expression, VariableSetting... settings) {
		// The messages are discarded, so callers pass only valid expressions; a null valuation
		// would fail at getNormalizedExpr.
		Valuation valuation = parser.valuateExpression(expression, new ArrayList<>());
		return parser.calculateExpression(new Valuation(valuation.getNormalizedExpr(), settings));
	}

	@Test
	void valuateExpression() {
		List<ValidationMessage> messages = new ArrayList<>();
		Valuation valuation = parser.valuateExpression("a + last(b, 2) * #K - $twice + last(a)", messages);
		assertEquals(List.of(), messages);
		// #K becomes (4) and $twice becomes (2 * a), each parenthesized so operator precedence is
		// kept.
		assertEquals("a + last(b, 2) * (4) - (2 * a) + last(a)", valuation.getNormalizedExpr());
		// a and last(a) need a(0) and a(-1), and last(b, 2) needs b(-2); each step starts at 0.0.
		assertEquals("a(0) = 0.0\na(-1) = 0.0\nb(-2) = 0.0\n", valuation.toString());

		assertNull(parser.valuateExpression("a + c", messages));
		assertEquals("ERROR Unknown identifier 'c'. (4-5)", NativeParserTest.messages(messages));
	}

	@Test
	void calculateExpression() {
		// a is 4 at time 0 and 3 at time 1, and b is 10 at time 2, so 4 + 10 * 4 - 2 * 4 + 3 = 39.
		assertEquals(39.0, calculate("a + last(b, 2) * #K - $twice + last(a)", setting("a", 0, 4, 1, 3), setting("b", 2, 10)));
	}

	@Test
	void calculationRules() {
		VariableSetting a = setting("a", 0, -7), b = setting("b", 0, 2), d = setting("d", 0, 2);
		// Integer division truncates toward zero and % keeps the dividend's sign: -7 / 2 = -3,
		// times 10 gives -30, and -7 % 2 = -1, for -31.
		assertEquals(-31.0, calculate("a / b * 10 + a % b", a, b));
		// A double operand or literal makes the division floating: -7 / 2 = -3.5.
		assertEquals(-3.5, calculate("a / d", a, d));
		assertEquals(-3.5, calculate("a / 2.0", a));
		// Two's complement on -7: ~ gives 6, << 2 gives -28, >> 1 gives -4, (-7 & 3) | 8 = 1 | 8 =
		// 9, and -7 ^ 1 = -8.
		assertEquals(Arrays.asList(6.0, -28.0, -4.0, 9.0, -8.0), Arrays.asList(calculate("~a", a), calculate("a << 2", a),
				calculate("a >> 1", a), calculate("(a & 3) | 8", a), calculate("a ^ 1", a)));
		// Logical operators give 1 or 0. With a < 0 true, the conditional returns b = 2 without
		// evaluating 1 / (b - 2), which would throw.
		assertEquals(Arrays.asList(1.0, 0.0, 2.0), Arrays.asList(calculate("a < 0 && b == 2", a, b), calculate("!(a < 0) || b != 2", a, b),
				calculate("a < 0 ? b : 1 / (b - 2)", a, b)));
		// min accepts three arguments, and fabs of an int gives 7.
		assertEquals(Arrays.asList(7.0, -7.0, 2.0, 7.0), Arrays.asList(calculate("abs(a)", a), calculate("min(a, b, 3)", a, b),
				calculate("max(a, b)", a, b), calculate("fabs(a)", a)));
		// level is fixed point with LSB 0.5 and offset -10, yet the value 5 is used as given: 5 *
		// 2 + 1 = 11.
		assertEquals(11.0, calculate("level * 2 + 1", setting("level", 0, 5)));
	}

	@Test
	void calculationErrors() {
		VariableSetting a = setting("a", 0, 7), zero = setting("b", 0, 0);
		// The number after DivisionByZero differs between / and %. A double division by 0.0 throws
		// too rather than giving infinity.
		assertEquals("DivisionByZero: 3", assertThrows(ArithmeticException.class, () -> calculate("a / b", a, zero)).getMessage());
		assertEquals("DivisionByZero: 110", assertThrows(ArithmeticException.class, () -> calculate("a % b", a, zero)).getMessage());
		assertEquals("DivisionByZero: 3", assertThrows(ArithmeticException.class, () -> calculate("d / 0.0", setting("d", 0, 1))).getMessage());
		// A missing setting for b, or for the step that last(a, 2) needs, yields null rather than
		// an exception. A null valuation yields null as well.
		assertNull(calculate("a + b", a));
		assertNull(calculate("a + last(a, 2)", a));
		assertNull(parser.calculateExpression(null));
	}

	@Test
	void computeValueOfExpression() {
		// #K resolves to 4, so 7 * 4 / 2.0 = 14.
		assertEquals(14.0, parser.computeValueOfExpression("(3 + 4) * #K / 2.0"));
		// Integer division gives 7 / 2 = 3, and the condition 1 selects 0.
		assertEquals(3.0, parser.computeValueOfExpression("(3 + 4) / 2 + (1 ? 0 : 5)"));
		// Variables, identifiable expressions that expand to variables, and syntax errors all give
		// null.
		assertNull(parser.computeValueOfExpression("a + 1"));
		assertNull(parser.computeValueOfExpression("$twice"));
		assertNull(parser.computeValueOfExpression("1 +"));
	}
}
