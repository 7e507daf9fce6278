/*
 * Describes one schema table as records use it. initialise receives the metadata table and the
 * MatchSchemaInterface it belongs to. The getters report the table's key, system, sensitivity,
 * icon and last-updated fields, its columns, index columns and purposes, and whether it is
 * internal or a history table. newRecord creates a record from a key and putRecord stores one.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.ITableColumn;
import com.galbeno.identiza.entity.resolve.metadata.TableColumn;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One schema table as the records see it: its special fields, columns, purposes, and the saving of
 * a record into it and its target tables.
 */
public interface MatchTableInterface
{
	public void initialise(ITable table, MatchSchemaInterface msc) throws Exception;
	public String getTableName();
	public ITable getMetaTable();
	public String getKeyField();
	public String getEIDField();
	public String getSystemField();
	public String getSensitivityField();
	public String getIconField();
	public String getDefaultIcon();
	public String getLastUpdatedCol();
	public List<String> getLabelFields();
	public List<TableColumn> getColumns();
	public ArrayList<String> getFields();
	public ArrayList<ITableColumn> getIndexColumns();
	public List<IPurpose> getPurposesForTable();
	public boolean isInternal();
	public boolean isHistory();
	public RecordInterface newRecord(String pkey) throws Exception;
	public RecordInterface putRecord(RecordInterface rec, boolean keyChanged, boolean updateMergeCount, String username) throws Exception;
}
