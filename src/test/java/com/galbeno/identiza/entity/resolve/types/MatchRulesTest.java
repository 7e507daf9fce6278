package com.galbeno.identiza.entity.resolve.types;

import static com.galbeno.identiza.entity.resolve.types.MatchProcsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.monster.db.Document;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules the match classes rest on. */
class MatchRulesTest {

	@Test
	void allCombsWidthsAndTheEmptyKey() throws Exception {
		MatchBase p = (MatchBase) build("MatchBase", 1, 2);
		assertEquals(List.of("A", "AB", "B", "BC", "C", "CA", ""), p.allCombs("A:B:C", true, false, 1, 2));
		assertEquals(List.of("AB", "ABC", "BC", "BCA", "CA", "CAB", ""), p.allCombs(":A:B:C", true, false, 2, 3));
		assertEquals(List.of("A", "A", ""), p.allCombs("A", true, true, 2, 3));
		assertEquals(List.of("ABC", "BCA", "CAB", ""), p.allCombs("A:B:C", false, false, 1, 3));
		p.setMandatory(true);
		assertEquals(List.of("A", "AB", "B", "BA"), p.allCombs("A:B", true, false, 1, 2));
		// search keys join every useful word, whatever words the anonymous list drops
		MatchProcInterface s = build("MatchString", 1, 3);
		assertEquals(Set.of("ACMETRADING", "TRADINGACME", ""), new HashSet<>(s.getKeys("The Acme Trading Ltd", true, true)));
	}

	@Test
	void addressBranchesAndRanges() throws Exception {
		MatchProcInterface p = build("MatchAddress", 1, 3);
		// PO box: the box number and the keys of the words after it
		assertEquals(Set.of("PO123DARWAN", "PO123DARWAN800", "800PO123DARWAN", "800", ""),
				keys(p, "PO Box 123 Darwin 800"));
		assertEquals("PO123,DARWIN NT 800,null", std(p, "PO Box 123 Darwin NT 800").toString());
		// street type: number and unit, each with the street and city codes
		assertEquals(Set.of("7PANDARWAN", "3PANDARWAN"), keys(p, "Flat 3 7 Penn Street Darwin"));
		assertEquals("3/7-7,PENN,DARWIN,", std(p, "Flat 3 7 Penn Street Darwin").toString());
		assertEquals("12/5-5,PENN,DARWIN,", p.standardise("", new String[] { "5/12", "PENN", "ST", "DARWIN" }).toString());
		// no street type: the number followed by every word after it
		assertEquals(Set.of("12MAN:DARWAN"), keys(p, "12 Main Darwin"));
		assertEquals("12-12,null,MAIN DARWIN,null", std(p, "12 Main Darwin").toString());
		// unit, "/", number: the number follows the "/", with or without a street type
		assertEquals("12/5-5,PENN,DARWIN,", p.standardise("", new String[] { "12", "/", "5", "PENN", "ST", "DARWIN" }).toString());
		assertEquals("5-5,null,DARWIN,null", p.standardise("", new String[] { "12", "/", "5", "DARWIN" }).toString());
		// ranges: 3-5 holds 4 but not 6; streets must agree
		Standardized range = p.standardise("", new String[] { "3-5", "PENN", "STREET", "DARWIN", "NT", "800" });
		assertEquals("3-5,PENN,DARWIN NT,800", range.toString());
		assertTrue(p.calculateComparisonScore(range, std(p, "4 Penn Street Darwin NT 800"), false, false) > 90);
		assertEquals(0, p.calculateComparisonScore(range, std(p, "6 Penn Street Darwin NT 800"), false, false));
		assertEquals(0, score(p, "4 Penn Street Darwin NT 800", "4 Smith Street Darwin NT 800"));
	}

