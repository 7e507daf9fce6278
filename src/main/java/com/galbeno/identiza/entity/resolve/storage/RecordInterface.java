/*
 * Declares the operations a stored record offers: key and field access, standardisation, scoring
 * against another record, history, relationships and saving, plus a static factory that builds the
 * implementation. Result depends on this contract. It calls load before reading anything, then
 * takes the table name, values, label from display, cross references, timestamps, icon and
 * sensitivity, and iterates getAllRecords to form its history. The interface extends the raw
 * Comparable type, so each implementation defines its own ordering.
 */
package com.galbeno.identiza.entity.resolve.storage;

import com.galbeno.identiza.db.INode;
import com.galbeno.identiza.db.IRelationship;
import com.galbeno.identiza.entity.resolve.match.MatchRecordInterface;
import com.galbeno.identiza.entity.resolve.match.MatchSchemaInterface;
import com.galbeno.identiza.entity.resolve.match.MatchTableInterface;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;
import com.galbeno.identiza.entity.resolve.types.Standardized;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identiza Record interface contains method declaration and helps
 * subclasses to form the reference type objects that hold records.<p>
 *
 */
public interface RecordInterface extends Comparable
{
	/**
	 * Result reads the EID long and the node id from this node's document, so a loaded record is
	 * expected to have its base node set.
	 */
	public INode getBaseNode();
	public String getPkey();
	public void neverLoad() throws Exception;
	public String getTableName();
	public void setPkey(String pkey);
	public String getEIDField();
	public ArrayList<String> getFieldNames() throws Exception;
	public void setValue(String sField,Object oValue);
	public String getValue(String sField) throws Exception;
	public Map<String,Object> toHashMap() throws Exception;
	public String display() throws Exception;
	public void setLabelFields(List<String> fields);
	public List<String> getLabelFields();
	public boolean applyInheritanceFrom(RecordInterface frecord);
	public String toString();
	public boolean setValues(Document dRet);
	public Collection<RecordInterface> getHistoryRecords();
	public void addHistoryRecord(INode newValues, String action, String username) throws Exception;
	public ConcurrentHashMap<String,Object> getValues() throws Exception;
	public INode setBaseNode(INode inode);
	public Date getLastUpdated();
	public void setLastUpdated(Date date) throws Exception;
	public List<Standardized> getStandardised(String sField, MatchProcInterface mpi, List<PurposeColumnMap> purposeCols, WordList wl) throws Exception;
	public List<Standardized> standardise(String sField, MatchProcInterface mpi, List<PurposeColumnMap> purposeCols, WordList wl) throws Exception;
	/**
	 * Result iterates this to build its history list, one map per record returned.
	 */
	public Iterable<RecordInterface> getAllRecords();
	/**
	 * Result reads the score of the returned match through getScore.
	 */
	public MatchRecordInterface calculateScore(RecordInterface toRec,boolean fullScore,boolean removeInternals, boolean swapNames, boolean displayMatches) throws Exception;
	public String getIcon();
	public String getSystemName() throws Exception;
	public void setSystemName(String sysName) throws Exception;
	public void setUpdatedBy(String name);
	public String getUpdatedBy();
	public RecordInterface getDocument();
	
	/**
	 * Static factory that returns a new Record for the given schema with no node attached yet.
	 * Callers chain assignNode or assignTable onto it, as Result does with
	 * build(schema).assignNode(node).
	 */
	public static RecordInterface build(MatchSchemaInterface matchSchema) throws Exception
	{
		return new Record(matchSchema);
	}
	/**
	 * Returns the record to use, so the call can be chained directly after build.
	 */
	public RecordInterface assignNode(INode node) throws Exception;

	public RecordInterface assignTable(MatchTableInterface table) throws Exception;

	public boolean isValid();

	/**
	 * Result calls this before reading any field of the record, and in one constructor only after
	 * isValid has returned true.
	 */
	public void load();
	public ConcurrentHashMap<INode,ContextMap> getRelatedNodes(String reltype,String direction,Date when) throws Exception;
	public IRelationship getRelatedTo(RecordInterface otherRec,String relTypeName,Date when) throws Exception;
	public List<Document> getXref();
	public boolean isInternal();
	public String getSensitivityValue() throws Exception;
	public String getAction() throws Exception;
	public String getKeyField();
	public boolean isHistory();
	public RecordInterface save(boolean hasKeyChanged,String username) throws Exception;
	public boolean isComplete() throws Exception;
	public boolean isSensitive() throws Exception;
	public void addRelatedRec(RecordInterface targetRec,String reasonVerb,Date dateOf,Document values,String actionThatCausedThis,String user) throws Exception;
	public void saveNoIndexes(String saveUser) throws Exception;
	public void addRelatedRec(RecordInterface targetRec,String reasonVerb,Date dateOf,String actionThatCausedThis,String user) throws Exception;
}
