package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.monster.db.Document;

import java.io.Serializable;

/**
 * Maps one purpose column onto a column of a table; columnOrder pairs up the columns of
 * different tables that fill the same purpose column.
 */
public class PurposeColumnMap implements Serializable {

	private String purposeName;
	private String purposeColumn;
	private String tableName;
	private String tableColumn;
	private int columnOrder;

	public static PurposeColumnMap fromDocument(Document doc) {
		return Document.toObject(doc, PurposeColumnMap.class);
	}

	public String getPurposeName() {
		return purposeName;
	}

	public String getPurposeColumn() {
		return purposeColumn;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableColumn() {
		return tableColumn;
	}

	public int getColumnOrder() {
		return columnOrder;
	}
}
