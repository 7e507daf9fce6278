package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.identiza.entity.resolve.types.MatchProcDefinition;
import com.galbeno.identiza.entity.resolve.types.MatchProcDefinitionInterface;
import com.galbeno.identiza.wordlist.RuleFactory;
import com.galbeno.monster.db.Document;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Lineage and entity resolution schema
 */
public class SchemaMeta implements Serializable, ISchemaMeta {

	/**
	 * The constructor overwrites this initial value and uses 1000 when the connection has no
	 * commitSize.
	 */
	int commitSize=10000;
	Logger logger = Logger.getLogger("ISchemaMeta");

	private String DBStore;
	private String defaultDBAddress;
	private int cacheSize;

	/**
	 * Boxed, and getThreads unboxes it; the constructor sets 1 when the connection has no threads
	 * key.
	 */
	private Integer threads;
	private String projectName;
	private boolean autoMatch = false;
	/**
	 * Keyed by table name, so adding a table whose name is already present replaces the stored
	 * one.
	 */
	private Map<String, ITable> tables = new HashMap<String, ITable>();
	
	/**
	 * Keys read here are applied after the constructor has run, so a present ProjectName replaces
	 * the SchemaName value the constructor stored. Any exception from either stage is printed and
	 * becomes a null return, so callers have to check for null.
	 */
	public static SchemaMeta createSchemaMeta(Document connection){
		try{
		SchemaMeta sch=new SchemaMeta(connection);
		if (connection.containsKey("ProjectName")){
			sch.projectName = connection.getString("ProjectName");
		}
		if (connection.containsKey("dbStore")){
			sch.DBStore = connection.getString("dbStore");
		}
		if (connection.containsKey("commitSize")){
			sch.commitSize = connection.getInteger("commitSize");
		}
		if (connection.containsKey("cacheSize")){
			sch.cacheSize = connection.getInteger("cacheSize");
		}
		if (connection.containsKey("threads")) {
			sch.threads = connection.getInteger("threads");
		}
		if (connection.containsKey("defaultDBAddress")) {
			sch.defaultDBAddress = connection.getString("defaultDBAddress");
		}
		if (connection.containsKey("autoMatch")) {
			sch.autoMatch = connection.getBoolean("autoMatch",false);
		}
		// Return values are discarded; getPurposes is the call here with a visible effect,
		// pointing every purpose back at this schema through setSchDoc.
		sch.getTables();
		sch.getRules(null);
		sch.getPurposes();
		sch.getIndexes();
		return sch;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public Document toDocument() {
		// Writes the keys the factory reads, so the result can be fed back through
		// createSchemaMeta. Rules and indexes go in as objects rather than Documents, which the
		// constructor accepts by testing each entry's type.
		Document doc = new Document();
		doc.append("ProjectName", this.projectName);
		doc.append("commitSize", this.commitSize);
		doc.append("dbStore", this.DBStore);
		doc.append("threads",this.threads);
		doc.append("cacheSize", this.cacheSize);
		doc.append("defaultDBAddress", this.defaultDBAddress);
		doc.append("Rules", getRules(null));
		doc.append("Purposes", getPurposesDocument());
		doc.append("Indexes", getIndexes());
		doc.append("Tables", getTablesDocument());
		doc.append("autoMatch", isAutoMatch());
		return doc;
	}

	@Override
	public boolean isAutoMatch() {
		return autoMatch;
	}

	@Override
	public void setAutoMatch(boolean autoM) {
		autoMatch = autoM;
	}

	/**
	 * One document per table, in the HashMap's unspecified iteration order.
	 */
	public List<Document> getTablesDocument() {
		List<Document> ret = new ArrayList<Document>();
		for (ITable t : this.getTables()) {
			ret.add(t.toDocument());
		}
		return ret;
	}

	/**
	 * Each purpose is round-tripped through Gson JSON into a Document; its own purposeColumns
	 * field is dropped and rebuilt so that every column carries a purposeColumnMaps list gathered
	 * from pcms. Matching compares purpose and column names case-insensitively and ignores the
	 * table, so maps of one column to several tables all land under that column. The constructor's
	 * second Purposes pass reads this layout back.
	 */
	public List<Document> getPurposesDocument() {
		Gson gson = new Gson();
		ArrayList<Document> ret = new ArrayList<Document>();
		for (IPurpose p : purposes.values()) {
			Document pdoc = Document.parse(gson.toJson(p, Purpose.class));
			pdoc.remove("purposeColumns");
			ArrayList<Document> myCols = new ArrayList<Document>();
			for (PurposeColumn pc : p.getPurposeColumns()) {
				Document pcdoc = Document.parse(gson.toJson(pc,
						PurposeColumn.class));
				ArrayList<Document> myMaps = new ArrayList<Document>();
				pcdoc.append("purposeColumnMaps", myMaps);
				for (List<PurposeColumnMap> pcml : pcms.values()) {
					for (PurposeColumnMap pcm : pcml) {
						// Maps with a null purpose column or purpose name are skipped before the
						// case-insensitive comparison is made.
						if (pcm.getPurposeColumn() != null
								&& pcm.getPurposeName() != null
								&& pcm.getPurposeName().equalsIgnoreCase(
										p.getPurposeName())
								&& pcm.getPurposeColumn().equalsIgnoreCase(
										pc.getColumn())) {
							myMaps.add(Document.parse(gson.toJson(pcm,
									PurposeColumnMap.class)));
						}
					}
				}
				myCols.add(pcdoc);
			}
			pdoc.append("purposeColumns", myCols);

			ret.add(pdoc);
		}
		return ret;
	}

	/**
	 * Keyed by the exact purpose name, so getPurpose is case-sensitive even though column
	 * comparisons elsewhere are not.
	 */
	Map<String, IPurpose> purposes = new HashMap<String, IPurpose>();
	Map<String, IIndex> indexes = new HashMap<String, IIndex>();
	/**
	 * Each key is purposeName:purposeColumn:tableName and holds every map added for that triple,
	 * for example purpose Person, column Name and table Cust give Person:Name:Cust. Partial
	 * lookups in getPurposeColumnMaps rely on prefix and suffix tests against this key.
	 */
	private Map<String, List<PurposeColumnMap>> pcms = new HashMap<String, List<PurposeColumnMap>>();
	/**
	 * Kept in insertion order; addRule holds it to one entry per hash key.
	 */
	List<IRule> rules = new ArrayList<IRule>();

	/**
	 * Each collection is read only when its key holds a List; any other value is ignored. Scalar
	 * defaults are commitSize 1000, threads 1, cacheSize 10000 and autoMatch false.
	 */
	private SchemaMeta(Document connection) throws Exception {
		commitSize = connection.getInteger("commitSize",1000);
		threads = connection.getInteger("threads",1);
		cacheSize = connection.getInteger("cacheSize",10000);
		projectName = connection.getString("SchemaName");
		autoMatch = connection.getBoolean("autoMatch", false);
		if ((connection.get("Tables") != null)
				&& (connection.get("Tables") instanceof List)) {
			List<Document> tabs = (List<Document>) connection.get("Tables");
			if (tabs != null) {
				for (Document d : tabs) {
					// init runs before the table is stored under its name; a later table with the
					// same name replaces an earlier one.
					Table table = Document.toObject(d, Table.class);
					table.init();
					tables.put(table.getTableName(), table);
				}
			}
		}
		if (connection.get("Rules") != null
				&& connection.get("Rules") instanceof List  ) {
			List rules = (List) connection.get("Rules");
			for (Object o : rules) {
				Rule rule = null;
				if (o instanceof Rule) {
					rule = (Rule) o;
				} else {
					rule = Document.toObject((Document) o, Rule.class);
				}
				this.rules.add(rule);
			}

		}

		if (connection.get("Purposes") != null && connection.get("Purposes") instanceof List ) {
			List<Document> purps = (List<Document>) connection.get("Purposes");
			for (Document p : purps) {
				Purpose purp = Document.toObject(p, Purpose.class);
				// Tags the purpose with projectName as read from SchemaName at this point, before
				// the factory can replace projectName with ProjectName.
				purp.setSchemaName(this.projectName);
				this.purposes.put(purp.getPurposeName(), purp);
			}
		}
		if (connection.get("Indexes") != null &&connection.get("Indexes") instanceof List) {
			List indexes = (List) connection.get("Indexes");
			for (Object o : indexes) {
				if (o instanceof Document) {
					Document i = (Document) o;
					// Index documents without an indexName are skipped.
					if (i.containsKey("indexName")) {
						Index index = Document.toObject(i, Index.class);
						this.indexes.put(index.getIndexName(), index);
					}
				} else {
					Index index = (Index) o;
					this.indexes.put(index.getIndexName(), index);
				}
			}
		}
		// Second pass over Purposes: the maps nested under each purpose column, in the layout
		// getPurposesDocument writes, are moved into pcms rather than kept on the Purpose objects.
		if ((connection.containsKey("Purposes"))
				&& (connection.get("Purposes") instanceof List)) {
			for (Document purpose : (List<Document>) connection.get("Purposes")) {
				for (Document purposeColumn : (List<Document>) purpose.get("purposeColumns")) {
					purposeColumn.getString("matchClass");
					if (purposeColumn.get("purposeColumnMaps") != null) {
						for (Document purposeColumnMap : (List<Document>) purposeColumn.get("purposeColumnMaps")) {
							PurposeColumnMap pcm = PurposeColumnMap
									.fromDocument(purposeColumnMap);
							// Same key layout as addPurposeColumnMap, so maps loaded here and maps
							// added later share lists.
							String key = pcm.getPurposeName() + ":"
									+ pcm.getPurposeColumn() + ":"
									+ pcm.getTableName();
							if (!this.pcms.containsKey(key)) {
								this.pcms.put(key,
										new ArrayList<PurposeColumnMap>());
							}
							this.pcms.get(key).add(pcm);
						}
					}
				}
			}
		}
	}

	@Override
	public int getCommitSize(){
		return this.commitSize;
	}
	
	@Override
	public Collection<ITable> getTables() {
		return tables.values();
	}

	@Override
	public ITable getTable(String tablename) {
		if (tables.containsKey(tablename)) {
			return tables.get(tablename);
		} else {
			return null;
		}
	}

	@Override
	public List<IPurpose> getPurposes() {
		ArrayList<IPurpose> ret = new ArrayList<IPurpose>();
		// setSchDoc runs on each purpose on every call, so purposes added after construction also
		// get their schema reference here.
		for (IPurpose p : purposes.values()) {
			p.setSchDoc(this);
			ret.add(p);
		}
		return ret;
	}

	@Override
	public List<IRule> getRules(String tableName) {
		if (tableName == null) {
			return rules;
		}
		List<IRule> ret = new ArrayList<IRule>();
		for (IRule r : rules) {
			for (RulePurpose rp : r.getRulePurpose()) {
				if (getPurposeColumns(rp.getPurposeName(), tableName).size() > 0) {
					ret.add(r);
				}
			}
		}
		return ret;
	}

	@Override
	public List<IIndex> getIndexes() {
		// A copy of the values, so changing the returned list leaves the stored indexes as they
		// are.
		return new ArrayList<IIndex>(indexes.values());
	}

	@Override
	public String getDBStore() {
		return DBStore;
	}

	@Override
	public String getDefaultDBAddress() {
		return defaultDBAddress;
	}

	@Override
	public int getCacheSize() {
		return cacheSize;
	}

	@Override
	public List<TableColumn> getColumns(String tableName) {
		// An unknown table gives an empty list rather than null.
		ITable t = getTable(tableName);
		if (t != null) {
			return t.getColumns();
		}
		return new ArrayList<TableColumn>();
	}

	@Override
	public void updatePurpose(IPurpose p) {
		// see if already exists
		if (!purposes.containsKey(p.getPurposeName())) {
			this.purposes.put(p.getPurposeName(), p);
		} else {
			IPurpose oldp = this.purposes.get(p.getPurposeName());
			// see if each column is valid
			for (PurposeColumn newpc : p.getPurposeColumns()) {
				boolean foundpc = false;
				for (PurposeColumn oldpc : oldp.getPurposeColumns()) {
					if (oldpc.getColumn()
							.equalsIgnoreCase(newpc.getColumn())) {
						// See if the mappings are the same
						foundpc = true;
						// This overload looks up with no table, so it gathers the column's maps
						// across every table.
						for (PurposeColumnMap pcm : getPurposeColumnMaps(newpc)) {
							// see if this one exists already.
							boolean found = false;
							if (pcm.getTableColumn() != null) {
								for (PurposeColumnMap oldpcm : getPurposeColumnMaps(oldpc)) {
									if (oldpcm.getTableColumn() != null && oldpcm
											.getTableColumn()
											.equalsIgnoreCase(
													pcm.getTableColumn())
											&& oldpcm
													.getTableName()
													.equalsIgnoreCase(
															pcm.getTableName())) {
										found = true;
									}
								}
							}
							if (!found) {
								this.addPurposeColumnMap(pcm);
							}
						}
					}
				}
				if (!foundpc) {
					oldp.addPurposeColumn(newpc);
				}
			}
		}
	}

	@Override
	public void addPurpose(IPurpose p) {
		// Replaces any purpose of the same name outright, where updatePurpose merges.
		this.purposes.put(p.getPurposeName(), p);
	}

	@Override
	public void addPurposeColumn(PurposeColumn pc) {
		// See if purpose is there
		if (this.purposes.get(pc.getPurposeName()) != null)
			this.purposes.get(pc.getPurposeName()).addPurposeColumn(pc);
	}

	@Override
	public void addTable(ITable table) {
		this.tables.put(table.getTableName(), table);
	}

	@Override
	public void addColumn(TableColumn column) {
		// Columns of unknown tables are ignored; addTable then puts the same table back under its
		// name.
		ITable table = this.getTable(column.getTableName());
		if (table != null) {
			table.addColumn(column);
			addTable(table);
		}
	}

	@Override
	public Document findConcepts(String concept) {
		Document ret = new Document();
		for (String pname : purposes.keySet()) {
			IPurpose p = purposes.get(pname);
			Document pcDoc = new Document();
			ret.append(p.getPurposeName(), pcDoc);

			for (PurposeColumn pc : p.getPurposeColumns()) {
				if (concept == null || pc.getColumn().equalsIgnoreCase(concept)) {
					pcDoc.append(pc.getColumn(), pc.getMatchClass());
				}
			}
		}
		return ret;
	}

	@Override
	public Document findConceptsForProcType(String procType) {
		Document ret = new Document();
		for (String pname : purposes.keySet()) {
			IPurpose p = purposes.get(pname);
			Document pcDoc = new Document();
			ret.append(p.getPurposeName(), pcDoc);

			for (PurposeColumn pc : p.getPurposeColumns()) {
				if (procType == null
						|| pc.getMatchClass().equalsIgnoreCase(procType)) {
					pcDoc.append(pc.getColumn(), pc.getMatchClass());
				}
			}
		}
		return ret;
	}

	@Override
	public IPurpose getPurpose(String purposeName) {
		return purposes.get(purposeName);
	}

	@Override
	public int getThreads() {
		return threads;
	}

	@Override
	public TableColumn getColumn(String tablename, String columnName) {
		ITable table = getTable(tablename);
		if (table != null) {
			return table.getColumn(columnName);
		}
		return null;
	}

	@Override
	public void addIndex(IIndex index) {
		indexes.put(index.getIndexName(), index);
	}

	@Override
	public IIndex getIndex(String indexname) {
		return indexes.get(indexname);
	}

	@Override
	public void addRule(IRule rule) {
		if (rules.size() == 0) {
			getRules(null);
		}
		int foundpos = -1;
		for (int pos = 0; pos < rules.size(); pos++) {
			IRule exrule = rules.get(pos);
			if (exrule.getHashKey().equalsIgnoreCase(rule.getHashKey())) {
				foundpos = pos;
				break;

			}
		}

		if (foundpos == -1) {
			rules.add(rule);
		} else {
			rules.set(foundpos, rule);
		}

	}

	@Override
	public Collection<MatchProcDefinitionInterface> getMatchProcs(
			String domainName, String instance, String groupName) {
		Collection<MatchProcDefinitionInterface> mpds = new ArrayList<MatchProcDefinitionInterface>();
		IIndex indexNode = getIndex(domainName);
		String purposeName = indexNode.getPurposeName();
		IPurpose purposeNode = getPurpose(purposeName);
		if (purposeNode != null) {
			for (PurposeColumn pc : purposeNode.getPurposeColumns()) {
				 MatchProcDefinition mpd = new MatchProcDefinition();
				mpd.setPurposeName(purposeName);
				mpd.setClassName(pc.getMatchClass());
				mpd.setDomainName(domainName);
				mpd.setProcName(purposeName + "_" + pc.getColumn());
				mpd.setRuleSet(RuleFactory.getInstance(pc.getMatchClass()));
				mpd.setGroupName(groupName);
				mpd.setMinWidth(pc.getMinWidth());
				mpd.setMaxWidth(pc.getMaxWidth());
				mpd.setIsMandatory(pc.isMandatory());
				mpd.setInstance(instance);
				mpds.add(mpd);
			}
		}
		return mpds;
	}

	@Override
	public Map<String, Document> getMatchTypes() {
		Map<String,Document> retval = new HashMap<String, Document>();
		retval.put("MatchAddress", new Document("BaseClass","MatchAddress")
		.append("Description","Address"));
		retval.put("MatchFormula", new Document("BaseClass","MatchFormula")
		.append("Description","Formula"));
		retval.put("MatchAge", new Document("BaseClass","MatchAge")
		.append("Description","Person Age"));
		retval.put("MatchAgeRange", new Document("BaseClass","MatchAgeRange")
		.append("Description","Age Range"));
		retval.put("MatchBeatCode", new Document("BaseClass","MatchBeatCode")
		.append("Description","UK Police Beat Code"));
		retval.put("MatchChinesePersonName", new Document("BaseClass","MatchChinesePersonName")
		.append("Description","Chinese First Name"));
		retval.put("MatchCode", new Document("BaseClass","MatchCode")
		.append("Description","Code"));
		retval.put("MatchCountry", new Document("BaseClass","MatchCountry")
		.append("Description","Country"));
		retval.put("MatchColor", new Document("BaseClass","MatchColor")
		.append("Description","Color"));
		retval.put("MatchCompanyName", new Document("BaseClass","MatchCompanyName")
		.append("Description","Company Name"));
		retval.put("MatchEditDistanceDate", new Document("BaseClass","MatchEditDistanceDate")
		.append("Description","Fuzzy Date"));
		retval.put("MatchEditDistanceString", new Document("BaseClass","MatchEditDistanceString")
		.append("Description","Fuzzy String"));
		retval.put("MatchEmail", new Document("BaseClass","MatchEmail")
		.append("Description","Email Address"));
		retval.put("MatchEndAddress", new Document("BaseClass","MatchEndAddress")
		.append("Description","End Address"));
		retval.put("MatchHeight", new Document("BaseClass","MatchHeight")
		.append("Description","Height"));
		retval.put("MatchPersonName", new Document("BaseClass","MatchPersonName")
		.append("Description","Person Name"));
		retval.put("MatchPersonNameSyllables", new Document("BaseClass","MatchPersonNameSyllables")
		.append("Description","Person Name Using Syllable Coding"));
		retval.put("MatchPhonetic", new Document("BaseClass","MatchPhonetic")
		.append("Description","Phonetic String"));
		retval.put("MatchPostCode", new Document("BaseClass","MatchPostCode")
		.append("Description","Postal Code"));
		retval.put("MatchSortedEditDistanceString", new Document("BaseClass","MatchSortedEditDistanceString")
		.append("Description","Sorted Fuzzy String"));
		retval.put("MatchString", new Document("BaseClass","MatchString")
		.append("Description","Simple String"));
		retval.put("MatchText", new Document("BaseClass","MatchText")
		.append("Description","Text"));
		retval.put("MatchColumn", new Document("BaseClass","MatchColumn")
		.append("Description","Column To Concept"));
		retval.put("MatchTicker", new Document("BaseClass","MatchTicker")
		.append("Description","Stock Ticker"));

		return retval;
	}

	@Override
	public void addMatchTypes(Document mt) {
	}



	@Override
	public void clearPurposeColumnMaps(String purposeName) {
		Map<String, List<PurposeColumnMap>> newpcms = new HashMap<String, List<PurposeColumnMap>>();
		for (String key : pcms.keySet()) {
			if (!key.startsWith(purposeName + ":")) {
				newpcms.put(key, pcms.get(key));
			}
		}
		this.pcms = newpcms;
	}

	@Override
	public void addPurposeColumnMap(PurposeColumnMap pcm) {
		String key = pcm.getPurposeName() + ":" + pcm.getPurposeColumn() + ":"
				+ pcm.getTableName();
		if (!this.pcms.containsKey(key)) {
			this.pcms.put(key, new ArrayList<PurposeColumnMap>());
		}
		this.pcms.get(key).add(pcm);
	}

	@Override
	public List<PurposeColumnMap> getPurposeColumnMaps(PurposeColumn pc) {
		return getPurposeColumnMaps(pc.getPurposeName(), pc.getColumn(), null);
	}

	@Override
	public List<PurposeColumnMap> getPurposeColumnMaps(String purposeName,
			String purposeColumnName, String tableName) {
		if (this.pcms.containsKey(purposeName + ":" + purposeColumnName + ":"
				+ tableName)) {
			return this.pcms.get(purposeName + ":" + purposeColumnName + ":"
					+ tableName);
		}
		ArrayList<PurposeColumnMap> pcms = new ArrayList<PurposeColumnMap>();
		if (purposeColumnName == null && purposeName == null
				&& tableName == null) {
			// all
			for (String k : this.pcms.keySet()) {
				pcms.addAll(this.pcms.get(k));
			}
		} else if (purposeColumnName == null && purposeName == null) {
			for (String k : this.pcms.keySet()) {
				if (k.endsWith(":" + tableName)) {
					pcms.addAll(this.pcms.get(k));
				}
			}
		} else if (purposeColumnName == null && tableName == null) {
			for (String k : this.pcms.keySet()) {
				if (k.startsWith(purposeName + ":")) {
					pcms.addAll(this.pcms.get(k));
				}
			}
		} else if (tableName == null) {
			for (String k : this.pcms.keySet()) {
				// For example the prefix Person:Name: matches both Person:Name:Cust and
				// Person:Name:Orders.
				if (k.startsWith(purposeName + ":" + purposeColumnName + ":")) {
					pcms.addAll(this.pcms.get(k));
				}
			}

		} else if (purposeColumnName == null) {
			for (String k : this.pcms.keySet()) {
				if (k.startsWith(purposeName + ":")
						&& k.endsWith(":" + tableName)) {
					pcms.addAll(this.pcms.get(k));
				}
			}
		}
		return pcms;
	}


	@Override
	public List<PurposeColumn> getPurposeColumns(String purposeName,
			String tableName) {
		List<PurposeColumn> ret = new ArrayList<PurposeColumn>();
		if (tableName == null) {
			IPurpose p = this.getPurpose(purposeName);
			if (p != null) {
				ret = p.getPurposeColumns();
			}
		} else {
			IPurpose p = this.getPurpose(purposeName);
			if (p != null) {
				for (PurposeColumn pc : p.getPurposeColumns()) {
					if (this.getPurposeColumnMaps(pc.getPurposeName(),
							pc.getColumn(), tableName).size() > 0) {
						ret.add(pc);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void deleteColumn(ITableColumn col) {
		// Columns of unknown tables are ignored; the edited table is put back under its name.
		ITable table = getTable(col.getTableName());
		if (table != null) {
			table.removeColumn(col.getColName());
			addTable(table);
		}
	}

	@Override
	public String getName() {
		return projectName;
	}

	@Override
	public void deletePurpose(String id) {
		purposes.remove(id);
	}

	@Override
	public void deletePurposeColumn(String purposeName, String purposeColumnName) {
		IPurpose p = this.purposes.get(purposeName);
		if (p != null) {
			p.deletePurposeColumn(purposeColumnName);
		}
	}

	@Override
	public void deleteTable(String tablename) {
		tables.remove(tablename);
	}

	@Override
	public void clearRules() {
		this.rules.clear();
	}

	@Override
	public void clearIndexes() {
		indexes.clear();

	}

	@Override
	public List<PurposeColumnMap> getPurposeColumnMaps(String optPurposeName) {
		PurposeColumn pc = new PurposeColumn();
		pc.setPurposeName(optPurposeName);
		return this.getPurposeColumnMaps(pc);
	}

	@Override
	public List<String> getTableColumnMaps(String purposeName, String tableName) {
		// filter this.pcms to get the table column maps
		List<String> ret = new ArrayList<String>();
		// Runs the purpose-and-table branch, returning each matching map's table column; nulls are
		// kept as they come.
		for (PurposeColumnMap pcm : getPurposeColumnMaps(purposeName, null,
				tableName)) {
			ret.add(pcm.getTableColumn());
		}
		return ret;
	}

	@Override
	public List<IPurpose> getPurposes(String tableName) {
		// use the pcm maps to work out the purposes
		List<IPurpose> ret = new ArrayList<IPurpose>();
		// One entry per map, so a purpose appears once for every map it has to this table.
		for (PurposeColumnMap pcm : getTablePurposeColumnMaps(tableName)) {
			ret.add(getPurpose(pcm.getPurposeName()));
		}
		return ret;
	}

	@Override
	public List<PurposeColumnMap> getTablePurposeColumnMaps(
			String tableName) {
		// Only the table is given, so every key ending in a colon plus the table name matches.
		return getPurposeColumnMaps(null, null, tableName);
	}

	@Override
	public List<ITable> getTargetTables() {
		List<ITable> targetTables = new ArrayList<ITable>();
		for (ITable t : this.getTables()) {
			if (t.isTarget()) {
				targetTables.add(t);
			}
		}

		return targetTables;
	}

	@Override
	public void deletePurposeColumnMap(PurposeColumnMap pcm) {
		String key = pcm.getPurposeName() + ":" + pcm.getPurposeColumn() + ":"
				+ pcm.getTableName();
		if (this.pcms.containsKey(key)) {
			this.pcms.remove(key);
		}
	}

	@Override
	public void deleteMatchRule(long order) {
		IRule found = null;
		for (IRule r : rules) {
			if (r.getOrder() == order) {
				found = r;
			}
		}
		if (found != null) {
			rules.remove(found);
		}
	}

	@Override
	public void deleteIndex(String def) {
		// Removes by index name; an unknown name leaves the map unchanged.
		indexes.remove(def);
	}
}
