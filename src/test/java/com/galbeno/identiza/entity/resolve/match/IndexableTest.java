/*
 * Exercises Indexable against a small people schema built from Document literals. The static
 * helpers assemble column, purpose-map, purpose and rule documents into one schema document.
 * SchemaMeta turns that document into metadata, and MatchSchemaSimpleImpl turns the metadata into
 * a match schema backed by an in-memory database. Each test builds its own schema and Indexable
 * and calls initialize before any scoring or key work. The tests check rule scoring and order,
 * match-key expansion, golden-record column actions, cross-reference and history bookkeeping, and
 * REST calls against a local HTTP server.
 */
package com.galbeno.identiza.entity.resolve.match;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.db.InMemoryDBContainer;
import com.galbeno.identiza.entity.resolve.metadata.IIndex;
import com.galbeno.identiza.entity.resolve.metadata.SchemaMeta;
import com.galbeno.identiza.entity.resolve.storage.Record;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.monster.db.Document;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;
import org.junit.jupiter.api.Test;

public class IndexableTest {

	/**
	 * Builds one column definition; only the column named id is flagged as primary key, so each
	 * table built below has exactly one key column.
	 */
	static Document col(String name, String action) {
		return new Document("colName", name).append("action", action).append("primaryKey", name.equals("id"));
	}

	/**
	 * The purpose column and the table column are both set from tcol, so a purpose always maps
	 * onto a table column of the same name.
	 */
	static Document map(String purpose, String table, String tcol) {
		return new Document("purposeName", purpose).append("purposeColumn", tcol).append("tableName", table).append("tableColumn", tcol);
	}

	/**
	 * Wraps a single purpose column, matched by MatchString at width 10 and mapped onto the same
	 * column in crm, erp and gold, inside a purpose that carries targetAlgo.
	 */
	static Document purpose(String name, String column, int targetAlgo) {
		Document pc = new Document("purposeName", name).append("column", column).append("matchClass", "MatchString").append("maxWidth", 10)
				.append("purposeColumnMaps", Arrays.asList(map(name, "crm", column), map(name, "erp", column), map(name, "gold", column)));
		return new Document("purposeName", name).append("targetAlgo", targetAlgo).append("purposeColumns", Arrays.asList(pc));
	}

	/**
	 * Every rule built here has action MERGE and names one purpose; hashKey and order are set
	 * independently, which the rule-order tests rely on.
	 */
	static Document rule(String key, int order, double high, boolean active, String purpose) {
		return new Document("hashKey", key).append("order", order).append("highScore", high).append("active", active)
				.append("action", "MERGE").append("rulePurpose", Arrays.asList(new Document("purposeName", purpose)));
	}

	/** Internal tables crm and erp, target table gold; purposes Name (targetAlgo given) and City (-1). */
	public static Document schemaDoc(int targetAlgo, Document... rules) {
		// All three tables share this column list, one column for each golden-record action that
		// calcGoldenRecColumnActions checks.
		List<Document> cols = Arrays.asList(col("id", ""), col("name", "latest"), col("city", "overrite"), col("note", "longest"),
				col("code", "shortest"), col("amount", "sum"), col("first", "first"));
		return new Document("SchemaName", "people")
				.append("Tables", Arrays.asList(new Document("tableName", "crm").append("columns", cols),
						new Document("tableName", "erp").append("columns", cols),
						new Document("tableName", "gold").append("target", true).append("columns", cols)))
				.append("Purposes", Arrays.asList(purpose("Name", "name", targetAlgo), purpose("City", "city", -1)))
				.append("Rules", Arrays.asList(rules.length > 0 ? rules : new Document[] {rule("r0", 0, 90, true, "Name")}))
				.append("Indexes", Arrays.asList(new Document("indexName", "byName").append("purposeName", "Name").append("match", true)));
	}

	/**
	 * Attaches an InMemoryDBContainer through the concrete class, so stored records stay in
	 * memory; the cast requires build to return a MatchSchemaSimpleImpl.
	 */
	static MatchSchemaInterface schema(SchemaMeta sch) throws Exception {
		MatchSchemaInterface ms = MatchSchemaSimpleImpl.build(sch);
		((MatchSchemaSimpleImpl) ms).setDb(new InMemoryDBContainer());
		return ms;
	}

