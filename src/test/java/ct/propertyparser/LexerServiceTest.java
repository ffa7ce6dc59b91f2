/*
 * Checks how LexerService classifies tokens and records their offsets. It covers the rules for
 * numbers, names, strings, comments, newlines and unmatched input, and the helpers that rewrite
 * identifiable expressions, constants and identifiers in a token list. The scan helper drops
 * whitespace and joins the rest as TYPE:text, so each case is one string comparison.
 */
package ct.propertyparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LexerServiceTest {

	private final LexerService lexer = LexerService.getInstance();

	/** Types and texts of the tokens other than whitespace, as "TYPE:text". */
	private String scan(String expression) {
		return lexer.scan(expression).stream().filter(t -> t.getType() != TokenType.WHITESPACES)
				.map(t -> t.getType() + ":" + t.getTokenText()).collect(Collectors.joining(" "));
	}

	@Test
	void scanClassifiesCallsEventsAndIdentifiables() {
		// abs is classed as a built-in function, while f before '(' is an external call. The two
		// event names land in different event types.
		assertEquals("FCN_ABS:abs PAR_OPEN:( IDENTIFIER:x PAR_CLOSE:) BIN_ARITH_ADD:+ FCN_EXTERNAL:f PAR_OPEN:( IDENTIFIER:x PAR_CLOSE:)"
				+ " BIN_LOGIC_AND:&& SUP_EVENT:TRIGGER_START_EVENT BIN_LOGIC_OR:|| UP_EVENT:phase_1_start_event"
				+ " BIN_ARITH_MUL:* IDENTIFIABLE_EXPRESSION:$m BIN_ARITH_SUB:- IDENTIFIABLE_CONSTANT:#c COMMENT:/* note */ COMMENT:// end",
				scan("abs (x) + f(x) && TRIGGER_START_EVENT || phase_1_start_event * $m - #c /* note */ // end"));

		List<TokenSTO> tokens = lexer.scan("a >= b");
		// In "a >= b" the tokens are a, space, >=, space, b; >= spans 2-4 and b ends at 6, so end
		// indices are exclusive.
		assertEquals(2, tokens.get(2).getStartIndex());
		assertEquals(4, tokens.get(2).getEndIndex());
		assertEquals(6, tokens.get(4).getEndIndex());
	}

	@Test
	void scanRules() {
		// 12ab splits into a number and a name, and 3e stays an integer because an exponent needs
		// digits after it.
		assertEquals("INTEGER_CONSTANT:0x1Fu INTEGER_CONSTANT:017L INTEGER_CONSTANT:12 IDENTIFIER:ab FLOATING_CONSTANT:.5e3f FLOATING_CONSTANT:1.2"
				+ " FLOATING_CONSTANT:2E-3 INTEGER_CONSTANT:3 IDENTIFIER:e",
				scan("0x1Fu 017L 12ab .5e3f 1.2 2E-3 3e"));
		assertEquals("IDENTIFIER:\"a b\" IDENTIFIER:a{b c}d IDENTIFIER:{x\\}y} STRING:'it\\'s' IDENTIFIER:ä1",
				scan("\"a b\" a{b c}d {x\\}y} 'it\\'s' ä1"));
		// A '#' without a name is unmatched while a lone '$' gets its own type. An unclosed double
		// quote leaves only the quote unmatched.
		assertEquals("UNMATCHED_CHARS:@@ UNMATCHED_CHARS:# UNMACTHED_DOLLAR:$ UNMATCHED_CHARS:\" IDENTIFIER:q BIN_LOGIC_IMPL:implies"
				+ " ASSIGN_FP::= ASSIGN_ADD:+= BIN_ARROW:-> BIN_ARITH_SHIFTL:<< INDEX_OPEN:[ DOT:.",
				scan("@@ # $ \"q implies := += -> << [ ."));
		// \r\n forms one newline token, and an unclosed block comment runs to the end of the text.
		assertEquals("IDENTIFIER:a NEWLINE:\r\n NEWLINE:\n NEWLINE:\r IDENTIFIER:b COMMENT:/* open", scan("a\r\n\n\rb /* open"));
		assertEquals("IDENTIFIER:a{b c", scan("a{b c"));
	}

	@Test
	void scanSingleToken() {
		assertEquals(TokenType.IDENTIFIABLE_EXPRESSION, lexer.scanSingleToken("$speed").getType());
		// scanSingleToken gives null when the text lexes to more than one token.
		assertNull(lexer.scanSingleToken("a b"));
	}

	@Test
	void tokenListToStringGivesTheTextBack() {
		String expression = "f( {a b}, 'x') /* c */\n+ $m";
		// Joining the token texts restores the input exactly, including whitespace and comments.
		assertEquals(expression, lexer.tokenListToString(lexer.scan(expression)));
	}

	@Test
	void renameIdentifiableExpression() {
		// ${old} matches the name old, and the new name {new} is written without braces. The bare
		// identifier old stays.
		assertEquals("$new + $other + old", lexer.renameIdentifiableExpression(lexer.scan("${old} + $other + old"), "old", "{new}"));
	}

	@Test
	void renameIdentifiableConstant() {
		assertEquals("#K2 * #L + $K", lexer.renameIdentifiableConstant(lexer.scan("#K * #L + $K"), "K", "K2"));
	}

	@Test
	void replaceIdentifiers() {
		// The quoted "speed" is replaced as well, but $speed is not, since only identifiers are
		// rewritten.
		assertEquals("speed2 + $speed + f(speed2)", lexer.replaceIdentifiers(lexer.scan("\"speed\" + $speed + f(speed)"), "speed", "speed2"));
	}
}
