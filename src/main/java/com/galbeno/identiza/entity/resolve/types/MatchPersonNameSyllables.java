/*
 * Builds person-name blocking keys from syllables. The last useful word is the surname and every
 * earlier word is a given name. Each word is cut to its first syllable plus the first letter of
 * the next before NYSIIS encoding. Each alternate of each given name is encoded this way and
 * joined to the encoded surname fragment. Standardising goes to StandardPersonName, and large or
 * slow key sets are logged.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.entity.resolve.utils.Syllables;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatchPersonNameSyllables extends MatchBase implements Serializable {
	
	public MatchPersonNameSyllables(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	public MatchPersonNameSyllables(String key, int minwidth, int maxwidth, int start, int end, int gradient) throws Exception {
		super(key, minwidth, maxwidth, "MATCHPERSONNAME");
		this.maxScore = MATCH_VCLOSE;
	}

	public MatchPersonNameSyllables(String ruleFunction) {
		super(ruleFunction);
		this.partialKeys = false;
	}

	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {		
		return f1.compare(f2, this.getKeyAnon(), getKeyCv(), isSearch, asContent);
		
	}

	public Standardized standardise(String originalCell, String[] data) {		
		return new StandardPersonName(data, this.getRuleAnon(), getRuleLookup(), this.gradient, this.ruleFunction);		
	}

	public Collection<String> getKeys(Object value, boolean batch, boolean isSearch) {
		long sttime = System.currentTimeMillis();
		if(value instanceof String) {
			value = new String[]{(String) value};
		}
		Set<String> ret = new HashSet<String>();
		String fullValue = "";

		for (int j =0;j<((String[])value).length;j++) {
			if (((String[])value)[j] != null){
				String word = ((String[])value)[j].trim();
				if ((this.getKeyAnon() == null && WordList.sisUsefulForComparison(word, 1)) || (this.getKeyAnon() != null && this.getKeyAnon().isUsefulForComparison(word, 1))) {
					fullValue = fullValue + " " + word;
				}
			}

		}

		fullValue = fullValue.trim();
		if(fullValue.length() != 0){

			String[] words = WordList.split(fullValue);
			ArrayList<String> firstNames = new ArrayList<String>();
			// Every word before the last is a given name, with no limit on how many.
			String lastName = words[words.length-1];
			int pos = 0;
			for(String name : words) {
				if(pos < words.length-1) firstNames.add(name);
				++pos;
			}

			// The surname fragment is computed once and shared by all keys.
			String lastNameSy = getKey(getBitOfWord(Syllables.getSyllablesFromWord(lastName)));

			// A one-word value has no given names and so returns an empty set.
			for(String firstNameWord : firstNames) {
				HashSet<String> fnalts = this.getAlternateWords(firstNameWord, this.getKeyAnon(), getKeyCv());
				for(String alt : fnalts) {
					// The alternate, not the original word, is split into syllables; alternates
					// that give the same fragment collapse into one key in the set.
					ret.add(getKey((getBitOfWord(Syllables.getSyllablesFromWord(alt)))) + lastNameSy);
				}
			}
		}

		if(ret.size() > 50) logger.info(fullValue+" returned a lot of keys "+ret.size());
		if(System.currentTimeMillis()-sttime > 1000) logger.info(fullValue+" took a long time to get keys "+(System.currentTimeMillis()-sttime));
		return ret;
	}
	// first syllable plus the first letter of the second one
	private String getBitOfWord(List<String> syllablesFromWord) {
		// If Syllables returned [MAR, TIN] the result would be "MART"; [FOX] gives "FOX" and an
		// empty list gives "".
		if(syllablesFromWord.size() > 1) return(syllablesFromWord.get(0)+syllablesFromWord.get(1).charAt(0));
		if(syllablesFromWord.size() > 0) return(syllablesFromWord.get(0));
		return("");
	}

	/**
	 * Uppercases, removes anything outside A-Z and 0-9, then applies NYSIIS.
	 */
	public String getKey(String matchword){
		matchword = matchword.toUpperCase().trim().replaceAll("[^A-Z0-9]", "");
		return(NYSIIS.encode(matchword));
	}

	/**
	 * Prints the keys for a two-word name with widths 2 to 3 and an empty rule set.
	 */
	public static void main(String[] args){
		MatchPersonNameSyllables mcn = new MatchPersonNameSyllables("X");
		WordList anon = null;
		try {
			mcn.minWidth = 2;
			mcn.maxWidth =3;
			mcn.setRuleSet(RuleSet.emptyRuleSet());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<String> one = new ArrayList<>();
		ArrayList<String> two = new ArrayList<>();
		one.add("MISS");
		one.add("JOAN");
		one.add("SMITH");
		two.add("MRS");
		two.add("JOHN");
		two.add("DAVE");
		System.out.println(mcn.getKeys("MARTIN FOXLEY",false));
	}


}
