/*
 * Holds the metadata of one table column: name, display settings, default, key and role flags,
 * lookup settings, label and geo positions, and purpose mappings. Most string getters pass through
 * nullToEmpty, so callers see an empty string instead of null or the text null, while getLength,
 * the lookup getters and getForeignKey return values by their own rules. compareTo orders primary
 * keys first, then by the order field, and Table scans these flags to find its key, EID, system,
 * sensitivity and label columns.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import java.io.Serializable;
import java.util.ArrayList;

public class TableColumn implements Serializable, ITableColumn{

	/**
	 * Set by Table through setColumns or init; read back through nullToEmpty.
	 */
	private String tableName;
	private String colName;
	private String length;
	private String defaultValue;
	private boolean primaryKey; 
	/**
	 * 1-based position in the table's label; 0 or less means not part of the label.
	 */
	private int labelPos;
	private boolean notNull;
	private int geoFieldPos;
	private String action;
	private boolean isFilteredIndex;
	private String display;
	/**
	 * Sort position used by compareTo among non-key columns.
	 */
	private int order;
	private String foreignKey;
	private String specialUse;
	private boolean isSequence = false;//Specifies if this field is a start time for sequence data
	private boolean isIcon;
	private boolean isEID;
	private boolean isSystem;
	private String lookup;
	private String lookupColumns;
	private String lookupFallback;
	private boolean ignorePrepend = false;
	private String metric;
	private String displayType;
	private String runBefore;
	private String runAfter;
	private String displayPage;
	private boolean sensitive = false;
	/**
	 * Starts empty, so getPurposeColumnMap returns an empty list unless the setter replaces it.
	 */
	private ArrayList<PurposeColumnMap> pcms = new ArrayList<>();
	private boolean lastUpdated = false;
	


	public TableColumn(){
	}
	
	public String getTableName() {
		return nullToEmpty(this.tableName);
	}
	
	
	public void setOrder(int order){
		this.order = order;
	}

	public int getOrder(){
		return this.order;
	}


	
	public void setDisplay(String display){
		this.display = display;
	}

	public String getDisplay(){
		return nullToEmpty(this.display);
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}



	public String getColName() {
		return nullToEmpty(colName);
	}


	// The display name defaults to the column name when not set.
	public void setColName(String colName) {
		this.colName = colName;
		// Only fills display when unset, so calling setDisplay first keeps a custom display name,
		// and a later setColName does not update a display copied from the old name.
		if(this.display == null){
			this.display = colName;
		}
	}


	public String getLength() {
		return length;
	}


	public void setLength(String length) {
		this.length = length;
	}


	/**
	 * Both an unset value and the text null come back as an empty string.
	 */
	public String getDefaultValue() {
		return nullToEmpty( defaultValue);
	}


	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}


	public boolean isNotNull() {
		return notNull;
	}


	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}


	public void setSpecialUse(String specialUse) {
		this.specialUse = specialUse;
		
	}


	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
		
	}



	public boolean isPrimaryKey() {
		return this.primaryKey;
	}


	public int getLabelPos() {
		return labelPos;
	}
	public void setLabelPos(int labelPos) {
		this.labelPos = labelPos;
	}
	

	public void setGeoFieldPos(int pos){
		this.geoFieldPos = pos;
	}
	
	public  int getGeoFieldPos(){
		return this.geoFieldPos;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * We just use empty string instead of null for now.
	 * */
	private String nullToEmpty(String in) {
		// Matches null in any case, so Null and NULL also map to an empty string.
		if(in == null||in.equalsIgnoreCase("null")) {
			return "";
		}
		return in;		
	}
	public String getAction(){
		return nullToEmpty( this.action);
	}
	public boolean isFilteredIndex() {
		return this.isFilteredIndex ;
	}
	public void setFilteredIndex(boolean value) {
		this.isFilteredIndex = value;
	}
	/**
	 * Casts the argument, so only TableColumn instances can be compared. Examples: key versus
	 * non-key gives -1, non-key versus key gives 1, two keys give 0 whatever their order, and two
	 * non-keys with order 3 and 5 give a negative result.
	 */
	@Override
	public int compareTo(Object o) {
		// put the primary keys at the head of the list,
		// sort by primary key (descending), then by order.
		
		if(((TableColumn)o).primaryKey){
			if(primaryKey){
				return 0;
			}else{
				return 1;
			}
		}else if(primaryKey){
			return -1;
		}else{
			return Integer.compare(order, ((ITableColumn)o).getOrder());
		}
	}


	/** 
	 * Set foreign key information for this column. 
	 * */
	public void setForeignKey(String keyText) {
		this.foreignKey = keyText;
	}



	/**
	 * Unlike the nullToEmpty getters, this returns null for unset, empty or null-text values, so
	 * callers test for null.
	 */
	public String getForeignKey() {
		if(foreignKey != null && foreignKey.length() > 0  && !foreignKey.equalsIgnoreCase("null")){
			return foreignKey;
		}
		return null;
	}
	public String getSpecialUse() {
		return nullToEmpty( specialUse);
	}

	public boolean isSequence() {
		return isSequence;
	}

	public void setSequence(boolean isSeq) {
		this.isSequence = isSeq;
		
	}
	public boolean isIcon() {
		return isIcon;
	}


	/**
	 * The Boolean is unboxed into the primitive field, so null must not be passed.
	 */
	public void setIcon(Boolean icon) {
		isIcon = icon;
		
	}

	
	public boolean isEID() {
		return isEID;
	}

	
	public void setEID(boolean isEID) {
		this.isEID = isEID;
	}
	public boolean isSystem() {
		return isSystem;
	}

	
	public void setSystem(boolean system) {
		isSystem = system;
	}
	
	/**
	 * Returned as stored, without null normalisation, like getLookupColumns and getLookupFallback.
	 */
	public String getLookup() {
		return lookup;
	}


	public void setLookup(String lookup) {
		this.lookup = lookup;
	}
	
	public String getLookupColumns() {
		return lookupColumns;
	}


	public void setLookupColumns(String lookupColumns) {
		this.lookupColumns = lookupColumns;
	}


	public String getLookupFallback() {
		return lookupFallback;
	}
	
	public String getMetric() {
		return nullToEmpty(metric);
	}
	public void setLookupFallback(String fallback) {
		lookupFallback = fallback;	
	}

	
	public void setMetric(String metric) {
		this.metric = metric;
	}

	
	public boolean isIgnorePrepend() {
		return ignorePrepend;
	}


	public void setIgnorePrepend(boolean ignorePrepend) {
		this.ignorePrepend = ignorePrepend;
	}
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}



	public void setRunBefore(String runBefore) {
		this.runBefore = runBefore;
	}



	public void setRunAfter(String runAfter) {
		this.runAfter = runAfter;
	}



	public String getDisplayType() {
		return nullToEmpty(displayType);
	}
	public String getRunBefore() {
		return nullToEmpty(runBefore);
	}


	public String getRunAfter() {
		return nullToEmpty(runAfter);
	}

	
	/**
	 * An empty or null-text page falls back to the raw table name, which skips nullToEmpty and can
	 * be null.
	 */
	public String getDisplayPage() {
		if(nullToEmpty(displayPage).length()>0) {
			return nullToEmpty(displayPage);
		}else {
			return tableName;
		}
		
	}

	
	public void setDisplayPage(String displayPage) {
		this.displayPage = displayPage;
	}
	@Override
	public void setSensitivityField(boolean sensitive) {
		this.sensitive = sensitive;
	}
	@Override
	public boolean isSensitivityField() {
		return this.sensitive;
	}
	@Override
	public void setPurposeColumnMap(ArrayList<PurposeColumnMap> pcms) {
		this.pcms = pcms;
		
	}
	@Override
	public ArrayList<PurposeColumnMap> getPurposeColumnMap() {
		return this.pcms;
	}
	@Override
	public void setLastUpdated(boolean lastUpdated) {
		this.lastUpdated = lastUpdated;
		
	}
	@Override
	public boolean isLastUpdated() {
		return this.lastUpdated;
	}

	
}
