/*
 * Builds a match schema from Documents (internal tables people and staff, target table gold,
 * purposes, one index, rules) and attaches an InMemoryDBContainer. The tests then create records,
 * standardise and save them, and reload them by table and key. They check stored values, lookups,
 * EIDs, user messages, history, relations between records, and the JSON and Document forms of
 * Result trees. A record is always standardised before it is saved, as person does. Reading a
 * Record back by table and key shows what the save actually stored.
 */
package com.galbeno.identiza.entity.resolve.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.db.INode;
import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.db.Node;
import com.galbeno.identiza.entity.resolve.match.MatchCriteria;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.identiza.entity.resolve.match.MatchTable;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaSimpleImpl;
import com.galbeno.identiza.entity.resolve.metadata.SchemaMeta;
import com.galbeno.monster.db.Document;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
public class RecordTest {

	/**
	 * Only a column named "id" becomes the primary key. labelPos 1 and 2 put first before last,
	 * which gives the display "John, Smith".
	 */
	static Document col(String name, int label) {
		return new Document("colName", name).append("labelPos", label).append("primaryKey", name.equals("id"));
	}

	/**
	 * Each maps entry is {table, column, order}, and the order is parsed as an int, so non-numeric
	 * text throws NumberFormatException. The purpose gets exactly one purpose column carrying all
	 * the mappings.
	 */
	static Document purpose(String name, String cls, String col, String[]... maps) {
		List<Document> pcms = new java.util.ArrayList<Document>();
		for (String[] m : maps)
			pcms.add(new Document("purposeName", name).append("purposeColumn", col).append("tableName", m[0])
					.append("tableColumn", m[1]).append("columnOrder", Integer.parseInt(m[2])));
		// The purpose column list is a mutable ArrayList because parts() calls addAll on it; a
		// list from Arrays.asList would throw UnsupportedOperationException.
		return new Document("purposeName", name).append("targetAlgo", 0).append("purposeColumns", new java.util.ArrayList<Document>(Arrays.asList(
				new Document("purposeName", name).append("column", col).append("matchClass", cls).append("maxWidth", 10)
						.append("purposeColumnMaps", pcms))));
	}

	public static Document rp(String purpose, boolean mandatory, boolean negate) {
		return new Document("purposeName", purpose).append("mandatory", mandatory).append("negate", negate);
	}

	/**
	 * Every rule built here is active and matches within the same system; the purposes keep the
	 * order given.
	 */
	public static Document rule(String key, int order, double highScore, String action, Document... purposes) {
		return new Document("hashKey", key).append("order", order).append("highScore", highScore).append("active", true)
				.append("matchSameSystem", true).append("action", action).append("rulePurpose", Arrays.asList(purposes));
	}

	static Document table(String name, boolean target, Document... cols) {
		// A table is internal exactly when it is not a target.
		return new Document("tableName", name).append("target", target).append("internal", !target).append("columns", Arrays.asList(cols));
	}

	/** Purpose Parts: columns given (first) and family (last), each compared on its own. */
	static Document parts() {
		// Takes the column list of a second one-column purpose and appends it to the first, so
		// Parts ends up with two purpose columns.
		Document p = purpose("Parts", "MatchPersonName", "given", new String[] { "people", "first", "1" });
		((List<Document>) p.get("purposeColumns")).addAll((List<Document>) purpose("Parts", "MatchPersonName", "family",
				new String[] { "people", "last", "1" }).get("purposeColumns"));
		return p;
	}

