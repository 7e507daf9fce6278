package com.galbeno.identiza.wordlist;

import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Ruleset is a set of administrator created rules to lookup and match categories of words and store them alongside
 * records during Load / Resolution Tasks. For example, names such as Bob and Robert are very similar. We might as well
 * record that person as Bob or Robert as likely both or either. A special group of lookup words are also included, this
 * will likely be Phone numbers or things like, NSW -> AU.
 * <p>
 * 
 */
public class RuleSet implements Serializable {
	private static final long serialVersionUID = -7626868195796103299L;
	/** Key words for matching records */
	ControlledVocabularyWordList keyCV;
	AnonymousWordList keyAnon;
	/** Rule words for matching records */
	ControlledVocabularyWordList ruleCV;
	AnonymousWordList ruleAnon;
	/** Lookup tables to be maintained with words */
	ControlledVocabularyWordList keyLookup;
	ControlledVocabularyWordList ruleLookup;

	/**
	 * The key and rule vocabulary and anonymous lists get childIsParent false, and the lookups get
	 * true. A failure is only logged, and the remaining fields are left null.
	 */
	private RuleSet() {
		try {
			keyCV = new ControlledVocabularyWordList();
			keyCV.setChildisParent(false);
			ruleCV = new ControlledVocabularyWordList();
			ruleCV.setChildisParent(false);
			keyAnon = new AnonymousWordList();
			keyAnon.setChildisParent(false);
			ruleAnon = new AnonymousWordList();
			ruleAnon.setChildisParent(false);
			keyLookup = new ControlledVocabularyWordList();
			keyLookup.setChildisParent(true);
			ruleLookup = new ControlledVocabularyWordList();
			ruleLookup.setChildisParent(true);
		} catch (Exception e) {
			Logger.getLogger("RuleSet").log(Level.SEVERE, "Failed to create ruleset with an error");
			e.printStackTrace();
		}
	}

	/**
	 * Exports the ruleset to 8 lists for the different types of rules we have in different lists
	 * 
	 * @return the db native structure of a list of documents for storing into the db
	 */

	public List<Document> toDocuments(String purpose, boolean custom) {
		List<Document> ret = new ArrayList<>();
		// keyCV and ruleCV are each exported twice, under E and N types. The rule type filter in
		// the helper decides which pass emits each word.
		ret.addAll(toDocuments(keyCV, "EK", purpose, custom));
		ret.addAll(toDocuments(ruleCV, "ER", purpose, custom));
		ret.addAll(toDocuments(keyCV, "NK", purpose, custom));
		ret.addAll(toDocuments(ruleCV, "NR", purpose, custom));
		ret.addAll(toDocuments(keyAnon, "IK", purpose, custom));
		ret.addAll(toDocuments(ruleAnon, "IR", purpose, custom));
		ret.addAll(toDocuments(keyLookup, "TK", purpose, custom));
		ret.addAll(toDocuments(ruleLookup, "TR", purpose, custom));
		return ret;
	}

	private List<Document> toDocuments(WordList wl, String ruleType, String purpose, boolean custom) {
		List<Document> ret = new ArrayList<>();
		// The filter uses endsWith, not equals. A rule type that is a suffix of ruleType, such as "K"
		// for "EK", also matches.
		for (WordObject wo : wl.getList().values()) {
			// only words whose rule type matches the requested type and custom flag
			if (ruleType.endsWith(wo.getRuleType()) && wo.isCustom() == custom) {
				ret.add(wo.toDocument(purpose));
			}
		}
		return ret;
	}

	/**
	 * Only the leading two characters count, so "EK1" maps to keyCV. E and N share a list, and an
	 * unknown prefix returns null.
	 */
	private WordList getForPrefix(String prefix) {
		if (prefix.startsWith("IK"))
			return this.keyAnon;
		if (prefix.startsWith("IR"))
			return this.ruleAnon;

		if (prefix.startsWith("ER"))
			return this.ruleCV;
		if (prefix.startsWith("EK"))
			return this.keyCV;

		if (prefix.startsWith("NR"))
			return this.ruleCV;
		if (prefix.startsWith("NK"))
			return this.keyCV;

		if (prefix.startsWith("TK"))
			return this.keyLookup;
		if (prefix.startsWith("TR"))
			return this.ruleLookup;

		return null;
	}

	/**
	 * Creates the ruleset from the database definitions
	 * 
	 * @param docs
	 * @return the new ruleset
	 */

	public static RuleSet createRuleSet(Iterator<Document> docs) {
		RuleSet rules = new RuleSet();
		return RuleSet.updateRuleSet(rules, docs);
	}

