/*
 * Read-only view of a match index over one purpose, implemented by Index.
 */
package com.galbeno.identiza.entity.resolve.metadata;

public interface IIndex {

	public String getIndexName();

	public String getPurposeName();

	public boolean isExactIndex();

	public boolean isMatch();

	public boolean isSearch();

	public int getKeyThreshold();
}
