/*
 * Checks the distance helpers: Levenshtein distance between strings, whole-word distance between
 * word lists weighted by a GradientGenerator array, a position-weighted string distance, a simple
 * per-word distance, and the small parsing helpers niceParseInt and findToken.
 */
package com.galbeno.identiza.entity.resolve.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EditDistanceTest {

	/**
	 * Builds a mutable ArrayList of the given words for the list-based distance calls.
	 */
	static ArrayList<String> l(String... s) {
		return new ArrayList<>(List.of(s));
	}

	@Test
	void editDistances() {
		assertEquals(1, EditDistance.getLevenshteinDistanceOfString("SUE", "SU"));
		// KITTEN to SITTING takes three edits: K becomes S, E becomes I, and G is inserted.
		assertEquals(3, EditDistance.getLevenshteinDistanceOfString("KITTEN", "SITTING"));
		assertEquals(4, EditDistance.getLevenshteinDistanceOfString("", "ABCD"));
		// lists count whole words, whichever list is longer
		double[] g = GradientGenerator.generate(3, 3, 2, 0.5, 0.1, GradientGenerator.LINEAR);
		// A/X and B/Y each cost one whole word and C matches, so the distance is 2 and not a count
		// of letters.
		assertEquals(2, EditDistance.getLevenshteinDistanceOfStringArrayList(l("A", "B", "C"), l("X", "Y", "C"), null, null, g));
		// The test expects b against B to add nothing here, so only the extra word C counts.
		assertEquals(1, EditDistance.getLevenshteinDistanceOfStringArrayList(l("A", "B"), l("A", "b", "C"), null, null, g));
		assertEquals(0, EditDistance.getLevenshteinDistanceOfStringArrayList(l("A", "B"), l("A", "B"), null, null, g));
		// substitutions weigh by position, insertions cost 1
		assertEquals(1, EditDistance.getWeightedLevenshteinDistanceOfString("ABC", "ABD", GradientGenerator.LINEAR));
		assertEquals(1, EditDistance.getWeightedLevenshteinDistanceOfString("AB", "ABC", GradientGenerator.LINEAR));
		// without word lists: a prefix costs 0.8, else the edits over the shorter length, by weight
		double[] w = GradientGenerator.generate(2, 2, 2, 1, 1, GradientGenerator.LINEAR);
		assertEquals(1.6, EditDistance.getSimpleEditDistanceOfArrayList(l("SUE", "SMITH"), l("SU", "SMITH"), null, null, w), 1e-9);
		assertEquals(0.4, EditDistance.getSimpleEditDistanceOfArrayList(l("JOHN", "SMITH"), l("JOHN", "SMYTHE"), null, null, w), 1e-9);
		assertEquals(-1, EditDistance.niceParseInt("abc"));
		// The string a12b parses as 12, and a string with no digits gives -1 rather than throwing.
		assertEquals(12, EditDistance.niceParseInt("a12b"));
		assertEquals(1, EditDistance.findToken(new String[] { "1", "Daly", "St" }, new String[] { "RD", "ST", "DALY" }));
	}
}
