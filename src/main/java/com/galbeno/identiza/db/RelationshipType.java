/*
 * Holds a relationship type name given to the constructor.
 */
package com.galbeno.identiza.db;

public class RelationshipType {
	String reltype; 
	
	public RelationshipType(String reltype) {
		this.reltype=reltype;
	}
}
