package com.galbeno.identiza.entity.resolve.storage;

import com.galbeno.identiza.db.Node;
import com.galbeno.identiza.entity.resolve.match.MatchRecordInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Class representing results of a search.<p>
 *
 */
public class Result implements Serializable, Comparable {
	private static final long serialVersionUID = 7728756772762055259L;

	/**
	 * Starts true; only the constructors that read a record overwrite it with the record's
	 * isInternal.
	 */
	boolean isInternal=true;

	Document values;

	/**
	 * Stays 0 unless a constructor sets it: matches copy the match score, and
	 * Result(RecordInterface) fixes it at 100.
	 */
	double score = 0;

	private List<Document> xref;

	private Date lastUpdated;

	private String action;
	private String icon;
	private String id;
    private String lastUpdater;
	private List<Map<String,Object>>  history;
	private String sensitivityValue;
	/**
	 * Maps each child result to the context describing its link to this result; the serializers
	 * recurse through it.
	 */
	private Map<Result,ContextMap> children;
	private Document document;
	
	/**
	 * Filled only by Result(RecordInterface), with copies of each history record's document that
	 * have standardized and tokens removed.
	 */
	private List<Document> histDoc= new ArrayList<Document>();
	/**
	 * Read from the EID long of the base node's document at construction.
	 */
	private long eid;

	/**
	 * Loads the record before reading it. Every history entry is labelled with rec.display(), the
	 * label of the current record, so three history records all carry the same label.
	 */
	public Result(String origPkey,MatchRecordInterface mRec, Record rec, boolean isDirect)  throws Exception
	{	rec.load();
		this.setPkey(origPkey);
		this.setTable(rec.getTableName());
		this.setScore(mRec.getScore());
		this.setValues(rec.toHashMap());
		this.setLabel(rec.display());
		this.setXREF(rec.getXref());
		this.setLastUpdated(rec.getLastUpdated());
		this.setUpdatedBy(rec.getUpdatedBy());
		this.setAction(rec.getAction());
		this.icon=rec.getIcon();
		this.isInternal=rec.isInternal();
		this.eid=rec.getBaseNode().getDocument().getLong("EID");
		this.setSensitivityValue(rec.getSensitivityValue());

		history=new ArrayList<Map<String,Object>>();
		for (RecordInterface rh: rec.getAllRecords())
		{	Map<String,Object> hm=rh.toHashMap();
			hm.put("label", rec.display());
			history.add(hm);
		}
	}
	
    /**
     * Hashes the same table:pkey string that toString returns, e.g. "Person:42".
     */
    @Override
	public int hashCode()
	{	return (getTable()+":"+getPkey()).hashCode();
	}
	public String toString()
	{	return getTable()+":"+getPkey();
	}
	/**
	 * Compares toString values ignoring case, so "person:42" equals "Person:42". other must be
	 * non-null, because its toString is called.
	 */
	public boolean equals(Object other) {
		return other.toString().equalsIgnoreCase(toString());
	}
    String pkey;
    String tablename;
    String label; 

	private void setAction(String action) {
		this.action=action;
	}
	/**
	 * Loads the record first and fills fields only if it is valid. An invalid record leaves pkey,
	 * table and label null, score 0 and isInternal true.
	 */
	public Result(String origPkey,MatchRecordInterface mRec, RecordInterface record)  throws Exception
	{ 	record.load();
		
		if (record.isValid())
		{	
			this.setPkey(origPkey);
			this.setTable(record.getTableName());
			this.setScore(mRec.getScore());
			this.setValues(record.toHashMap());
			this.setDocument(record.getBaseNode().getDocument());
			this.setLabel(record.display());
			this.isInternal=record.isInternal();
			this.setXREF(record.getXref());
			this.setLastUpdated(record.getLastUpdated());
			this.setAction(record.getAction());
			this.setUpdatedBy(record.getUpdatedBy());
			this.icon=record.getIcon();
			this.eid=record.getBaseNode().getDocument().getLong("EID");
			this.id=record.getBaseNode().getId();
			this.setSensitivityValue(record.getSensitivityValue());

			history=new ArrayList<Map<String,Object>>();
			for (RecordInterface rh: record.getAllRecords())
				history.add(rh.toHashMap());
		}
	}

