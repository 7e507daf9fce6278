/*
 * Wraps one node of the graph store as a record of a schema table, and fills in the table's key
 * field, columns, label fields, system field and EID field from an ITable or a
 * MatchTableInterface, depending on the constructor or assign method used. The base node is
 * fetched lazily through load(), which queries the schema's db by table name, key field and
 * primary key. It then copies history, action, updatedBy and system name off the node. save and
 * saveNoIndexes write the node through addInternalNode and replace baseNode with the node built
 * from the returned document. Relationships to other records are created and searched through the
 * base node. Standardised word lists are cached per purpose column, both in memory and in the
 * node's "standardized" sub-document. The flags loaded, valid, persisted and isNew decide whether
 * load() does any work.
 */
package com.galbeno.identiza.entity.resolve.storage;

import com.galbeno.identiza.db.INode;
import com.galbeno.identiza.db.IRelationship;
import com.galbeno.identiza.db.Node;
import com.galbeno.identiza.entity.resolve.match.MatchCriteria;
import com.galbeno.identiza.entity.resolve.match.MatchRecordInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.identiza.entity.resolve.match.MatchTableInterface;
import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.ITableColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.metadata.TableColumn;
import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;
import com.galbeno.identiza.entity.resolve.types.Standardized;
import com.galbeno.identiza.wordlist.RuleFactory;
import com.galbeno.identiza.wordlist.RuleSet;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.identiza.wordlist.WordObject;
import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Stores a Record from the schema in a generic form, has a range of
 * convenience methods for setup of Records. Also stores both the owner
 * of the record and the history records the record has. The base
 * {@link INode} is loaded as required.
 */
public class Record implements Serializable, Comparable, RecordInterface {

	/**
	 * Primary key kept as text; when a constructor or setPkey finds it null or empty, it is
	 * replaced by the next value of the db sequence named by the key field.
	 */
	private String pkey = null;
	private String keyField = null;
	private String tableName;
	private String systemName = null;
	private List<String> labelFields;
	private Logger logger = Logger.getLogger("com.identiza");
	/**
	 * Stays true until load() finds a stored node or a save completes; the copy constructor and
	 * the ITable constructor set it false directly.
	 */
	private boolean isNew = true;
	/**
	 * Cache of standardised lists keyed by purpose column name, filled by getStandardised; the
	 * copy constructor shares this same map with the original.
	 */
	private HashMap<String, List<Standardized>> standards = new HashMap<String, List<Standardized>>();

	private String project;
	private String groupName;
	private String nodeName = "";
	private List<TableColumn> cols; // cols for this record's table
	/**
	 * load() does nothing while this is false; it is cleared when no table name can be found.
	 */
	private volatile boolean valid = true;
	private volatile boolean persisted = false; // has the record been persisted yet
	private volatile INode baseNode = null;
	/**
	 * Once true, load() returns at once, so getBaseNode can hand back null if no node was ever
	 * assigned.
	 */
	private volatile boolean loaded = false; // is the record loaded from
	// storage
	private MatchSchemaInterface matchSchema; // owner of this record
	private MatchTableInterface matchTable = null; // table from
	// schema
	private String systemField = null;
	private int linkcount = 0;
	private int taskcount = -1;
	/**
	 * Filled from the node's "history" property by load() and rebuilt by addHistoryRecord;
	 * getHistoryRecords locks on it while reading.
	 */
	private ArrayList<Object> hist = null; // history array, if one is
	// needed;
	private String updatedBy = "";
	/**
	 * Both are resolved once by getSensitivityValue and then served from these fields.
	 */
	private String sensitivityValue = null;
	private String sensitivityField = null;
	private boolean isInternal = false;
	/**
	 * Defaults to "EID"; constructors and assignTable overwrite it from a MatchTableInterface,
	 * while the ITable paths in assignNode and Record(schema, node) set it back to "EID".
	 */
	private String EIDField = "EID";

	/**
	 * Get the underlying INode that is used for this Record. The base node is
	 * loaded if not yet present.
	 * 
	 * @return
	 */
	@Override
	public INode getBaseNode() {
		// If load() cannot or need not run (record invalid or already flagged loaded), null is
		// returned, and callers must allow for that.
		if (baseNode == null) load();
		return baseNode;
	}

	@Override
	public String getPkey() {
		return pkey;
	}

