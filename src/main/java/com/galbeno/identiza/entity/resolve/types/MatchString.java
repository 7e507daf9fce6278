package com.galbeno.identiza.entity.resolve.types;

import java.io.Serializable;

/**
 * The default match class ("Simple String"): keys words on their letters and digits and compares
 * the standardised words as a StandardString.
 */
public class MatchString extends MatchBase implements Serializable {

	public MatchString(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	public MatchString(String key, int minwidth, int maxwidth, int start, int end, int gradient, String key_field) throws Exception {
		super(key, minwidth, maxwidth, "MATCHSTRING");
		this.gradient = gradient;
	}

	public MatchString(String ruleFunction) {
		super(ruleFunction);
	}

	public Standardized standardise(String originalCell, String[] data) {
		return new StandardString(data, this.getRuleAnon(), getRuleLookup(), this.gradient, this.ruleFunction);
	}

	/**
	 * Uppercases and keeps only letters and digits of any script, e.g. "o'brien-2" keys as
	 * "OBRIEN2". Never null: a word of punctuation only gives "".
	 */
	public String getKey(String word) {
		return(word.toUpperCase().trim().replaceAll("[^\\p{L}\\p{N}]", ""));
	}
}
