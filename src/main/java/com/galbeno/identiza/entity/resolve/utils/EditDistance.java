package com.galbeno.identiza.entity.resolve.utils;

import com.galbeno.identiza.entity.resolve.processing.GradientGenerator;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Static edit-distance helpers for characters, word lists and match arrays. The class keeps no
 * state.
 */
public class EditDistance implements Serializable {

	/**
	 * Generates the Levenshtein distance between to strings
	 * Uses dynamic programming
	 * 
	 * @param s First String
	 * @param t Second String
	 */
	public static double getLevenshteinDistanceOfString (String s, String t) {

	    if (s == null || t == null)
	        throw new IllegalArgumentException("Strings must not be null");

	    final int n = s.length(); 
	    final int m = t.length();

	    // An empty string gives the other string's length, since every character is an insertion.
	    if (n == 0)
	        return m;
	    if (m == 0)
	        return n;

	    // Only two rows of the table are kept, each n+1 long. p is the previous row and d is the
	    // row being filled.
	    double p[] = new double[n + 1];
	    double d[] = new double[n + 1]; 
	    double _d[];

	    for (int i = 0; i <= n; i++)
	        p[i] = i;

	    for (int j = 1; j <= m; j++) {
	        final char t_j = t.charAt(j - 1);
	        d[0] = j;

	        for (int i = 1; i <= n; i++) {
	            final double cost = s.charAt(i - 1) == t_j ? 0 : 1;
	            // d[i-1]+1 is an insertion, p[i]+1 a deletion and p[i-1]+cost a substitution or
	            // match. For "SUE" against "SU" the result is 1.
	            d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1] + cost);
	        }

