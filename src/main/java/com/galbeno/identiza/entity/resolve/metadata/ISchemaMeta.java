/*
 * Holds the metadata of one schema: tables and columns, purposes and purpose columns, the maps
 * from purpose columns onto table columns, match rules and indexes, match types and procedures,
 * and settings such as commit size, cache size and threads. Purposes keep a reference to it, set
 * through setSchDoc, and look their column maps up here while standardising.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.identiza.entity.resolve.types.MatchProcDefinitionInterface;
import com.galbeno.monster.db.Document;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ISchemaMeta {

	public Document toDocument();

	public boolean isAutoMatch();

	public void setAutoMatch(boolean autoM);

	public int getCommitSize();

	public Collection<ITable> getTables();

	public ITable getTable(String tablename);

	public List<IPurpose> getPurposes();

	public List<IRule> getRules(String tableName);

	public List<IIndex> getIndexes();

	public String getDBStore();

	public String getDefaultDBAddress();

	public int getCacheSize();

	public List<TableColumn> getColumns(String tableName);

	public void updatePurpose(IPurpose p);

	public void addPurpose(IPurpose p);

	public void addPurposeColumn(PurposeColumn pc);

	public void addTable(ITable table);

	public void addColumn(TableColumn column);

	public Document findConcepts(String concept);

	public Document findConceptsForProcType(String procType);

	public IPurpose getPurpose(String purposeName);

	public int getThreads();

	public TableColumn getColumn(String tablename, String columnName);

	public void addIndex(IIndex index);

	public IIndex getIndex(String indexname);

	public void addRule(IRule rule);

	public Collection<MatchProcDefinitionInterface> getMatchProcs(String domainName, String instance, String groupName);

	public Map<String, Document> getMatchTypes();

	public void addMatchTypes(Document mt);

	public void clearPurposeColumnMaps(String purposeName);

	public void addPurposeColumnMap(PurposeColumnMap pcm);

	public List<PurposeColumnMap> getPurposeColumnMaps(PurposeColumn pc);

	/**
	 * Purpose.standardize calls this with its own name, one purpose column and the record's table,
	 * so the maps it returns decide which table columns feed that column.
	 */
	public List<PurposeColumnMap> getPurposeColumnMaps(String purposeName, String purposeColumnName, String tableName);

	public List<PurposeColumn> getPurposeColumns(String purposeName, String tableName);

	public void deleteColumn(ITableColumn col);

	public String getName();

	public void deletePurpose(String id);

	public void deletePurposeColumn(String purposeName, String purposeColumnName);

	public void deleteTable(String tablename);

	public void clearRules();

	public void clearIndexes();

	public List<PurposeColumnMap> getPurposeColumnMaps(String optPurposeName);

	/**
	 * Purpose.getTableColumns returns this list unchanged.
	 */
	public List<String> getTableColumnMaps(String purposeName, String tableName);

	public List<IPurpose> getPurposes(String tableName);

	public List<PurposeColumnMap> getTablePurposeColumnMaps(String tableName);

	public List<ITable> getTargetTables();

	public void deletePurposeColumnMap(PurposeColumnMap pcm);

	/**
	 * Takes a rule's order, the value Rule.getHashKey falls back to when it has no key.
	 */
	public void deleteMatchRule(long order);

	public void deleteIndex(String def);
}
