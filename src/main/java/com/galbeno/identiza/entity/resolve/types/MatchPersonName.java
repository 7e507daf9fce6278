/*
 * Builds blocking keys for person names by taking the last word as the surname, encoding it with
 * NYSIIS, and prefixing it with alternate forms of up to two other words. Usefulness filtering
 * uses the key anon list when there is one and the static WordList check otherwise. Comparison and
 * standardising go to Standardized and StandardPersonName. Calls that take over a second or
 * produce more than 50 keys are logged.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MatchPersonName extends MatchBase implements Serializable {

	public MatchPersonName(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	public MatchPersonName(String key, int minwidth, int maxwidth, int start, int end, int gradient) throws Exception {
		super(key, minwidth, maxwidth, "MATCHPERSONNAME");
		this.maxScore = MATCH_VCLOSE;
	}

	public MatchPersonName(String ruleFunction) {
		super(ruleFunction);
		this.partialKeys = false;
	}

	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {		
		return f1.compare(f2, this.getRuleAnon(), getRuleCv(), isSearch, asContent);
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
				// Filtering applies to each input value, not each word, so a whole string such as
				// "JOHN SMITH" is kept or dropped as one.
				if ((this.getKeyAnon() == null && WordList.sisUsefulForComparison(word, 1)) || (this.getKeyAnon() != null && this.getKeyAnon().isUsefulForComparison(word, 1))) {
					fullValue = fullValue + " " + word;
				}
			}

		}
		fullValue = fullValue.trim();

		HashMap<String, HashSet<String>> firstNameAlternates = new HashMap<>();
		if(fullValue.length()!=0){

			String[] tempwords = WordList.split(fullValue);

			String lastname = "";
			if (tempwords.length > 0){
				lastname = tempwords[tempwords.length -1];
			}
			// Alternates are grouped by word, so a repeated given name is looked up twice but
			// stored once.
			for(int i =0;i<tempwords.length -1;i++) {
				String word = tempwords[i];
				if(!firstNameAlternates.containsKey(word)) {
					firstNameAlternates.put(word, new HashSet<>());
				}
				firstNameAlternates.get(word).addAll(this.getAlternateWords(word, this.getKeyAnon(), getKeyCv()));
			}
			HashSet<String> firstNameKeys = new HashSet<>();
			int count = 0;
			for(String origWord : firstNameAlternates.keySet()) {
				// The two words used are the first two in HashMap iteration order, which need not
				// be their order in the input.
				if(++count > 2) break;//we are only getting a key from 2 firstnames maximum
				HashSet<String> res = firstNameAlternates.get(origWord);
				if(res != null && res.size()>0) {
					firstNameKeys.addAll(res);
				}
			}
			lastname = getKey(lastname);
			// For "JOHN SMITH", each alternate of JOHN, as returned and without getKey, is put
			// before the NYSIIS code of SMITH; a single word gives only its surname code.
			if(firstNameKeys.size()>0) {
				for (String firstnameKey : firstNameKeys) {
					// Empty alternates are skipped, and every pair is skipped when the surname
					// encodes to an empty string.
					if(firstnameKey != null && firstnameKey.length() >0 && lastname != null && lastname.length() > 0) ret.add(firstnameKey + lastname);
				}
			}else {
				ret.add(lastname);
			}
		}
		if(ret.size() > 50) logger.info(fullValue+" returned a lot of keys "+ret.size());
		if(System.currentTimeMillis()-sttime > 1000) logger.info(fullValue+" took a long time to get keys "+(System.currentTimeMillis()-sttime));
		return ret;
	}

	/**
	 * Characters outside A-Z and 0-9 are removed before encoding, so "O'Neil" is encoded as
	 * "ONEIL".
	 */
	public String getKey(String matchword){
		matchword = matchword.toUpperCase().trim().replaceAll("[^A-Z0-9]", "");
		return(NYSIIS.encode(matchword));
	}

	/**
	 * Prints keys for the single word FREDERICK, which goes through the surname-only branch.
	 */
	public static void main(String[] args){
		MatchPersonName mcn = new MatchPersonName("X");
		try {
			mcn.minWidth = 1;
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
		System.out.println(mcn.getKeys("FREDERICK",false));
	}


}
