/*
 * A purpose and its columns. Purpose implements it, standardising each column of a record and
 * reading its table maps through the schema given by setSchDoc.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.identiza.entity.resolve.storage.RecordInterface;

import java.util.Collection;
import java.util.List;

public interface IPurpose {

	public String getPurposeName();

	public int getTargetAlgo();

	public List<PurposeColumn> getPurposeColumns();

	public void setSchDoc(ISchemaMeta schDoc);

	public void addPurposeColumn(PurposeColumn pc);

	public void deletePurposeColumn(String column);

	public Collection<String> getTableColumns(String tableName);

	public RecordInterface standardize(RecordInterface record) throws Exception;
}
