/*
 * Checks the Document behaviour the rest of the code relies on. Relaxed JSON is parsed with
 * unquoted keys and either kind of quote; nested objects become Documents and arrays ArrayLists.
 * Numbers become Integer or Long by size, getLong gives a default for a missing key, and ISO
 * strings parse as dates. It also checks the JSON round trip, that a plain map is wrapped in
 * place, and dotted projections.
 */
package com.galbeno.monster.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentTest {

	@Test
	void rulesTheCodeLeansOn() {
		Document d = Document.parse("{name:'Ann', addr:{city:\"Oslo\"}, tags:[\"a\",\"b\"], n:3, big:5000000000, x:1.5}");
		assertEquals("Ann", d.getString("name"));
		assertTrue(d.get("addr") instanceof Document);
		assertTrue(d.get("tags") instanceof ArrayList);
		// 3 fits an Integer; 5000000000 is above Integer.MAX_VALUE, so it parses as a Long.
		assertEquals(Integer.valueOf(3), d.get("n"));
		assertEquals(5000000000L, d.get("big"));
		assertEquals(1.5, d.getDouble("x"));
		// A missing key gives 0 rather than null.
		assertEquals(0L, d.getLong("missing"));
		assertEquals(Date.from(Instant.parse("2020-03-04T05:06:07Z")), new Document("t", "2020-03-04T05:06:07Z").getDate("t"));
		// A date with no time is read as midnight UTC.
		assertEquals(Date.from(Instant.parse("2020-03-04T00:00:00Z")), new Document("t", "2020-03-04").getDate("t"));
		assertEquals(d, Document.parse(d.toJson()));

		Map<String, Object> plain = new HashMap<String, Object>();
		Document parent = new Document("std", plain);
		// getAsDocument stores its wrapping Document back in the parent, so appends through it are
		// seen there, as assertSame shows.
		Document nested = parent.getAsDocument("std");
		nested.append("k", 1);
		assertSame(nested, parent.get("std"));
		assertEquals(1, parent.getAsDocument("std").getInteger("k"));
		assertEquals("Oslo", d.getProjection("addr.city"));
	}
}