	/**
	 * Internal tables people and staff, target table gold; purposes Name (first, last), Address
	 * (street, city) and Parts; one index; the given rules, by default one on Name and Address.
	 */
	public static MatchSchemaInterface schema(InMemoryDBContainer db, Document... rules) throws Exception {
		// The country column translates its value through the Country lookup, and town falls back
		// to city. createSaveLoadAndRead shows town reading "London" and country reading "UK".
		Document people = table("people", false, col("id", 0), col("first", 1), col("last", 2), col("street", 0),
				col("city", 0), col("country", 0).append("lookup", "Country").append("lookupColumns", "country"),
				col("town", 0).append("lookupFallback", "city"));
		Document doc = new Document("SchemaName", "people")
				.append("Tables", Arrays.asList(people, table("staff", false, col("id", 0), col("first", 1), col("last", 2),
						col("street", 0), col("city", 0)), table("gold", true, col("id", 0), col("name", 1), col("address", 0))))
				.append("Purposes", Arrays.asList(
						purpose("Name", "MatchPersonName", "name", new String[] { "people", "first", "1" }, new String[] { "people", "last", "2" },
								new String[] { "staff", "first", "1" }, new String[] { "staff", "last", "2" }, new String[] { "gold", "name", "1" }),
						purpose("Address", "MatchAddress", "address", new String[] { "people", "street", "1" }, new String[] { "people", "city", "2" },
								new String[] { "staff", "street", "1" }, new String[] { "staff", "city", "2" }, new String[] { "gold", "address", "1" }), parts()))
				.append("Rules", rules.length > 0 ? Arrays.asList(rules)
						: Arrays.asList(rule("r0", 0, 95, "MERGE", rp("Name", false, false), rp("Address", false, false))))
				.append("Indexes", Arrays.asList(new Document("indexName", "byName").append("purposeName", "Name").append("match", true)));
		MatchSchemaInterface ms = MatchSchemaSimpleImpl.build(SchemaMeta.createSchemaMeta(doc));
		((MatchSchemaSimpleImpl) ms).setDb(db);
		return ms;
	}

	/** A record created, standardised and saved as a caller does it. */
	public static RecordInterface person(MatchSchemaInterface ms, String table, String id, String first, String last, String street,
			String city) throws Exception {
		RecordInterface r = new Record(table, id, ms);
		r.setValue("first", first);
		r.setValue("last", last);
		r.setValue("street", street);
		r.setValue("city", city);
		ms.standardise(r);
		return r.save(false, "tester");
	}

	/** Strict JSON parse: fails on anything that is not one valid JSON value. */
	public static JsonElement json(String s) throws Exception {
		// Used to prove that generated text is one well-formed JSON value, for example a label
		// that contains escaped quotes.
		return new Gson().getAdapter(JsonElement.class).fromJson(s);
	}

	@Test
	public void createSaveLoadAndRead() throws Exception {
		InMemoryDBContainer db = new InMemoryDBContainer();
		MatchSchemaInterface ms = schema(db);
		((MatchSchemaSimpleImpl) ms).updateRule(new Document("purpose", "Country").append("type", "TR")
				.append("parent", "UK").append("items", Arrays.asList("Great Britain")));
		RecordInterface r = new Record("people", "7", ms);
		r.setValue("first", "John");
		r.setValue("last", "Smith");
		r.setValue("city", "London");
		r.setValue("country", "Great Britain");
		ms.standardise(r);
		r.save(false, "tester");
		// A second person with no street, city or country, used to check EIDs and messages.
		RecordInterface noCountry = person(ms, "people", "8", "Ann", "Lee", null, null);

		RecordInterface loaded = new Record("people", "7", ms);
		assertEquals("John", loaded.getValue("first"));
		assertEquals("London", loaded.getValue("town"));
		assertEquals("UK", loaded.getValue("country"));
		// EIDs follow the save order: John gets "1" and Ann "2".
		assertEquals("1", loaded.getValue("EID"));
		assertEquals("John, Smith", loaded.display());
		assertNull(loaded.getValue("street"));
		// The standardised Name value is stored under "standardized" in the base node's document.
		assertNotNull(loaded.getBaseNode().getDocument().getAsDocument("standardized").get("name"));
		assertEquals("people", loaded.getBaseNode().getProperty("Table"));
		assertNull(noCountry.getValue("country"));
		assertEquals("2", noCountry.getValue("EID"));
		// Each save of a new record leaves one message; the first message names the editor and the
		// record label, and its action opens the record as table:key.
		List<Document> msgs = db.getMessages(null);
		assertEquals(2, msgs.size());
		assertEquals("tester recently updated John, Smith", msgs.get(0).getString("content"));
		assertEquals("doEditNode('people:7');", msgs.get(0).getString("action"));

		Map<String, String> vals = new HashMap<String, String>();
		vals.put("first", "Mary");
		vals.put("id", "9");
		// The criteria's id value becomes the record key.
		RecordInterface crit = new Record(new MatchCriteria("people", vals), ms);
		assertEquals("9", crit.getPkey());
		assertEquals("Mary", crit.getValue("first"));
		// a key given in the values, or stored as a number, is the record's key
		Map<Object, Object> nv = new HashMap<Object, Object>();
		nv.put("id", "11");
		assertEquals("11", new Record(ms.getTable("people"), nv, ms).getPkey());
		// A numeric id of 12 on the node is read as the key "12".
		assertEquals("12", RecordInterface.build(ms).assignNode(new Node(new Document("Table", "people").append("id", 12))).getPkey());
		// A null key makes newRecord generate a non-empty one.
		RecordInterface fresh = ms.getMatchTable("people").newRecord(null);
		assertFalse(fresh.getPkey().isEmpty());
		fresh.setValue("first", "Zoe");
		assertEquals("Zoe", fresh.save(false, "tester").getValue("first"));
	}

