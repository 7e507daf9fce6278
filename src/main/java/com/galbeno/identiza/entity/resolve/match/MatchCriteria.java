package com.galbeno.identiza.entity.resolve.match;

import java.util.Map;

/**
 * Field values given for one table, from which a record is built.
 */
public class MatchCriteria
{
	private String tableName;
	private Map<String, String> values;

	public MatchCriteria(String tableName, Map<String, String> values)
	{
		this.tableName = tableName;
		this.values = values;
	}

	public String getTableName() {
		return tableName;
	}

	public String getValue(String field) {
		return values.get(field);
	}

	public Map<String, String> getValues() {
		return values;
	}
}
