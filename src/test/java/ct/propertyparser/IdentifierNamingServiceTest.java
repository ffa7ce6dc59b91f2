/*
 * Pins down three static helpers of IdentifierNamingService by example. They normalize identifiers
 * written with quotes or brace groups, quote a name only when it would not lex as a plain
 * identifier, and turn parenthesized indices into brackets.
 */
package ct.propertyparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IdentifierNamingServiceTest {

	@Test
	void normalizeIdentifier() {
		assertEquals("speed", IdentifierNamingService.normalizeIdentifier("\"{speed}\""));
		// Only a leading brace group loses its braces and later groups stay. The text is left
		// unchanged when the group starts with a digit or when a '{' is never closed.
		assertEquals("a{b c}d.e", IdentifierNamingService.normalizeIdentifier("{a}{b c}d.e"));
		assertEquals("{1a}", IdentifierNamingService.normalizeIdentifier("{1a}"));
		assertEquals("a{b", IdentifierNamingService.normalizeIdentifier("a{b"));
	}

	@Test
	void quoteIdentifierIfNeeded() {
		assertEquals("speed_1", IdentifierNamingService.quoteIdentifierIfNeeded("speed_1"));
		assertEquals("a{b c}", IdentifierNamingService.quoteIdentifierIfNeeded("a{b c}"));
		// A name with a space, the keyword implies, or a name starting with a digit is wrapped in
		// double quotes.
		assertEquals("\"a b\"", IdentifierNamingService.quoteIdentifierIfNeeded("a b"));
		assertEquals("\"implies\"", IdentifierNamingService.quoteIdentifierIfNeeded("implies"));
		assertEquals("\"1a\"", IdentifierNamingService.quoteIdentifierIfNeeded("1a"));
		assertTrue(IdentifierNamingService.isValidIdentifiableConstant("#K"));
		assertFalse(IdentifierNamingService.isValidIdentifiableConstant("K"));
		assertFalse(IdentifierNamingService.isValidIdentifier("#K"));
	}

	@Test
	void normalizeArrayAccessOperators() {
		// Parentheses inside a brace group are kept; only the index parentheses after a name or
		// group become brackets.
		assertEquals("s.array[2]{(x)}[1]", IdentifierNamingService.normalizeArrayAccessOperators("s.array(2){(x)}(1)"));
	}
}
