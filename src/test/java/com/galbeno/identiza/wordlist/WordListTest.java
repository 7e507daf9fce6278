/*
 * Tests WordList and its subclasses: stems and stem scores, bad-word pairs, lists keyed by a
 * phonetic code, and the usefulness filters. It also tests the static text helpers for plurals,
 * numbers and Roman numerals, splitting, cleaning, list serialising and time differences.
 */
package com.galbeno.identiza.wordlist;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class WordListTest {

	@Test
	void wordListJob() {
		ControlledVocabularyWordList cv = new ControlledVocabularyWordList();
		cv.addWord("Robert", "Robert", true, "EK", false);
		// Bobs is stored with stem Roberts, and inlist finds it when asked in lower case.
		cv.addWord("Bobs", "Roberts", true, "EK", false);
		assertTrue(cv.inlist("bobs"));
		assertFalse(cv.isUseful("Bob"));
		assertTrue(cv.isUseful("Alice"));
		WordList names = new WordList(WordList.NAMES);
		assertEquals(WordList.VOCABULARY, new WordList(WordList.VOCABULARY).getListType());
		assertEquals(WordList.NAMES, names.getListType());

		// main prints to System.out, so the test swaps in a buffer and restores the stream in
		// finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			WordList.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main prints one word per line, all in lower case.
		assertEquals(List.of("abn", "amro", "bank", "nv", "new", "york"), Arrays.asList(buf.toString().trim().split("\\R")));
	}

	@Test
	void stemsAndBadWords() {
		WordList wl = new WordList(WordList.VOCABULARY);
		for (String w : new String[] { "Robert", "Bob", "Rob" })
			wl.addWord(w, "Robert", true, "EK", false);
		wl.addWord("Light", "Light", false, "NR", false);
		wl.addWord("Sun", "Light", false, "NR", false);
		// Word against stem scores 0.1 either way round, two words with the same stem 0.2, and
		// words with different stems or not listed 1.
		assertEquals(0.1, wl.isStemmed("Robert", "Bob"));
		assertEquals(0.1, wl.isStemmed("Bob", "Robert"));
		assertEquals(0.2, wl.isStemmed("Bob", "Rob"));
		assertEquals(1, wl.isStemmed("Bob", "Sun"));
		assertEquals(1, wl.isStemmed("Bob", "Nobody"));
		// A listed word gives its stem in upper case; an unlisted word comes back unchanged,
		// keeping its case.
		assertEquals("ROBERT", wl.getStem("rob"));
		assertEquals("Nobody", wl.getStem("Nobody"));
		// The lower-case light with a trailing space still pairs with SUN as bad words.
		assertTrue(wl.isBadWords(new String[] { "SUN" }, new String[] { "light " }));
		assertFalse(wl.isBadWords(new String[] { "LIGHT" }, new String[] { "LIGHT" }));
		// BOB shares ROBERT's stem, and the test expects this pair not to be bad even though SUN
		// is listed.
		assertFalse(wl.isBadWords(new String[] { "BOB", "SUN" }, new String[] { "ROBERT" }));
	}

	@Test
	void phoneticListKeysByNysiis() {
		WordList ph = new WordList(WordList.PHONETIC);
		// With phonetic on, entries are keyed by the word's phonetic code, so John finds Jon's
		// entry under JAN.
		ph.setPhonetic(true);
		ph.addWord("Jon", "Jon", true, "EK", false);
		ph.addWord("Catherine", "Kate", true, "EK", false);
		ph.addWord("Kathryn", "Kate", true, "EK", false);
		// Adding Catherine again still leaves three keys, and its stem stays KATE.
		ph.addWord("Catherine", "EK", true);
		assertEquals(Set.of("JAN", "CATARA", "CATRYN"), ph.getList().keySet());
		assertTrue(ph.inlist("John"));
		assertEquals("JON", ph.getWord("John").getWord());
		assertEquals(List.of("KATE"), ph.getWord("Catherine").getSameParents());
		assertEquals(0.2, ph.isStemmed("Catherine", "Kathryn"));
		assertEquals("KATE", ph.getStem("Catherine"));
	}

	@Test
	void inlistAndUsefulness() {
		WordList anon = new AnonymousWordList();
		anon.addWord("Ltd", "IK", false);
		// The plural ltds is found for the listed Ltd, while the unlisted Inc is not.
		assertTrue(anon.inlist("ltds"));
		assertFalse(anon.inlist("Inc"));
		for (String w : new String[] { "A", "", "a@b", "a/b", "a\\b", "XXXL", "Ltd" })
			assertFalse(anon.isUseful(w), w);
		assertTrue(anon.isUseful("Acme"));
		// The listed Ltd fails even with 1. Acme, of four letters, passes with 4 and fails with 5.
		// The static form has no list, so Ltd passes with 3 and Ab fails.
		assertFalse(anon.isUsefulForComparison("Ltd", 1));
		assertFalse(anon.isUsefulForComparison("Acme", 5));
		assertTrue(anon.isUsefulForComparison("Acme", 4));
		assertFalse(WordList.sisUsefulForComparison("Ab", 3));
		assertTrue(WordList.sisUsefulForComparison("Ltd", 3));
	}

	@Test
	void singularizeAndItsExceptions() {
		// Case is kept in the result. A final ies becomes y or Y, and a single final s is dropped,
		// so Boxes gives Boxe. A word ending in s after s or u, such as Bus or CLASS, is left
		// alone, and a bare Ies stays Ies.
		assertEquals("Company", WordList.Singularize("Companies"));
		assertEquals("COMPANY", WordList.Singularize("COMPANIES"));
		assertEquals("Car", WordList.Singularize("Cars"));
		assertEquals("Boxe", WordList.Singularize("Boxes"));
		assertEquals("Bus", WordList.Singularize("Bus"));
		assertEquals("CLASS", WordList.Singularize("CLASS"));
		assertEquals("Ies", WordList.Singularize("Ies"));
	}

	@Test
	void numbersAndRomanNumerals() {
		// Roman numerals become decimal strings, with subtractive pairs counted (M 1000, CM 900,
		// XC 90, IV 4 make 1994). MIX gives 1009, and leading zeros are dropped, so 007 gives 7.
		// Anything else, mixed or empty, is returned as it is.
		assertEquals("1994", WordList.getNumber("MCMXCIV"));
		assertEquals("14", WordList.getNumber("XIV"));
		assertEquals("4", WordList.getNumber("IV"));
		assertEquals("1009", WordList.getNumber("MIX"));
		assertEquals("7", WordList.getNumber("007"));
		assertEquals("Smith", WordList.getNumber("Smith"));
		assertEquals("A1", WordList.getNumber("A1"));
		assertEquals("", WordList.getNumber(""));
		// mix counts as containing a number, matching getNumber reading MIX as 1009. A null input
		// gives false instead of throwing.
		assertTrue(WordList.containsAnyNumbers("mix"));
		assertTrue(WordList.containsAnyNumbers("Flat 2"));
		assertFalse(WordList.containsAnyNumbers("Smith"));
		assertFalse(WordList.containsAnyNumbers(null));
	}

	@Test
	void splitAndCleanOnPunctuation() {
		// split lower-cases the text and removes apostrophes within a word. Other punctuation and
		// spaces break words, and empty pieces are discarded.
		assertArrayEquals(new String[] { "oneil", "smith", "jr", "nsw", "au" },
				WordList.split("O'Neil-Smith; Jr. (NSW/AU)"));
		assertArrayEquals(new String[] { "a", "b", "c", "d" }, WordList.split("a,b!c?  d."));
		// clean upper-cases the text and removes spaces, brackets and punctuation, joining the
		// words into one string.
		assertEquals("ONEILJRUKA", WordList.clean(" O'Neil, Jr. (uk) [a] "));
		// deInitialise joins single-letter words and leaves longer words as they are.
		assertEquals("IBM", WordList.deInitialise("I B M"));
		assertEquals("IBM CORP", WordList.deInitialise("IBM CORP"));
	}

	@Test
	void serialiseArrayStringBothWays() {
		ArrayList<String> in = new ArrayList<>(List.of("A", "B C", "D"));
		assertEquals("A;B C;D", WordList.serialiseArrayString(in));
		assertEquals(in, WordList.deserialiseArrayString("A;B C;D"));
		// An empty list gives the empty string, but that string reads back as one empty item, not
		// as an empty list.
		assertEquals("", WordList.serialiseArrayString(new ArrayList<>()));
		assertEquals(List.of(""), WordList.deserialiseArrayString(""));
	}

	@Test
	void printDifferenceRanges() {
		Date start = new Date(0);
		// 90061000 ms is 1 day, 1 hour, 1 min and 1 s, and at a day or more only days and hours
		// show. 3661000 ms gives hours and minutes, and 65000 ms gives minutes:seconds as 1:5.
		// Under a minute gives seconds, and under a second gives 0 min.
		assertEquals("1 day 1 hours", WordList.printDifference(start, new Date(90061000)));
		assertEquals("1 hours 1 min", WordList.printDifference(start, new Date(3661000)));
		assertEquals("1:5", WordList.printDifference(start, new Date(65000)));
		assertEquals("5s", WordList.printDifference(start, new Date(5000)));
		assertEquals("0 min", WordList.printDifference(start, new Date(999)));
	}
}
