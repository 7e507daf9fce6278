/*
 * Tests for Node. Node reads and writes dotted property paths in a Document, flattens documents
 * into indexed keys and rebuilds them from a table's columns, builds words and text rows from
 * columns, and copies values between nodes by the schema's inheritance rules. A shared person
 * document and a table that declares Structure and List columns feed most cases. One case saves a
 * Record through an in-memory database and reloads its node by id.
 */
package com.galbeno.identiza.db;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.identiza.entity.resolve.match.IndexableTest;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaSimpleImpl;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.metadata.SchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.Table;
import com.galbeno.identiza.entity.resolve.storage.Record;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

public class NodeTest {

	/**
	 * Unquoted keys and single quotes depend on Document.parse being lenient. phones is a list of
	 * two documents, so list paths have something to walk.
	 */
	static final String PERSON = "{name:'Ann', addr:{city:'Rome', zip:'001'}, phones:[{number:1, type:'h'},{number:2, type:'w'}]}";

	/**
	 * The table is built from a parsed document through Gson, and init runs before use. The
	 * displayType values mark addr as a nested document and phones and phones.calls as lists,
	 * which expandDoc needs to rebuild lists rather than plain keys.
	 */
	static Table table() {
		Table t = Document.toObject(Document.parse("{tableName:'p', columns:[{colName:'id', primaryKey:true},{colName:'name'},"
				+ "{colName:'addr', displayType:'Structure'},{colName:'addr.city'},{colName:'addr.zip'},"
				+ "{colName:'phones', displayType:'List'},{colName:'phones.number'},{colName:'phones.type'},"
				+ "{colName:'phones.calls', displayType:'List'}]}"), Table.class);
		t.init();
		return t;
	}

	@Test
	public void documentPathsThroughARecord() throws Exception {
		Document sd = IndexableTest.schemaDoc(0);
		// The table goes into the schema document before SchemaMeta is built, so the match schema
		// knows table p and its columns.
		sd.append("Tables", Arrays.asList(table().toDocument()));
		MatchSchemaInterface ms = MatchSchemaSimpleImpl.build(SchemaMeta.createSchemaMeta(sd));
		((MatchSchemaSimpleImpl) ms).setDb(new InMemoryDBContainer());
		RecordInterface rec = new Record("p", "1", ms);
		rec.setValue("addr.city", "Rome");
		rec.setValue("addr.zip", "001");
		rec.setValue("phones", Document.parse(PERSON).get("phones"));
		rec.save(false, "tester");
		// The node is reloaded from the database by the record's base node id, so the assertions
		// read stored data, not the record in memory.
		INode node = new Node(ms.getDb(), rec.getBaseNode().getId());
		assertEquals("Rome", node.getProperty("addr.city"));
		// A path through a list collects one value per element.
		assertEquals(Arrays.asList(1, 2), node.getProperty("phones.number"));
		// A single-valued column joins only the first row, and a list column adds one row per
		// element. Row 0 gives Rome 001 1 h and row 1 gives 2 w.
		assertEquals(Arrays.asList("Rome 001 1 h", "2 w"), node.getProperties(Arrays.asList("addr.city", "addr.zip", "phones.number", "phones.type")));
		Map<String, Object> flat = node.getPropertyValues();
		// List elements are flattened into keys with the index on the leaf segment.
		assertEquals("w", flat.get("phones.type[1]"));
		// The table's column types guide expandDoc in turning the flat keys back into the nested
		// addr document and the phones list.
		Document back = Node.expandDoc(flat, table());
		assertEquals(new Document((Map<String, Object>) Document.parse(PERSON).get("addr")), back.get("addr"));
		assertEquals(Document.parse(PERSON).get("phones"), back.get("phones"));
	}