	@Test
	public void historyAfterAddHistoryRecord() throws Exception {
		MatchSchemaInterface ms = schema(new InMemoryDBContainer());
		RecordInterface r = person(ms, "people", "1", "John", "Smith", "12 High Street", "London");
		// The new values go into the record, while the history entry keeps the previous value
		// "John" with the action UPDATE.
		r.addHistoryRecord(new Node(new Document("first", "Johnny")), "UPDATE", "editor");
		assertEquals("John", r.getHistoryRecords().iterator().next().getValue("first"));
		r.save(false, "editor");

		RecordInterface loaded = new Record("people", "1", ms);
		assertEquals("Johnny", loaded.getValue("first"));
		assertEquals("CURRENT", loaded.getAction());
		List<RecordInterface> hist = new java.util.ArrayList<RecordInterface>(loaded.getHistoryRecords());
		assertEquals(1, hist.size());
		assertEquals("John", hist.get(0).getValue("first"));
		assertEquals("UPDATE", hist.get(0).getValue("action"));
		// History entries carry no standardised data. getAllRecords yields the current record plus
		// its single history entry, so 2.
		assertNull(hist.get(0).getValue("standardized"));
		assertEquals(2, loaded.getAllRecords().spliterator().getExactSizeIfKnown());
		// Standardising the loaded record again changes neither its value nor its CURRENT action.
		ms.standardise(loaded);
		assertEquals("Johnny", loaded.getValue("first"));
		assertEquals("CURRENT", loaded.getAction());
	}

	@Test
	public void relatedRecords() throws Exception {
		InMemoryDBContainer db = new InMemoryDBContainer();
		MatchSchemaInterface ms = schema(db);
		RecordInterface a = person(ms, "people", "1", "John", "Smith", "12 High Street", "London");
		RecordInterface b = person(ms, "people", "2", "Jon", "Smith", "12 High St", "London");
		a.addRelatedRec(b, "MATCH", new java.util.Date(), "MERGE", "tester");
		// Adding the same relation twice still leaves a single related node.
		a.addRelatedRec(b, "MATCH", new java.util.Date(), "MERGE", "tester");

		// The relation is visible from both ends, and its context names the relation.
		for (RecordInterface[] pair : new RecordInterface[][] { { a, b }, { b, a } }) {
			Map<INode, ContextMap> related = pair[0].getRelatedNodes("MATCH", null, null);
			assertEquals(1, related.size());
			INode other = related.keySet().iterator().next();
			assertEquals(pair[1].getBaseNode().getId(), other.getId());
			assertTrue(json(related.get(other).valuesToJSONString()).toString().contains("\"relName\":\"MATCH\""));
			assertNotNull(pair[0].getRelatedTo(pair[1], "MATCH", null));
		}
		assertTrue(a.getRelatedNodes("OTHER", null, null).isEmpty());
		assertNull(a.getRelatedTo(b, "OTHER", null));

		// an internal record related to a target record inherits the target's mapped values
		RecordInterface g = ms.getMatchTable("gold").newRecord("5");
		g.setValue("name", "Johnny");
		g.save(false, "tester");
		// A LINK with no relation name is found under "External Link".
		a.addRelatedRec(g, null, new java.util.Date(), "LINK", "tester");
		assertNotNull(a.getRelatedTo(g, "External Link", null));
		// the same records fetched again by ids held as other strings: the link is found, none is added
		RecordInterface b2 = ((MatchTable) ms.getMatchTable("people")).getRecord(new String(b.getBaseNode().getId()));
		assertNotNull(a.getRelatedTo(b2, "MATCH", null));
		a.addRelatedRec(b2, "MATCH", new java.util.Date(), "MERGE", "tester");
		a.addRelatedRec(((MatchTable) ms.getMatchTable("people")).getRecord(new String(a.getBaseNode().getId())), "MATCH", new java.util.Date(), "MERGE", "tester");
		assertEquals(1, a.getRelatedNodes("MATCH", null, null).size());
		// Reloading shows a's first taking the gold record's name.
		assertEquals("Johnny", new Record("people", "1", ms).getValue("first"));
	}