	@Test
	void titlesOfPersonAndCompanyNames() throws Exception {
		MatchProcInterface p = build("MatchPersonName", 1, 3);
		assertEquals(0, score(p, "MR JOHN SMITH", "MRS JOHN SMITH"));
		// after two titles the next words must share their first two letters
		assertEquals(200.0 / 3, score(p, "DR JOHN SMITH", "DR JOAN SMITH"), 1e-9);
		assertEquals(40.0 / 3, score(p, "DR JOHN SMITH", "DR JANE SMITH"), 1e-9);
		assertEquals(40.0 / 3, score(p, "DR J SMITH", "DR K SMITH"), 1e-9);

		MatchProcInterface c = build("MatchCompanyName", 1, 3);
		assertEquals(0, score(c, "MR SMITH TRADING", "MRS SMITH TRADING"));
		// the first words past the titles must share their first letter, except in a search
		assertEquals(0, score(c, "MR SMITH TRADING", "JONES TRADING"));
		assertEquals(100.0 / 3, c.calculateComparisonScore(std(c, "SMITH TRADING"), std(c, "JONES TRADING"), true, false), 1e-9);
		// two titles: the words after them must share their first letter
		assertEquals(0, c.calculateComparisonScore(std(c, "DR SMITH TRADING"), std(c, "MR JONES TRADING"), true, false));
		assertEquals(100 / 4.5, c.calculateComparisonScore(std(c, "DR SMITH TRADING"), std(c, "MR SNOW TRADING"), true, false), 1e-9);
	}

	@Test
	void numberTokensInCompanyNames() throws Exception {
		MatchProcInterface c = build("MatchCompanyName", 1, 3);
		assertEquals(Set.of("ACN2"), keys(c, "Acme II"));
		assertTrue(keys(c, "Acme 2").contains("ACN2"));
		assertEquals(Set.of("ACN", "ACN2000"), keys(c, "Acme 2000"));
		assertEquals(Set.of("ACN", "ACN2000", "ACN2000TRADAN"), keys(c, "Acme 2000 Trading"));
		assertEquals(Set.of("ABC"), keys(c, "abc"));
		assertEquals(0, score(c, "ACME 2", "ACME 3"));
		assertTrue(score(c, "ACME II", "ACME 2") > 60);
	}

	@Test
	void xdobDateKeys() throws Exception {
		MatchProcInterface p = build("MatchPersonNameXDOB", 1, 30);
		Set<String> k = Set.of("JANSNA0312", "SNAJAN0312", "JANSNA0000");
		for (String dob : new String[] { "12/03/1970", "03/12/1970" })
			assertEquals(k, keys(p, new String[] { "John Smith", dob }), dob);
		assertEquals(keys(p, new String[] { "John Smith", "31/12/1970" }), keys(p, new String[] { "John Smith", "12/31/1970" }));
		assertEquals(Set.of("JANSNA0000", "SNAJAN0000"), keys(p, new String[] { "John Smith", "99/99/1970" }));
		assertEquals(Set.of(), keys(p, "Smith"));
	}

	@Test
	void suspectRanges() throws Exception {
		MatchProcInterface p = build("MatchSuspect", 1, 3);
		Set<String> h = new HashSet<>();
		for (int n = 160; n <= 200; n += 5)
			h.add("MALE:" + n);
		assertEquals(h, keys(p, new String[] { "male", "1.6-2.0" }));
		assertEquals(Set.of("20", "21", "22", "23", "24"), keys(p, "20-24"));
		assertEquals(Set.of("0", "5", "10", "15", "20", "25", "30"), keys(p, "under 30"));
		assertEquals(Set.of("90:X", "95:X", "100:X"), keys(p, new String[] { "over 90", "x" }));
		assertEquals(Set.of("MALE:UNKNOWN:30"), keys(p, new String[] { "male", "", "30" }));
		// a word that begins like a prefix and the bare prefix are words; a blank value drops out
		assertEquals(Set.of("OVERTON:UNDER"), keys(p, new String[] { "Overton", "under", "  " }));
		assertNull(p.getKeys(new String[0], true, false));
	}

	@Test
	void standardDoubleScores() {
		RuleSet r = RuleSet.emptyRuleSet();
		StandardDouble a = new StandardDouble(new String[] { "100" }, r.getRuleAnon(), r.getRuleLookup(), 0, null);
		Standardized back = StandardizedSerialized.fromDocument(Document.parse(a.toDocument().toJson()));
		assertEquals(90, back.compare(new StandardDouble(new String[] { "110" }, r.getRuleAnon(), r.getRuleLookup(), 0, null), null, null, false, false), 1e-9);
		StandardDouble zero = new StandardDouble(new String[] { "0" }, r.getRuleAnon(), r.getRuleLookup(), 0, null);
		assertEquals(100, zero.compare(zero, null, null, false, false));
		assertEquals(0, zero.compare(a, null, null, false, false));
	}
}
