/*
 * Turns standardized words into NYSIIS phonetic codes and scores two code lists from 0 to 100
 * using a weighted Levenshtein distance. The parent constructor standardizes the words, and this
 * constructor then encodes each resulting token into the hiding baseTokens field. compare reads
 * only those codes and, in a search, discounts the word-count gap as the content score does.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardPhonetic extends StandardizedSerialized {

	/**
	 * This field hides the inherited baseTokens. compare reads the encoded tokens here, while the
	 * parent field keeps the standardized words. Serialization keeps this field under the shared name.
	 */
	public ArrayList<String> baseTokens = new ArrayList<String>();
	private int gradient = 0;

	public StandardPhonetic() {
	}

	public StandardPhonetic(String originalText, String[] words, WordList anon, WordList cv, int gradient, String fn) {

		super(words, anon, cv, gradient, fn);
		this.gradient = gradient;
		// convert base tokens into phonetic encodings

		ArrayList<String> baseTokensNew = new ArrayList<String>();
		// super.baseTokens is the parent's list of standardized words. getCalculatedWords is
		// declared in the parent, so it still returns these words rather than the codes.
		for (String word : super.baseTokens) {
			baseTokensNew.add(NYSIIS.encode(word));
		}

		baseTokens = baseTokensNew;
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch, boolean asContent) {
		ArrayList<String> comparitorTokens = ((StandardPhonetic) otherstd).baseTokens;

		double[] gradients = GradientGenerator.generate(
				Math.min(comparitorTokens.size(), baseTokens.size()),
				Math.max(comparitorTokens.size(), baseTokens.size()), 2, 0.5,
				0.1,
				this.gradient);

		double ret = 0;
		// Without weights the score stays 0.
		if (gradients != null) {
			double edit = EditDistance.getLevenshteinDistanceOfStringArrayList(baseTokens, comparitorTokens, anon, cv,
					gradients);
			double divisor = GradientGenerator.sum(gradients);

			if (isSearch) { 
				if (edit > 0)
					edit = edit - Math.abs(baseTokens.size() - comparitorTokens.size());
				if (edit < 0)
					edit = 0;
				ret = 100.0 * (divisor - edit) / divisor;

			} else {
				ret = 100.0 * (divisor - edit) / divisor;
			}
		}
		return ret;
	}

}