	@Test
	public void resultForms() throws Exception {
		MatchSchemaInterface ms = schema(new InMemoryDBContainer());
		RecordInterface a = person(ms, "people", "1", "John \"Jack\"", "Smith", "12 High Street", "London");
		RecordInterface b = person(ms, "people", "2", "Jon", "Smith", "12 High St", "London");
		Result ra = new Result(a);
		RecordInterface c = person(ms, "people", "3", "Jane", "Smith", "12 High St", "London");
		// Child results carry the score of a against each record, and the context maps hold their
		// own score values.
		Result rb = new Result("2", a.calculateScore(b, false, false, false, true), b);
		Result rc = new Result("3", a.calculateScore(c, false, false, false, true), c);
		Map<Result, ContextMap> children = new HashMap<Result, ContextMap>();
		children.put(rb, new ContextMap(new Document("score", 86.6)));
		children.put(rc, new ContextMap(new Document("score", 60.0)));
		ra.setChildren(children);
		// The context names the relation MATCH and has an empty list of values.
		ContextMap ctx = new ContextMap("MATCH", new java.util.ArrayList<Map<String, Object>>());

		// The _id takes the form table:key, while a child's _id is its base node id.
		assertEquals("people:1", json(ra.toJSON(ctx, true)).getAsJsonObject().get("_id").getAsString());
		assertEquals("MATCH", json(ra.toJSON(ctx, true)).getAsJsonObject().getAsJsonObject("context").get("relName").getAsString());
		assertEquals(2, json(ra.toJSON(false)).getAsJsonObject().getAsJsonArray("children").size());
		assertEquals(2, json(ra.toTreeString(ctx)).getAsJsonObject().getAsJsonArray("children").size());
		assertEquals(b.getBaseNode().getId(), json(rb.toJSON(false)).getAsJsonObject().get("_id").getAsString());
		Document d = ra.toDocument(ctx);
		// The label keeps the embedded quotes once the Document's JSON is parsed back.
		assertEquals("John \"Jack\", Smith", json(d.toJson()).getAsJsonObject().get("label").getAsString());
		assertEquals("MATCH", ((Document) d.get("context")).getString("relName"));
		assertEquals(2, ((List<?>) d.get("children")).size());
		assertNull(d.get("standardized"));
		// The EID is a long; a was the first record saved, so it is 1.
		assertEquals(1L, ra.getRecordEID());
		// a child skipped as the result itself, a result without a document, a null value
		children.put(ra, null);
		assertEquals(2, json(ra.toJSON(false)).getAsJsonObject().getAsJsonArray("children").size());
		ra.setChildren(new HashMap<Result, ContextMap>(Map.of(ra, ctx)));
		assertEquals(0, json(ra.toTreeString(ctx)).getAsJsonObject().getAsJsonArray("children").size());
		// A Result with no record still writes its context.
		assertEquals("MATCH", ((Document) new Result().toDocument(ctx).get("context")).getString("relName"));
		// A null value and a null argument still produce valid JSON.
		assertNotNull(json(new Result(new Document("Table", "people").append("note", null), "9", "Ann", null).toTreeString(null)));
	}

	@Test
	public void failedSavesThrow() throws Exception {
		MatchSchemaInterface ms = schema(new InMemoryDBContainer());
		// Saving into an unknown table, or saving an empty Record, throws NullPointerException,
		// and the empty record stays unpersisted.
		assertThrows(NullPointerException.class, () -> new Record("nosuch", "1", ms).save(false, "tester"));
		Record shell = new Record(ms);
		assertThrows(NullPointerException.class, () -> shell.saveNoIndexes("tester"));
		assertFalse(shell.isPersisted());
	}
}
