/*
 * One schema table: its columns, the fields that hold the key, system, sensitivity and
 * last-updated values, label fields, tags and icon, and whether it is a history, internal or
 * target table.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.monster.db.Document;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface ITable {

	public String getTableName();

	public TableColumn getColumn(String colname);

	public List<TableColumn> getColumns();

	public void addColumn(TableColumn col);

	public void removeColumn(String name);

	public String getKeyField();

	public String getSystemField();

	public String getSensitivityField();

	public String getLastUpdatedCol();

	public List<String> findLabelFields();

	public ConcurrentHashMap<String,Object> createDefaults();

	public DateTimeFormatter createDateFormatter();

	public List<String> getTags();

	public String getIcon();

	public boolean isHistory();

	public boolean isInternal();

	public boolean isTarget();

	public Document toDocument();
}