	/** A record standardised and saved as the program does it, read back from storage. */
	static Document saved(MatchSchemaInterface ms, String table, String pkey, String name, String city) throws Exception {
		RecordInterface rec = new Record(table, pkey, ms);
		rec.setValue("name", name);
		rec.setValue("city", city);
		// Standardising before the save means the stored node holds the standardised form, not
		// just the raw values.
		ms.standardise(rec);
		rec.save(false, "tester");
		// Reads the node back by id, so the caller gets the stored Document rather than the
		// in-memory record.
		return ms.getDb().getNode(rec.getBaseNode().getId());
	}

	@Test
	public void calculateScoreOnStoredDocuments() throws Exception {
		SchemaMeta sch = SchemaMeta.createSchemaMeta(schemaDoc(0));
		MatchSchemaInterface ms = schema(sch);
		// a and b differ by one letter in the first name, while c shares only the city with a.
		Document a = saved(ms, "crm", "1", "John Smith", "Rome");
		Document b = saved(ms, "erp", "2", "Jon Smith", "Rome");
		Document c = saved(ms, "erp", "3", "Mary Jones", "Rome");
		Indexable ind = new Indexable();
		ind.initialize(sch);
		// The schema's only index, byName, is marked match true and is expected as the first match
		// index after initialize.
		assertEquals("byName", ind.matchIndexes.get(0).getIndexName());
		// The false argument means this is not a search; a is in crm and b in erp, two internal
		// tables, so the rule may run.
		MatchRecordInterface ab = ind.calculateScore(a, b, false);
		MatchRecordInterface ac = ind.calculateScore(a, c, false);
		assertTrue(ab.getScore() > ac.getScore(), ab.getScore() + " vs " + ac.getScore());
		// The default rule's action is MERGE, but a match between crm and erp is reported as EID.
		assertEquals("EID", ((MatchRecord) ab).getAction());
	}

	@Test
	public void calculateScoreStopsAtHighScoreUnlessSearching() throws Exception {
		// The rules are passed as off, name, city with order values 1, 2 and 3; the name rule's
		// high score is only 40, and the city rule's is 100.
		SchemaMeta sch = SchemaMeta.createSchemaMeta(schemaDoc(0, rule("off", 1, 0, false, "Name"),
				rule("name", 2, 40, true, "Name"), rule("city", 3, 100, true, "City")));
		MatchSchemaInterface ms = schema(sch);
		Document a = saved(ms, "crm", "1", "John Smith", "Rome");
		Document b = saved(ms, "erp", "2", "Jon Smith", "Rome");
		Document c = saved(ms, "erp", "3", "Mary Jones", "Rome");
		Indexable ind = new Indexable();
		ind.initialize(sch);
		// rules numbered from 1 are taken by position; an inactive rule scores nothing; "name" reaches its high score and ends the loop
		assertEquals("name", ((MatchRecord) ind.calculateScore(a, b, false)).getRule().getHashKey());
		// below the high score the next rule runs and its better score is kept
		assertEquals("city", ((MatchRecord) ind.calculateScore(a, c, false)).getRule().getHashKey());
		// a search runs every rule
		assertEquals("city", ((MatchRecord) ind.calculateScore(a, b, true)).getRule().getHashKey());
		// two records of one internal table: no rule may run
		assertNull(ind.calculateScore(b, c, false));
	}

	@Test
	public void matchKeysAndScanPatterns() throws Exception {
		SchemaMeta sch = SchemaMeta.createSchemaMeta(schemaDoc(0));
		schema(sch);
		Indexable ind = new Indexable();
		ind.initialize(sch);
		// Seeds the index catalog cache for byName with two match procs, one on Name and one on
		// City, so keys combine a name value with a city value, as the assertions below show.
		ind.indexCatalogCache.put("byName", new Document("Options", new Document("matchProcs", "[{procName:'n', className:'MatchString',"
				+ " purposeName:'Name', maxwidth:10}, {procName:'c', className:'MatchString', purposeName:'City', maxwidth:10}]")));
		IIndex idx = ind.matchIndexes.get(0);
		// one key set per proc, whatever the number of values; a proc without values leaves no key
		Collection<String> keys = ind.getMatchKeys(Document.parse("{name:['Ann','Bob'], city:'Rome'}"), sch.getTable("crm"), idx, false);
		assertTrue(keys.contains("ANNROME") && keys.contains("BOBROME") && !keys.contains("ANNBOBROME") && !keys.contains("BOBBOB"), keys.toString());
		// Without any name value no key is produced, even though city has one.
		assertTrue(ind.getMatchKeys(Document.parse("{city:'Rome'}"), sch.getTable("crm"), idx, false).isEmpty());
		// a plain string with a wildcard is a scan pattern
		ArrayList<Collection> alternates = new ArrayList<>(Arrays.asList(Arrays.asList("a"), Arrays.asList("b*", "c")));
		// Starting at position 0 with an empty prefix in IndexScan mode, the expected result is
		// [a|b*], with c absent.
		assertEquals("[a|b*]", ind.processKey(alternates, 0, "", "IndexScan").toString());
	}