	@Override
	public void neverLoad() throws Exception {
		// Marks the record loaded and valid so load() never queries storage; an empty in-memory
		// node is created only when none is present, and an existing one is kept.
		loaded = true;
		valid = true;
		if (baseNode == null) baseNode = new Node(new Document());
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setPkey(String pkey) {
		// A null or empty key is replaced by the next id from the sequence named by the key field,
		// and the result is also written onto the base node. Errors are printed, not rethrown, so
		// a failed id lookup leaves the key as it was given.
		try {
			this.pkey = pkey;
			if (this.pkey == null || this.pkey.length() == 0) this.pkey = ""
					+ this.getSchema().getDb().getNextId(getKeyField());
			if (getBaseNode() != null) getBaseNode().setProperty(getKeyField(), this.pkey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public RecordInterface assignNode(INode n) throws Exception {
		// Unlike the constructors, this keeps the node's own id as the last fallback key instead
		// of drawing a new one from the sequence.
		this.baseNode = n;
		if (n.hasProperty("Table")) this.tableName = (String) n.getProperty("Table");
		if (tableName != null && tableName.length() > 0) {
			ITable table = matchSchema.getTable(tableName);
			if (table != null) {

				isInternal = table.isInternal();
				EIDField = "EID";
				if (n.hasProperty(table.getKeyField())) {
					if (n.getProperty(table.getKeyField()) instanceof String) {
						this.pkey = (String) n.getProperty(table.getKeyField());
					} else this.pkey = n.getProperty(table.getKeyField()).toString();
				}
				cols = table.getColumns();
				keyField = table.getKeyField();
				labelFields = table.findLabelFields();
				systemField = table.getSystemField();
			}
			loaded = false;
			valid = true;
		} else valid = false;
		// Read again through objectToString so that a non-string key value, such as a number, is
		// stored as its text form.
		if (n.hasProperty(this.getKeyField())) this.pkey = Document.objectToString(n.getProperty(this.getKeyField()));
		if (this.pkey == null || this.pkey.length() == 0) this.pkey = n.getId();
		if (getBaseNode() != null && getKeyField() != null && pkey != null) {
			getBaseNode().setProperty(getKeyField(), pkey);
		}
		// Overrides the earlier loaded = false, so load() will not later replace the assigned node
		// from storage.
		loaded = true;
		return this;
	}

	@Override
	public RecordInterface assignTable(MatchTableInterface table) throws Exception {
		// Takes metadata from the match table, including its own EID field, and finishes through
		// neverLoad, so the record lives in memory. A null table only clears valid.
		this.matchTable = table;

		if (table != null) {
			cols = table.getColumns();
			isNew = true;
			isInternal = table.isInternal();
			EIDField = table.getEIDField();
			tableName = table.getTableName();
			if (tableName != null && tableName.length() > 0) {
				keyField = table.getKeyField();
				systemField = getMatchTable().getSystemField();
				labelFields = table.getLabelFields();
				loaded = false;
				valid = true;
			} else valid = false;
			this.neverLoad();
			return this;
		}
		valid = false;
		return this;

	}

	@Override
	public String getKeyField() {
		return keyField;
	}

	/**
	 * Empty record wrapped around a Schema
	 * 
	 * @param matchSchema
	 * @throws Exception
	 */
	public Record(MatchSchemaInterface matchSchema) throws Exception {
		// A null schema is tolerated here and leaves the schema fields unset.
		if (matchSchema != null) {
			this.nodeName = matchSchema.getNodeName();
			this.groupName = matchSchema.getGroupName();
			this.project = matchSchema.getProjectName();
			this.matchSchema = matchSchema;
		}
		// valid is cleared after neverLoad, so isValid reports the record as not tied to a table,
		// while loaded stays true and load() never queries storage.
		neverLoad();
		this.valid = false;
	}

	/**
	 * Creates a new Record in the MatchSchema with the node assigned.
	 * 
	 * @param matchSchema
	 * @param table
	 * @param node
	 * @throws Exception
	 */
	private Record(MatchSchemaInterface matchSchema, MatchTableInterface table, Node node) throws Exception {
		// Takes the key from the given node when it holds one under the table's key field;
		// otherwise a new id is drawn. baseNode is set first, so the getBaseNode call at the end
		// does not trigger load().
		if (matchSchema != null) {
			this.nodeName = matchSchema.getNodeName();
			this.groupName = matchSchema.getGroupName();
			this.project = matchSchema.getProjectName();
			this.matchSchema = matchSchema;
		}
		this.matchTable = table;
		cols = table.getColumns();
		this.baseNode = node;
		isNew = true;
		isInternal = table.isInternal();
		EIDField = table.getEIDField();
		tableName = table.getTableName();
		if (tableName != null && tableName.length() > 0) {

			if (node.hasProperty(table.getKeyField())) this.pkey = Document.objectToString(node.getProperty(table.getKeyField()));
			keyField = table.getKeyField();
			systemField = getMatchTable().getSystemField();
			labelFields = table.getLabelFields();
			loaded = false;
			valid = true;
		} else valid = false;

		if (pkey == null || pkey.length() == 0) this.pkey = ""
				+ this.getSchema().getDb().getNextId(getKeyField());

		if (getBaseNode() != null) getBaseNode().setProperty(getKeyField(), pkey);

	}

	public Record(MatchSchemaInterface matchSchema, INode node) throws Exception {
		// Reads the table from the node's "Table" property, as assignNode does. When no key is
		// found, it draws a new id from the sequence instead of using the node id, and it leaves
		// loaded false. getRelatedRecords uses this constructor to wrap each related node.
		if (matchSchema != null) {
			this.nodeName = matchSchema.getNodeName();
			this.groupName = matchSchema.getGroupName();
			this.project = matchSchema.getProjectName();
			this.matchSchema = matchSchema;
		}
		this.baseNode = node;
		isNew = true;
		if (node.hasProperty("Table")) this.tableName = (String) node.getProperty("Table");
		if (tableName != null && tableName.length() > 0) {
			ITable table = matchSchema.getTable(tableName);
			if (table != null) {

				isInternal = table.isInternal();
				EIDField = "EID";
				if (node.hasProperty(table.getKeyField())) {
					if (node.getProperty(table.getKeyField()) instanceof String) {
						this.pkey = (String) node.getProperty(table.getKeyField());
					} else this.pkey = node.getProperty(table.getKeyField()).toString();
				}
				cols = table.getColumns();
				keyField = table.getKeyField();
				labelFields = table.findLabelFields();
				systemField = table.getSystemField();
			}
			loaded = false;
			valid = true;
		} else valid = false;
		if (pkey == null || pkey.length() == 0) this.pkey = ""
				+ this.getSchema().getDb().getNextId(getKeyField());

		if (getBaseNode() != null) getBaseNode().setProperty(getKeyField(), pkey);
	}

	/**
	 * Creates a new Record in the MatchSchema
	 * 
	 * @param matchSchema
	 * @param mtable
	 * @throws Exception
	 */
	private Record(MatchSchemaInterface matchSchema, MatchTableInterface mtable) throws Exception {
		// Builds an in-memory record for a match table with an empty node and no key;
		// getHistoryRecords uses it and sets the key and values afterwards.
		this.nodeName = matchSchema.getNodeName();
		this.groupName = matchSchema.getGroupName();
		this.project = matchSchema.getProjectName();
		this.matchSchema = matchSchema;
		this.matchTable = mtable;
		isInternal = mtable.isInternal();
		EIDField = mtable.getEIDField();
		cols = mtable.getColumns();
		tableName = mtable.getTableName();
		this.labelFields = mtable.getLabelFields();
		this.keyField = mtable.getKeyField();
		this.persisted = false;
		isNew = true;
		loaded = true;
		valid = true;
		neverLoad();

	}

	/**
	 * The copy shares baseNode, cols, labelFields and standards with the original (same
	 * references) and starts with no history. It counts as not new and not persisted.
	 */
	private Record(Record original) {
		this.persisted = false;
		isNew = true;
		loaded = true;
		valid = true;
		try {
			// Runs before baseNode is copied, so the empty node it creates is replaced by the
			// original's node a few lines below.
			neverLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
		EIDField = original.getEIDField();
		baseNode = original.baseNode;
		cols = original.cols;
		groupName = original.groupName;
		isNew = false;
		isInternal = original.isInternal;
		labelFields = original.labelFields;
		matchSchema = original.matchSchema;
		matchTable = original.matchTable;
		nodeName = original.nodeName;
		hist = null;
		pkey = original.pkey;
		project = original.project;
		standards = original.standards;
		systemField = original.systemField;
		systemName = original.systemName;
		tableName = original.tableName;
		updatedBy = original.updatedBy;
	}

	public String getEIDField() {
		return EIDField;
	}

	public MatchTableInterface getMatchTable() {
		// Resolves the match table from the schema by table name on first use and caches it; a
		// failure is printed, and null is returned.
		try {
			if (matchTable == null) this.matchTable = this.getSchema().getMatchTable(tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matchTable;
	}

	/**
	 * Constructor using a tablename and a primary key
	 * 
	 * @param tableName
	 * @param pkey
	 * @param matchSchema
	 */
	public Record(String tableName, String pkey, MatchSchemaInterface matchSchema) throws Exception {
		this.nodeName = matchSchema.getNodeName();
		this.groupName = matchSchema.getGroupName();
		this.project = matchSchema.getProjectName();
		this.matchSchema = matchSchema;
		this.tableName = tableName;
		this.persisted = false;
		isNew = true;
		// labelFields, keyField and isInternal are filled only when the table has a key field;
		// systemField and EIDField are filled whenever the table exists.
		if (getMatchTable() != null) {
			if (getMatchTable().getSystemField() != null) this.systemField = getMatchTable().getSystemField();
			EIDField = getMatchTable().getEIDField();
			cols = getMatchTable().getColumns();
			if (getMatchTable().getKeyField() != null) {
				this.labelFields = getMatchTable().getLabelFields();
				this.keyField = getMatchTable().getKeyField();
				this.isInternal = getMatchTable().isInternal();
			}
		}
		if (pkey == null || pkey.length() == 0) pkey = ""
				+ this.getSchema().getDb().getNextId(getKeyField());
		this.pkey = pkey;

		// baseNode is still null here while loaded is false and valid is true, so getBaseNode runs
		// load() and fetches the stored record by table, key field and this key.
		if (getBaseNode() != null) getBaseNode().setProperty(getKeyField(), pkey);

		// Resetting loaded makes the next getValue or toHashMap run load() again; a node that
		// already holds an id skips the storage query but re-reads history, action and updatedBy
		// from it.
		loaded = false;

	}

	/**
	 * Constructor using map of fields and matchcriteria
	 * 
	 * @param matchcrits
	 * @param matchSchema
	 * @throws Exception
	 */
	public Record(MatchCriteria matchcrits, MatchSchemaInterface matchSchema)
			throws Exception {
		this.nodeName = matchSchema.getNodeName();
		this.groupName = matchSchema.getGroupName();
		this.project = matchSchema.getProjectName();
		this.matchSchema = matchSchema;
		// The key comes from the criteria value under the table's key field. The node is built
		// from the table's meta table and all criteria values, so getBaseNode below does not load.
		this.tableName = matchcrits.getTableName();
		this.systemField = getMatchTable().getSystemField();
		EIDField = getMatchTable().getEIDField();

		this.persisted = false;
		isNew = true;

		if (tableName != null) {
			this.pkey = matchcrits.getValue(getMatchTable().getKeyField());
			this.isInternal = getMatchTable().isInternal();
			this.cols = getMatchTable().getColumns();
			this.labelFields = getMatchTable().getLabelFields();
			this.keyField = getMatchTable().getKeyField();
		}
		baseNode = new Node(getMatchTable().getMetaTable(),
				matchcrits.getValues());
		if (pkey == null || pkey.length() == 0)
			this.pkey = ""
					+ this.getSchema().getDb().getNextId(getKeyField());

		if (getBaseNode() != null)
			getBaseNode().setProperty(getKeyField(), pkey);

		loaded = false;

	}

	/**
	 * Create a new Record from Map and DataTable.
	 * 
	 * @param table
	 * @param newvals
	 * @param schema
	 * @throws Exception
	 */
	public Record(ITable table, Map<Object, Object> newvals,
			MatchSchemaInterface schema) throws Exception {
		// isNew is set false even though nothing is persisted yet, and loaded is set true at the
		// end, so load() never replaces the node built from the map.
		this.persisted = false;
		this.isNew = false;
		this.tableName = table.getTableName();
		this.keyField = table.getKeyField();
		this.isInternal = table.isInternal();
		this.matchSchema = schema;
		this.systemField = getMatchTable().getSystemField();

		this.cols = table.getColumns();
		EIDField = getMatchTable().getEIDField();
		baseNode = new Node(table, newvals);
		// The key is read from the map's value under the table key field, converted to text.
		this.pkey = Document.objectToString(baseNode.getProperty(keyField));

		if (pkey == null || pkey.length() == 0)
			this.pkey = ""
					+ this.getSchema().getDb().getNextId(getKeyField());

		if (getBaseNode() != null)
			getBaseNode().setProperty(getKeyField(), pkey);

		labelFields = table.findLabelFields();
		loaded = true;

	}


	/**
	 * Load the record and its history from the schema
	 */
	@Override
	public void load() {
		// Does nothing once loaded or while invalid, so every caller can use it as a cheap guard.
		if (!loaded) {
			try {

				if (valid) {
					// Storage is only queried when there is no node or the node has no id. A node
					// built in memory with an id skips the query, and one that storage does not hold
					// keeps its values.
					if (baseNode == null || baseNode.getId() == null) {
						// try loading from the database properly
						Document node = getSchema().getDb().getSingleNode(tableName, keyField, this.getPkey());
						// A stored document replaces the current node only when it carries "_id";
						// with no node at all it is wrapped in any case.
						if (baseNode == null || node.containsKey("_id")) baseNode = new Node(getSchema().getDb(), node);
					}
					if (baseNode != null && baseNode.getId() != null) {
						persisted = true;
						isNew = false;
						loaded = true;
						hist = (ArrayList<Object>) getBaseNode().getProperty(
								"history");
						// The stored lastUpdated is converted from an ISO-8601 UTC string to a
						// Date; setValue skips the write when the result is null.
						this.setValue("lastUpdated", Document.fromISO8601UTC(getBaseNode().getProperty("lastUpdated")));
						this.setValue("action", (String) getBaseNode()
								.getProperty("action"));
						updatedBy = (String) getBaseNode().getProperty(
								"updatedBy");
						// Writes the in-memory key onto the node when storage gave none, then
						// reads the key back from the node, so the stored value wins when present.
						if (getBaseNode().getProperty(keyField) == null) getBaseNode().setProperty(keyField, this.pkey);
						pkey = Document.objectToString(getBaseNode()
								.getProperty(this.keyField));
						systemName = (String) getBaseNode().getProperty(
								systemField);
						// Records without a system field value are attributed to their table name.
						if (systemName == null) systemName = tableName;
						
						// Reattaches the node to the schema's db after loading.
						baseNode.setDB(matchSchema.getDb());
					} else {
						// No stored node exists: the record is treated as new but still flagged
						// loaded, so later accesses do not query again.
						persisted = false;
						isNew = true;
						loaded = true;
					}
				}
			} catch (Exception e) {
				logger.severe("Could not load record : " + e.getMessage());
				e.printStackTrace();
				// A failed load leaves loaded false, so the next access tries again.
				loaded = false;
			}
		}
	}

	/**
	 * Collects the nodes directly related to this record, each with the
	 * context of its relationship. ANTI-MATCH relationships are only included
	 * when asked for.
	 * 
	 * @param reltype
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ConcurrentHashMap<INode, ContextMap> getRelatedNodes(String reltype, String direction,
			Date when) throws Exception {
		// The overload of getRelationships is chosen by which arguments are given: type and
		// direction, type only, or neither. The date is always passed on.
		ConcurrentHashMap<INode, ContextMap> res = new ConcurrentHashMap<INode, ContextMap>();
		load(); // force a load
		if (baseNode != null) {
			Iterator it = null;
			if (reltype != null && direction != null)
				it = baseNode.getRelationships(reltype, direction, when);
			else if (reltype != null)
				it = baseNode.getRelationships(reltype, when);
			else
				it = baseNode.getRelationships(when);
			while (it.hasNext()) {
				IRelationship rel = (IRelationship) it.next();
				String relname = rel.getType();
				// Relationships of type ANTI-MATCH (any case) are skipped unless the requested
				// type is itself ANTI-MATCH. Relationships with no type are always skipped.
				if (relname != null
						&& ((reltype != null && reltype
								.equalsIgnoreCase("ANTI-MATCH")) || !relname
								.equalsIgnoreCase("ANTI-MATCH"))) {

					Map<String, Object> props = rel.getProperties();
					// The relationship id travels inside the context under "$id".
					props.put("$id", rel.getId());
					ContextMap contextMap = null;
					// A "history" list on the relationship becomes the context; otherwise the flat
					// properties do, tagged with the relationship name.
					if (props != null && props.containsKey("history")) {
						ArrayList<Map<String, Object>> strContextMap = (ArrayList<Map<String, Object>>) props
								.get("history");
						contextMap = new ContextMap(relname, strContextMap);
					} else {
						contextMap = new ContextMap(props);
						contextMap.setRelName(relname);
					}

					INode otherNode = rel.getOtherNode(baseNode);
					if (otherNode != null) {
						// Keyed by the other node, so a later relationship to an equal node
						// replaces the earlier one's context.
						res.put(otherNode, contextMap);
					}
				}
			}
		}
		return res;
	}

	public HashMap<String, String> getRelatedRecords(String relTypeName, Date when)
			throws Exception {
		HashMap<String, String> res = new HashMap<String, String>();
		Iterator it = baseNode.getRelationships(relTypeName, when);
		while (it.hasNext()) {
			IRelationship rel = (IRelationship) it.next();
			Map<String, Object> otherVals = rel.getOtherNode(baseNode).getPropertyValues();
			if (otherVals.containsKey("Table")) {
				String keyfield = getSchema().getTable(otherVals.get("Table").toString()).getKeyField();

				if (otherVals.get(keyfield) != null) {
					String relatedKey = otherVals.get(keyfield).toString();
					String relname = rel.getType();
					// Keys from different tables that share a value collapse into one entry, and
					// the last relationship wins.
					res.put(relatedKey, relname);
				}
			}
		}

		return res;
	}
	public List<RecordInterface> getRelatedRecords(String relTypeName, String direction, Date when)
			throws Exception {
		List<RecordInterface> res = new ArrayList<RecordInterface>();
		Iterator it = baseNode.getRelationships(relTypeName, direction, when);
		while (it.hasNext()) {
			IRelationship rel = (IRelationship) it.next();
			INode otherNode = rel.getOtherNode(baseNode);			
			res.add(new Record(getSchema(), otherNode));


		}

		return res;
	}

	/**
	 * The Schema where this record is stored or loaded from
	 * 
	 * @return
	 * @throws Exception
	 */
	private MatchSchemaInterface getSchema() throws Exception {

		return matchSchema;
	}

	@Override
	public ArrayList<String> getFieldNames() throws Exception {
		ArrayList<String> res = new ArrayList<String>();
		if (cols != null) {
			for (ITableColumn col : cols) {
				res.add(col.getColName());
			}
		}

		return res;
	}

	/**
	 * Set a single value into a record field on the base node.
	 * 
	 * @param colname
	 * @param value
	 */
	public void setValue(String colname, Object value) {
		try {
			if (colname != null && colname.equals("updatedBy")) updatedBy = value.toString();
			if (colname != null && value != null) {
				getBaseNode().setProperty(colname, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void saveNoIndexes(String username) throws Exception {

		this.setLastUpdated(new Date());
		if (getLastUpdated() == null) setLastUpdated(new Date());
		if (getAction() == null) this.setAction("NEW");
		try {

			// The record's node is replaced by one wrapped around the document that
			// addInternalNode returns, so any reference to the old node no longer matches this
			// record.
			baseNode = new Node(
					getSchema().getDb(),
					getSchema().getDb().addInternalNode(this.keyField,
							this.getPkey(), this.getBaseNode().getDocument(),
							getTableName(), false,
							this.isHistory(), username));

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		persisted = true;
		isNew = false;
		loaded = true;
	}

	/**
	 * Runs the column lookups and fallbacks first, then stamps the audit fields, then assigns an
	 * EID if none exists. Only after that does it write through addInternalNode and post a change
	 * message. Any exception is printed and rethrown.
	 */
	public RecordInterface save(boolean hasKeyChanged, String username) throws Exception {
		try {
			StringBuilder valtolookup;
			for (ITableColumn col : cols) {
				// For a column with a lookup rule, the search text is built from the listed lookup
				// columns, or from the column's own value when no columns are listed.
				String lu = col.getLookup();
				if (lu != null && lu.length() != 0) {
					RuleSet rules = RuleFactory.getInstance(col.getLookup());

					valtolookup = new StringBuilder();

					if (col.getLookupColumns() != null) {
						for (String column : col.getLookupColumns()
								.split(",")) {
							// Each listed column adds its value, or nothing when it has none,
							// followed by a space. For example, "First, Last" with values Ann and
							// Lee gives "Ann Lee ", which is trimmed to "Ann Lee".
							if (getBaseNode().getProperty(column.trim()) != null)
								valtolookup.append(getBaseNode().getProperty(
										column.trim()));
							valtolookup.append(" ");
						}
					} else if (getBaseNode().getProperty(col.getColName()) != null) {
						valtolookup.append(getBaseNode().getProperty(
								col.getColName()));
					}

					String wordSearch = valtolookup.toString().trim();
					WordObject word = rules.getRuleLookup().getWord(wordSearch);
					String valueForward = wordSearch;

					// A matching word replaces the text with its parent; with no match, the
					// trimmed search text itself is stored in the column.
					if (word != null && valueForward != null) {
						valueForward = word.getParent();
					}

					// store the trimmed lookup value
					if (valueForward != null
							&& valueForward.trim().length() > 0) {
						getBaseNode().setProperty(col.getColName(),
								valueForward.trim());
					}

				}
				// When the column is still empty after any lookup, the fallback column's value is
				// copied into it as a string.
				if (col.getLookupFallback() != null) {
					if (getBaseNode().getProperty(col.getColName()) == null) {
						Object fallback = getBaseNode().getProperty(
								col.getLookupFallback());
						if (fallback != null) {
							getBaseNode().setProperty(col.getColName(),
									fallback.toString());
						}
					}
				}

			}
			this.setLastUpdated(new Date());
			if (this.getAction() == null) this.setAction("CURRENT");
			this.setUpdatedBy(username);
			getBaseNode().getProperty("lastUpdated");

			if (getBaseNode().getProperty(this.keyField) == null) getBaseNode().setProperty(this.keyField, this.getPkey());

			// The EID field comes from the match table, not the EID field held by this record. A
			// missing EID is drawn from the sequence named by that field and stored as a long.
			String EIDField = getMatchTable().getEIDField();
			String eid = getValue(EIDField);
			if (eid == null) {
				long eidl = getSchema().getDb().getNextId(EIDField);
				getBaseNode().setProperty(EIDField, eidl);
				eid = "" + eidl;
			}
			baseNode = new Node(
					getSchema().getDb(),
					getSchema().getDb().addInternalNode(this.keyField,
							this.getPkey(), this.getBaseNode().getDocument(),
							getTableName(), hasKeyChanged,
							this.isHistory(), username));
			this.persisted = true;
			isNew = false;
			loaded = true;
			// The message id is the hash of table name plus key, so repeated saves of one record
			// reuse the same id; its action opens the editor for "table:key".
			getSchema()
					.addMessages(
							(tableName + pkey).hashCode() + "",
							"{image: \"fa fa-edit\", actionName: \"Edit\", action: \"doEditNode('"
									+ tableName + ':' + pkey
									+ "');\"}",
							tableName + " Updated",
							username + " recently updated " + display(),
							true);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return this;
	}


	public void setAction(String action) throws Exception {
		getBaseNode().setProperty("action", action);
	}

	@Override
	public String getValue(String colname) throws Exception {
		if (!loaded) load();
		try {
			if (colname == null) return null;
			if (getBaseNode().getProperty(colname) == null) return null;
			return Document.objectToString(getBaseNode().getProperty(colname));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IdentizaException(e.getMessage());
		}

	}

	@Override
	public boolean isValid() {
		return valid;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isPersisted() {
		return persisted;
	}

	@Override
	public Map<String, Object> toHashMap() throws Exception {
		if (!loaded) load();
		return getBaseNode().getPropertyValues();
	}

	@Override
	public String display() throws Exception {
		return buildLabel(baseNode.getDocument(), labelFields);
	}

	/**
	 * Joins the label values with ", ", adds ':', then lists each String-valued table field as
	 * "name:value,". The last character is dropped, so labels Ann and Lee plus City Rome give
	 * "Ann, Lee:City:Rome", and with no fields the ':' is dropped instead.
	 */
	public String displayAll() throws Exception {
		String res = "";
		int l = -1;
		for (String label : labelFields) {
			String val = Document.objectToString(getBaseNode().getProperty(label));
			if (val != null && !val.equals("null") && val.length() > 0) {
				res += val;
				l++;
				if (l < labelFields.size() - 1) res += ", ";
			}

		}
		res += ":";
		for (String value : getMatchTable().getFields()) {
			if (getBaseNode().getProperty(value) instanceof String) {
				String val = (String) getBaseNode().getProperty(value);
				if (val != null && !val.equals("null") && val.length() > 0) res += value
						+ ":" + val + ',';
			}
		}
		return res.substring(0, res.length() - 1).trim();
	}

	@Override
	public void setLabelFields(List<String> labelFields) {
		this.labelFields = labelFields;
	}

	@Override
	public List<String> getLabelFields() {
		return labelFields;
	}

	public void putRecord(boolean keychanged,String username) throws Exception {
		// Delegates to the table's putRecord with its third argument fixed to false.
		getSchema().getMatchTable(tableName).putRecord(this, keychanged, false,username);
	}

	
	public void addRelatedRec(RecordInterface targetRec, String reasonVerb, Date dateOf,
			String actionThatCausedThis,String user) throws Exception {
		// Same as the full form, with no relationship properties.
		addRelatedRec(targetRec, reasonVerb, dateOf, new Document(), actionThatCausedThis,user);
	}

	@Override
	public void addRelatedRec(RecordInterface targetRec, String reasonVerb,
			Date dateOf, Document values, String actionThatCausedThis,String user) throws Exception {
		// A missing verb defaults to "Link" for a record of the same table (case-insensitive) and
		// to "External Link" otherwise.
		if (reasonVerb == null || reasonVerb.length() == 0) {
			if (targetRec.getTableName().equalsIgnoreCase(this.getTableName()))
				reasonVerb = "Link";
			else
				reasonVerb = "External Link";
		}
		logger.fine("Relating " + display() + " to " + targetRec.display()
				+ " with a verb " + reasonVerb);
		// This resolves to the equals(RecordInterface) overload, so a record is never related to
		// another wrapping a node with the same id.
		if (!this.equals(targetRec) && getBaseNode() != null) {
			// have to check that we have not two or more relationships the same
			// between each of the nodes
			boolean found = false;
			// Searches both directions with no date, so a relationship of this verb to the target
			// is reused whatever its direction or period.
			Iterator<?> rels = getBaseNode().getRelationships(reasonVerb,
					"BOTH", null);
			IRelationship rel = null;
			while (rels.hasNext()) {
				rel = (IRelationship) rels.next();
				INode on = rel.getOtherNode(getBaseNode());
				if (on != null && on.getId().equals(targetRec.getBaseNode().getId())) {
					found = true;
					break;
				}
			}
			if (!found) { // add the relationship
				rel = getBaseNode().createRelationshipTo(targetRec.getBaseNode(),
						reasonVerb,
						dateOf,
						values);
				
				boolean changed = false;
				// Inheritance flows only from the non-internal side into the internal side, and
				// the receiving record is re-saved without indexes only if values changed.
				if (this.getMatchTable().isInternal() && !targetRec.isInternal()) {
					changed = applyInheritanceFrom(targetRec);
					if(changed)
						saveNoIndexes(user);
				}
				else if (targetRec.isInternal() && !this.getMatchTable().isInternal()) {
					changed = targetRec.applyInheritanceFrom(this);
					if(changed)
						targetRec.saveNoIndexes(user);
				}

			} else { // relationship already exists, update it
				// Reactivation path: status defaults to ACTIVE unless the caller supplies one, and
				// the existing relationship gets a fresh update time and the new properties.
				if (!values.containsKey("status")) values.put("status", "ACTIVE");
				rel.setLastUpdate(new Date());
				rel.setProperties(values);
			}
		}
	}


	@Override
	public boolean applyInheritanceFrom(RecordInterface targetRec) {
		// Copies values from the target's node into this record's node, limited to the purposes of
		// this record's table and the schema document. It returns whether anything changed, which
		// addRelatedRec uses to decide on a save.
		return Node.applyInheritanceFrom(targetRec.getBaseNode(), this.getBaseNode(),
				new HashSet<IPurpose>(getMatchTable().getPurposesForTable()),matchSchema.getSchDoc());
	}

	/**
	 * An overload rather than an override of equals(Object): two records are equal when their base
	 * node ids are equal or both null. Calling getBaseNode may trigger loads.
	 */
	public boolean equals(RecordInterface that) {
		if (this != null && that != null && this.getBaseNode() != null
				&& that.getBaseNode() != null)
			return this.getBaseNode().getId() == null ? that.getBaseNode().getId() == null
					: this.getBaseNode().getId().equals(that.getBaseNode().getId());
		return false;
	}

	@Override
	public String toString() {
		// Uses baseNode directly, without loading.
		return baseNode.getDocument().toJson();
	}

	public boolean isRelatedTo(RecordInterface record) throws Exception {
		boolean found = false;
		// Only relationships valid at the current time are checked, and only the relationship's
		// end node is compared with the given record.
		Iterator rels = getBaseNode().getRelationships(new Date());
		IRelationship rel = null;
		while (rels.hasNext()) {
			rel = (IRelationship) rels.next();
			if (rel.getEndNode().getId().equals(record.getBaseNode().getId())) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean isRelatedTo(RecordInterface record, String reltype, Date when) throws Exception {
		boolean found = false;
		// Fetches relationships of the given type in both directions at the given date, but still
		// compares only the end node.
		Iterator rels = getBaseNode().getRelationships(reltype, "BOTH", when);
		IRelationship rel = null;
		while (rels.hasNext()) {
			rel = (IRelationship) rels.next();
			if (rel.getEndNode().getId().equals(record.getBaseNode().getId())) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public IRelationship getRelatedTo(RecordInterface otherRec, String relTypeName, Date when) throws Exception {

		// Returns the first relationship of the given type whose other node has the same id as the
		// other record's node, in either direction; a null type gives null.
		if (relTypeName != null) {

			Iterator rels = getBaseNode().getRelationships(relTypeName, when);
			IRelationship rel = null;
			while (rels.hasNext()) {
				rel = (IRelationship) rels.next();
				if (rel.getOtherNode(getBaseNode()).getId().equals(otherRec.getBaseNode().getId()))
					return rel;
			}
		}
		return null;
	}



	@Override
	public boolean setValues(Document vals) {
		// Applies the values to the base node without loading first and always reports true.
		baseNode.setProperties(vals);
		return true;
	}

	public Collection<RecordInterface> getHistoryRecords() {
		List<RecordInterface> hrecs = new ArrayList<RecordInterface>();
		// Each stored history document that carries an "_id" string becomes an in-memory record of
		// the same match table, with the history document's key field value as its key; entries
		// without "_id" are skipped.
		if (baseNode != null && hist != null) {
			synchronized (hist) {
				try {
					Iterator<Object> ihist = hist.iterator();
					while (ihist.hasNext()) {
						Document histr = (Document)ihist.next();
						if (histr.getString("_id") != null) {
							RecordInterface rec = new Record(getSchema(), getMatchTable());
							rec.setPkey(histr.get(this.keyField).toString());
							rec.setValues(histr);
							hrecs.add(rec);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sorted through compareTo, so the most recently updated history record comes first.
		Collections.sort(hrecs);
		return hrecs;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void addHistoryRecord(INode newValues, String action, String username)
			throws Exception {

		// Snapshots the current node without tokens, standardized or history, tags it with the
		// action and user, and puts it at the front of the history. Any history carried by the new
		// values follows. For example, current history [h1, h2] and incoming [n1] give [snapshot,
		// h1, h2, n1].
		Document newDoc = new Document();
		newDoc.putAll(newValues.getDocument());
		Document currentDoc = new Document();
		currentDoc.putAll(baseNode.getDocument());
		currentDoc.remove("tokens");
		currentDoc.remove("standardized");
		List<Document> histValues = (List<Document>) currentDoc.get("history");
		if (histValues == null) {
			histValues = new ArrayList<Document>();
		} else currentDoc.remove("history");
		currentDoc.append("action", action);
		currentDoc.append("updatedBy", username);

		histValues.add(0, currentDoc);
		if (newDoc.containsKey("history")) {
			histValues.addAll((List<Document>) newDoc.get("history"));

			newDoc.remove("history");
		}
		newDoc.append("history", histValues);
		hist = new ArrayList<Object>(histValues);

		// The new values become the current node state, tagged CURRENT and carrying the merged
		// history.
		newDoc.put("action", "CURRENT");
		newDoc.put("updatedBy", username);
		getBaseNode().setProperties(newDoc);

	}

	@Override
	public ConcurrentHashMap<String, Object> getValues() throws Exception {
		// ConcurrentHashMap rejects null keys and values, so the node's property map must hold
		// none for this copy to succeed.
		ConcurrentHashMap<String, Object> ret = new ConcurrentHashMap<String, Object>();
		if (getBaseNode().getPropertyValues() != null) ret.putAll(getBaseNode().getPropertyValues());
		return ret;
	}

	public INode setBaseNode(INode node) {
		// Only replaces the node; loaded, valid and persisted are left as they are.
		baseNode = node;
		return node;
	}

	@Override
	public boolean isComplete() throws Exception {
		// A record is complete when its node names its table through a "Table" property.
		if (getBaseNode() != null) return getBaseNode().hasProperty("Table");
		return false;
	}

	@Override
	public Date getLastUpdated() {
		// Returns null when there is no node, no value, or a value that is not a Date; the failed
		// cast is caught.
		try {
			if (getBaseNode() == null) return null;
			Object o = getBaseNode().getProperty("lastUpdated");
			if (o == null) return null;
			return (Date) o;
		} catch (Exception e) {
			return null;
		}

	}

	@Override
	public void setLastUpdated(Date date) throws Exception {
		getBaseNode().setProperty("lastUpdated", date);
	}

	@Override
	public String getAction() throws Exception {
		if (getBaseNode() != null) return (String) getBaseNode()
				.getProperty("action");
		else return null;
	}

	@Override
	public List<Standardized> getStandardised(String purposeColumnName,
			MatchProcInterface proc, List<PurposeColumnMap> map,
			WordList anon) throws Exception {

		// Cache order: the non-empty in-memory entry, then the node's "standardized" sub-document,
		// then a recomputation. A null or empty result is also cached, but the non-empty check
		// means the next call looks again.
		List<Standardized> standardsarray = null;
		try {			
			if (standards.get(purposeColumnName) != null
					&& standards.get(purposeColumnName).size() != 0) {
				standardsarray = standards.get(purposeColumnName); // use cached
			} else {
				if (baseNode != null && baseNode.hasProperty("standardized")) { // exists, pull it out
					Document stds = baseNode.getDocument().getAsDocument(
							"standardized");
					List<Document> stdvals = (List<Document>) stds
							.get(purposeColumnName);
					if(stdvals != null)
						standardsarray = INode.deserialise(stdvals, proc.getStandardClass());
				}
				// A stored list is rebuilt when there is none, or when its first entry has no
				// comparitor words.
				if (standardsarray == null || (standardsarray.size() > 0
						&& standardsarray.get(0).getComparitorWords().length == 0)) { // it needs to be recalculated
					boolean needtorebuild = false;
					// find out if we have an external rec that
					// is related to this purpose
					for (PurposeColumnMap mapitem : map) {
						// Recomputation runs only when some purpose column map entry names this
						// record's table, ignoring case; for example, entries for Person and Org
						// rebuild for a "person" record but not for an "Invoice" one.
						if (mapitem.getTableName().equalsIgnoreCase(getTableName())) {
							needtorebuild = true;
							break;
						}

					}
					if (needtorebuild) {
						standardsarray = standardise(purposeColumnName, proc, map,
								anon);
						// The fresh list is also serialised into the node under "standardized" and
						// then the purpose column name, so a later save stores it.
						if (baseNode != null) {
							if (baseNode.getDocument().getAsDocument("standardized")== null) {
								baseNode.getDocument().append("standardized",
										new Document());
							}

							baseNode.getDocument()
									.getAsDocument("standardized")
									.append(purposeColumnName,
											INode.serialize(standardsarray));
						}
					}
				}

				standards.put(purposeColumnName, standardsarray);
			}
		} catch (IdentizaException e) {
			e.printStackTrace();
		}
		return standardsarray;

	}

	/**
	 * Standardises this record together with its history records through the static form.
	 */
	public List<Standardized> standardise(String purposeName, MatchProcInterface proc,
			List<PurposeColumnMap> pcm, WordList anon)
			throws Exception {

		return standardise(this, getSchema(), purposeName, proc, pcm, anon);
	}

	/**
	 * Standardises the words of the record and of its history records.
	 * 
	 * @param rec
	 * @param schema
	 * @param purposeName
	 * @param proc
	 * @param pcm
	 * @param anon
	 * @return
	 * @throws Exception
	 */
	public static List<Standardized> standardise(RecordInterface rec, MatchSchemaInterface schema,
			String purposeName, MatchProcInterface proc,
			List<PurposeColumnMap> pcm, WordList anon)
			throws Exception {

		// For the given record and each of its history records, the token lists and original text
		// are taken from the node as of now. Each token list is standardised with that text, and
		// the result is kept only when it yields calculated words.
		ArrayList<Standardized> standardsarray = null;
		try {
			String originalText = "";
			standardsarray = new ArrayList<Standardized>();
			for (RecordInterface record : rec.getAllRecords()) {
				Object[] objects = INode.getWords(record.getBaseNode(), pcm, anon,new Date());
				ArrayList<ArrayList<String>> baseTokensALL = (ArrayList<ArrayList<String>>) objects[0];
				originalText = (String) objects[1];
				for (ArrayList<String> baseTokens : baseTokensALL) {

					Standardized stdItem = proc.standardise(originalText, baseTokens.toArray(new String[baseTokens.size()]));
					if (stdItem.getCalculatedWords() != null)
							standardsarray.add(stdItem);
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return standardsarray;

	}

	@Override
	public Collection<RecordInterface> getAllRecords() {
		ArrayList<RecordInterface> recs = new ArrayList<RecordInterface>();
		recs.add(this);
		recs.addAll(getHistoryRecords());
		return recs;
	}

	/**
	 * @param o
	 * @param mergeIncrement
	 * @return
	 */
	@SuppressWarnings("null")
	public static Integer calcMergeCount(Object o, int mergeIncrement) {
		Integer mc = null;
		try {
			if (o == null) mc = 0;
			else if (o instanceof Integer) mc = (Integer) o;
			else mc = Integer.parseInt((String) o);
		} catch (Exception e) {

			e.printStackTrace();
		}

		if (mc == null) return mergeIncrement;
		else return mc + mergeIncrement;
	}

	public void incrementMergeCount(int mergeIncrement) throws NumberFormatException, Exception {
		// Reads and writes baseNode directly, without loading.
		Object o = baseNode.getProperty("MergeCount");
		baseNode.setProperty("MergeCount", calcMergeCount(o, mergeIncrement));

	}

	public MatchRecordInterface calculateScore(RecordInterface comparitor, boolean forSearch,
			boolean googleSearch, boolean asContent, boolean matchScoring) throws Exception {
		// Scoring is done by the schema, with this record as the first argument.
		return this.getSchema().calculateScore(this, comparitor, forSearch, googleSearch, asContent, matchScoring);
	}

	public boolean isHistory() {
		// Follows the match table's history flag; it is false when the table cannot be resolved.
		if (getMatchTable() != null) return getMatchTable().isHistory();
		return false;
	}

	public String getIcon() {
		// Returns null only when no match table resolves; otherwise the icon field's value or the
		// table's default icon.
		String iconValue = null;
		if (getMatchTable() != null) {
			String iconField = getMatchTable().getIconField();
			try {
				if (iconField != null) iconValue = getValue(iconField);
			}
			// iconValue set to null, falls thru returning default icon
			catch (Exception e) {

			}
			if (iconField == null || iconValue == null) iconValue = getMatchTable()
					.getDefaultIcon();
		}
		return iconValue;
	}

	@Override
	public String getSystemName() throws Exception {
		// Resolved once from the node's system field, falling back to the table name, and cached;
		// when no match table resolves, the field is returned as it stands.
		if (systemName == null && getMatchTable() != null) {
			if (systemField == null) systemField = getMatchTable().getSystemField();
			if (systemField != null)
				systemName = (String) getBaseNode().getProperty(systemField);
			if (systemName == null) systemName = tableName;
		}
		return systemName;
	}

	@Override
	public String getSensitivityValue() throws Exception {
		// The sensitivity value is read once and cached. When the table has no sensitivity field,
		// the table is asked again on each call and the result stays null.
		if (sensitivityField == null) {
			sensitivityField = getMatchTable().getSensitivityField();
			if (sensitivityField != null) sensitivityValue = (String) getBaseNode()
					.getProperty(sensitivityField);
		}

		return sensitivityValue;
	}

	@Override
	public void setSystemName(String systemName) throws Exception {
		this.systemName = systemName;
		if (systemField == null) systemField = getMatchTable().getSystemField();
		getBaseNode().setProperty(systemField, systemName);

	}

	@Override
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	@Override
	public String getUpdatedBy() {
		return updatedBy;
	}

	@Override
	public int compareTo(Object o) {
		RecordInterface other = (RecordInterface) o;
		if (other.getLastUpdated() == null || getLastUpdated() == null) return 0;
		return other.getLastUpdated().compareTo(getLastUpdated());
	}

	@Override
	public boolean isSensitive() throws Exception {
		String v = getSensitivityValue();
		if (v == null) return false;
		else if (v.equalsIgnoreCase("false")) return false;
		else if (v.length() == 0) return false;
		else if (v.equalsIgnoreCase("null")) return false;

		return true;
	}


	@Override
	public boolean isInternal() {
		return isInternal;
	}

	@Override
	public RecordInterface getDocument() {
		return null;
	}

	@Override
	public List<Document> getXref() {
		return null;
	}

	/**
	 * Gives an empty, invalid record bound to the schema.
	 */
	public static RecordInterface build(MatchSchemaInterface matchSchema) throws Exception {
		return new Record(matchSchema);
	}

	/**
	 * Joins non-empty label values with ", ", then trims and drops a trailing comma. Labels First,
	 * Last and City holding Ann, an empty value and Rome give "Ann, Rome, ", then "Ann, Rome", and
	 * null label fields give "".
	 */
	public static String buildLabel(Document record, List<String> labelFields) {
		String res = "";
		int l = -1;
		if (labelFields != null) {
			for (String label : labelFields) {
				if (record.getProjection(label) != null) {
					String val = Document.objectToString(record.getProjection(label));
					if (val != null && !val.equals("null") && val.length() > 0) {
						res += val;
						l++;
						if (l < labelFields.size() - 1) res += ", ";
					}
				}
			}
		}
		res = res.trim();
		if (res.endsWith(",")) res = res.substring(0, res.length()-1);
		return res;
	}

}
