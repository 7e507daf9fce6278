package com.galbeno.identiza.entity.resolve.types;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.db.INode;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.monster.db.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Each match class as MatchProcDefinition.build() makes it: its keys, then a near pair against a far pair. */
class MatchProcsTest {

	/**
	 * ROBERT and BOB are paired under EK and ER, and LTD and THE under IK and IR. matchString
	 * shows BOB scoring 90 against ROBERT, and matchContent shows THE dropped and ROBERT added
	 * beside BOB.
	 */
	static RuleSet rules() {
		List<Document> d = new ArrayList<>();
		for (String t : new String[] { "EK", "ER" })
			d.add(new Document("type", t).append("items", List.of("ROBERT", "BOB")));
		for (String t : new String[] { "IK", "IR" })
			d.add(new Document("type", t).append("items", List.of("LTD", "THE")));
		// pinyin of simplified characters, looked up by their hex code
		for (String[] p : new String[][] { { "CHEN", "9648" }, { "XIAO", "5C0F" }, { "MING", "660E" }, { "LI", "674E" } })
			d.add(new Document("type", "EK").append("items", List.of(p)));
		return RuleSet.createRuleSet(d.iterator());
	}

	static MatchProcInterface build(String cls, int min, int max) throws Exception {
		MatchProcDefinition def = new MatchProcDefinition();
		def.setClassName(cls);
		def.setMinWidth(min);
		def.setMaxWidth(max);
		def.setRuleSet(rules());
		return def.build();
	}

	/** The words as the record's standardise hands them on: split and cleaned. */
	static Standardized std(MatchProcInterface p, String text) {
		// Words that clean to nothing are dropped, so standardise only receives non-empty cleaned
		// words.
		List<String> w = new ArrayList<>();
		for (String s : WordList.split(text))
			if (WordList.clean(s).length() > 0)
				w.add(WordList.clean(s));
		return p.standardise(text, w.toArray(new String[0]));
	}

	static double score(MatchProcInterface p, String a, String b) {
		return p.calculateComparisonScore(std(p, a), std(p, b), false, false);
	}

	static Set<String> keys(MatchProcInterface p, Object v) {
		// The third argument is false here; matchCompanyName shows that passing true adds extra
		// keys such as "TRADAN".
		return new HashSet<>(p.getKeys(v, true, false));
	}

	/** 100 for the same value, near high, far low; the same scores after toDocument and INode's serialisation. */
	static void scores(MatchProcInterface p, String a, String near, String far) {
		Standardized s = std(p, a), n = std(p, near), f = std(p, far);
		// Identical input must score exactly 100. Near pairs must score at least 60 and far pairs
		// at most 30.
		assertEquals(100, p.calculateComparisonScore(s, std(p, a), false, false), 1e-9);
		double ns = p.calculateComparisonScore(s, n, false, false), fs = p.calculateComparisonScore(s, f, false, false);
		assertTrue(ns >= 60 && fs <= 30, ns + " / " + fs);
		// Going through JSON text and fromDocument must restore the same Standardized class with
		// the same scores.
		Standardized back = StandardizedSerialized.fromDocument(Document.parse(s.toDocument().toJson()));
		assertEquals(s.getClass(), back.getClass());
		assertEquals(ns, p.calculateComparisonScore(back, n, false, false), 1e-9);
		List<Standardized> l = INode.deserialise(INode.serialize(List.of(s, f)), null);
		assertEquals(fs, p.calculateComparisonScore(l.get(0), l.get(1), false, false), 1e-9);
	}

	@Test
	void matchBase() throws Exception {
		MatchProcInterface p = build("MatchBase", 1, 2);
		// The key set includes the empty string, and BOB keys both as itself (BAB) and as ROBERT
		// (RABAD).
		assertTrue(keys(p, "BOB SMITH").containsAll(List.of("BAB", "RABAD", "SNAT", "RABADSNAT", "SNATRABAD", "")));
		scores(p, "JOHN SMITH", "JON SMITH", "PETER JONES");
	}

	@Test
	void matchString() throws Exception {
		MatchProcInterface p = build("MatchString", 1, 2);
		// Keys are upper case and include both orders of the joined words.
		assertEquals(Set.of("ROBERT", "SMITH", "ROBERTSMITH", "SMITHROBERT", ""), keys(p, "Robert Smith"));
		scores(p, "BOB SMITH", "ROBERT SMITH", "PETER JONES");
		assertEquals(90, score(p, "BOB", "ROBERT"), 1e-9);
		assertEquals(0, score(p, "PETER", "BOB"), 1e-9);
	}

