/*
 * Runs one expression through two paths: LexerService scans the text and every token except
 * whitespace is printed, then a NativeParser receives a variable for each name=value argument and
 * reports the identifiers it finds and its parse messages. Valuation and code generation run only
 * after parsing yields no messages. The valuation's time steps are rebuilt with the command-line
 * values before calculateExpression evaluates them. The parser stays open for the whole sequence
 * in a try-with-resources block.
 */
package ct.propertyparser.example;

import ct.propertyparser.FunctionInformation;
import ct.propertyparser.IdentifierType;
import ct.propertyparser.IdentifierVariable;
import ct.propertyparser.LexerService;
import ct.propertyparser.NativeParser;
import ct.propertyparser.NativeParserFactory;
import ct.propertyparser.TokenSTO;
import ct.propertyparser.TokenType;
import ct.propertyparser.UsedIdentifier;
import ct.propertyparser.ValidationMessage;

import ep.propertyparser.wrapper.TimeValue;
import ep.propertyparser.wrapper.Valuation;
import ep.propertyparser.wrapper.VariableSetting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Example: takes an expression and name=value pairs, declares each name as an int variable and
 * prints the tokens, the used identifiers, the parse messages, the value and the C and Python code.
 * An invalid expression prints its message and position and exits with 1.
 */
public class ExpressionExample {

	/** An int variable and its type. */
	private record IntVariable(String getName) implements IdentifierVariable, IdentifierType {
		/**
		 * The record is its own type, so getType returns this: a plain signed 32-bit int with LSB
		 * 1.0 and offset 0.0.
		 */
		public IdentifierType getType() { return this; }
		public SupportKind getSupportKind() { return SupportKind.SUPPORTED; }
		public boolean isFullyMapped() { return true; }
		public String getTypeName() { return "int"; }
		public boolean isSigned() { return true; }
		public boolean isFloatingPoint() { return false; }
		public boolean isFixedPoint() { return false; }
		public int getBitWidth() { return 32; }
		public double getLSB() { return 1.0; }
		public double getOffset() { return 0.0; }
	}

	public static void main(String[] args) throws Exception {
		// Status 2 marks a usage error, kept apart from status 1 for an invalid expression.
		if (args.length == 0) {
			System.err.println("usage: ExpressionExample <expression> [name=value ...]");
			System.exit(2);
		}
		String expression = args[0];
		// Tokens are printed before the parser is created, so they appear even for an expression
		// the parser later rejects.
		for (TokenSTO token : LexerService.getInstance().scan(expression)) {
			if (token.getType() != TokenType.WHITESPACES) {
				System.out.println("token      " + token.getType() + " " + token.getTokenText());
			}
		}
		// The tests show that false instead selects C90 rules, which reject integer literals that
		// need long long.
		try (NativeParser parser = NativeParserFactory.getInstance().createNativeParser(true)) {
			Map<String, Double> values = new HashMap<>();
			for (int i = 1; i < args.length; i++) {
				// The limit 2 keeps any further '=' inside the value. An argument without '='
				// makes nameValue[1] throw ArrayIndexOutOfBoundsException, and a non-numeric value
				// makes Double.valueOf throw NumberFormatException.
				String[] nameValue = args[i].split("=", 2);
				values.put(nameValue[0], Double.valueOf(nameValue[1]));
				// A repeated name overwrites its value in the map and is added to the parser
				// again.
				parser.addVariable(new IntVariable(nameValue[0]));
			}
			for (UsedIdentifier identifier : parser.getUsedIdentifier(expression)) {
				System.out.println("identifier " + identifier.getKind() + " " + identifier.getName());
			}
			List<ValidationMessage> messages = parser.parseExpression(expression);
			for (ValidationMessage message : messages) {
				// The range is half-open and feeds substring directly; the tests report "speed +
				// sped" as 8-12, which prints sped.
				int start = message.getStartIndexExpressionString(), end = message.getEndIndexExpressionString();
				System.out.println(message.getState() + " " + message.getMessageText() + " (at " + start + "-" + end + ": "
						+ expression.substring(start, end) + ")");
			}
			// Any message, whatever its state, ends the run with status 1 before valuation.
			if (!messages.isEmpty()) {
				System.exit(1);
			}
			// every time step of a variable gets its given value
			Valuation valuation = parser.valuateExpression(expression, messages);
			// Each setting keeps its name and its time steps, for example a(0) and a(-1) for
			// last(a), and only the value of each step is replaced, looked up by the setting's
			// name.
			VariableSetting[] settings = Arrays.stream(valuation.getVariableSettings()).map(setting -> new VariableSetting(setting.getName(),
					Arrays.stream(setting.getTimeValues()).map(time -> new TimeValue(time.getTime(), values.get(setting.getName())))
							.toArray(TimeValue[]::new))).toArray(VariableSetting[]::new);
			// calculateExpression receives the normalized expression returned by valuateExpression
			// together with the rebuilt settings, not the raw input text.
			System.out.println("value      " + parser.calculateExpression(new Valuation(valuation.getNormalizedExpr(), settings)));
			FunctionInformation c = parser.createCCodeFunctionWithDerivedReturnType("expression", expression);
			System.out.println("C (" + c.getCType().getCodeName() + "):\n" + c.getCCode());
			FunctionInformation python = parser.createPythonCodeFunctionWithDerivedReturnType("expression", expression);
			System.out.println("Python (" + python.getCType().getCodeName() + "):\n" + python.getCCode());
		}
	}
}