	@Test
	public void setAndGetPropertyRules() throws Exception {
		Node n = new Node(new Document("addr", new Document("zip", "001")));
		// setProperty returns the root document. It creates any missing intermediate documents and
		// keeps existing siblings such as zip.
		assertSame(n.getDocument(), n.setProperty("addr.city", "Rome"));
		n.setProperty("a.b.c", 1);
		assertEquals(Document.parse("{addr:{zip:'001', city:'Rome'}, a:{b:{c:1}}}"), n.getDocument());
		// A null path writes nothing and returns null, and a path that is absent reads as null.
		assertNull(n.setProperty(null, 1));
		assertNull(n.getProperty("x.y"));
		assertEquals(1, n.getProperty("a.b.c"));
		// through a list of documents
		Node l = new Node(Document.parse("{g:[{p:{n:1}},{p:{n:2}},{q:3}], t:['x','y']}"));
		// An element that lacks the path gives null in its place, so positions line up with the
		// list.
		assertEquals(Arrays.asList(1, 2, null), l.getProperty("g.p.n"));
		assertEquals(Arrays.asList("x", "y"), l.getProperty("t"));
		// A node with neither a database nor a document starts an empty document on its first
		// write.
		Node empty = new Node((IDBContainer) null, (Document) null);
		empty.setProperty("k", "v");
		assertEquals("v", empty.getProperty("k"));
		// an indexed segment names an element of its list, when set and when read
		assertEquals(2, l.getProperty("g[1].p.n"));
		assertNull(l.getProperty("g[5].p.n"));
		// Writing a[1] before a[0] pads the list. The later a[0] write fills slot 0 with d and
		// keeps b.c in slot 1.
		empty.setProperty("a[1].b.c", 5);
		empty.setProperty("a[0].d", 4);
		assertEquals(Document.parse("{k:'v', a:[{d:4},{b:{c:5}}]}"), empty.getDocument());
		assertEquals(5, empty.getProperty("a[1].b.c"));
		// Writing the node to an object stream must not throw, which needs Node and its document
		// to be serializable.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(empty);
	}

	@Test
	public void getPropertiesRows() throws Exception {
		Node n = new Node(Document.parse(PERSON));
		// Rows follow the column order given. The single-valued name joins only the first row,
		// whether it comes first or second.
		assertEquals(Arrays.asList("Ann 1", "2"), n.getProperties(Arrays.asList("name", "phones.number")));
		assertEquals(Arrays.asList("1 Ann", "2"), n.getProperties(Arrays.asList("phones.number", "name")));
		// A column absent from the document gives no rows at all, not one empty row.
		assertEquals(Arrays.asList(), n.getProperties(Arrays.asList("missing")));
	}

	@Test
	public void flattenAndExpandRules() throws Exception {
		Map<String, Object> flat = new TreeMap<String, Object>();
		// The index goes on the leaf key, as in a.b[0], while the empty document e and the null n
		// leave no key.
		Node.flattenDoc("", Document.parse("{a:[{b:1},{b:2}], t:['x','y'], e:{}, n:null, s:{u:{v:'w'}}}"), flat, "");
		assertEquals(Document.parse("{'a.b[0]':1, 'a.b[1]':2, 't[0]':'x', 't[1]':'y', 's.u.v':'w'}"), new Document(flat));
		StringBuilder sb = new StringBuilder();
		// Each leaf is appended followed by a space, and a null list element is written as null.
		Node.flattenDocToString("", Document.parse("{a:1, b:[2, null]}"), sb, "");
		assertEquals("1 2 null ", sb.toString());
		// list entries arriving out of order, blanks and null keys skipped, an unknown column as a leaf
		Map<String, Object> in = new LinkedHashMap<String, Object>();
		in.put("phones.number[1]", 2);
		in.put("phones.number[0]", 1);
		in.put("addr.zip", "");
		in.put("x", "y");
		in.put(null, "z");
		// Indexed keys that arrive out of order still land in their slots. Blank values and null
		// keys are skipped, and a key with no matching column stays a top-level leaf.
		assertEquals(Document.parse("{phones:[{number:1},{number:2}], x:'y'}"), Node.expandDoc(in, table()));
		// With no table, a plain flat key still comes back as itself.
		assertEquals(Document.parse("{x:'y'}"), Node.expandDoc(new Document("x", "y"), null));
		// a list inside a list comes back whole
		Document nested = Document.parse("{phones:[{number:1, calls:[{at:1},{at:2}]}]}");
		flat.clear();
		// phones.calls is declared a List column, so the inner list survives the flatten and
		// expand round trip intact.
		Node.flattenDoc("", nested, flat, "");
		assertEquals(nested, Node.expandDoc(flat, table()));
	}

