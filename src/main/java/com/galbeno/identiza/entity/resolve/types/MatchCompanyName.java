/*
 * Builds prefix blocking keys for company names. The value is split into words and initials are
 * compressed. Each useful word is then either encoded with NYSIIS into a colon-separated key
 * string or, when it reads as a different number, appended to a mandatory suffix. Keys are the
 * first 1..maxWidth encoded words concatenated with that suffix, and search mode adds prefixes
 * that start at the second word. Scoring comes from MatchBase and standardising goes to
 * StandardCompanyName.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.entity.resolve.utils.NYSIIS;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MatchCompanyName extends MatchBase implements Serializable {

	private static final long serialVersionUID = 9019823593955645630L;

	public MatchCompanyName(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}

	/**
	 * gradient is accepted but not stored.
	 */
	public MatchCompanyName(String key, int minwidth, int maxwidth, int gradient) throws Exception {
		super(key, minwidth, maxwidth, "MATCHCOMPANYNAME");
		this.maxScore = MATCH_VCLOSE;
	}

	public MatchCompanyName(String ruleFunction) {
		super(ruleFunction);
	}

	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {
		return(super.calculateComparisonScore(f1, f2, isSearch, asContent));
		
	}

	public Standardized standardise(String originalCell, String[] data) {
		return new StandardCompanyName(data, this.getRuleAnon(), getRuleLookup(), this.gradient, this.ruleFunction);
	}

	/**
	 * Two-argument form that produces non-search keys.
	 */
	public Collection<String> getKeys(Object valueS, boolean batch) {
		return this.getKeys(valueS, batch, false);
	}
	public Collection<String> getKeys(Object valueS, boolean batch, boolean isSearch) {
		if (valueS instanceof String) {
			valueS = new String[] { (String) valueS };
		}
		Set<String> ret = new HashSet<String>();
		//fullvalue will be concatenated
		String fullValue = "";

		for (int j = 0; j < ((String[]) valueS).length; j++) {
			if (((String[]) valueS)[j] != null) {
				fullValue = fullValue + " " + ((String[]) valueS)[j];
			}

		}
		fullValue = fullValue.trim();

		// Values of three characters or fewer skip encoding and become their uppercased text as
		// the only key, so "ab" gives "AB" and an empty value gives "".
		if (fullValue.length()>3){


			if (fullValue.length() > 255) {
				fullValue = fullValue.substring(0, 254);
			}
			String[] splitWords = WordList.split(fullValue);

			ArrayList<String> tempwords = this.compressInitials(splitWords);

			String key = "";
			String mandkey = "";
			for (String oword : tempwords) {
				String word = WordList.clean(oword);
				// A word is kept only when a key anon list exists and rates it useful, so without
				// that list no word is encoded.
				if (word != null && word.trim().length() > 0 && this.getKeyAnon() != null && this.getKeyAnon().isUsefulForComparison(word, 0)) {
					if (word.length() > 1) {
						if (!WordList.containsAnyNumbers(oword)) {
							String enc = this.getKey(word);

							// Encodings of a single character are left out of the key.
							if (enc.length() > 1) {
								key = key + enc + ":";
							}
						} else {

							// A word with digits whose numeric reading differs from its text goes
							// into mandkey with no separator, so it ends every key; otherwise the
							// word is encoded like text.
							String enc = WordList.getNumber(word).toString();
							if (enc.length() > 0) {
								if (!enc.equalsIgnoreCase(oword)) {
									mandkey = mandkey + enc.trim().toUpperCase();
								} else {
									key = key + this.getKey(word) + ":";
								}

							}
						}
					} else if (word.length() == 1) {
						String enc = WordList.getNumber(word).toString();

						if (!enc.equalsIgnoreCase(oword)) {
							mandkey = mandkey + enc.toUpperCase().trim();

						} else {
							key = key + enc.toUpperCase() + ":";
						}

					}

				}

			}

			if(key.length()+mandkey.length() > 2){

				if(key.startsWith(":")){
					key = key.substring(1);
				}
				if(mandkey.startsWith(":")){
					mandkey = key.substring(1);
				}
				// For key "A:B:C:", split gives [A, B, C]. With minWidth 1 and maxWidth 3 the keys
				// are A, AB and ABC, each followed by mandkey; with minWidth 2 they are AB and
				// ABC. A one-word name still yields A because it has fewer words than minWidth.
				String[] combs = key.split(":");
				String part = "";
				for(int t = 1; t<=this.maxWidth; t++){
					if (t<= combs.length){
						part += combs[t-1];
						if (t>= this.minWidth || (combs.length<this.minWidth && t == combs.length)){
							ret.add(part+mandkey);
						}
					}
				}
				if (isSearch) {
					// search keys also start from the second word
					part = "";
					// With [A, B, C] this adds B and BC when they pass the width check.
					for (int t = 1; t <= this.maxWidth; t++) {

						if (t < combs.length) {
							part += combs[t];
							if (t >= this.minWidth
									|| (combs.length < this.minWidth
											&& t == combs.length)) {
								ret.add(part + mandkey);
							}
						}
					}
				}
			}


		}else{
			ret.add(fullValue.toUpperCase());
		}



		// A non-mandatory field never returns an empty set, so it still lands in a shared block.
		if (!this.isMandatory && ret.size() == 0) {
			ret.add("");
		}
		return ret;

	}

	public String getKey(String matchword){
		matchword = matchword.toUpperCase().trim().replaceAll("\\s|\\.,+", "");
		return(NYSIIS.encode(matchword));
	}

	/**
	 * Prints keys for three spellings of one name that differ only in the dots and spaces between
	 * initials, with widths 1 to 3 and an empty rule set.
	 */
	public static void main(String[] args){
		MatchCompanyName mcn = new MatchCompanyName("X");
		mcn.minWidth = 1;
		mcn.maxWidth =3;
		mcn.setRuleSet(RuleSet.emptyRuleSet());
		for(String k : mcn.getKeys("Α Ε Β Ε ΔΟΚΙΜΑΣΤΙΚΟΣ ", false, false)) {
			System.out.println(k);
		}
		for(String k : mcn.getKeys("Α. Ε. Β. Ε. ΔΟΚΙΜΑΣΤΙΚΟΣ ", false, false)) {
			System.out.println(k);
		}
		for(String k : mcn.getKeys("Α.Ε.Β.Ε. ΔΟΚΙΜΑΣΤΙΚΟΣ ", false, false)) {
			System.out.println(k);
		}
	}
	
}
