package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.db.IDBContainer;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One schema as the records and match tables see it: its metadata, storage, tables, match indexes
 * and the scoring of two records under its rules.
 */
public interface MatchSchemaInterface
{
	public MatchRecordInterface calculateScore(RecordInterface base, RecordInterface comparitor, boolean forSearch, boolean googleSearch, boolean asContent, boolean matchScoring) throws Exception;
	public RecordInterface standardise(RecordInterface record);
	public ITable getTable(String tableName);
	public MatchTableInterface getMatchTable(String name) throws Exception;
	public List<String> getTableNames(String prefix);
	public ArrayList<MatchIndexInterface> getMatchIndexes();
	public ISchemaMeta getSchDoc();
	public void setSchDoc(ISchemaMeta schDoc);
	public IDBContainer getDb() throws Exception;
	public String getNodeName();
	public String getGroupName();
	public String getProjectName();
	public int getThreads();
	public void addMessages(String jobID, String action, String taskTitle, String messageText, boolean status);
}