	@Test
	public void nodeFromColumnValues() throws Exception {
		Map<Object, Object> vals = new LinkedHashMap<Object, Object>();
		vals.put("name", "Ann");
		vals.put("addr.city", "Rome");
		// Keys may be column names or Column objects taken from the table, and dotted names build
		// nested documents.
		vals.put(table().getColumn("addr.zip"), "001");
		assertEquals(Document.parse("{name:'Ann', addr:{city:'Rome', zip:'001'}}"), new Node(table(), vals).getDocument());
	}

	@Test
	public void getWordsOfMappedColumns() throws Exception {
		SchemaMeta sch = SchemaMeta.createSchemaMeta(IndexableTest.schemaDoc(0));
		Document doc = Document.parse("{name:'J R  Smith-Jones k', city:'Rome'}");
		// The words come back upper-cased. The adjacent initials J R join into JR, the hyphen
		// splits the double name, and the lone trailing k stays. Element 1 holds the source text
		// unchanged.
		Object[] w = INode.getWords(new Node(doc), sch.getPurposeColumnMaps("Name", "name", "crm"), null, new Date());
		assertEquals(Arrays.asList(Arrays.asList("JR", "SMITH", "JONES", "K")), w[0]);
		assertEquals("J R  Smith-Jones k", w[1]);
		// words follow the column order, whatever the order of the maps
		List<PurposeColumnMap> maps = new ArrayList<PurposeColumnMap>();
		// The maps arrive as c, a, b, but columnOrder 1, 2, 3 puts the words of a first.
		for (String m : new String[] { "{tableColumn:'c', columnOrder:3}", "{tableColumn:'a', columnOrder:1}", "{tableColumn:'b', columnOrder:2}" })
			maps.add(PurposeColumnMap.fromDocument(Document.parse(m)));
		assertEquals(Arrays.asList(Arrays.asList("ANN", "BO", "CY")), INode.getWords(Document.parse("{a:'Ann', b:'Bo', c:'Cy'}"), maps, null, null)[0]);
		// With no maps, the words are one empty list and the text is empty.
		w = INode.getWords(doc, null, null, null);
		assertEquals(Arrays.asList(Arrays.asList()), w[0]);
		assertEquals("", w[1]);
	}

	@Test
	public void applyInheritanceFromAlgorithms() throws Exception {
		// Only the order of the two timestamps matters here, and old comes before recent.
		String old = "2001-01-01T00:00:00Z", recent = "2002-01-01T00:00:00Z";
		// {targetAlgo, source name, source date, target name, target date, expected target name}
		Object[][] cases = {{-1, "Jonathan", recent, "Jon", old, "Jon"}, {1, "Jo", recent, "Jon", old, "Jo"},
				{0, "Jo", recent, "Jon", old, "Jo"}, {2, "Jonathan", recent, "Jon", old, "Jonathan"},
				{2, "Jo", recent, "Jon", old, "Jon"}, {2, "Jo", old, "Jon", recent, "Jo"}, {2, "Jo", null, "Jon", recent, "Jo"},
				{2, "Jonathan", recent, null, old, null}};
		for (Object[] c : cases) {
			SchemaMeta sch = SchemaMeta.createSchemaMeta(IndexableTest.schemaDoc((Integer) c[0]));
			Node source = new Node(new Document("Table", "crm").append("name", c[1]).append("lastUpdated", c[2]).append("city", "Rome"));
			Node target = new Node(new Document("Table", "gold").append("name", c[3]).append("lastUpdated", c[4]));
			// The schema document for each row sets the name's inheritance algorithm, and every
			// purpose of the schema is passed in.
			boolean changed = Node.applyInheritanceFrom(source, target, new HashSet<>(sch.getPurposes()), sch);
			String msg = Arrays.toString(c);
			assertEquals(c[5], target.getProperty("name"), msg);
			// changed must be true exactly when the target's name changed. Only then must the
			// target's lastUpdated become a Date.
			assertEquals(!java.util.Objects.equals(c[3], c[5]), changed, msg);
			assertEquals(changed, target.getProperty("lastUpdated") instanceof Date, msg);
			// The source's city must never reach the target, whatever the algorithm.
			assertNull(target.getProperty("city"), msg);
		}
	}
}
