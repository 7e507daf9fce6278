/*
 * Scores two word lists from 0 to 100, first as whole phrases and then word by word. An exact
 * case-insensitive phrase match gives 100. Otherwise a cv stem score on the phrases decides alone
 * when it differs from 1, and only a score of 1 falls through to the word loop.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardString extends StandardizedSerialized{
	
	public StandardString() {
	}
	
	public StandardString (String[] originalText, WordList anon, WordList cv,int gradient,String fn) {
		
		super( originalText, anon, cv,gradient,fn); 
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv,boolean isSearch,boolean asContent) {
		
		ArrayList<String> comparitorTokens = ((StandardString) otherstd).baseTokens;
		
		double ret = 0;
		double edit = 0;
		StringBuilder sb1 = new StringBuilder();
		for (String outer : baseTokens) {
			sb1.append(outer+" ");
		}
		
		StringBuilder sb2 = new StringBuilder();
		for (String inner : comparitorTokens) {
			sb2.append(inner+" ");
		}
		String one = sb1.toString().trim();
		String two = sb2.toString().trim();
		if (one.equalsIgnoreCase(two)) 
			return 100.0;
		if (cv != null) {
			double sc = cv.isStemmed(one, two);
			if (sc!=1.0) {
				return (1 - sc)* 100;
			}
		}
	
		// Each base word costs 0 on an exact match, otherwise its lowest stem score, otherwise 1.
		// Example: MAIN STREET against MAIN ST with no cv costs 0 plus 1 over a divisor of 2,
		// giving 50.
		for (String outer : baseTokens) {
			double best = 1;
			for (String inner : comparitorTokens) {
				double thisScore = 1;
				if (inner.equalsIgnoreCase(outer)) {
					// break out of loop if there's exactmatch
					best = 0;
					break;
				}
				if (cv != null) {
					thisScore = cv.isStemmed(inner, outer);
				}
				if (thisScore < best)
					best = thisScore;

				
			}
			edit = edit + best;
		}
		
		double divisor = Math.max(comparitorTokens.size(), baseTokens.size());
		if (comparitorTokens.size() == 0 || baseTokens.size() == 0)
			edit = divisor;
		if (edit < 0)
			edit = 0;
		ret = 100.0 * (divisor - edit) / divisor;

		return ret;
	}

}
