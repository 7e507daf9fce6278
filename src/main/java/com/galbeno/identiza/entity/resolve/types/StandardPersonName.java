/*
 * Scores two person names from 0 to 100 using a weighted token edit distance, then adjusts the
 * distance for titles. GradientGenerator gives weights whose sum is the divisor, and asContent
 * chooses the Haynes distance over the simple one. A male title set against a female one forces
 * the score to 0. Names that both lead with a title, but whose second tokens start differently,
 * get an extra distance of 2.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.entity.resolve.utils.EditDistance;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;

public class StandardPersonName extends StandardizedSerialized {

	private int gradient = 0;
	
	public StandardPersonName() {
	}
	
	public StandardPersonName (String[] originalText, WordList anon, WordList cv,int gradient,String fn) {
		
		super( originalText, anon, cv, gradient, fn);
		this.gradient = gradient; 
	}

	@Override
	public double compare(Standardized otherstd, WordList anon, WordList cv, boolean isSearch,boolean asContent) {
		ArrayList<String> comparitorTokens = ((StandardPersonName) otherstd).baseTokens;

		// The weight argument 1.0 here differs from the 0.1 that StandardContent and
		// StandardPhonetic pass.
		double[] gradients = GradientGenerator.generate(
				Math.min(comparitorTokens.size(), baseTokens.size()),
				Math.max(comparitorTokens.size(), baseTokens.size()), 2, 0.5,
				1.0,
				this.gradient);

		double ret = 0;

		// Without weights no distance is taken and the score stays 0.
		if (gradients != null) {
			boolean notsameflag = false;
			double divisor = GradientGenerator.sum(gradients);
			double edit = 0;
			if (asContent)
				edit = EditDistance.getHaynesEditDistanceOfArrayList(baseTokens, comparitorTokens, anon, cv, gradients,true);
			else
				edit = EditDistance.getSimpleEditDistanceOfArrayList(baseTokens, comparitorTokens, anon, cv, gradients);

			/*
			 * Putting in specials for totally different prefix matches
			 */
			String val1 = baseTokens.get(0);
			// Both lists must hold at least one token, because get(0) is read here without a
			// check.
			String val2 = comparitorTokens.get(0);
			// A clash anywhere in the tokens marks the names as different people: MR on one side
			// and MRS, MISS or MS on the other. DR never clashes.
			if ((baseTokens.contains("MR") && comparitorTokens.contains("MRS"))
					|| (baseTokens.contains("MR") && comparitorTokens.contains("MISS"))
					|| (baseTokens.contains("MR") && comparitorTokens.contains("MS"))
					|| (baseTokens.contains("MRS") && comparitorTokens.contains("MR"))
					|| (baseTokens.contains("MISS") && comparitorTokens.contains("MR"))
					|| (baseTokens.contains("MS") && comparitorTokens.contains("MR"))) {
				notsameflag = true;
			} else if ((val1.equals("MR")||val1.equals("MRS")||val1.equals("MS")||val1.equals("MISS")||val1.equals("DR")) 
					&& (val2.equals("MR")||val2.equals("MRS")||val2.equals("MS")||val2.equals("MISS")||val2.equals("DR"))) {
				// Second tokens are compared on their first two letters, ignoring case, or on one
				// letter if either is a single character. Example: MR JOHN SMITH against MR JANE
				// SMITH compares JO with JA and adds 2, while MR J SMITH against MR JOHN SMITH
				// compares J with J and adds nothing.
				if(baseTokens.size()>1 && comparitorTokens.size()>1) {
					if (baseTokens.get(1).length() > 1 && comparitorTokens.get(1).length() > 1) {
						if (!baseTokens.get(1).substring(0, 2).equalsIgnoreCase(comparitorTokens.get(1).substring(0, 2))) {
							edit += 2;
						}
					} else if (baseTokens.get(1).length() > 0 && comparitorTokens.get(1).length() > 0) {
						if (baseTokens.get(1).charAt(0) != comparitorTokens.get(1).charAt(0)) {
							edit += 2;
						}
					}
				}
			}


			if (isSearch) {
				// Adding the word count difference to the distance score
				// when doing a search
				if (edit > 0)
					edit = edit - Math.abs(baseTokens.size() - comparitorTokens.size());
				if (edit < 0)
					edit = 0;

				// This runs after the word-count discount and clamp, so no discount can lift a
				// title clash above a score of 0.
				if (notsameflag)
					edit = divisor;

				ret = 100.0 * (divisor - edit) / divisor;

			} else {
				if (notsameflag)
					edit = divisor;

				ret = 100.0 * (divisor - edit) / divisor;

			}
		}

		return ret;

	}

	/**
	 * Initials skip words in the anon list, or skip none when it is null, and a tie in length
	 * treats the base initials as the shorter string. Repeats are not used up, so JJ against J
	 * finds both letters and returns true. Example: JOHN PAUL SMITH gives JPS and SMITH JOHN gives
	 * SJ; S and J both occur in JPS, so the result is true. Two empty initial strings also return
	 * true.
	 */
	@SuppressWarnings("unused")
	private boolean checkInitials(ArrayList<String> baseTokens,
			ArrayList<String> compTokens, WordList cv, WordList anon) {
		/*
		 * Checks whether every initial of the shorter name appears among the
		 * initials of the longer one.
		 */
		StringBuilder baseInitials = new StringBuilder();
		for (String w : baseTokens) {
			if (w.length() > 0) {
				if ((anon != null && !anon.inlist(w)) || (anon == null)) {
					baseInitials.append(w.charAt(0));
				}
			}
		}

		StringBuilder compInitials = new StringBuilder();
		for (String w : compTokens) {
			if (w.length() > 0) {
				if ((anon != null && !anon.inlist(w)) || (anon == null)) {
					compInitials.append(w.charAt(0));
				}
			}
		}

		int simcount = 0;
		String shortest = "";
		String longest = "";
		if (baseInitials.length() > compInitials.length()) {
			shortest = compInitials.toString();
			longest = baseInitials.toString();
		} else {
			shortest = baseInitials.toString();
			longest = compInitials.toString();
		}
		for (int i = 0; i < shortest.length(); i++) {
			for (int j = 0; j < longest.length(); j++) {
				if (shortest.charAt(i) == longest.charAt(j)) {
					simcount++;
					break;
				}
			}
		}

		return simcount == shortest.length();
	}

}
