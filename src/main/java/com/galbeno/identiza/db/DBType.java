/*
 * Names the three storage backends and turns text or a number into one of them.
 */
package com.galbeno.identiza.db;

public enum DBType {
	Mongo, Mongo4J, Local;

	public static DBType parse(String string) {

		if (string == null || string.equalsIgnoreCase("LOCAL")) {
			return DBType.Local;
		} else {
			if (string.equalsIgnoreCase("MONGO") || string.equalsIgnoreCase("MONGODB")) {
				return DBType.Mongo;
			} else {
				if (string.equalsIgnoreCase("MONGO4J") || string.equalsIgnoreCase("ENTITYDB")) {
					return DBType.Mongo4J;
				} else {
					return DBType.Local;
				}
			}
		}
		
	}	
	
	public static DBType parse(int iDBType) {
		// Numbers map 0 to Mongo, 1 to Mongo4J and 2 to Local, and any other number keeps this
		// Mongo default. The String form instead treats null or unrecognised text as Local.
		DBType dt = DBType.Mongo;
		
		if (iDBType == 0) { dt = DBType.Mongo; }
		if (iDBType == 1) { dt = DBType.Mongo4J; }
		if (iDBType == 2) { dt = DBType.Local; }
		
		return dt;
	}
}
