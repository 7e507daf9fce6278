package com.galbeno.identiza.entity.resolve.metadata;

import java.io.Serializable;

/**
 * A match index over one purpose, built from an "Indexes" entry of the schema document.
 */
public class Index implements Serializable, IIndex {

	private String indexName;
	private String purposeName;
	private boolean exactIndex;
	private boolean match;
	private boolean search;
	private int keyThreshold;

	public String getIndexName() {
		return indexName;
	}

	public String getPurposeName() {
		return purposeName;
	}

	public boolean isExactIndex() {
		return exactIndex;
	}

	public boolean isMatch() {
		return match;
	}

	public boolean isSearch() {
		return search;
	}

	public int getKeyThreshold() {
		return keyThreshold;
	}
}
