package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public interface MatchProcInterface {

	public static final int WIDE = 30;
	public static final int NARROW = 70;
	public static final int STANDARD = 50;

	public static final int MATCH_EXACT = 100;
	public static final int MATCH_VCLOSE = 90;
	public static final int MATCH_CLOSE = 80;
	public static final int MATCH_MED = 50;
	public static final int MATCH_FAR = 30;
	public static final int MATCH_VFAR = 10;

	/** Returns the match key for a single word. */
	public abstract String getKey(String word);

	/**
	 * Called to return a collection of keys for the value returned by the
	 * FieldIndex associated with the match class. Converts the specified value
	 * into a collection of keys.
	 * 
	 * @param value The value to process in to keys. May be a string or string array
	 * @param direction forward
	 * @param isSearch keys for a search rather than for loading
	 */
	public abstract Collection<String> getKeys(Object value, boolean direction,
			boolean isSearch);

	/** Returns keys for the values in the specified context. */
	public Collection<String> getKeys(HashMap<String, String> context,
			boolean isCoreData);

	/** Called to initialise the match with the specified definition. */
	public void init(String instance);

	/** Called to return a score for how well two values match. */
	public double calculateComparisonScore(Standardized baseStd, Standardized compStd,
			boolean isSearch, boolean asContent);

	/**
	 * Returns a key object that will provide synonyms for the key function. Generally this
	 * will be a wordlist.
	 */
	public abstract WordList getKeyAnon();

	public abstract WordList getKeyCv();

	public abstract WordList getRuleAnon();

	public abstract WordList getRuleCv();

	public abstract void setRuleSet(RuleSet ruleSet);

	public abstract int getMinWidth();

	public abstract int getMaxWidth();

	public abstract boolean isTextIndex();

	public abstract void setGradient(int gradient);

	/* Returns the additional purpose keys for the value. */
	public ArrayList<String> getPurposeKeys(String value);

	/** Called to standardise the specified value, given the existing values. */
	public abstract Standardized standardise(String value, String[] existing);

	/** Returns the text in SHA256 format. */
	public String sha256(String text);

	public abstract Collection<String> getKeys(Object value, boolean direction);

	/* Returns the class used for standardising. */
	public abstract Class<Standardized> getStandardClass();

	public abstract void setRuleFunction(String name);


}
