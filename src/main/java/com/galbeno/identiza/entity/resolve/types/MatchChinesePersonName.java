/*
 * Builds blocking keys for person names, with one path for names that start with a CJK unified
 * ideograph and another for every other script; scoring and standardising go to
 * StandardChinesePersonName using the rule-side word lists. For ideographic names getKeys splits
 * off a surname and turns each character into a set of romanised alternatives through
 * convertToPinyin and toPinyin, which look the characters up in the key Cv word list. Otherwise it
 * splits at the first space and uses word alternates. Both paths feed processKey, and each surname
 * key is concatenated with each given-name key.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.language.utils.zh.ZHConverter;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.identiza.wordlist.WordObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class MatchChinesePersonName extends MatchBase implements Serializable{

	public MatchChinesePersonName(String ruleFunction, int minwidth, int maxwidth) throws Exception {
		super(ruleFunction, minwidth, maxwidth);
	}
	
	/**
	 * Only this constructor sets gradient and caps maxScore at MATCH_VCLOSE; the other two leave
	 * both as MatchBase sets them.
	 */
	public MatchChinesePersonName(String key, int minwidth, int maxwidth, int start, int end, int gradient) throws Exception {
		super(key, minwidth, maxwidth,"MATCHZHPERSONNAME");
		this.maxScore = MATCH_VCLOSE;
		this.gradient = gradient;
	}
	
	public MatchChinesePersonName(String ruleFunction) {
		super(ruleFunction);
		this.partialKeys = false;
	}
	
	public double calculateComparisonScore(Standardized f1, Standardized f2, boolean isSearch, boolean asContent) {	
		return f1.compare(f2, this.getRuleAnon(), getRuleCv(), isSearch, asContent);
	}

	public Standardized standardise(String originalCell, String[] data) {	
		return new StandardChinesePersonName(data, this.getRuleAnon(), getRuleCv(), this.gradient, this.ruleFunction);		
	}

	@Override
	public Collection<String> getKeys(Object valueS, boolean batch, boolean isSearch) {
		Collection<String> keys = new HashSet<String>();
		if(valueS instanceof String) {
			valueS = new String[]{(String) valueS};
		}
		// Non-null values are joined with single spaces and trimmed, so {"LI", null, "WEI"}
		// becomes "LI WEI". Anonymised words are then removed, and an empty result yields an empty
		// key set.
		String fullValue = "";

		for (int j =0;j<((String[])valueS).length;j++) {
			if (((String[])valueS)[j] != null){
				fullValue = fullValue + " " + ((String[])valueS)[j];
			}

		}
		fullValue = fullValue.trim();

		fullValue = this.getKeyAnon().removeAnon(fullValue);
		if (fullValue.length() > 0){
			String surname = "";
			String firstname = "";
			//SurNames will be concatenated
			ArrayList<HashSet<String>> surnameAlternates = new ArrayList<>();
			ArrayList<HashSet<String>> firstnameAlternates = new ArrayList<>();
			// Only the first character picks the path, so mixed input that starts with an
			// ideograph is handled wholly as ideographic.
			if(Character.UnicodeBlock.of(fullValue.charAt(0)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
				if(this.getKeyCv() != null) {
					// The key Cv list may return a multi-character leading match as the surname;
					// when it returns nothing, the first character is used.
					surname = this.getKeyCv().startsWith(fullValue);
					if(surname.length() == 0) surname = ""+fullValue.charAt(0);
				}else if(fullValue.length() > 0){
					surname = ""+fullValue.charAt(0);
				}
				firstname= fullValue.substring(surname.length());
				//lets convert to pinyin
				surnameAlternates = convertToPinyin(surname);				
				firstnameAlternates = convertToPinyin(firstname);
			}else {
				//might be english; a single word is the surname alone
				surname = fullValue.substring(0,(fullValue+" ").indexOf(" "));
				firstname= fullValue.substring(surname.length()).trim();
				surnameAlternates =this.getAlternates(surname);
				firstnameAlternates = this.getAlternates(firstname);
			}
			// processKey gets one alternate set per character or word; the surname and first-name
			// calls differ only in the fourth argument.
			HashSet<String> surnameKeys = this.processKey(surnameAlternates, 0, "", false,  false, this.minWidth);
			HashSet<String> firstnameKeys = this.processKey(firstnameAlternates,0, "", true, false,this.minWidth);
			// With surname keys {A, B} and first-name keys {X}, the result is {AX, BX}; when the
			// first name yields no keys, the surname keys are returned alone.
			for(String surnamekey : surnameKeys) {
				if(firstnameKeys.size() > 0) {
					for(String firstnamekey : firstnameKeys) {
						keys.add(surnamekey+firstnamekey);
					}
				}else {
					keys.add(surnamekey);
				}
			}

		}
		return keys;
	}

	
	private ArrayList<HashSet<String>> getAlternates(String word) {
    	ArrayList<HashSet<String>> ret = new ArrayList<>();
		String[] words = WordList.split(word);
		for(String originalword : words) {
			ret.add(this.getAlternateWords(originalword, this.getKeyAnon(), getKeyCv()));
		}		
		return ret;
	}
    
    /**
     * Removes digits and backticks after uppercasing, so a list entry "zhang1" becomes "ZHANG".
     */
    public String getKey(String text) {
    	return(text.toUpperCase().replaceAll("([0-9])","").replaceAll("`", ""));
     }


	/**
	 * Returns the romanised forms for the given text, or an empty set when there is no key Cv
	 * list.
	 */
	private HashSet<String> toPinyin(String traditionalStr) {
		ZHConverter convert = ZHConverter.getInstance(1);
		String simplifiedStr = convert.convert(traditionalStr);
		HashSet<String> words = new HashSet<>();
		if(this.getKeyCv() != null) {
			for(int i = 0; i < simplifiedStr.length(); ++i) {
				try {
				// Key Cv entries are found by the character's uppercase hex code, so a char with
				// code 0x4E00 is looked up as "4E00". The unconverted character's entry wins over
				// the converted one, and an exception on one character is printed and that
				// character skipped.
				String keySimp = Integer.toHexString(simplifiedStr.charAt(i)).toUpperCase();
				String keyTrad = Integer.toHexString(traditionalStr.charAt(i)).toUpperCase();
				WordObject tra = this.getKeyCv().getWord(keyTrad);
				WordObject sim = this.getKeyCv().getWord(keySimp);
				if(tra != null) {
					concatenateArray(tra.getSameParents(), words);
				}else if (sim != null) {
					concatenateArray(sim.getSameParents(), words);
				}
				
				}catch(Exception e) {e.printStackTrace();}
			}
		}
		return(words);
	}

	/**
	 * Gives one alternate set per character, in order, which is the shape processKey expects; an
	 * empty name gives an empty list.
	 */
	private ArrayList<HashSet<String>> convertToPinyin(String name) {
		ArrayList<HashSet<String>> phoneticText = new ArrayList<>();
		for(int i = 0; i < name.length(); ++i) {
			phoneticText.add(toPinyin(name.charAt(i)+""));
		}
		return(phoneticText);
		
	}

	/**
	 * Each word is normalised through getKey before it is stored.
	 */
	private void concatenateArray(ArrayList<String> in, HashSet<String> out) {
		for(String word : in) {
			if(!out.contains(word)) out.add(getKey(word));
		}
		
	}

}
