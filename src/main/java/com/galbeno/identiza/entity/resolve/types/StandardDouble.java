/*
 * Holds one number parsed from the first input word and scores two such numbers by their
 * difference relative to the smaller one.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.WordList;

public class StandardDouble extends StandardizedSerialized {

	public double value = 0;

	public StandardDouble() {
	}

	public StandardDouble(String[] originalText, WordList anon, WordList cv, int gradient, String fn) {

		super(originalText, anon, cv, gradient, fn);
		if (originalText.length > 0) {
			// A word that is not a number makes parseDouble throw; with no words the value stays
			// 0.
			value = Double.parseDouble(originalText[0]);
		}
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent) {
		double othervalue = ((StandardDouble) otherstd).value;
		double diff = Math.abs(value - othervalue);
		// Equal values (zeros too) score 100; against a zero no share of the smaller value is left.
		if (diff == 0)
			return 100;
		if (Math.min(value, othervalue) == 0)
			return 0;
		// Example: 80 and 100 differ by 20, which is 25 percent of 80, so the result is 75 after
		// intValue truncates.
		double pcdiff = diff / Math.min(value, othervalue) * 100;
		Double pcsim = 100 - pcdiff;
		return pcsim.intValue();
	}
}
