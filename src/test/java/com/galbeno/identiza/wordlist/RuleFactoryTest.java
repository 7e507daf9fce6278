/*
 * Checks that RuleFactory.getInstance keeps one cached RuleSet per purpose, built from the rule
 * documents in the database the schema was given. The set is rebuilt only after the schema's
 * updateRule, and with no database the lists are empty.
 */
package com.galbeno.identiza.wordlist;

import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaSimpleImpl;
import org.junit.jupiter.api.Test;

import static com.galbeno.identiza.wordlist.RuleSetTest.rule;
import static org.junit.jupiter.api.Assertions.*;

class RuleFactoryTest {

	@Test
	void rulesPerNameCachedUntilUpdateRule() throws Exception {
		MatchSchemaSimpleImpl schema = new MatchSchemaSimpleImpl("s", "INTERNAL", "g");
		schema.setDb(null);
		assertTrue(RuleFactory.getInstance("names").getKeyControlledVocabulary().getList().isEmpty());
		InMemoryDBContainer db = new InMemoryDBContainer();
		schema.setDb(db);
		try {
			assertTrue(RuleFactory.getInstance("names").getKeyAnon().getList().isEmpty());
			schema.updateRule(rule("EK", null, false, "Robert", "Bob").append("purpose", "names"));
			RuleSet first = RuleFactory.getInstance("names");
			assertEquals(0.1, first.getKeyControlledVocabulary().isStemmed("Bob", "Robert"));
			// The same purpose gives back the same cached instance.
			assertSame(first, RuleFactory.getInstance("names"));
			// Writing to the database directly skips the cache, so Bill against William still
			// scores 1 (not related) until the next schema update.
			db.updateRule(rule("EK", null, false, "William", "Bill").append("purpose", "names"));
			assertEquals(1, RuleFactory.getInstance("names").getKeyControlledVocabulary().isStemmed("Bill", "William"));
			// The purpose NAMES matches names without regard to case. This schema update drops the
			// cached set, so the next call reads all three rules.
			schema.updateRule(rule("IK", null, false, "Ltd").append("purpose", "NAMES"));
			RuleSet again = RuleFactory.getInstance("names");
			assertNotSame(first, again);
			assertEquals(0.1, again.getKeyControlledVocabulary().isStemmed("Bill", "William"));
			assertEquals(0.1, again.getKeyControlledVocabulary().isStemmed("Bob", "Robert"));
			assertTrue(again.getKeyAnon().inlist("ltd"));
			// Another purpose sees none of the names rules.
			assertTrue(RuleFactory.getInstance("companies").getKeyControlledVocabulary().getList().isEmpty());
		} finally {
			// Runs even if an assertion fails, so later calls stop reading this in-memory
			// database.
			schema.setDb(null);
		}
	}
}
