package com.galbeno.identiza.entity.resolve.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits words into syllables around their vowel groups.
 */
public class Syllables {

	private static final String VOWELS = "AEIOUY";

	/**
	 * Each syllable holds one group of vowels (Y counts as one except at the start). Of the
	 * consonants between two groups a single one starts the next syllable and a run gives its first
	 * one to the syllable before: "MARTIN" gives MAR, TIN and "ROBERT" gives RO, BERT. Leading and
	 * trailing consonants stay with the first and last syllable; a word without vowels is one
	 * syllable and "" gives none. The case of the word is kept.
	 */
	public static List<String> getSyllablesFromWord(String word) {
		List<String> ret = new ArrayList<String>();
		String upper = word.toUpperCase();
		int start = 0;
		int i = 0;
		// skip the leading consonants, then cut after each vowel group that another one follows
		while (i < upper.length() && !isVowel(upper, i))
			i++;
		while (i < upper.length()) {
			while (i < upper.length() && isVowel(upper, i))
				i++;
			int next = i;
			while (next < upper.length() && !isVowel(upper, next))
				next++;
			if (next == upper.length())
				break;
			int cut = next - i > 1 ? i + 1 : i;
			ret.add(word.substring(start, cut));
			start = cut;
			i = next;
		}
		if (start < word.length())
			ret.add(word.substring(start));
		return ret;
	}

	private static boolean isVowel(String word, int pos) {
		return VOWELS.indexOf(word.charAt(pos)) >= 0 && (pos > 0 || word.charAt(pos) != 'Y');
	}
}