	public void setXREF(List<Document> xref)
	{	this.xref=xref;
	}
	public List<Document> getXREF()
	{ return xref;
	}
	
	/**
	 * values and document refer to the same Document. Table comes from its "Table" key, the node
	 * id from "_id", and EID from "EID". History stays null.
	 */
	public Result(Document doc, String pkey, String label,String icon)
	{	this.values = doc;
		this.document=doc;
		this.setPkey(pkey);
		this.setNodeID(doc.getString("_id"));
		this.setTable(this.values.getString("Table"));
		this.setLabel(label);
		this.setIcon(icon);
		this.setLastUpdated(this.values.getDate("lastUpdated"));
		this.setUpdatedBy(this.values.getString("updatedBy"));
		this.eid=doc.getLong("EID");
		
	}
	/**
	 * A null or invalid record yields an empty result. Unlike the constructor taking a match, this
	 * one checks validity before calling load.
	 */
	public Result(RecordInterface rec) throws Exception {
		if(rec!=null){
			if(rec.isValid())
			{
				rec.load();
				this.setPkey(rec.getPkey());
				this.setTable(rec.getTableName());
				this.setScore(100);
				// Works on a copy so that removing standardized and tokens leaves the record's own
				// node document untouched.
				Document doc= new Document(rec.getBaseNode().getDocument());
				doc.remove("standardized");
				doc.remove("tokens");
				this.setDocument(doc);

				this.setValues(rec.getValues());
				this.setLabel(rec.display());
				this.setXREF(rec.getXref());
				this.setLastUpdated(rec.getLastUpdated());
				this.setUpdatedBy(rec.getUpdatedBy());
				this.setAction(rec.getAction());
				this.isInternal=rec.isInternal();
				setSensitivityValue(rec.getSensitivityValue());
				if(rec!=null){
					this.eid=rec.getBaseNode().getDocument().getLong("EID");
					this.icon=rec.getIcon();
					if(rec.getBaseNode()!=null){
						this.id=rec.getBaseNode().getId();
					}
					history=new ArrayList<Map<String,Object>>();
					for (RecordInterface rh: rec.getAllRecords())
					{	Document doc2= new Document(rh.getBaseNode().getDocument());
						doc2.remove("standardized");
						doc2.remove("tokens");
						history.add(rh.toHashMap());
						histDoc.add(doc2);
					}
				}
			}
		}
	}


	private void setSensitivityValue(String sensitivityValue) {
		this.sensitivityValue=sensitivityValue;
		
	}
	
	public String getSensitivityValue()
	{	return sensitivityValue;
	}
	
	/**
	 * Builds a record for the schema, attaches the node and delegates to Result(RecordInterface),
	 * so the score becomes 100.
	 */
	public Result(MatchSchemaInterface schema, Node node) throws Exception {
		this(RecordInterface.build(schema).assignNode(node));
	}