			// The rows are swapped rather than reallocated, so after the last pass p holds the
			// finished row and p[n] is the distance.
			_d = p;
			p = d;
			d = _d;
	    }

	    return p[n];
	}

	/**
	 * Generates the Levenshtein distance between to strings
	 * Uses dynamic programming
	 * Gradient used to weight edit distance values towards the start or end of 
	 * the string, see GradientGenerator
	 * 
	 * @param s First String
	 * @param t Second String
	 * @param gradientType GradientGenerator.LINEAR, EXPONENTIAL, LOGARITHMIC
	 * 
	 * @see GradientGenerator
	 */
	public static double getWeightedLevenshteinDistanceOfString (String s, String t, int gradientType) {

		if (s == null || t == null) {
			throw new IllegalArgumentException("Strings must not be null");
		}

	    final int n = s.length(); 
	    final int m = t.length();

		double[] gradients = GradientGenerator.generate(Math.min(n, m), Math.max(n, m), 1, 1, 0, gradientType);
	    
	    if (n == 0) {
	        return m;
	    }
        
	    if (m == 0) {
	        return n;
	    }
	    
	    double p[] = new double[n + 1]; 
	    double d[] = new double[n + 1]; 
	    double _d[];

	    for (int i = 0; i <= n; i++) {
	        p[i] = i;
	    }
	    
	    for (int j = 1; j <= m; j++) {
	        final char t_j = t.charAt(j - 1);
	        d[0] = j;

	        for (int i = 1; i <= n; i++) {
	            // Only substitution cost is scaled, by the larger gradient of the two positions.
	            // Insertions and deletions still cost 1 each.
	            final double cost = convertCostByGradient(s.charAt(i - 1) == t_j ? 0 : 1, i - 1, j - 1, gradients);
	            d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1] + cost);
	        }
	        
			_d = p;
			p = d;
			d = _d;
	    }
	    
	    return p[n];
	}

	private static double getCost (String one, String two, WordList anon, WordList cv) {
		// Same word?
		if (one.equals(two)) {
			return 0.0;
		}
		
		// Words that are not useful for comparison
		if (anon != null) {
			if (!anon.isUsefulForComparison(one, 1) 
					|| !anon.isUsefulForComparison(two, 1)) {
				return 0.1;
			}
		}
		else {
			if (!WordList.sisUsefulForComparison(one, 1) 
					&& !WordList.sisUsefulForComparison(two, 1)) {
				return 1;
			}
			else if (WordList.sisUsefulForComparison(one, 1) != WordList.sisUsefulForComparison(two, 1)) {
				return 1;
			}
		}
		
		// Use the stem comparison when a word list is supplied
		if (cv != null) {
			return cv.isStemmed(one, two);
		}
		
		// Treat substring matches as the same?
		else if (one.startsWith(two) || two.startsWith(one)) {
			return 0.8;
		}
		

		
		// Work out Levenstein distance
		else {
			// Dividing by the shorter length can give more than 1. "AB" against "XYZW" gives 4 / 2
			// = 2.
			return getLevenshteinDistanceOfString(one, two) / Math.min(one.length(), two.length());
		}
	}
	
	public static double getHaynesEditDistanceOfArrayList (ArrayList<String> s, 
			ArrayList<String> t, WordList anon, WordList cv, double[] gradients) {
		return getHaynesEditDistanceOfArrayList (s, t, anon, cv, gradients, true);
	}
	
	public static double getSimpleEditDistanceOfArrayList (ArrayList<String> s, 
			ArrayList<String> t, WordList anon, WordList cv, double[] gradients) {

		ArrayList<String> smallest;
		ArrayList<String> largest;
		
		// On equal sizes, s is taken as the larger list.
		if (s.size() >= t.size()) {
			smallest = t;
			largest = s;
		}
		else {
			smallest = s;
			largest = t;
		}

		double cost = 0;
		int lpos = -1;
		
		for (String lString : largest) {
			int spos = -1;
			lpos++;
			double costWord = Double.MAX_VALUE;
			double gradientWord = 0;
			for (String sString : smallest) {
				spos++;
				double costTemp = getCost(lString, sString, anon, cv);
				// With <=, a later word of equal cost wins and its gradient is used. gradients
				// needs an entry for every position of the larger list.
				if (costTemp <= costWord) {
					costWord = costTemp;
					gradientWord = Math.max(gradients[spos], gradients[lpos]);
				}
				if (costWord == 0) {
					break;
				}
			}
			
			// An empty smaller list leaves costWord at MAX_VALUE and gradientWord at 0, so the
			// product adds 0.
			costWord *= gradientWord;
			
			cost += costWord;
		}

		return cost;
		
	}


	/**
	 * Edit distance generator for ArrayList<String>
	 * Generates the number of operations required to convert one array of strings 
	 * (s) into another (t). asContent decides which list is walked as the outer one
	 * 
	 * @param s First ArrayList of Strings
	 * @param t Second ArrayList of Strings
	 */
	public static double getHaynesEditDistanceOfArrayList (ArrayList<String> s, 
					ArrayList<String> t, WordList anon, WordList cv, double[] gradients, boolean asContent) {

		ArrayList<String> smallest;
		ArrayList<String> largest;

		// With asContent true, the outer loop walks the shorter list despite the variable names.
		if (s.size() >= t.size()) {
			
			if (!asContent) {
				smallest = t;
				largest = s;
			}
			else {
				smallest = s;
				largest = t;
			}

		}
		else {
			if (!asContent) {
				smallest = s;
				largest = t;
			}
			else {
				smallest = t;
				largest = s;
			}
		}

		
		double cost = 0;
		
		int lpos = -1;

		ArrayList<Integer> lastGoodMatch = new ArrayList<Integer>();
		
		for (String lString : largest) {

			int spos = -1;
			lpos++;
			// A word with no match below its gradient adds this whole sentinel to the cost.
			double costWord = 1000000;
			ArrayList<Integer> bestMatchPos = new ArrayList<Integer>();
			String rs = "";
			
			for (String sString : smallest) {
				spos++;
				
				double temp = getCost(lString, sString, anon, cv) * gradients[lpos];
				
				// It is a good match, but lets take in to account the position in descending order
				// of this match
				if (temp < gradients[lpos]) {
					boolean clearAfter = false;
					// First set
					if (lastGoodMatch.size() == 0) {
						lastGoodMatch.add(-1);
						clearAfter = true;
					}
					double posWeight = 1000000;
					for (Integer lastGoodMatchToUse : lastGoodMatch) {
						if (lastGoodMatchToUse == -1) {
							lastGoodMatchToUse = spos - 1;
						}
						// Penalty is (|spos - last| - 1) / larger size. With last 0, spos 3 and
						// size 4 it is 0.5. Matching the same position gives a negative value.
						double posWTemp = (1.0 * Math.abs(spos-lastGoodMatchToUse) - 1.0) / (1.0 * Math.max(s.size(), t.size()));
						posWeight = Math.min(posWeight, posWTemp);
					}
					
					temp += posWeight;
					if (clearAfter) {
						lastGoodMatch.remove(0);
					}
					
					if (temp <= costWord) {
						// Every position that improved or tied is kept, and all of them become
						// reference points for the next outer word.
						bestMatchPos.add(spos);
						costWord = temp;
					}
				}
				
			}

			lastGoodMatch = bestMatchPos;
			cost += costWord;
		}
		return cost;
	}

	public static double getLevenshteinDistanceOfStringArrayList (ArrayList<String> s, 
			ArrayList<String> t, WordList anon, WordList cv, double[] gradients) {

		// The larger list goes first. On equal sizes, t is passed first.
		if (s.size() > t.size()) {
			return getLevenshteinDistanceOfStringArrayList(s, t, anon, cv, gradients, false);
		}
		else {
			return getLevenshteinDistanceOfStringArrayList(t, s, anon, cv, gradients, false);
		}
	}

	/**
	 * Calculates the Levenshtein distance between two ARrayLists
	 * NOTE: For now, the larger one will always be s
	 * 
	 * @param s First String
	 * @param t Second String
	 */
	public static double getLevenshteinDistanceOfStringArrayList (ArrayList<String> s, 
					ArrayList<String> t, WordList anon, WordList cv, double[] gradients, boolean asContent) {

	    if (s == null || t == null)
	        throw new IllegalArgumentException("ArrayLists must not be null");

	    final int n = s.size(); 
	    final int m = t.size();
	    
	    double p[] = new double[n + 1]; 
	    double d[] = new double[n + 1]; 
	    
	    double _d[];
	    
	    if (n == 0)
	        return m;
	    if (m == 0)
	        return n;
	    
	    double cost = 0;

	    for (int i = 0; i <= n; i++)
	        p[i] = i;

	    for (int j = 1; j <= n; j++) {
	    	
	        d[0] = j;

	        if (t.size() > j - 1) {
		        final String t_j = t.get(j - 1);
		        
		        for (int i = 1; i <= n; i++) {
		        	
		            cost = s.get(i - 1).equalsIgnoreCase(t_j) ? 0 : 1;
		            
		            d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1] + cost);
		        }
		        
				_d = p;
				p = d;
				d = _d;
	        }
	    }
	    
	    return p[n];
	}

	private static double convertCostByGradient (double cost, int pos1, int pos2, double[] gradient) {
		// Positions beyond the gradient array reuse its last entry.
		return cost * Math.max(gradient[Math.min(pos1, gradient.length - 1)], gradient[Math.min(pos2, gradient.length - 1)]);
	}
	
	/**
	 * Calulates the Levenshtein distance of a  match array as ints
	 * Uses dynamic programming
	 * 
	 * @param match The Levenshtein match array
	 */
	public static int getDemerauLevenshteinDistanceOfMatch (int[] match) {

	    if (match == null)
	        throw new IllegalArgumentException("Match array must not be null");

	    final int n = match.length; 

	    if (n == 0)
	        return 0;

	    int p[] = new int[n + 1]; 
	    int d[] = new int[n + 1]; 
	    int _d[];

	    for (int i = 0; i <= n; i++)
	        p[i] = i;

	    for (int j = 1; j <= n; j++) {
	        d[0] = j;

	        for (int i = 1; i <= n; i++) {
	            // Any positive entry counts as a match.
	            final int cost = match[i - 1] > 0 ? 0 : 1;
	            d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1] + cost);
	        }

			_d = p;
			p = d;
			d = _d;
	    }

	    return p[n];
	}
	
	public static int niceParseInt (String string) {
		
		// This start value is always replaced, either by the parse result or by -1.
		int ret = -15000000;
		
		try {
			ret = Integer.parseInt(string);
		}
		catch (Exception e) {
			// Only digits are kept, so "a12b" gives 12 and "-5x" gives 5. A string with no digits
			// gives -1.
			String newString = "";
			for(int i = 0; i < string.length(); i++){
			   if("0123456789".contains(""+string.charAt(i))) {
				   newString += string.charAt(i);
			   }
			}
			try {
				ret = Integer.parseInt(newString);
			}
			catch (Exception ee) {
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the index of the first word equal to any token, ignoring case, or -1. Word order
	 * decides, not token order.
	 */
	public static int findToken (String[] words, String[] tokens) {
		int wordpos = -1;
		for (String word : words) {
			wordpos++;
			for (String token : tokens) {
				if (token.equalsIgnoreCase(word)) {
					return wordpos;
				}
			}
		}
		return -1;
	}
	
	public static void main (String[] args) {
		
		ArrayList<String> s = new ArrayList<String>();
		ArrayList<String> t = new ArrayList<String>();
		
		s.add("SUE");
		s.add("LUE");
		
		t.add("SU");
		t.add("LU");
		
		double gradients[] = GradientGenerator.generate(2, 2, 2, 0, 1, GradientGenerator.LINEAR);
		
		double e = getSimpleEditDistanceOfArrayList(s, t, null, null, gradients);
		System.out.println(e);

	}

}
