package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A canonical attribute (e.g. a name or an address) made of purpose columns, which tables map
 * their own columns onto.
 */
public class Purpose implements Serializable, IPurpose {

	private String purposeName;
	private String schemaName;
	//Inheritance of values from target records: -1 none, 0 and 1 copy, 2 copies only a longer value.
	private int targetAlgo;
	private List<PurposeColumn> purposeColumns = new ArrayList<PurposeColumn>();
	//Back-reference to the owning schema; left out of Gson and Java serialisation.
	private transient ISchemaMeta schDoc;

	public String getPurposeName() {
		return purposeName;
	}

	public int getTargetAlgo() {
		return targetAlgo;
	}

	public List<PurposeColumn> getPurposeColumns() {
		return purposeColumns;
	}

	public void setSchDoc(ISchemaMeta schDoc) {
		this.schDoc = schDoc;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void addPurposeColumn(PurposeColumn pc) {
		purposeColumns.add(pc);
	}

	/**
	 * Removes every column with that name, ignoring case.
	 */
	public void deletePurposeColumn(String column) {
		Iterator<PurposeColumn> it = purposeColumns.iterator();
		while (it.hasNext()) {
			if (it.next().getColumn().equalsIgnoreCase(column)) {
				it.remove();
			}
		}
	}

	/**
	 * The table's columns mapped to this purpose, as the schema holds them.
	 */
	public Collection<String> getTableColumns(String tableName) {
		return schDoc.getTableColumnMaps(purposeName, tableName);
	}

	/**
	 * Standardises each purpose column of the record with the column's match procedure, using
	 * the column's maps for the record's table. The values are kept under "standardized" in the
	 * record's node, where the match rules read them.
	 */
	public RecordInterface standardize(RecordInterface record) throws Exception {
		for (PurposeColumn pc : purposeColumns) {
			MatchProcInterface proc = pc.createMatchProc();
			record.getStandardised(pc.getColumn(), proc,
					schDoc.getPurposeColumnMaps(purposeName, pc.getColumn(), record.getTableName()),
					proc.getRuleAnon());
		}
		return record;
	}
}
