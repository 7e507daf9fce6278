/*
 * Matches formula values. The key is the trimmed, uppercased word, comparison goes to
 * Standardized.compare with the rule lists, and StandardFormula is built from both the original
 * cell and the split data.
 */
package com.galbeno.identiza.entity.resolve.types;

import java.io.Serializable;

public class MatchFormula extends MatchBase implements Serializable {
	
	public MatchFormula(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	public MatchFormula(String key, int minwidth, int maxwidth, String key_field) throws Exception {
		super(key, minwidth, maxwidth,"FX");
	}
	public MatchFormula(String ruleFunction) {
		super(ruleFunction);
	}
	

	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {
		return f1.compare(f2, this.getRuleAnon(),getRuleCv(), isSearch, asContent);
	}

	public  Standardized standardise(String originalCell, String[] data) {		
		return new StandardFormula(originalCell, data, this.getRuleAnon(), getRuleLookup(), this.gradient, this.ruleFunction);
	}

	/**
	 * " a+b " becomes "A+B"; spaces inside the word are kept.
	 */
	public String getKey(String word){
		return(word.trim().toUpperCase());
	}
}
