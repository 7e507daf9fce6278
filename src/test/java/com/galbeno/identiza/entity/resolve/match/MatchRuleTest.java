/*
 * Checks rule scoring in MatchRule and MatchSchemaSimpleImpl, using the schema, person, rule and
 * rp helpers imported from RecordTest. Four person records are stored before each test, and score
 * builds a fresh schema from the given rule documents on every call. The tests cover rule order
 * and high scores, cross-table actions, negated and mandatory purposes, purpose averaging, the
 * table pairs a rule may run on, and case-insensitive project and group comparison.
 */
package com.galbeno.identiza.entity.resolve.match;

import static com.galbeno.identiza.entity.resolve.storage.RecordTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.monster.db.Document;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MatchRuleTest {

	/**
	 * john and jon differ in first name and street spelling; johnNoAddress has no street or city;
	 * staffJon is jon stored in the staff table.
	 */
	RecordInterface john, jon, johnNoAddress, staffJon;

	@BeforeEach
	public void records() throws Exception {
		MatchSchemaInterface ms = schema(new InMemoryDBContainer());
		john = person(ms, "people", "1", "John", "Smith", "12 High Street", "London");
		jon = person(ms, "people", "2", "Jon", "Smith", "12 High St", "London");
		johnNoAddress = person(ms, "people", "3", "John", "Smith", null, null);
		staffJon = person(ms, "staff", "4", "Jon", "Smith", "12 High St", "London");
	}

	static MatchRecordInterface score(RecordInterface a, RecordInterface b, Document... rules) throws Exception {
		// Each call builds a separate schema from the given rules. The first boolean is the one
		// canRunForInternalAndTargetTables sets to true, which yields a score for two records of
		// one table even when matchSameSystem is off.
		return schema(new InMemoryDBContainer(), rules).calculateScore(a, b, false, false, false, true);
	}

	@Test
	public void highScoreEndsTheRuleLoop() throws Exception {
		// numbered from 1: each rule is built from its position, not its order
		Document inactive = rule("off", 1, 0, "MERGE", rp("Name", false, false)).append("active", false);
		Document byName = rule("name", 2, 20, "MERGE", rp("Name", false, false));
		Document byAddress = rule("address", 3, 100, "MERGE", rp("Address", false, false));
		MatchRecordInterface first = score(john, jon, inactive, byName, byAddress);
		assertEquals("name", first.getRule().getHashKey());
		assertEquals(20.0, first.getScore(), 0.01);
		// Raising the name rule's high score to 90 means its score of 20 no longer ends the loop,
		// so the address rule runs and its 100 wins.
		byName.put("highScore", 90.0);
		MatchRecordInterface best = score(john, jon, inactive, byName, byAddress);
		assertEquals("address", best.getRule().getHashKey());
		assertEquals(100.0, best.getScore(), 0.01);
	}

	@Test
	public void crossTableActionBecomesEidUnlessLink() throws Exception {
		Document merge = rule("r", 0, 100, "MERGE", rp("Name", false, false));
		assertEquals("MERGE", score(john, jon, merge).getAction());
		// staffJon is in another table, so MERGE is reported as EID; after the change below, LINK
		// is kept as it is.
		assertEquals("EID", score(john, staffJon, merge).getAction());
		merge.put("action", "LINK");
		assertEquals("LINK", score(john, staffJon, merge).getAction());
	}

	@Test
	public void negatedAndMandatoryPurposes() throws Exception {
		// With both purposes plain, the missing address does not lower the score: 100.
		assertEquals(100.0, score(john, johnNoAddress, rule("r", 0, 100, "MERGE", rp("Name", false, false), rp("Address", false, false))).getScore(), 0.01);
		// With the second flag set on Address, the missing address halves the score to 50.
		assertEquals(50.0, score(john, johnNoAddress, rule("r", 0, 100, "MERGE", rp("Name", false, false), rp("Address", true, false))).getScore(), 0.01);
		assertEquals(90.0, score(john, jon, rule("r", 0, 100, "MERGE", rp("Name", false, true), rp("Address", false, false))).getScore(), 0.01);
		// With the third flag set on Name, two identical names alone score 0.
		assertEquals(0.0, score(john, johnNoAddress, rule("r", 0, 100, "MERGE", rp("Name", false, true))).getScore(), 0.01);
	}

	@Test
	public void purposeAveragesItsColumns() throws Exception {
		Document parts = rule("p", 0, 100, "MERGE", rp("Parts", false, false));
		MatchSchemaInterface ms = schema(new InMemoryDBContainer(), parts);
		RecordInterface a = person(ms, "people", "1", "John", "Smith", null, null);
		// First names match and last names differ, and the purpose is expected to average to 50.
		assertEquals(50.0, score(a, person(ms, "people", "2", "John", "Jones", null, null), parts).getScore(), 0.01);
	}

	@Test
	public void canRunForInternalAndTargetTables() throws Exception {
		for (boolean sameSystem : new boolean[] { true, false }) {
			MatchSchemaInterface ms = schema(new InMemoryDBContainer(), rule("r", 0, 100, "MERGE", rp("Name", false, false)).append("matchSameSystem", sameSystem));
			// Builds the rule directly from the schema's first rule, so canRun can be called on
			// bare documents that carry only a Table.
			MatchRule mr = new MatchRule(ms.getSchDoc(), ms.getSchDoc().getRules(null).get(0));
			assertTrue(mr.canRun(new Document("Table", "people"), new Document("Table", "staff")));
			// A pair of internal and gold tables is refused in either order; same-table pairs
			// depend only on matchSameSystem.
			assertFalse(mr.canRun(new Document("Table", "people"), new Document("Table", "gold")));
			assertFalse(mr.canRun(new Document("Table", "gold"), new Document("Table", "people")));
			assertEquals(sameSystem, mr.canRun(new Document("Table", "people"), new Document("Table", "people")));
			assertEquals(sameSystem, mr.canRun(new Document("Table", "gold"), new Document("Table", "gold")));
			assertEquals(sameSystem, ms.calculateScore(john, jon, false, false, false, true) != null);
			// With the first flag true, john and jon from one table are scored whatever
			// matchSameSystem says.
			assertNotNull(ms.calculateScore(john, jon, true, false, false, true));
		}
	}

	@Test
	public void schemaEqualsProjectAndGroup() throws Exception {
		MatchSchemaSimpleImpl ms = new MatchSchemaSimpleImpl("s", "P", "G");
		// Project and group are compared ignoring case.
		assertTrue(ms.equals("p", "g"));
		assertFalse(ms.equals("p", "h"));
	}
}