	/**
	 * Starts with an empty values document, so toJSON still emits the fixed fields.
	 */
	public Result() {
		this.values = new Document();
	}
	public String getPkey() {
		return pkey;
	}
	public void setPkey(String pkey) {
		this.pkey = pkey;
	}
	public Map<String, Object> getValues() {
		return values;
	}
	/**
	 * Wraps the map in a new Document, which is what the serializers read.
	 */
	public void setValues(Map<String, Object> values) {
		this.values=new Document(values);
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public void setTable(String tableName) {
		this.tablename=tableName;
	}
	public void setLabel(String label) {
		this.label=label;
	}
	public String getTable()
	{	return this.tablename;
	}
	public String getLabel()
	{	return this.label;
	}
	public void setDocument(Document doc)
	{	this.document=doc;
	}
	public Date getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(Date date) {
		lastUpdated=date;
	}
	public String getAction() {
		return action;
	}
	/**
	 * Higher scores sort first: with this at 90 and other at 70 it returns -1. other must be a
	 * Result, or the cast throws.
	 */
	@Override
	public int compareTo(Object other) {
		if (((Result) other).score < this.score) 
			return -1;
		else if (((Result) other).score > this.score)
			return 1;
		else
			return 0;
	}
	public String getIcon() {
		return this.icon;
	}
	public void  setIcon(String icon) {
		this.icon=icon;
		
	}
	

	/*
	 * Serializes this result to a JSON string without context
	 * @param history
	 */
	public String toJSON(boolean history)
	{    return toJSON(null,history);
	}

	/*
	 * Builds a document of this result with its context and children
	 * @param ctx
	 * @return Document
	 */
	public Document toDocument(ContextMap ctx)
	{ 	// Results built without a stored document start from an empty one.
		Document ret= this.document==null ? new Document() : new Document(this.document);
		
		// The key is written under "id", next to the stored document's own fields.
		ret.append("label",this.getLabel() );
		ret.append("id",this.getPkey());
		
		// Wraps the context JSON in {list:...} and parses it, so the context is stored as a parsed
		// value rather than as a string.
		if (ctx!=null)
		ret.append("context", Document.parse("{list:" + ctx.valuesToJSONString() + "}").get("list") );

		// Each child is wrapped as {node: childDocument} and built with its own context from the
		// map. A child with a null id is always included.
		if (children!=null && children.size()>0)
		{	ArrayList<Document> childrenList= new ArrayList<Document>();
			ret.append("children",childrenList);
		
			for (Result rel : children.keySet())
				if (rel.id==null || !rel.id.equals(this.id))
				{   Document childNode = new Document();
					ctx= children.get(rel);
					childNode.append("node", rel.toDocument(ctx) );
					childrenList.add(childNode);
				}
		}
		return ret;
	}

	/*
	 * Builds a document with the key, label, icon and values of this result
	 */
	public Document toDocument()
	{
		// Adds node, label and icon only when they are non-null; values is appended even when
		// null.
		Document result= new Document();

		if ( this.getPkey()!=null )
			result.append("node", this.getPkey());
		if ( this.getLabel()!=null)
			result.append("label",this.getLabel() );
		if ( this.getIcon()!=null)
			result.append("icon", this.getIcon() );

		
		result.append("values", this.values);
		return result;
	}
	
	/**
	 * Writes each value except TaskIds (ignoring case) as a Java-escaped string, with null written
	 * as "". With values null the result is just "{}". Table is added only when values has no
	 * "Table" key, and children are rendered through toTreeString.
	 */
	public String toJSON(ContextMap ctx,boolean bHist)
	{ 	StringBuilder result=new StringBuilder();
		boolean first=true;
		
		result.append("{");
		if (this.values!=null)
		{	for (String key: this.values.keySet()) 
			{	if (!key.equalsIgnoreCase("TaskIds"))
				{	String value=Document.objectToString(this.values.get(key));
				if (value==null) 
					value="";
				if (!first) 
					result.append(",");
				first=false;
				result.append("\"" + key + "\": \""+StringEscapeUtils.escapeJava(value)+"\"");
				}
			}
			// A separator is needed only when at least one value was written.
			if(!first)
				result.append(",");

			result.append("\"Label\": \""+StringEscapeUtils.escapeJava(this.getLabel())+"\"");
			result.append(",\"Score\": \""+this.getScore()+"\"");
			result.append(",\"Icon\": \""+this.getIcon()+"\"");

			result.append(",\"id\": \""+this.getPkey()+"\"");
			result.append(",\"_id\": \""+this.getID()+"\"");

			if (!this.values.containsKey("Table"))
				result.append(",\"Table\": \""+this.getTable()+"\"");
			if (ctx!=null)
			{	result.append(",\"context\": ");
				result.append(ctx.valuesToJSONString());
			}

			// The children array is always emitted, and is empty when there are none.
			result.append(", \n\"children\": [" );
			if (children!=null && children.size()>0)
			{	boolean cfirst=true;
				for (Result rel : children.keySet())
				{	ContextMap ctxm=children.get(rel);

					if (rel.id==null || !rel.id.equals(this.id))
					{	if (!cfirst) result.append(",");
						result.append("\n" + rel.toTreeString(ctxm));
						cfirst=false;
					}
				}
			}
			result.append("]");
		}
		result.append("}");




		return result.toString();
	}
	public void setNodeID(String id) {
		this.id = id;
	}
	public String getID() {
		return id;
	}
	public String getUpdatedBy() {
		return lastUpdater;
	}
	public void setUpdatedBy(String updatedBy) {
		lastUpdater=updatedBy;
	}
	public List<Map<String, Object>> getHistoryValues() {
		return history;
	}
	public String getJsonValues(){
		return null;
	}
	public Map<Result,ContextMap> getChildren() {
		return children;
	}
	public void setChildren(Map<Result,ContextMap> children) {
		this.children = children;
	}
	/**
	 * Renders this result as a tree node with id, name and data, where icon appears only when set.
	 * It then adds the optional contextMap and arrays of key/value pairs, children and history,
	 * recursing into each child with its own context.
	 */
	public String toTreeString(ContextMap ctxm) {
		String ret="";
		
		if (icon!=null)
			ret+="{\"id\": \""+this.getPkey()+"\", \"name\": \""+StringEscapeUtils.escapeJava(this.label)+"\", \"type\": \"\", \"data\": {\"entity\": \""+this.tablename+"\", \"icon\": \""+this.icon+"\", \"$datatype\": \"star\", \"sensitivityValue\": \""+sensitivityValue+"\"}";
		else
			ret+="{\"id\": \""+this.getPkey()+"\", \"name\": \""+StringEscapeUtils.escapeJava(this.label)+"\", \"type\": \"\", \"data\": {\"entity\": \""+this.tablename+"\", \"$datatype\": \"star\", \"sensitivityValue\": \""+sensitivityValue+"\"}";

		if (ctxm!=null)
			ret+=", \"contextMap\": " + ctxm.valuesToJSONString();
		
		ret+=", \"values\": [";
			if (values!=null && values.size()!=0)
			{	for (Object key: values.keySet()) 
					ret+="{\"key\": \""+key+"\", \"value\": \""+StringEscapeUtils.escapeJava(String.valueOf(values.get(key)))+"\"},";
				// Removes the comma after the last key/value pair; this runs only when at least
				// one pair was written.
				ret=ret.substring(0, ret.length()-1);
			}
			ret+="], \n\"children\": [" ;
			if (children!=null && children.size()>0)
			{	for (Result rel : children.keySet())
				{
					ContextMap ctx=children.get(rel);
					if (rel.id==null || !rel.id.equals(this.id))
					ret+="\n" + rel.toTreeString(ctx) +",";
				}
				// Drops the trailing comma; when every child was skipped there is none.
				if (ret.endsWith(","))
					ret=ret.substring(0, ret.length()-1);
			}
			ret+="]";
			ret+=", \n\"history\": [" ;
			if (history!=null && history.size()!=0)
			{	for (Map<String, Object> histrec: history)
				{	ret+="{";
					for (String key: histrec.keySet())
						ret+="\""+key+"\": \""+StringEscapeUtils.escapeJava(String.valueOf(histrec.get(key)))+"\",";
					// Removes the comma after the last key of this history entry.
					ret=ret.substring(0, ret.length()-1);
					ret+="},";
				}
				// Removes the comma after the last history object.
				ret=ret.substring(0, ret.length()-1);
			}
			// Closes the history array and the node object opened at the start.
			ret+="]}";
			return ret;
	}
	public boolean isInternal() {
		return isInternal;
	}
	/**
	 * Returns 0 when no EID was read, e.g. for Result() or an invalid record.
	 */
	public long getRecordEID() {
		return this.eid;
	}
}
