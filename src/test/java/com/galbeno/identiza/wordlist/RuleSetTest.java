/*
 * Checks how RuleSet sorts rule documents into six word lists by their type code, and how those
 * lists answer stem, bad-word, custom and parent questions. It also checks that a set survives
 * export to documents, or to Gson JSON, and reload. sample() builds the fixture all three tests
 * use, and relations() reduces a set to maps that can be compared with equals.
 */
package com.galbeno.identiza.wordlist;

import com.galbeno.monster.db.Document;
import com.google.gson.Gson;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class RuleSetTest {

	/**
	 * Builds a rule document in the shape createRuleSet reads: type code, parent, custom flag and
	 * a mutable item list. RuleFactoryTest reuses it and appends a purpose.
	 */
	static Document rule(String type, String parent, boolean custom, String... items) {
		return new Document("type", type).append("parent", parent).append("custom", custom)
				.append("items", new ArrayList<>(List.of(items)));
	}

	static RuleSet sample() {
		// Six rules, one per list. The parents are null, empty or a code, and only IK and TK are
		// custom, which the custom export in exportAndReload relies on.
		return RuleSet.createRuleSet(List.of(rule("EK", null, false, "Robert", "Bob", "Rob"),
				rule("NR", "", false, "Light", "Sun"), rule("IK", null, true, "Ltd"),
				rule("IR", null, false, "Inc"), rule("TR", "AU", false, "NSW", "VIC", "AU"),
				rule("TK", "GB", true, "UK")).iterator());
	}

	/** Each list as word key -> [rule type, custom, same-parents, different-parents]. */
	static List<Map<String, List<Object>>> relations(RuleSet rs) {
		List<Map<String, List<Object>>> all = new ArrayList<>();
		for (WordList wl : new WordList[] { rs.getKeyControlledVocabulary(), rs.getRuleControlledVocabulary(),
				rs.getKeyAnon(), rs.getRuleAnon(), rs.getKeyLookup(), rs.getRuleLookup() }) {
			Map<String, List<Object>> m = new TreeMap<>();
			// Parent is compared as text, so null becomes "null". The parent lists become sets, so
			// their order does not matter.
			wl.getList().forEach((k, w) -> m.put(k, List.of(w.getRuleType(), w.isCustom(), w.getParent() + "",
					new HashSet<>(w.getSameParents()), new HashSet<>(w.getDiffParents()))));
			all.add(m);
		}
		return all;
	}

	@Test
	void ruleSetJob() {
		RuleSet rs = sample();
		ControlledVocabularyWordList kcv = rs.getKeyControlledVocabulary();
		// A word scores 0.1 against its stem and 0.2 against another word with the same stem.
		assertEquals(0.1, kcv.isStemmed("Bob", "Robert"));
		assertEquals(0.2, kcv.isStemmed("Bob", "Rob"));
		assertEquals("ROBERT", kcv.getStem("Robert"));
		// SUN and LIGHT from the NR rule are bad words against each other, but LIGHT against
		// itself is not.
		assertTrue(rs.getRuleControlledVocabulary().isBadWords(new String[] { "SUN" }, new String[] { "LIGHT" }));
		assertFalse(rs.getRuleControlledVocabulary().isBadWords(new String[] { "LIGHT" }, new String[] { "LIGHT" }));
		assertTrue(rs.getKeyAnon().getWord("ltd").isCustom());
		assertTrue(rs.getRuleAnon().inlist("Inc"));
		ControlledVocabularyWordList lu = rs.getRuleLookup();
		// The TR rule's parent AU becomes the parent of every item, AU included. So AU against VIC
		// scores 0.1 either way, and the siblings VIC and NSW score 0.2.
		assertEquals("AU", lu.getWord("nsw").getParent());
		assertEquals("AU", lu.getWord("AU").getParent());
		assertEquals(0.1, lu.isStemmed("AU", "VIC"));
		assertEquals(0.1, lu.isStemmed("VIC", "AU"));
		assertEquals(0.2, lu.isStemmed("VIC", "NSW"));
		assertEquals("GB", rs.getKeyLookup().getWord("UK").getParent());
	}

	@Test
	void exportAndReload() {
		RuleSet rs = sample();
		List<Document> plain = rs.toDocuments("names", false);
		List<Document> custom = rs.toDocuments("names", true);
		assertTrue(plain.stream().allMatch(d -> "names".equals(d.getString("purpose")) && !d.getBoolean("custom", true)));
		// With true, only custom rules come out, in upper case. Their item lists here are LTD, UK,
		// and GB with UK.
		assertEquals(Set.of(List.of("LTD"), List.of("GB", "UK"), List.of("UK")),
				custom.stream().map(d -> d.get("items")).collect(Collectors.toSet()));
		List<Document> docs = new ArrayList<>(plain);
		docs.addAll(custom);
		// Plain and custom documents together rebuild a set with the same relations as the
		// original.
		RuleSet back = RuleSet.createRuleSet(docs.iterator());
		assertEquals(relations(rs), relations(back));
		assertEquals("AU", back.getRuleLookup().getWord("AU").getParent());
	}

	@Test
	void fromGsonDocumentAndEmpty() {
		RuleSet rs = sample();
		// Gson writes the RuleSet's fields as JSON; createRuleSet(Document) reads that form back.
		RuleSet back = RuleSet.createRuleSet(Document.parse(new Gson().toJson(rs)));
		assertEquals(relations(rs), relations(back));
		assertEquals(0.1, back.getKeyControlledVocabulary().isStemmed("Rob", "Robert"));
		assertTrue(back.getRuleControlledVocabulary().isBadWords(new String[] { "SUN" }, new String[] { "LIGHT" }));
		// The reloaded list still takes new words, and they are found in any case.
		back.getKeyAnon().addWord("Pty", "IK", false);
		assertTrue(back.getKeyAnon().inlist("pty"));
		assertTrue(relations(RuleSet.emptyRuleSet()).stream().allMatch(Map::isEmpty));
	}
}
