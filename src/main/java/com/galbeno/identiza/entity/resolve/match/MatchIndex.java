/*
 * Holds one match index built from schema metadata. The constructor copies the index's flags and
 * key threshold, fetches its procedure definitions from the schema document, and creates one match
 * procedure per definition by reflection. The procedures are kept in a map by name plus a list of
 * names in definition order. The two getMappedColumnNames overloads resolve the table columns that
 * feed the index's procedures from the same definitions and cache each result for later calls. Any
 * failure while loading procedures aborts construction.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.db.IDBContainer;
import com.galbeno.identiza.entity.resolve.metadata.IIndex;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.types.MatchBase;
import com.galbeno.identiza.entity.resolve.types.MatchProcDefinitionInterface;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MatchIndex extends Indexable implements Serializable, MatchIndexInterface {
		
	private String domainName;
	private HashMap<String, MatchProcInterface> matchProcs = new HashMap<String, MatchProcInterface>();
	private Logger logger = Logger.getLogger("com.galbeno.identiza");
	private IDBContainer db;
	private MatchSchemaInterface matchSchema = null;
	private boolean isSearch = true;
	private boolean isMatch = true;
	public String REF_TOKEN = null;
	private boolean isTextIndex = false;
	private String instance;
	/**
	 * Procedure definitions fetched once in the constructor; both column-mapping lookups reread
	 * this collection rather than the schema's current definitions.
	 */
	Collection<MatchProcDefinitionInterface> matchprocDefns;
	private int keyThreshold;
	private boolean isExactIndex;
	/**
	 * Procedure names in definition order; a repeated name is added here again, while the map
	 * keeps only the last procedure built for it.
	 */
	private ArrayList<String> matchProcKeys = new ArrayList<String>();
	private String purposeName;

	
	/**
	 * Any failure while loading a procedure is logged and thrown, so no index is built with only
	 * part of its procedures.
	 */
	public MatchIndex(IIndex index, MatchSchemaInterface schema) {
		this.domainName = index.getIndexName();
		this.isExactIndex = index.isExactIndex();
		this.isMatch = index.isMatch();
		this.isSearch = index.isSearch();
		this.keyThreshold = index.getKeyThreshold();
		this.matchSchema = schema;
		// Definitions are looked up by this index's name together with the schema's group name.
		matchprocDefns = matchSchema.getSchDoc().getMatchProcs(this.domainName, this.instance, matchSchema.getGroupName());
		setPurposeName(index.getPurposeName());
		try {
			// todo - change logger to be injected
			if (this.logger == null) {
				this.logger = Logger.getLogger("com.galbeno.identiza");
			}
			if (matchprocDefns.size() > 0) {
				Iterator i = matchprocDefns.iterator();
				while (i.hasNext()) {
					MatchProcDefinitionInterface def = (MatchProcDefinitionInterface) i.next();
					String defname = def.getProcName() + "";
					// Use Classloader
					MatchBase matchP = null;
					String name = def.getClassName();
					// A class name without a dot is resolved inside the types package; a dotted
					// name is loaded as written.
					if (!name.contains("."))
						name = "com.galbeno.identiza.entity.resolve.types." + name;
					Class clazz = Class.forName(name);
					// Each procedure class needs a public (String, int, int) constructor, called
					// with a null first argument and the definition's minimum and maximum widths;
					// a class that is not a MatchBase fails the cast and ends construction through
					// the catch below.
					Constructor cons = clazz.getConstructor(String.class, int.class, int.class);
					matchP = (MatchBase) cons.newInstance(null, def.getMinWidth(), def.getMaxWidth());
					matchP.init(null);
					matchP.setRuleSet(def.getRuleSet());
					matchP.setMandatory(def.getIsMandatory());
					matchProcKeys.add(defname);
					matchProcs.put(defname, matchP);

					// One text-capable procedure is enough to mark the whole index as a text
					// index.
					if (matchP.isTextIndex())
						isTextIndex = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.logger.severe("Match Index could not be initialised, see previous error " + e.toString());
			throw new IllegalStateException("Match Index " + this.domainName + " could not be initialised", e);
		}
	}

	public boolean isTextIndex() {
		return isTextIndex;
	}

	public void setDomainName(String columnName) {
		this.domainName = columnName;
	}

	public String getDomainName() {
		return this.domainName;
	}

	public void setIsMatch(boolean ismatch) {
		this.isMatch = ismatch;
	}

	public void setIsSearch(boolean issearch) {
		this.isSearch = issearch;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public boolean isMatch() {
		return isMatch;
	}

	/**
	 * Returns the same field as getKeyThreshold.
	 */
	public int getKeyThresholdDep() {
		return keyThreshold;
	}

	public MatchProcInterface getMatchProc(String name) {
		return matchProcs.get(name);
	}

	/**
	 * Returns the index's own list, so a caller that modifies it changes the stored procedure
	 * order.
	 */
	public ArrayList<String> getMatchProcs() {
		return matchProcKeys;
	}

	/**
	 * Cache of mapped column lists, keyed by table name or by table and procedure name joined with
	 * a colon; no method of this class clears it.
	 */
	Map<String, List<String>> cachedMappedColumnNames = new HashMap<String, List<String>>();

	public List<String> getMappedColumnNames(String table) {
		//Check map for mapped columns. If not generate and populate
		List<String> indexCols = cachedMappedColumnNames.get(table);
		// An empty cached list counts as a miss, so a table with no mapped columns is recomputed
		// on every call.
		if (indexCols == null || indexCols.size() == 0) {

			indexCols = new ArrayList<String>();

			Iterator<MatchProcDefinitionInterface> enumr = matchprocDefns.iterator();
			while (enumr.hasNext()) {
				MatchProcDefinitionInterface def = enumr.next();

				// Columns are gathered across every definition's purpose, skipping nulls and
				// repeats, so the list keeps the order in which each column first appears.
				for (String col : matchSchema.getSchDoc().getTableColumnMaps(def.getPurposeName(), table)) {

					if (col != null && !indexCols.contains(col))
						indexCols.add(col);
				}

			}

			cachedMappedColumnNames.put(table, indexCols);
		}
		return indexCols;
	}

	public List<String> getMappedColumnNames(String table, String procName) {
		//Check map for mapped columns. If not generate and populate
		List<String> indexCols = cachedMappedColumnNames.get(table+":"+procName);
		if (indexCols == null || indexCols.size() == 0) {

			indexCols = new ArrayList<String>();

			Iterator<MatchProcDefinitionInterface> enumr = matchprocDefns.iterator();
			while (enumr.hasNext()) {
				MatchProcDefinitionInterface def = enumr.next();
				// Only definitions whose procedure name matches ignoring case trigger the scan;
				// several matching definitions rescan the same maps, and the contains check keeps
				// the result free of repeats.
				if (procName.equalsIgnoreCase(def.getProcName())) {
					for (PurposeColumnMap pcm : matchSchema.getSchDoc().getTablePurposeColumnMaps(table)) {
						// A map qualifies when its purpose name and purpose column joined by an
						// underscore equal the procedure name ignoring case, e.g. purpose Name
						// with column First gives Name_First, matching a procedure called
						// name_first.
						if (pcm != null && (pcm.getPurposeName() + "_" + pcm.getPurposeColumn()).equalsIgnoreCase(procName) && !indexCols.contains(pcm.getTableColumn())) {
							indexCols.add(pcm.getTableColumn());
						}
					}
				}
			}

			cachedMappedColumnNames.put(table+":"+procName, indexCols);
		}
		return indexCols;
	}

	
	public void setIsText(boolean isContent) {
		this.isTextIndex = isContent;
	}

	public void setKeyThreshold(int thresh) {
		this.keyThreshold = thresh;
	}

	public boolean isExactIndex() {
		return this.isExactIndex;
	}

	public void setExactIndex(boolean isExactIndex) {
		this.isExactIndex = isExactIndex;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	/**
	 * The container is taken from the schema on first use and reused afterwards.
	 */
	private IDBContainer getDB() throws Exception {
		if (db == null) {
			db = matchSchema.getDb();
		}
		return db;
	}

	@Override
	public int getKeyThreshold() {
		return keyThreshold;
	}

	@Override
	public void setPurposeName(String purposeName) {
		this.purposeName = purposeName;
	}

	@Override
	public String getPurposeName() {
		return purposeName;
	}
}
