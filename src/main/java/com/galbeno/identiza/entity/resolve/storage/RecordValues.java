package com.galbeno.identiza.entity.resolve.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The field values of one record as written to an object stream.
 */
public class RecordValues implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> values;

	public RecordValues(Map<String, Object> values) {
		this.values = new HashMap<String, Object>(values);
	}

	public HashMap<String, Object> toHashMap() {
		return new HashMap<String, Object>(values);
	}
}
