package com.galbeno.identiza.userexits;

import java.io.Serializable;

/**
 * An Object to hold information to be passed to user exit implementers
 * 
 */
public class MergeObject implements UserExitObject, Serializable {
	// survived and merged id's merge
	private String survivingKeys;
	private String tableName;
	private String[] deletedKeys;

	/**
	 * UserExitObject object for passing information to user exit implementers
	 * 
	 * @param tableName
	 * @param survivingKeys
	 * @param deletedKeys
	 * */
	public MergeObject(String tableName, String survivingKeys, String[] deletedKeys) {
		// The deletedKeys array is held as passed, so later changes by the caller or the user exit
		// show through getDeletedKeys.
		this.tableName = tableName;
		this.survivingKeys = survivingKeys;
		this.deletedKeys = deletedKeys;
	}

	/**
	 * 
	 * @return Surviving keys
	 */
	public String getSurvivingKeys() {
		// This is a single String and is not split into separate keys here. There is no setter for
		// the table name.
		return this.survivingKeys;
	}

	/**
	 * 
	 * @param survivingKeys
	 *            representing the surviving key
	 */
	public void setSurvivingKeys(String survivingKeys) {
		this.survivingKeys = survivingKeys;
	}

	/**
	 * 
	 * @return Keys of deleted records
	 */
	public String[] getDeletedKeys() {
		return this.deletedKeys;
	}

	/**
	 * 
	 * @param deletedKeys Keys of deleted records
	 */
	public void setDeletedKeys(String[] deletedKeys) {
		this.deletedKeys = deletedKeys;
	}

	/**
	 * The table name associated with the records being merged
	 * 
	 * @return the tablename
	 */
	public String getTable() {
		return this.tableName;
	}

}
