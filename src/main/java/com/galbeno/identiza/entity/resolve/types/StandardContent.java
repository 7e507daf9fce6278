/*
 * Scores two content token lists from 0 to 100 using a weighted Levenshtein distance over whole
 * tokens. GradientGenerator builds the weights from the shorter and longer list lengths, and their
 * sum is the divisor the distance is scaled by.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardContent extends StandardizedSerialized {

	private int gradient = 0;
	
	public StandardContent() {
	}
	
	public StandardContent (String[] originalText, WordList anon, WordList cv,int gradient,String fn) {
		
		super( originalText, anon, cv,gradient,fn);
		this.gradient = gradient;
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv,boolean isSearch,boolean asContent) {
		
		ArrayList<String> comparitorTokens = ((StandardContent) otherstd).baseTokens;
		
		double[] gradients = GradientGenerator.generate(
				Math.min(comparitorTokens.size(), baseTokens.size()),
				Math.max(comparitorTokens.size(), baseTokens.size()), 2, 0.5,
				0.1,
				this.gradient);
		
		double edit = EditDistance.getLevenshteinDistanceOfStringArrayList(baseTokens, comparitorTokens,
				anon, cv, gradients);
		
		// With no weights the score is 100 times (1 - edit); with weights summing to 3 and an edit
		// of 1 it is 66.67.
		double divisor = 1;
		if (gradients != null)
			divisor = GradientGenerator.sum(gradients);
		double ret = 0;
		if (isSearch) {
			// Adding the word count difference to the distance score
			// when doing a search
			if (edit > 0) {
				// Example: an edit of 2 between 3 and 4 tokens drops to 1, and the clamp below
				// stops a larger gap from going negative.
				edit = edit - Math.abs(baseTokens.size() - comparitorTokens.size());
			}
			if (edit < 0)
				edit = 0;
			ret = 100.0 * (divisor - edit) / divisor;
		} else {
			ret = 100.0 * (divisor - edit) / divisor;
		}
		return ret;

	}

}
