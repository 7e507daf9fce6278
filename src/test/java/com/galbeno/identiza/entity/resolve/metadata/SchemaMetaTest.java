package com.galbeno.identiza.entity.resolve.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galbeno.identiza.entity.resolve.types.MatchPersonName;
import com.galbeno.identiza.entity.resolve.types.MatchProcDefinitionInterface;
import com.galbeno.monster.db.Document;
import com.google.gson.Gson;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SchemaMetaTest {

	/**
	 * Builds one purpose column map entry linking a purpose column to a table column. SCHEMA uses
	 * it five times: Name:Name for CRM first, CRM last and Gold name, Name:NameAlt for Gold name,
	 * and Addr:City for CRM city. Those five entries give the mapping counts the tests expect.
	 */
	static String map(String p, String c, String t, String tc) {
		return "{purposeName:'" + p + "',purposeColumn:'" + c + "',tableName:'" + t + "',tableColumn:'" + tc + "'}";
	}

	/**
	 * The second rule has no hashKey, and the second index has only a purposeName; the round-trip
	 * test expects just one index, so that entry is not kept. Only Gold is a target table, and
	 * Gold declares no dateFormat, eid, system or lastUpdated column.
	 */
	static final String SCHEMA = "{ProjectName:'P',dbStore:'mem',commitSize:50,cacheSize:20,threads:2,defaultDBAddress:'local',autoMatch:true,"
			+ "Tables:[{tableName:'CRM',dateFormat:'dd/MM/yyyy',tags:['a'],icon:'crm.png',schemaName:'P',displayName:'Customers',columns:["
			+ "{colName:'id',primaryKey:true,order:2},{colName:'src',isSystem:true,order:3},{colName:'eid',isEID:true,order:4},"
			+ "{colName:'first',labelPos:2,order:1,defaultValue:'x'},{colName:'last',labelPos:1,order:0},"
			+ "{colName:'upd',lastUpdated:true,order:5},{colName:'city',order:6}]},"
			+ "{tableName:'Gold',target:true,columns:[{colName:'name',primaryKey:true}]}],"
			+ "Rules:[{hashKey:'R1',order:0,highScore:0.9,active:true,action:'MERGE',rulePurpose:[{purposeName:'Name',mandatory:true,acceptWeight:2}]},"
			+ "{order:1,highScore:0.5,rulePurpose:[{purposeName:'Addr'}]}],"
			+ "Purposes:[{purposeName:'Name',targetAlgo:2,purposeColumns:["
			+ "{purposeName:'Name',column:'Name',matchClass:'MatchPersonName',purposeColumnMaps:["
			+ map("Name", "Name", "CRM", "first") + "," + map("Name", "Name", "CRM", "last") + "," + map("Name", "Name", "Gold", "name") + "]},"
			+ "{purposeName:'Name',column:'NameAlt',matchClass:'MatchString',maxWidth:5,purposeColumnMaps:[" + map("Name", "NameAlt", "Gold", "name") + "]}]},"
			+ "{purposeName:'Addr',purposeColumns:[{purposeName:'Addr',column:'City',matchClass:'MatchString',purposeColumnMaps:["
			+ map("Addr", "City", "CRM", "city") + "]}]}],"
			+ "Indexes:[{indexName:'byName',purposeName:'Name',match:true,keyThreshold:3},{purposeName:'skipped'}]}";

	static SchemaMeta schema() {
		return SchemaMeta.createSchemaMeta(Document.parse(SCHEMA));
	}

	/**
	 * Maps each item to text and sorts the results, so the output such as "[Name, Name]" does not
	 * depend on the collection's order.
	 */
	static <T> String sorted(Collection<T> items, java.util.function.Function<T, String> f) {
		return items.stream().map(f).sorted().collect(Collectors.toList()).toString();
	}

	/** Everything a schema holds, in an order-free text form. */
	static String sig(SchemaMeta s) {
		// Passing Purpose.class to toJson makes Gson write the fields of that declared type rather
		// than those of the runtime class. Null filters on getRules and getPurposeColumnMaps
		// select everything.
		Gson g = new Gson();
		return s.getName() + s.getDBStore() + s.getCommitSize() + s.getCacheSize() + s.getThreads() + s.getDefaultDBAddress() + s.isAutoMatch()
				+ sorted(s.getTables(), t -> {
					Table x = (Table) t;
					return x.getTableName() + x.isTarget() + x.getDateFormat() + x.getIcon() + x.getTags() + x.getSchemaName()
							+ x.getTableDisplayName() + sorted(x.getColumns(), g::toJson);
				})
				+ sorted(s.getRules(null), g::toJson) + sorted(s.getPurposes(), p -> g.toJson(p, Purpose.class))
				+ sorted(s.getPurposeColumnMaps(null, null, null), g::toJson) + sorted(s.getIndexes(), g::toJson);
	}

	@Test
	void schemaDocumentRoundTrips() {
		SchemaMeta s = schema();
		// CRM declares 7 columns, the schema 2 rules, Name 2 purpose columns, and there are 5
		// mappings in all.
		assertEquals(7, s.getColumns("CRM").size());
		assertEquals(2, s.getRules(null).size());
		assertEquals(2, s.getPurpose("Name").getPurposeColumns().size());
		assertEquals(5, s.getPurposeColumnMaps(null, null, null).size());
		assertEquals(1, s.getIndexes().size());
		String sig = sig(s);
		// acceptWeight is written as 2 but serialises as 2.0, so it is held as a floating-point
		// value.
		assertTrue(sig.contains("dd/MM/yyyy") && sig.contains("Customers") && sig.contains("\"acceptWeight\":2.0"), sig);
		Document doc = s.toDocument();
		// The schema is rebuilt both from the Document itself and from its JSON text, so anything
		// lost in either path changes the signature.
		assertEquals(sig, sig(SchemaMeta.createSchemaMeta(doc)));
		assertEquals(sig, sig(SchemaMeta.createSchemaMeta(Document.parse(doc.toJson()))));
	}

	@Test
	void queriesAnswerAsDocumented() throws Exception {
		SchemaMeta s = schema();
		// An unknown table gives a null table and an empty column list rather than an exception.
		assertNull(s.getTable("X"));
		assertTrue(s.getColumns("X").isEmpty());
		// A column name with a bracketed suffix still resolves to the CRM column.
		assertEquals("CRM", s.getColumn("CRM", "city[0]").getTableName());
		assertEquals(2, s.getPurpose("Name").getTargetAlgo());
		// Purposes are listed once per mapping into the table. Gold has two Name mappings (Name
		// and NameAlt). CRM has two Name mappings (first, last) and one Addr mapping.
		assertEquals("[Name, Name]", sorted(s.getPurposes("Gold"), IPurpose::getPurposeName));
		assertEquals("[Addr, Name, Name]", sorted(s.getPurposes("CRM"), IPurpose::getPurposeName));
		// rules of a table: only those whose purposes map a column of it
		assertEquals("[R1]", sorted(s.getRules("Gold"), IRule::getHashKey));
		// Gold gets only R1 because Addr maps nothing in Gold. The rule without a hash key reports
		// "1", the same as its order.
		assertEquals("[1, R1]", sorted(s.getRules("CRM"), IRule::getHashKey));
		assertEquals("[Name, NameAlt]", sorted(s.getPurposeColumns("Name", "Gold"), PurposeColumn::getColumn));
		assertEquals("[Name]", sorted(s.getPurposeColumns("Name", "CRM"), PurposeColumn::getColumn));
		assertTrue(s.getPurposeColumns("Addr", "Gold").isEmpty());
		// null-part filters
		assertEquals(2, s.getTablePurposeColumnMaps("Gold").size());
		assertEquals(4, s.getPurposeColumnMaps("Name").size());
		assertEquals(3, s.getPurposeColumnMaps("Name", "Name", null).size());
		assertEquals(2, s.getPurposeColumnMaps("Name", null, "CRM").size());
		assertEquals(2, s.getPurposeColumnMaps("Name", "Name", "CRM").size());
		assertTrue(s.getPurposeColumnMaps("Name", "Name", "Nope").isEmpty());
		assertEquals("[first, last]", new TreeSet<>(s.getTableColumnMaps("Name", "CRM")).toString());
		// Gold's name column is listed once per mapping, so it appears twice with no removal of
		// duplicates.
		assertEquals("[name, name]", s.getPurpose("Name").getTableColumns("Gold").toString());
		// match procs: one per purpose column of the index's purpose
		List<MatchProcDefinitionInterface> mpds = new ArrayList<>(s.getMatchProcs("byName", "i", "g"));
		assertEquals("[Name_Name, Name_NameAlt]", sorted(mpds, MatchProcDefinitionInterface::getProcName));
		for (MatchProcDefinitionInterface m : mpds) {
			assertNotNull(m.getRuleSet());
			assertEquals("byName", m.getDomainName());
		}
		assertTrue(mpds.stream().filter(m -> m.getProcName().equals("Name_Name")).findFirst().get().build() instanceof MatchPersonName);
		// Concepts are keyed by purpose, then column, to the match class. The search ignores case,
		// and a purpose with no hit still appears as an empty document. A null search returns both
		// of Name's columns.
		assertEquals(Document.parse("{Name:{NameAlt:'MatchString'},Addr:{}}"), s.findConcepts("namealt"));
		assertEquals(2, s.findConcepts(null).getAsDocument("Name").size());
		assertEquals(Document.parse("{Name:{Name:'MatchPersonName'},Addr:{}}"), s.findConceptsForProcType("matchpersonname"));
		assertEquals("[Gold]", sorted(s.getTargetTables(), ITable::getTableName));
	}

	@Test
	void editsChangeTheSchemaAndItsDocument() {
		SchemaMeta s = schema();
		// updatePurpose: a new name is added; a known one only gains its unknown columns
		s.updatePurpose(Document.parse("{purposeName:'Phone'}").toObject(Purpose.class));
		assertNotNull(s.getPurpose("Phone"));
		// The column 'name' matches the existing 'Name' ignoring case, so it keeps MatchPersonName
		// instead of taking MatchString. 'Extra' is new and is added with a null match class. No
		// mappings come with them, so the count stays 5.
		s.updatePurpose(Document.parse("{purposeName:'Name',purposeColumns:[{purposeName:'Name',column:'name',matchClass:'MatchString'},"
				+ "{purposeName:'Name',column:'Extra'}]}").toObject(Purpose.class));
		assertEquals("[Extra:null, Name:MatchPersonName, NameAlt:MatchString]",
				sorted(s.getPurpose("Name").getPurposeColumns(), pc -> pc.getColumn() + ":" + pc.getMatchClass()));
		assertEquals(5, s.getPurposeColumnMaps(null, null, null).size());
		// addRule replaces by hash key (ignoring case) in place, else appends
		s.addRule(Document.parse("{hashKey:'r1',order:0,highScore:0.7}").toObject(Rule.class));
		s.addRule(Document.parse("{order:1,highScore:0.6}").toObject(Rule.class));
		s.addRule(Document.parse("{hashKey:'R3',order:2}").toObject(Rule.class));
		assertEquals("[r1, 1, R3]", s.getRules(null).stream().map(IRule::getHashKey).collect(Collectors.toList()).toString());
		assertEquals(0.6, s.getRules(null).get(1).getHighScore());
		// Drops the middle rule, leaving r1 and R3.
		s.deleteMatchRule(1);
		assertEquals("[r1, R3]", s.getRules(null).stream().map(IRule::getHashKey).collect(Collectors.toList()).toString());
		// deletePurposeColumnMap drops every map under its purpose:column:table
		s.deletePurposeColumnMap(s.getPurposeColumnMaps("Name", "Name", "CRM").get(0));
		assertEquals(3, s.getPurposeColumnMaps(null, null, null).size());
		s.clearPurposeColumnMaps("Name");
		assertEquals("[city]", s.getPurposeColumnMaps(null, null, null).stream().map(PurposeColumnMap::getTableColumn).collect(Collectors.toList()).toString());
		// column and table edits, also in the rebuilt schema
		s.deleteColumn(s.getColumn("CRM", "city"));
		TableColumn zip = Document.parse("{colName:'zip',tableName:'CRM'}").toObject(TableColumn.class);
		s.addColumn(zip);
		s.addTable(new Table("New", s));
		s.addColumn(Document.parse("{colName:'k',tableName:'New',primaryKey:true}").toObject(TableColumn.class));
		// Gold was the only target table, so afterwards neither schema has any target.
		s.deleteTable("Gold");
		SchemaMeta r = SchemaMeta.createSchemaMeta(s.toDocument());
		for (SchemaMeta x : new SchemaMeta[] { s, r }) {
			assertNull(x.getColumn("CRM", "city"));
			assertNotNull(x.getColumn("CRM", "zip"));
			assertEquals("k", x.getTable("New").getKeyField());
			assertNull(x.getTable("Gold"));
			assertTrue(x.getTargetTables().isEmpty());
		}
		assertEquals(sig(s), sig(r));
	}

	@Test
	void tableFieldsAndColumnOrder() {
		SchemaMeta s = schema();
		Table gold = (Table) s.getTable("Gold");
		// Gold has no EID column and falls back to its key. Its system field takes the default
		// name, and with no lastUpdated column the result is null.
		assertEquals("name", gold.getEIDField()); // falls back to the key field
		assertEquals("systemName", gold.getSystemField());
		assertNull(gold.getLastUpdatedCol());
		Table crm = (Table) s.getTable("CRM");
		assertEquals("id", crm.getKeyField());
		assertEquals("src", crm.getSystemField());
		assertEquals("eid", crm.getEIDField());
		assertEquals("upd", crm.getLastUpdatedCol());
		// Label fields follow labelPos: last (1) comes before first (2).
		assertEquals("[last, first]", crm.findLabelFields().toString());
		assertEquals("x", crm.createDefaults().get("first"));
		Instant t = Instant.parse("2021-02-03T12:00:00Z");
		assertEquals(crm.createDateFormatter().format(t).length(), 10);
		// Noon UTC lands on the 3rd or the 4th depending on the formatter's time zone, so both
		// days are accepted. Gold has no dateFormat and formats year first.
		assertTrue(crm.createDateFormatter().format(t).matches("0[34]/02/2021"));
		assertTrue(gold.createDateFormatter().format(t).startsWith("2021-02-0"));
		List<TableColumn> cols = crm.getColumns();
		// Natural ordering puts the key column id first, then the others by their order value:
		// last 0, first 1, src 3, eid 4, upd 5, city 6.
		cols.sort(null);
		assertEquals("[id, last, first, src, eid, upd, city]", cols.stream().map(TableColumn::getColName).collect(Collectors.toList()).toString());
	}
}
