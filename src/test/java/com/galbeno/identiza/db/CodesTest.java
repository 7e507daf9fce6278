/*
 * Unit tests that pin how DBType and WorkTypes turn names and numbers into codes and back.
 */
package com.galbeno.identiza.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CodesTest {

	@Test
	void dbTypeParsesNamesAndNumbers() {
		assertEquals(DBType.Mongo, DBType.parse("mongodb"));
		assertEquals(DBType.Mongo4J, DBType.parse("EntityDB"));
		assertEquals(DBType.Local, DBType.parse("local"));
		assertEquals(DBType.Local, DBType.parse("oracle"));
		assertEquals(DBType.Mongo, DBType.parse(0));
		assertEquals(DBType.Mongo4J, DBType.parse(1));
		assertEquals(DBType.Local, DBType.parse(2));
		assertEquals(DBType.Mongo, DBType.parse(9));
	}

	@Test
	void workTypesRoundTripTheirNames() {
		int[] codes = { WorkTypes.DELETE, WorkTypes.IGNORE, WorkTypes.ADD, WorkTypes.MATCH, WorkTypes.MERGE, WorkTypes.SORT,
				WorkTypes.LINK, WorkTypes.TASK, WorkTypes.EID, WorkTypes.PUBLISH, WorkTypes.ACCEPT };
		// Each code must come back unchanged through toString and then parse, so the two mappings
		// stay in step.
		for (int code : codes) {
			assertEquals(code, WorkTypes.parse(WorkTypes.toString(code)));
		}
		// Besides the round trip, this pins the name of one further code and the codes that two
		// more names parse to, in the case written here.
		assertEquals("Delete", WorkTypes.toString(-1));
		assertEquals(10, WorkTypes.parse("approve"));
		assertEquals(28, WorkTypes.parse("Review"));
	}
}
