/*
 * Matches countries exactly as MatchString does, except that every constructor switches partial
 * keys off.
 */
package com.galbeno.identiza.entity.resolve.types;

public class MatchCountry extends MatchString {
	
	public MatchCountry(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
		this.partialKeys = false;
	}

	public MatchCountry(String key, int minwidth, int maxwidth, int start, int end, int gradient, String key_field) throws Exception {
		super(key, minwidth, maxwidth, start, end, gradient, key_field);
		this.partialKeys = false;
	}

	public MatchCountry(String ruleFunction) {
		super(ruleFunction);
		this.partialKeys = false;
	}
}
