package com.galbeno.identiza.wordlist;

import com.galbeno.identiza.db.IDBContainer;
import com.galbeno.monster.db.Document;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the rule set of a name (a match class or a lookup), built from the rule documents the
 * registered container holds for that name and cached until invalidated.
 */
public class RuleFactory {

	private static volatile IDBContainer db;
	private static final ConcurrentHashMap<String, RuleSet> cache = new ConcurrentHashMap<String, RuleSet>();

	/** Registers the container the rules come from; rule sets of an earlier one are dropped. */
	public static void setContainer(IDBContainer container) {
		db = container;
		cache.clear();
	}

	/** Drops the cached rule sets, so the next call reloads them from the container. */
	public static void invalidate() {
		cache.clear();
	}

	/**
	 * @return the rule set of the name, or an empty one when there is no container, no name or no
	 *         rule document
	 */
	public static RuleSet getInstance(String name) {
		IDBContainer container = db;
		if (container == null || name == null) {
			return RuleSet.emptyRuleSet();
		}
		RuleSet ruleSet = cache.get(name);
		if (ruleSet == null) {
			List<Document> docs = container.findRule(name, null);
			if (docs == null || docs.isEmpty()) {
				ruleSet = RuleSet.emptyRuleSet();
			} else {
				ruleSet = RuleSet.createRuleSet(docs.iterator());
			}
			cache.put(name, ruleSet);
		}
		return ruleSet;
	}
}