	/**
	 * Updates an existing ruleset with some changes
	 * 
	 * @param rules
	 * @param docs
	 * @return the updated ruleset
	 */
	public static RuleSet updateRuleSet(RuleSet rules, Iterator<Document> docs) {
		// One try wraps the whole loop. The first failing document ends the load, and the rules
		// added so far are still returned.
		try {
			while (docs.hasNext()) {
				Object ruleo = docs.next();
				System.out.println(ruleo);
				Document rule = null;
				// Input that is neither a Map nor a Document leaves rule null, and the load ends
				// through the catch.
				if (ruleo instanceof Map)
					rule = new Document((Map<String, Object>) ruleo);
				if (ruleo instanceof Document)
					rule = (Document) ruleo;
				String ruleType = rule.getString("type");
				if (ruleType != null && ruleType.length() > 0) {
					WordList wl = rules.getForPrefix(ruleType);
					boolean same = true, ignore = false;
					// if parent is blank the child is the parent
					String parent = rule.getString("parent");
					boolean isCustom = rule.getBoolean("custom", false);
					boolean childIsParent = false;
					if (parent == null || parent.length() == 0)
						childIsParent = true;
					// the first letter of the rule type decides how the words are related
					if (ruleType.charAt(0) == 'N')
						same = false;
					if (ruleType.charAt(0) == 'E' || ruleType.charAt(0) == 'T')
						same = true;
					if (ruleType.charAt(0) == 'I')
						ignore = true;
					// T always treats the child as a parent, so a blank parent makes no difference
					// for lookups.
					if (ruleType.charAt(0) == 'T')
						childIsParent=true;

					// An items value that is not a List is logged with the parent, which may be
					// null for rules other than T.
					List<String> items = null;
					if (rule.get("items") instanceof List)
						items = (List<String>) rule.get("items");
					else
						Logger.getLogger("RuleSet").log(Level.SEVERE, parent + " has invalid items");
					if (items != null && items.size() > 0) {
						if (ignore) {
							// do nothing but add words
							for (String word : items) {
								wl.addWord(word, ruleType, isCustom);
							}
						} else if (ruleType.charAt(0) == 'T') {
							// parent needs to be it's own parent
							wl.addWord(parent, parent, same, ruleType, isCustom);
							// words need to be added
							for (String word : items) {
								// For example, parent "AU" with items ["NSW", "AU"] adds AU->AU,
								// NSW->AU and AU->NSW. The item equal to the parent is skipped.
								if (parent != null && word != null
										&& !word.equals(parent)) {
									wl.addWord(word, parent, same, ruleType, isCustom);
									if (childIsParent)
										wl.addWord(parent, word, same, ruleType, isCustom);
								}
							}
						} else {
							// the first item acts as the parent
							for (String word : items) {
								// For example, items ["Robert", "Bob"] add Robert->Robert and
								// Bob->Robert, so the first item is also its own parent.
								wl.addWord(word, items.get(0), same, ruleType, isCustom);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("RuleSet").log(Level.SEVERE,
					"Rules could not be loaded from DB for the ruleset to load " + e.toString());
		}
		return rules;
	}

	public ControlledVocabularyWordList getKeyControlledVocabulary() {
		return this.keyCV;
	}

	public ControlledVocabularyWordList getRuleControlledVocabulary() {
		return this.ruleCV;
	}

	public ControlledVocabularyWordList getKeyLookup() {
		return this.keyLookup;
	}

	public ControlledVocabularyWordList getRuleLookup() {
		return this.ruleLookup;
	}

	public AnonymousWordList getKeyAnon() {
		return this.keyAnon;
	}

	public AnonymousWordList getRuleAnon() {
		return this.ruleAnon;
	}

	/**
	 * Creates an empty ruleset
	 * 
	 * @return an empty ruleset
	 */
	public static RuleSet emptyRuleSet() {
		return new RuleSet();
	}

	public static RuleSet createRuleSet(Document def) {
		RuleSet ruleSet = new RuleSet();

		// Every list built by the constructor is replaced by the deserialized one, including its
		// childIsParent setting.
		ruleSet.keyAnon = def.getAsDocument("keyAnon").toObject(AnonymousWordList.class);
		ruleSet.keyCV = def.getAsDocument("keyCV").toObject(ControlledVocabularyWordList.class);
		ruleSet.keyLookup = def.getAsDocument("keyLookup").toObject(ControlledVocabularyWordList.class);
		ruleSet.ruleAnon = def.getAsDocument("ruleAnon").toObject(AnonymousWordList.class);
		ruleSet.ruleCV = def.getAsDocument("ruleCV").toObject(ControlledVocabularyWordList.class);
		ruleSet.ruleLookup = def.getAsDocument("ruleLookup").toObject(ControlledVocabularyWordList.class);
		return ruleSet;
	}

}
