/*
 * Produces one text-index key per value. Each word is reduced to lowercase ASCII letters and
 * digits, filtered by the key anon list, and followed by its alternate words from the key Cv list.
 * Comparison goes through Standardized.compare and standardising through StandardContent.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

public class MatchContent extends MatchBase implements Serializable {
	
	public MatchContent(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	public MatchContent(String key, int minwidth, int maxwidth, int start, int end, int gradient, String key_field) throws Exception {
		super(key, minwidth, maxwidth,"TXTCONTENT");
	}
	public MatchContent(String ruleFunction) {
		super(ruleFunction);
	}
	
	
	@Override
	public Collection<String> getKeys(Object value, boolean batch, boolean isSearch) {
		if(value instanceof String) {
			value = new String[]{(String) value};
		}
		String fullText = "";
		for (int j =0;j<((String[])value).length;j++) {
			if (((String[])value)[j] != null){
				fullText += (" " + ((String[])value)[j]);
			}
		}
		String[] split = WordList.split(fullText.trim());
		HashSet<String> ret = new HashSet<>();
		StringBuilder retText = new StringBuilder();
		StringBuilder altText = new StringBuilder();
		String val;
		for(String originalval : split) {
			val = getKey(originalval);
			// Without an anon list every word is kept; otherwise 3 is passed as the usefulness
			// threshold.
			if(this.getKeyAnon() == null || this.getKeyAnon().isUsefulForComparison(val, 3)) {
				retText.append(val);
				retText.append(" ");
				HashSet<String> alts = this.getAlternateWords(val, this.getKeyAnon(), getKeyCv());
				for(String alt : alts) {
					if(!alt.equals(val)) {
						altText.append(alt);
						altText.append(" ");
					}
				}
			}
		}
		// a single text-index key: the words followed by their alternates
		ret.add(retText.toString().trim()+" "+altText.toString().trim());
		return(ret);
	}
	
	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {				
		return f1.compare(f2, this.getRuleAnon(),getRuleCv(), isSearch, asContent);
	}


	public  Standardized standardise(String originalCell, String[] data) {
		return new StandardContent(data, this.getRuleAnon(), getRuleLookup(), this.gradient, this.ruleFunction);
	}

	/**
	 * Drops every character outside a-z and 0-9 after lowercasing, so "O'Brien-2" becomes
	 * "obrien2" and accented letters disappear.
	 */
	public String getKey(String matchword){
		return(matchword.toLowerCase().trim().replaceAll("[^a-z0-9]", ""));
	}
	
	public boolean isTextIndex() {
		return(true);
	}
}
