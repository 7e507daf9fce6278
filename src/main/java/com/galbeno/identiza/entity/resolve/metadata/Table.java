package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Table implements Serializable,ITable{
	
	
	/**
	 * Column name to default value, rebuilt by init; createDefaults hands out this live map, not a
	 * copy.
	 */
	private ConcurrentHashMap<String,Object>defaultVals;
	
	//Is table present in paths or not?
	private boolean useInPaths;
	
	private String tableName;
	
	/**
	 * Exposed as the candidate threshold through getCandThreshold and setCandThreshold.
	 */
	private int lowThreshold;
	private int keyThreshold;
	/**
	 * Starts at 0.05 until setMaxProb replaces it.
	 */
	private double maxProbs = 0.05;

	private boolean document = false;

	private boolean history;

	/**
	 * Cache for getKeyField; while no column is a primary key it stays null and the scan runs
	 * again on each call.
	 */
	private String _keyField;
	
	
	private Map<String,TableColumn> columnMap;
	
	//Column list kept alongside the map; it holds the columns in their defined order.
	private List<TableColumn>columns;
	
	//Tags for this table
	private List<String> tags;
	private String icon;
	private List<String> labelFields;
	/**
	 * systemField, sensitivityField and labelFields are caches filled on first use by their
	 * getters.
	 */
	private String systemField;
	private String sensitivityField;
	private boolean internal;//true if this is a system table.
	/**
	 * Public, so it can be set without the NULL filter in setDateFormat; createDateFormatter
	 * repeats that check.
	 */
	public String dateFormat;
	private String displayName;
	//Column flagged as the last updated field
	private String lastUpdatedCol;
	
	//Node table or edge table? Defaults to "NODES".
	private String baseType = "NODES";
	private String schemaName;
	
	//Outgoing transmission settings.
	private String transmitFormat;
	private String transmitDestination;
	private boolean target;
	private String targetAuthToken;
	private boolean relTable = false;
	private boolean restrictedRelationships = true;
	/**
	 * Cache for getEIDField, filled the same way as _keyField.
	 */
	private String _eidField;
	

	/**
	 * Leaves the name unset and does not call init; columns arrive later through setColumns or
	 * addColumn.
	 */
	public Table() {
		defaultVals = new ConcurrentHashMap<String,Object>();
		columns = new ArrayList<TableColumn>();
		columnMap = new HashMap<String,TableColumn>();
		
		
	}
	/**
	 * defaultVals is only created inside init; here init sees an empty list, so the map and the
	 * defaults start empty.
	 */
	public Table(String name, ISchemaMeta schemaDoc){
		setTableName(name);
		columns = new ArrayList<TableColumn>();
		columnMap = new HashMap<String,TableColumn>();
		init();
	
	}	
	/**
	 * Copies the ordered list into the map, stamping this table's name on each column, then
	 * rebuilds the defaults from getColumns. TableColumn returns an empty string for an unset
	 * default, so such a column is stored with an empty-string default. Running init again keeps
	 * existing map entries and replaces same-named ones.
	 */
	public void init(){
		for (TableColumn c : columns) {
			c.setTableName(getTableName());
			columnMap.put(c.getColName(), c);
		}
		defaultVals= new ConcurrentHashMap<String,Object>();
		for(ITableColumn col:getColumns()){
			if(col.getDefaultValue()!=null && !col.getDefaultValue().equalsIgnoreCase("NULL")){
				defaultVals.put(col.getColName(),col.getDefaultValue());
			}
		}	
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public TableColumn getColumn(String colname) {
		//Array indices such as [0] are stripped before the lookup.
		return columnMap.get(colname.replaceAll("\\[[0-9]*\\]", ""));
	}
	
	public void setMaxProb(double val) {
		maxProbs = val;
	}
	
	/**
	 * Returns the first column flagged sensitive in getColumns order and caches it; that order
	 * follows the map's hashing, so with several flagged columns the winner is not the first
	 * defined. Returns null while none is flagged.
	 */
	public String getSensitivityField() {
		if(sensitivityField== null) {
			for(TableColumn col: getColumns()) {
				if(col.isSensitivityField()) {
					sensitivityField = col.getColName();
					break;
				}
			}
		}
		
		return sensitivityField;
	}
	
	/**
	 * Works like getSensitivityField, but when no column is flagged system it caches the name
	 * systemName, so a system column added later is not picked up.
	 */
	public String getSystemField() {
		if(systemField == null){
			List<TableColumn> cols = getColumns();
			for(TableColumn col:cols){
				if(col.isSystem()){
					systemField = col.getColName();
					break;
				}
				
			}
			if(systemField == null){
				systemField = "systemName";
			}
		}
		return systemField;
	}
	
	public String getKeyField() {
		if(_keyField==null){
			List<TableColumn> cols = getColumns();
			for(TableColumn col:cols){
				if(col.isPrimaryKey()){
					_keyField = col.getColName();
					break;
				}
				
			}
		}
		return _keyField;				
	}
	
	/**
	 * When the map has entries, callers get a fresh copy in hash order, not defined order; in the
	 * fallback they get the live list itself.
	 */
	public List<TableColumn> getColumns(){
		//Falls back to the list while the map has not been filled.
		if(columnMap.size() == 0 &&columns.size() != 0 ){
			return columns;
		}
		
		return new ArrayList<TableColumn>(columnMap.values());
	
	}
	/**
	 * Adds or replaces by name in the map only; the ordered list is untouched and other columns
	 * already in the map stay.
	 */
	public void setColumns(List<TableColumn> cols){
		for(TableColumn c:cols){
			c.setTableName(tableName);
			columnMap.put(c.getColName(),c);
		}
	}
	public void setCandThreshold(int lowThreshold) {
		this.lowThreshold = lowThreshold;
	}
	
	public int getCandThreshold(){
		return lowThreshold;
	}
	public void setUseInPaths(boolean use){
		useInPaths = use;
	}
	public Boolean getUseInPaths(){
		return useInPaths;
	}
	public int getKeyThreshold(){
		return keyThreshold;
	}
	public void setKeyThreshold(int val) {
		keyThreshold = val;
	}

	public double getMaxProb() {
		return maxProbs;
	}

	public boolean isDocument() {
		return document;
	}

	public void setDocument(boolean isDoc) {
		document = isDoc;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setIcon(String iconName) {
		icon = iconName;
	}
	
	public String getIcon() {
		if(icon != null){
			return icon;
		}
		return  "";
	}
	public ConcurrentHashMap<String,Object> createDefaults(){
		return defaultVals;
	}
	
	/**
	 * Builds a position-to-name map from columns with labelPos above zero, then reads it back at
	 * positions 1 to n, n being the number of distinct positions, so positions are expected to run
	 * 1, 2, 3 without gaps. Example: columns b at 2 and a at 1 give [a, b]. Two columns at one
	 * position keep only the one met last. The list is cached, so later column changes are not
	 * reflected.
	 */
	public List<String> findLabelFields(){
		if (this.labelFields == null) {
			HashMap<Integer,String> cols = new HashMap<Integer,String>();
			
			Collection<TableColumn> fqr =getColumns();      
			if(fqr.size()>0){
				Iterator<TableColumn> i = fqr.iterator();
				while(i.hasNext()) {
					TableColumn def = i.next();
					if(def.getLabelPos() > 0){
						cols.put(def.getLabelPos(),def.getColName());
					}
				}
			}
			ArrayList<String> res = new ArrayList<String>();
			for(int i = 1 ; i <= cols.size(); i++){
				res.add(i-1,cols.get(i));
			}
			this.labelFields = res;
		}
		return this.labelFields;
	}
	
	/**
	 * Replaces any column of the same name; unlike setColumns it does not stamp the table name on
	 * the column.
	 */
	public void addColumn(TableColumn col){
		columnMap.put(col.getColName(), col);
	}
	/**
	 * The cached key, EID, system, sensitivity, last-updated and label fields are not cleared
	 * here.
	 */
	public void removeColumn(String name){
		columnMap.remove(name);
	}
	public boolean isInternal() {
		return internal;
	}
	public void setInternal(boolean intFlag) {
		internal = intFlag;
	}
	public String getDateFormat(){
		return dateFormat;
	}
	//Format for dates in this schema
	public DateTimeFormatter createDateFormatter(){
		if(this.dateFormat != null && ! this.dateFormat.equalsIgnoreCase("NULL") ){
			return DateTimeFormatter.ofPattern(dateFormat).withZone(ZoneId.systemDefault());
		}else{
			return DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.systemDefault());
		}
	}
	/**
	 * null or NULL in any case leaves the current format unchanged instead of clearing it.
	 */
	public void setDateFormat(String dateFormat) {
		if(dateFormat!= null && !dateFormat.equalsIgnoreCase("NULL")){
			this.dateFormat=dateFormat;
		}
	}


	public void setTableDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getTableDisplayName() {
		if(displayName != null) {
			return displayName;
		}else {
			return tableName;
		}
	}
	/**
	 * Same lazy scan and cache as getKeyField, for the column flagged last-updated.
	 */
	public String getLastUpdatedCol(){
		if(lastUpdatedCol == null){
			List<TableColumn> cols = getColumns();
			for(ITableColumn col:cols){
				if(col.isLastUpdated()){
					lastUpdatedCol = col.getColName();
					break;
				}
			}
		}
		return lastUpdatedCol;
	}
	public String getBaseType() {
		return baseType;
	}
	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}
	/*
	 * Get a list of the fields flagged as sequence fields.
	 * */
	public ArrayList<String> getSequenceFields() {
		// Walks the list field directly rather than getColumns, so names come in list order and
		// only columns placed in that list are seen.
		ArrayList<String> seqf = new ArrayList<String>();
		for(ITableColumn col:this.columns){
			if(col.isSequence()){
				seqf.add(col.getColName());
			}
		}
		return seqf;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getTransmitFormat() {
		return transmitFormat;
	}
	public void setTransmitFormat(String format) {
		this.transmitFormat = format;
	}
	public String getTransmitDestination() {
		return transmitDestination;
	}
	public void setTransmitDestination(String destination) {
		this.transmitDestination = destination;
	}
	public boolean isTarget() {
		return target;
	}
	public void setTarget(boolean target) {
		this.target = target;
	}
	public String getTargetAuthToken() {
		return targetAuthToken;
	}
	
	public void setTargetAuthToken(String targetAuthToken) {
		this.targetAuthToken = targetAuthToken;
	}
	
	public boolean isRelTable() {
		return this.relTable;
	}
	
	public void setRelTable(boolean relTable) {
		this.relTable = relTable;
	}
	public void setRestrictedRelationships(boolean set) {
		restrictedRelationships = set;
	}
	public boolean getRestrictedRelationships() {
		return restrictedRelationships;
	}
	public String getEIDField() {
		// The EID column is cached once found.
		if(_eidField==null){
			List<TableColumn> cols = getColumns();
			for(TableColumn col:cols){
				if(col.isEID()){
					_eidField = col.getColName();
					break;
				}
				
			}
		}
		//Falls back to the key field when no EID column is flagged.
		return _eidField != null ? _eidField : getKeyField();
	}
	
	/**
	 * Cached lookups such as the key, EID, label and system fields are not written; they can be
	 * derived again from the column flags.
	 */
	public Document toDocument() {
		Document ret = new Document();
		// Writes the map, which addColumn and removeColumn keep current.
		ret.append("columns",this.getColumns());
		ret.append("internal",this.internal);
		ret.append("document",this.document);
		ret.append("baseType",this.baseType);
		ret.append("schemaName",this.schemaName);
		ret.append("target",this.target);
		ret.append("relTable",this.relTable);
		ret.append("restrictedRelationships",this.restrictedRelationships);
		ret.append("defaultVals",this.defaultVals);
		ret.append("useInPaths",this.useInPaths);
		ret.append("tableName",this.tableName);
		ret.append("lowThreshold",this.lowThreshold);
		ret.append("keyThreshold",this.keyThreshold);
		ret.append("maxProbs",this.maxProbs);
		ret.append("history",this.history);
		ret.append("tags",this.tags);
		ret.append("icon",this.icon);
		ret.append("dateFormat",this.dateFormat);
		ret.append("displayName",this.displayName);
		ret.append("transmitFormat",this.transmitFormat);
		ret.append("transmitDestination",this.transmitDestination);
		ret.append("targetAuthToken",this.targetAuthToken);
		return ret;
	}
	/**
	 * Returns null until findLabelFields has run; it does not compute the list.
	 */
	public List<String> getLabelFields() {
		return labelFields;
	}
}
