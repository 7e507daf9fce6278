/*
 * One column of a table: its order, default, primary-key and sequence flags, lookup settings,
 * display type, sensitivity and last-updated flags, and the purpose column maps that fill it.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import java.util.ArrayList;

/**
 * Extends the raw Comparable, so compareTo takes any Object.
 */
public interface ITableColumn extends Comparable {

	public String getTableName();

	public void setTableName(String tableName);

	public String getColName();

	public int getOrder();

	public String getDefaultValue();

	public boolean isPrimaryKey();

	public String getAction();

	public boolean isSequence();

	public boolean isIcon();

	public String getLookup();

	public String getLookupColumns();

	public String getLookupFallback();

	public String getDisplayType();

	public void setSensitivityField(boolean sensitive);

	public boolean isSensitivityField();

	public void setPurposeColumnMap(ArrayList<PurposeColumnMap> pcms);

	public ArrayList<PurposeColumnMap> getPurposeColumnMap();

	public void setLastUpdated(boolean lastUpdated);

	public boolean isLastUpdated();
}
