/*
 * Wraps one schema table for matching. initialise copies the table's flags, tags and non-NULL
 * column defaults from the metadata and records its sequence columns together with the EID column.
 * putRecord saves a record, then uses getTargetTables to write a linked record into each target
 * table that shares a purpose with this one through a label column. Record lookups go through the
 * schema's database container, either by node id or by table and primary key. Several getters read
 * their value from the metadata on first call and keep it in a field.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.db.IDBContainer;
import com.galbeno.identiza.db.INode;
import com.galbeno.identiza.db.Node;
import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.ITableColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.metadata.TableColumn;
import com.galbeno.identiza.entity.resolve.storage.Record;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.entity.resolve.storage.Result;
import com.galbeno.monster.db.Document;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class MatchTable implements MatchTableInterface, Serializable 
{
	private static final long serialVersionUID = -1033487478846380426L;
	private String tableName;
	private List<IRule> rules = null;
	/**
	 * Column name to default value; filled by initialise or, if still null, by getDefaults.
	 */
	private ConcurrentHashMap<String,Object> defaultVals = null;
	private static Logger logger = Logger.getLogger("com.galbeno.identiza");
	private MatchSchemaInterface matchSchema;
    private ITable table;
    public String REF_RELATED_BY_VERB = null;
    private boolean isHistory = false;
    private String keyField;
    private List<String> labelFields;
    private List<String> tags;

    /**
     * Transient, so after deserialisation getThreadPool builds a new pool on first use.
     */
    private transient ExecutorService threadPool;
	private ObjectOutputStream matchStream;
	private int matchFileSize;	
	private ObjectOutputStream putStream;
	private int putFileSize;
	/**
	 * Columns flagged as sequence plus the column named like getEIDField.
	 */
	private HashSet<String> sequenceCols;
	private String iconField;
	private String EIDField;
	private String systemField;
	private String sensitivityField;
	private boolean isInternal;
	private String lastUpdatedCol;
	private Collection<MatchTableInterface> targetTables;

	public boolean isHistory() {
		return isHistory;
	}

	/**
	 * With a null table only the schema and a null name are set before returning early. Unlike the
	 * name-based overload, this one also loads the table's rules.
	 */
	public void initialise(ITable table, MatchSchemaInterface msc) throws Exception
	{
		this.matchSchema = msc;
		this.tableName = table != null ? table.getTableName() : null;
		this.table = table;
		
		if(table==null)
			return;
		
		this.isHistory = table.isHistory();
		this.tags = table.getTags();
		this.isInternal = table.isInternal();
		this.lastUpdatedCol = table.getLastUpdatedCol();

		defaultVals = new ConcurrentHashMap<String,Object>();
		
		// A default written as NULL in any case counts as no default.
		for(ITableColumn col : table.getColumns())
			if(col.getDefaultValue()!=null && !col.getDefaultValue().equalsIgnoreCase("NULL"))
				defaultVals.put(col.getColName(), col.getDefaultValue());
		
		this.sequenceCols = new HashSet<String>(); 
		// getEIDField returns "EID", so a column named eid in any case is also treated as a
		// sequence column.
		for(ITableColumn col : table.getColumns())
			if(col.isSequence() || col.getColName().equalsIgnoreCase(getEIDField()))
				sequenceCols.add(col.getColName());
		
		this.rules = msc.getSchDoc().getRules(tableName);
	}
	
	/**
	 * Resolves the metadata by name through the schema; rules are not loaded here, so getRules
	 * returns null until setRules is called.
	 */
	public void initialise(String tablename, MatchSchemaInterface msc) throws Exception
	{
		this.matchSchema = msc;
		this.tableName = tablename;
		this.table = msc.getTable(tablename);
		
		if(table==null)
			return;
		
		this.isHistory = table.isHistory();
		this.tags = table.getTags();
		this.isInternal = table.isInternal();
		this.lastUpdatedCol = table.getLastUpdatedCol();

		defaultVals = new ConcurrentHashMap<String,Object>();
		
		for(ITableColumn col : table.getColumns())
			if(col.getDefaultValue()!=null && !col.getDefaultValue().equalsIgnoreCase("NULL"))
				defaultVals.put(col.getColName(), col.getDefaultValue());
		
		this.sequenceCols = new HashSet<String>(); 
		for(ITableColumn col : table.getColumns())
			if(col.isSequence() || col.getColName().equalsIgnoreCase(getEIDField()))
				sequenceCols.add(col.getColName());
		
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * The set is rebuilt on every call, and a target table links to nothing. For a non-target
	 * table, another table qualifies when it is a target, shares a purpose name (case-insensitive)
	 * with this table, and maps a column of that purpose to one of its own columns with label
	 * position above 0. For example, a target sharing purpose NAME whose mapped column has label
	 * position 1 is added.
	 */
	public Collection<MatchTableInterface> getTargetTables() throws Exception {
		targetTables = null;
		//build tables at query time if null
		if(targetTables==null)
		{
			targetTables = new HashSet<MatchTableInterface>();
		    if(!getMetaTable().isTarget())//no self join
			{
				//from the purposes of this table - see if we match any other target table and link to it
				for(String tableName : matchSchema.getTableNames(""))
				{
					if(!tableName.equalsIgnoreCase(this.tableName))
					{
						MatchTableInterface mt = matchSchema.getMatchTable(tableName);
						ITable t = matchSchema.getTable(tableName);
						
					    if(t.isTarget())
					    {
					    	for(IPurpose pt : this.getPurposesForTable())
					    	{
					    		for(IPurpose pot : mt.getPurposesForTable())
					    		{
					    			if(pt.getPurposeName().equalsIgnoreCase(pot.getPurposeName()))
					    			{
					    				for(PurposeColumn potc : pot.getPurposeColumns())
					    				{
					    					for(PurposeColumnMap  potcm : matchSchema.getSchDoc().getPurposeColumnMaps(potc))
					    					{
												if(potcm.getTableName().equalsIgnoreCase(tableName))
												{
												    if(t.getColumn(potcm.getTableColumn()).getLabelPos()>0)
												    {
												    	targetTables.add(mt);
												    	// Leaves only the innermost loop; later matches add
												    	// the same mt instance, which the set already holds.
												    	break;
												    }
												}
					    					}
					    				}
					    			}
					    		}
					    	}
						}
					}
				}
			}
		}
		
		return targetTables;
	}
	/**
	 * The record is saved first so its primary key exists. Each target table then gets a new
	 * record under that key, stamped with the table name, key field and EID and given the
	 * inherited values. The new record is saved only when its display label is non-empty.
	 */
	public RecordInterface putRecord(RecordInterface rec, boolean keyChanged, boolean updateMergeCount, String username) throws Exception
	{
    	RecordInterface ret;
    	
    	ret = rec.save(keyChanged, username);

    	// write a linked record into each target table
    	for(MatchTableInterface mt : getTargetTables())
    	{
    		RecordInterface newRecord = mt.newRecord(ret.getPkey());
    		
			newRecord.setValue("Table", mt.getTableName());
			newRecord.setValue(mt.getKeyField(), ret.getPkey());
			newRecord.setValue(newRecord.getEIDField(), ret.getValues().get(ret.getEIDField()));
			
			newRecord.applyInheritanceFrom(ret);
			
			String label = newRecord.display();
			if(label!=null && label.length() > 0) // is a real entity
				newRecord = newRecord.save(true, username);
    	}
    				
    	return ret;
	}

	/**
	 * The node's Table property chooses which metadata supplies the key field. Returns null when
	 * that field is missing, the record is invalid, or any step throws.
	 */
	public RecordInterface getRecord(String id)
	{			
		try {
			INode rec = new Node(matchSchema.getDb(), id);
			String recTable = (String)rec.getProperty("Table");

			ITable _table = table;
			if(recTable!=null && !recTable.equalsIgnoreCase(tableName))
				_table = matchSchema.getTable(recTable);
			
			if(!rec.hasProperty(_table.getKeyField()))
				return null;
			else
			{
				String pkey = (String)rec.getProperty(_table.getKeyField());

				RecordInterface res = Record.build(matchSchema).assignNode(new Node(getDB(),id));
				
				if(!res.isValid())
					return null;
				
				return res;
			}
		}
		catch(Exception e)
		{
			logger.severe(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Loads the fields right after binding the node; exceptions reach the caller, unlike the
	 * id-based lookup.
	 */
	public RecordInterface getRecord(INode node) throws Exception 
	{
		RecordInterface rec = Record.build(matchSchema).assignNode(node);
		rec.load();
		return rec;
	}
	
	/**
	 * A colon after index 1 splits at the last colon, so "Person:12" reads table Person and key
	 * 12, while "a:5" stays a whole key.
	 */
	public Record getRecord(String table, String pkey)
	{
		try
		{ 
			if(pkey.indexOf(":")>1) //table:pkey
			{
				table = pkey.substring(0, pkey.lastIndexOf(":"));
				pkey = pkey.substring(pkey.lastIndexOf(":")+1);
			}
			
			// With no table given or parsed, this table is used.
			if(table==null)
				table = this.tableName;
			
			Record res = new Record(table,pkey,matchSchema);
			res.load();
			if(!res.isValid())
				return null;
			
			return res;
		}
		catch(Exception e)
		{
			logger.severe(e.getMessage());
			return null;
		}
	}

	/**
	 * The metadata key field is cached. If there is none and the table has columns, the first
	 * column's name is returned without caching, so the error is logged again on each call.
	 */
	public String getKeyField()
	{
		if(table!=null)
		{
			if(keyField ==null)
				keyField = table.getKeyField();
			if(keyField == null && table.getColumns().size()>0)
		    {
				logger.severe("TABLE (" + table.getTableName() + ") MUST HAVE AT LEAST ONE PRIMARY KEY!");
				return table.getColumns().get(0).getColName();
		    }
		}
		return keyField;
	}
	
	public String getSystemField()
	{
		if(systemField ==null && table!=null)
			systemField = table.getSystemField();
		
		return systemField;
	}
	
	public String getSensitivityField()
	{
		if(sensitivityField ==null && table!=null)
			sensitivityField = table.getSensitivityField();
		
		return sensitivityField;
	}
	
	public List<IPurpose> getPurposesForTable()
	{
		return matchSchema.getSchDoc().getPurposes(getTableName());
	}
	
	public IDBContainer getDB() throws Exception
	{
		if(matchSchema!=null)
			return matchSchema.getDb();
		else
			return null;
	}

	/**
	 * The map drops duplicate column names; the names come back sorted alphabetically.
	 */
	@Override
	public ArrayList<String> getFields() {
		
		HashMap<String,ITableColumn> cols = new HashMap<String,ITableColumn>();

		List<TableColumn> fqr = matchSchema.getSchDoc().getColumns(this.tableName); // get all fields
		
		if(fqr.size()>0)
		{
			for(Iterator<TableColumn> i = fqr.iterator();i.hasNext();)
			{
				ITableColumn def = i.next();
				cols.put(def.getColName(), def);
			}
		}
				
		ArrayList<String> list = new ArrayList<String>(cols.keySet());
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Read from the metadata on first call and kept for later calls.
	 */
	public List<String> getLabelFields()
	{
		if(labelFields==null)//before first usage - to init below
		{
			labelFields = table.findLabelFields();
		}
		
		return labelFields;
	}
	
	public Record newRecord(String pkey) throws Exception
	{ 
		return new Record(this.tableName,pkey,matchSchema);
	}

	/**
	 * True when the node found by this table's key field and pkey has an _id.
	 */
	public boolean hasRecord(String pkey) throws Exception
	{
		return matchSchema.getDb().getSingleNode(this.tableName, getKeyField(), pkey).getString("_id") != null;
	}

	/**
	 * Returns the map built by initialise; if that is unset and metadata exists, the table's own
	 * defaults are taken and kept.
	 */
	public ConcurrentHashMap<String,Object> getDefaults()
	{
		if(defaultVals==null && table!=null)
		{
			defaultVals = table.createDefaults();
		}
		
		return defaultVals;
		
	}

	public ITable getMetaTable()
	{
		return table;
	}
	
	public List<IRule> getRules()
	{
		return this.rules;
	}
	
	public void setRules(ArrayList<IRule> rules)
	{
		this.rules = rules;
	}
	
	/**
	 * Collects the records of this table that match an XREF search.
	 */
	public ArrayList<Result> getMergedRecords() throws Exception 
	{
		HashMap<String,String> matchC = new HashMap<String,String>();
		matchC.put("XREF", "*");

		Iterator<Document> it = getDB().search(matchC, this.tableName).iterator();
		
		INode node;
		Result result;
		ArrayList<Result> ret = new ArrayList<Result>();
		try
		{
			while(it.hasNext())
			{
				node = new Node(getDB(), it.next());

				result = new Result(Record.build(matchSchema).assignNode(node));
	
				// Results without a primary key are dropped; an exception while iterating stops
				// the loop and returns what was collected so far.
				if(result.getPkey()!=null)
				   ret.add(result);
			}
		}
		catch (Exception oe)
		{
			oe.printStackTrace();
		}
		
		return ret;
	}

	public List<String> getTags() {
		return tags;
	}

	private ExecutorService getThreadPool()
	{
		// Sized by the schema's thread count and kept for later calls.
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(matchSchema.getThreads());
		return threadPool;
	}
	
	public Collection<String> getSequenceColumns() 
	{	
		return sequenceCols;
	}
	
	public List<TableColumn> getColumns() 
	{
		if(table!=null)
			return table.getColumns();
		else
			return new ArrayList<TableColumn>();
	}

	@Override
	public String getIconField() 
	{
		// The first column flagged as icon is cached; with no such column the scan repeats on each
		// call and returns null.
		if(iconField!=null || table==null)
			return iconField;
		
		for(ITableColumn col :table.getColumns())
		{
			if(col.isIcon())
			{
				iconField = col.getColName();
				break;
			}
		}
		
		return iconField;
	}

	@Override
	public String getEIDField() 
	{
		this.EIDField = "EID";
		return this.EIDField;
	}

	@Override
	public String getDefaultIcon() 
	{
		// Without metadata the icon falls back to "Document.png".
		if(table!=null)
			return table.getIcon();
		else
			return "Document.png";
	}

	/**
	 * Gathers this table's columns named by any match index mapping, in index order, skipping
	 * names the table lacks and columns already added.
	 */
	@Override
	public ArrayList<ITableColumn> getIndexColumns() {
		ArrayList<ITableColumn> ret = new ArrayList<ITableColumn>();
		
		if(matchSchema!=null)
		{
			for(MatchIndexInterface index : matchSchema.getMatchIndexes())
			{
				 String col;
				 for(Iterator<String> it = index.getMappedColumnNames(this.tableName).iterator();it.hasNext();)
				 {
					 col =  it.next();//sets column name
					 TableColumn tc = table.getColumn(col);
					 if(tc!=null && !ret.contains(tc))
						 ret.add(tc);
				 }	
			}
		}
		
		return ret;
	}

	@Override
	public boolean isInternal() 
	{
		return isInternal;
	}

	@Override
	public String getLastUpdatedCol() {
		return this.lastUpdatedCol;
	}
}