	@Test
	public void matchIndexFailsOnAClassThatCannotLoad() {
		Document doc = schemaDoc(0);
		((List<Document>) ((List<Document>) doc.get("Purposes")).get(0).get("purposeColumns")).get(0).put("matchClass", "NoSuchMatch");
		// The failure surfaces from build as an IllegalStateException, before any database is
		// attached.
		assertThrows(IllegalStateException.class, () -> MatchSchemaSimpleImpl.build(SchemaMeta.createSchemaMeta(doc)));
	}

	@Test
	public void calcGoldenRecAgainstRecordWithoutLastUpdated() throws Exception {
		SchemaMeta sch = SchemaMeta.createSchemaMeta(schemaDoc(0));
		Document stored = saved(schema(sch), "crm", "1", "John", "Rome");
		Indexable ind = new Indexable();
		ind.initialize(sch);
		// The incoming document has no lastUpdated field and a different id from the stored one.
		Document incoming = new Document("id", "9").append("name", "Johnny").append("city", "Oslo");
		Document golden = ind.calcGoldenRec(stored, incoming, "crm");
		// The stored id is kept, while name and city take the incoming values.
		assertEquals("1", golden.get("id"));
		assertEquals("Johnny", golden.get("name"));
		assertEquals("Oslo", golden.get("city"));
		// calcGoldenRec writes lastUpdated onto the incoming document itself, so its argument is
		// changed.
		assertNotNull(incoming.getDate("lastUpdated"));
	}

	@Test
	public void calcGoldenRecColumnActions() throws Exception {
		SchemaMeta sch = SchemaMeta.createSchemaMeta(schemaDoc(0));
		// older is dated a year before newer, so newer is the later record here.
		Document older = Document.parse("{id:'1', name:'John', city:'Rome', note:'short', code:'abcd', amount:'5', first:'one', lastUpdated:'2001-01-01T00:00:00Z'}");
		Document newer = Document.parse("{id:'2', name:'Johnny', city:'Oslo', note:'much longer', code:'ab', amount:'7', first:'two', lastUpdated:'2002-01-01T00:00:00Z'}");
		Document g = Indexable.calcGoldenRec(older, newer, "crm", sch);
		// Expected: id and first come from older; name (latest), city (overrite), note (longest)
		// and code (shortest) come from newer; amount is 5 + 7 = 12.0, kept as a string;
		// lastUpdated is the later date.
		assertEquals(Document.parse("{id:'1', name:'Johnny', city:'Oslo', note:'much longer', code:'ab', amount:'12.0', first:'one', lastUpdated:'2002-01-01T00:00:00Z'}"), g);
		// the original is newer: latest keeps it, overrite still takes the merged value
		g = Indexable.calcGoldenRec(newer, older, "crm", sch);
		assertEquals("Johnny", g.get("name"));
		assertEquals("Rome", g.get("city"));
		assertEquals("much longer", g.get("note"));
		assertEquals("ab", g.get("code"));
		// columns the original lacks: every later action still runs
		Document bare = Document.parse("{id:'1', lastUpdated:'2099-01-01T00:00:00Z'}");
		// The original holds only id and a far-future lastUpdated, so each column it lacks takes
		// the incoming value, and amount stays 3 instead of being summed.
		g = Indexable.calcGoldenRec(bare, Document.parse("{note:'n', code:'c', amount:'3', first:'f', city:'x'}"), "crm", sch);
		assertEquals(Document.parse("{id:'1', lastUpdated:'2099-01-01T00:00:00Z', note:'n', code:'c', amount:'3', first:'f', city:'x'}"), g);
		// sum of values that are not numbers joins them
		assertEquals("a b", Indexable.calcGoldenRec(Document.parse("{amount:'a'}"), Document.parse("{amount:'b'}"), "crm", sch).get("amount"));
	}

