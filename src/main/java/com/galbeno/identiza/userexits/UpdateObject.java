package com.galbeno.identiza.userexits;

import com.galbeno.monster.db.Document;

import java.io.Serializable;

/**
 * An Object to hold information to be passed to user exit implementers about an update
 * 
 */
public class UpdateObject implements UserExitObject, Serializable {
	private Document vals;
	// key value being changed
	private String key, keyField;
	// the table associated with the update values
	private String tableName;

	/**
	 * UserExitObject for passing information to user exit implementers
	 * 
	 * @param vals
	 *            Set of values to be updated
	 * @param keyField
	 *            the name of the key field (same name for referring to the record)
	 * @param key
	 *            the key of the record being updated
	 * @param tableName
	 *            the name of the table the record belongs to
	 */
	public UpdateObject(Document vals, String keyField, String key, String tableName) {
		// Arguments come as keyField then key, the reverse of the field order. Both are Strings,
		// so swapping them still compiles.
		this.vals = vals;
		this.key = key;
		this.keyField = keyField;
		this.tableName = tableName;
	}

	/**
	 * 
	 * @return Document representing field name value pair to be updates with key
	 */
	public Document getVals() {
		// The Document is returned as held, so a user exit that edits it changes the same object
		// the caller passed in.
		return this.vals;
	}

	/**
	 * 
	 * @return the key used for reference to the record being updated
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * 
	 * @return the name of the keyField being found in the update values
	 */
	public String getKeyField() {
		return this.keyField;
	}

	/**
	 * The table name associated with the record being updated
	 * 
	 * @return the tablename
	 */
	public String getTable() {
		return this.tableName;
	}

}
