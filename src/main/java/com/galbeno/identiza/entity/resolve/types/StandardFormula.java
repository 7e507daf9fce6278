package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.wordlist.WordList;

/**
 * Keeps the cell's formula text, uppercased and without white space, and compares formulas by
 * their character edit distance. The field is written by toDocument and read back by fromDocument.
 */
public class StandardFormula extends StandardizedSerialized {

	private String formula;

	public StandardFormula() {
	}

	public StandardFormula(String originalCell, String[] words, WordList anon, WordList cv, int gradient, String fn) {
		super(words, anon, cv, gradient, fn);
		this.formula = originalCell.replaceAll("\\s", "").toUpperCase();
	}

	/**
	 * 100 for the same formula, else the share of the longer formula left unchanged by the edits,
	 * e.g. "=A1+B1" against "=A1+B2" gives 100 * 5 / 6.
	 */
	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent) {
		String other = ((StandardFormula) otherstd).formula;
		if (formula.equals(other))
			return 100.0;
		int longest = Math.max(formula.length(), other.length());
		return 100.0 * (longest - EditDistance.getLevenshteinDistanceOfString(formula, other)) / longest;
	}
}
