/*
 * Checks MatchTable storage through a schema from RecordTest. putRecord saves a people record and
 * writes its target copy to gold only when that copy has a label. The tests also look up records
 * by node id and by key, and list merged records once a cross-reference has been added and saved.
 */
package com.galbeno.identiza.entity.resolve.match;

import static com.galbeno.identiza.entity.resolve.storage.RecordTest.person;
import static com.galbeno.identiza.entity.resolve.storage.RecordTest.schema;
import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.entity.resolve.storage.Result;
import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

public class MatchTableTest {

	@Test
	public void putRecordWritesTargetTables() throws Exception {
		InMemoryDBContainer db = new InMemoryDBContainer();
		MatchSchemaInterface ms = schema(db);
		MatchTable people = (MatchTable) ms.getMatchTable("people");
		// people feeds gold, while gold itself has no target table.
		assertEquals("gold", people.getTargetTables().iterator().next().getTableName());
		assertTrue(((MatchTable) ms.getMatchTable("gold")).getTargetTables().isEmpty());
		assertEquals("[Name_name]", ms.getMatchIndexes().get(0).getMatchProcs().toString());
		// The Name proc indexes people through its first and last columns.
		assertEquals("[first, last]", people.getIndexColumns().stream().map(c -> c.getColName()).sorted().toList().toString());

		RecordInterface rec = people.newRecord("1");
		rec.setValue("first", "John");
		rec.setValue("last", "Smith");
		rec.setValue("street", "12 High Street");
		RecordInterface saved = people.putRecord(rec, false, false, "tester");
		assertEquals("John", saved.getValue("first"));

		// An empty filter map returns every gold document.
		ArrayList<Document> gold = db.search(new HashMap<String, String>(), "gold");
		assertEquals(1, gold.size());
		assertEquals("John", gold.get(0).getString("name"));
		// gold stores the values under its own column names, name and address, taken from first
		// and street.
		assertEquals("12 High Street", gold.get(0).getString("address"));
		assertEquals("1", gold.get(0).getString("id"));
		// The gold EID is compared through objectToString, so its stored type need not be a
		// string.
		assertEquals(saved.getValue("EID"), Document.objectToString(gold.get(0).get("EID")));
		assertTrue(people.hasRecord("1"));

		// a target record without a label is not written
		people.putRecord(people.newRecord("2"), false, false, "tester");
		assertEquals(1, db.search(new HashMap<String, String>(), "gold").size());
	}

	@Test
	public void getRecordAndMergedRecords() throws Exception {
		MatchSchemaInterface ms = schema(new InMemoryDBContainer());
		MatchTable people = (MatchTable) ms.getMatchTable("people");
		RecordInterface a = person(ms, "people", "1", "John", "Smith", "12 High Street", "London");
		RecordInterface b = person(ms, "people", "2", "Jon", "Smith", "12 High St", "London");

		RecordInterface byId = people.getRecord(a.getBaseNode().getId());
		assertEquals("1", byId.getPkey());
		assertEquals("John, Smith", byId.display());
		// Lookup by table and key uses the table:pkey form.
		assertEquals("Jon", people.getRecord("people", "people:2").getValue("first"));
		// An unknown key returns null.
		assertNull(people.getRecord("people:99"));

		assertTrue(people.getMergedRecords().isEmpty());
		// Adding b's cross-reference to a and saving makes a the one merged record.
		a.setValues(Indexable.addXRef(a.getBaseNode().getDocument(), b.getBaseNode().getDocument()));
		a.save(false, "tester");
		ArrayList<Result> merged = people.getMergedRecords();
		assertEquals(1, merged.size());
		assertEquals("1", merged.get(0).getPkey());
		// Result values are keyed by flattened paths such as XREF._id[0].
		assertEquals("people:2", merged.get(0).getValues().get("XREF._id[0]"));
	}
}