	@Test
	void matchAddress() throws Exception {
		MatchProcInterface p = build("MatchAddress", 1, 3);
		Set<String> k = Set.of("1DALYDARWAND800", "20DALYDARWAND800");
		// One address string and the same address split across lines give the same keys. "Daley"
		// keys like "Daly", and there is one key for each of the numbers 1 and 20.
		assertEquals(k, keys(p, "Unit 20 1 Daly St DARWIN NT 800"));
		assertEquals(k, keys(p, new String[] { "Unit 20 1 Daley St", "DARWIN NT 800" }));
		// a matcher serialises and keys alike when read back
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(out);
		o.writeObject(p);
		o.close();
		// Java serialisation and reading back keep the matcher's keying unchanged.
		assertEquals(k, keys((MatchProcInterface) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject(), "Unit 20 1 Daly St DARWIN NT 800"));
		scores(p, "Unit 20 1 Daly St DARWIN NT 800", "Unit 20 1 Daley St DARWIN NT 800", "5 George St SYDNEY NSW 2000");
	}

	@Test
	void matchPersonName() throws Exception {
		MatchProcInterface p = build("MatchPersonName", 1, 3);
		assertEquals(Set.of("BABSNAT", "RABADSNAT"), keys(p, "Bob Smith"));
		scores(p, "MR ROBERT SMITH", "MR ROBERT SMYTH", "MRS JANE JONES");
	}

	@Test
	void matchPersonNameSyllables() throws Exception {
		MatchProcInterface p = build("MatchPersonNameSyllables", 1, 3);
		assertEquals(Set.of("MADFAXL"), keys(p, "Martin Foxley"));
		// The spellings Martyn and Foxly give the same single key as Martin and Foxley.
		assertEquals(keys(p, "Martin Foxley"), keys(p, "Martyn Foxly"));
		scores(p, "MARTIN FOXLEY", "MARTIN FOXLY", "JANE JONES");
	}

	@Test
	void matchPersonNameXDOB() throws Exception {
		MatchProcInterface p = build("MatchPersonNameXDOB", 1, 40);
		// Each name variant gets the day-and-month part 0312 and a 0000 form.
		assertEquals(Set.of("RABASNAT0312", "SNATRABA0312", "RABASNAT0000", "BABSNAT0312", "SNATBAB0312", "BABSNAT0000"),
				keys(p, new String[] { "Bob Smith", "12/03/1970" }));
		scores(p, "ROBERT SMITH 12/03/1970", "ROBERT SMYTH 12/03/1970", "JANE JONES 01/01/1980");
	}

	@Test
	void matchCompanyName() throws Exception {
		MatchProcInterface p = build("MatchCompanyName", 1, 3);
		assertEquals(Set.of("ACN", "ACNTRADAN"), keys(p, "Acme Trading Ltd"));
		assertEquals(Set.of("ACN", "ACNTRADAN", "TRADAN"), new HashSet<>(p.getKeys("Acme Trading Ltd", true, true)));
		scores(p, "ACME TRADING LTD", "ACME TRADNG LTD", "ZENITH MOTORS");
	}

	@Test
	void matchChinesePersonName() throws Exception {
		MatchProcInterface p = build("MatchChinesePersonName", 1, 2);
		// Traditional and simplified characters, and the pinyin text, all give the same keys;
		// "Chen" alone gives "" and "CHEN".
		Set<String> k = keys(p, "陳小明");
		assertTrue(k.containsAll(List.of("CHENXIAOMING", "CHENXIAO", "CHEN")), k.toString());
		assertEquals(k, keys(p, "陈小明"));
		assertEquals(k, keys(p, "CHEN XIAO MING"));
		assertFalse(k.contains("LIXIAOMING"));
		assertEquals(Set.of("", "CHEN"), keys(p, "Chen"));
		scores(p, "陳小明", "陈小明", "李大海");
		// The pair differs in one of its three characters and is expected to score 50.
		assertEquals(50, score(p, "陳小明", "陈小名"), 1e-9);
	}

	@Test
	void matchContent() throws Exception {
		MatchProcInterface p = build("MatchContent", 1, 3);
		// A text-index matcher gives one lower-case content key, with THE removed and ROBERT
		// added.
		assertTrue(p.isTextIndex());
		assertEquals(Set.of("bob builder robert"), keys(p, "Bob the Builder"));
		scores(p, "the quick brown fox jumps", "the quick brown fox jumped", "lorem ipsum dolor sit amet");
	}

	@Test
	void matchFormula() throws Exception {
		MatchProcInterface p = build("MatchFormula", 1, 3);
		assertTrue(keys(p, "=sum(A1:A10)").containsAll(List.of("SUMA1A10", "A10", "")));
		scores(p, "=SUM(A1:A10)", "=SUM(A1:A11)", "=VLOOKUP(B2,C:D,2)");
	}

	@Test
	void matchSuspect() throws Exception {
		MatchProcInterface p = build("MatchSuspect", 1, 3);
		// The array values sex, height in metres and race give one key, with 1.8 written as 180.
		assertEquals(Set.of("MALE:180:WHITE"), keys(p, new String[] { "male", "1.8", "white" }));
		scores(p, "MALE 180 WHITE EUROPEAN", "MALE 185 WHITE EUROPEAN", "FEMALE 120 ASIAN");
	}
}
