package com.galbeno.identiza.entity.resolve.storage;

import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The context of a relationship between two records: its type and its properties, either the
 * entries of its history or its current properties as a single entry.
 */
public class ContextMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private String relName;
	private List<Map<String, Object>> history;

	public ContextMap(String relName, ArrayList<Map<String, Object>> history) {
		this.relName = relName;
		this.history = history;
	}

	public ContextMap(Map<String, Object> props) {
		this.history = new ArrayList<Map<String, Object>>();
		this.history.add(props);
	}

	public void setRelName(String relName) {
		this.relName = relName;
	}

	/**
	 * A JSON object, for example {"relName": "MATCH", "history": [{"$id": "12", "score": 95.0}]}.
	 */
	public String valuesToJSONString() {
		return new Document("relName", relName).append("history", history).toJson();
	}
}