	@Test
	public void addXRefAndHistory() throws Exception {
		// survived already lists x; deleted is b, whose XREF lists y, which in turn lists z.
		Document survived = Document.parse("{_id:'a', XREF:[{_id:'x'}]}");
		Document deleted = Document.parse("{_id:'b', XREF:[{_id:'y', XREF:[{_id:'z'}]}]}");
		Indexable.addXRef(survived, deleted);
		// Expected: b is appended with its XREF cut down to y's _id, then y is appended flat; z,
		// two levels down, is dropped.
		assertEquals(Document.parse("{XREF:[{_id:'x'},{_id:'b', XREF:[{_id:'y'}]},{_id:'y'}]}"), new Document("XREF", survived.get("XREF")));
		// the same record, read twice, is not its own cross-reference
		assertFalse(Indexable.addXRef(Document.parse("{_id:'a'}"), Document.parse("{_id:'a'}")).containsKey("XREF"));
		// A document without XREF yields an empty collection rather than null.
		assertTrue(Indexable.getXref(new Document()).isEmpty());

		Document fresh = new Document("name", "n");
		// With no existing record, the new document itself is returned.
		assertSame(fresh, Indexable.addHistoryRecord(null, fresh, "MERGE", "bob"));
		Document existing = Document.parse("{_id:'a', name:'old', tokens:[1], standardized:{name:[]}, history:[{name:'older'}]}");
		Document res = Indexable.addHistoryRecord(existing, Document.parse("{name:'new', history:[{name:'carried'}]}"), "MERGE", "bob");
		// Expected: the old record, without tokens and standardized, heads the history with action
		// and updatedBy; its own history follows, then the history carried by the new document,
		// and the new document is marked CURRENT.
		assertEquals(Document.parse("{name:'new', history:[{_id:'a', name:'old', action:'MERGE', updatedBy:'bob'},"
				+ "{name:'older'},{name:'carried'}], action:'CURRENT', updatedBy:'bob'}"), res);
	}

	@Test
	public void doRESTAgainstLocalServer() throws Exception {
		// Port 0 lets the system choose a free port; the handler echoes the method, path, the X-T
		// header and the body, and answers 201.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-T") + " "
					+ new String(ex.getRequestBody().readAllBytes())).getBytes();
			ex.sendResponseHeaders(201, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		srv.start();
		// The three placeholders are filled from rep with a String, a Long and an Integer.
		String url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/rec/{table}/{id}/{n}";
		Document rep = new Document("table", "crm").append("id", 7L).append("n", 3);
		Document headers = new Document("X-T", "tok");
		try {
			Response r = Indexable.doREST(url, "GET", null, rep, headers);
			assertEquals(201, r.getStatus());
			// GET sends no entity, so the echoed body is empty and leaves a trailing space.
			assertEquals("GET /rec/crm/7/3 tok ", r.readEntity(String.class));
			// Method names are accepted in lower or upper case, as post and PUT show.
			for (String m : new String[] {"post", "PUT"}) {
				r = Indexable.doREST(url, m, Entity.json("{\"a\":1}"), rep, headers);
				assertEquals(m.toUpperCase() + " /rec/crm/7/3 tok {\"a\":1}", r.readEntity(String.class));
			}
			// With null headers no X-T header is sent, so the handler echoes null.
			assertTrue(Indexable.doREST(url, "DELETE", null, rep, null).readEntity(String.class).startsWith("DELETE /rec/crm/7/3 null"));
			// An unsupported method yields null instead of a response.
			assertNull(Indexable.doREST(url, "PATCH", null, rep, headers));
			// a value of another type leaves its placeholder, which the client refuses
			assertNull(Indexable.doREST(url, "GET", null, new Document("table", "crm").append("id", 1.5).append("n", 3), null));
		} finally {
			srv.stop(0);
		}
		// After the server stops, the call cannot connect and doREST returns null rather than
		// throwing.
		assertNull(Indexable.doREST(url, "GET", null, rep, headers));
	}
}
