/*
 * Tests the geometry types. GeoType.fromDoc builds shapes from GeoJSON-like documents, including
 * the $geoWithin and $center forms, and checkInside answers whether one shape contains a point or
 * another shape. encodeGeohash gives the geohash cells covering a shape at a given length.
 */
package com.galbeno.monster.geo;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.monster.db.Document;
import java.util.Set;
import org.junit.jupiter.api.Test;

class GeoTypeTest {

	static GeoType geo(String json) {
		return GeoType.fromDoc(Document.parse(json));
	}

	static Point p(double x, double y) {
		return new Point(x, y);
	}

	@Test
	void documentsBuildShapesThatAnswerAndHash() {
		// A square from longitude 10 to 11 and latitude 51 to 52, whose ring repeats its first
		// point.
		GeoType poly = geo("{$geoWithin:{type:'Polygon',coordinates:[[[10,51],[11,51],[11,52],[10,52],[10,51]]]}}");
		GeoType point = geo("{type:'Point',coordinates:[10.5,51.5]}");
		GeoType line = geo("{type:'Line',coordinates:[[10.2,51.2],[10.4,51.6],[10.8,51.8]]}");
		GeoType ls = geo("{type:'LineString',coordinates:[[10.2,51.2],[10.4,51.6],[10.8,51.8]]}");
		GeoType centre = geo("{$geoWithin:{$center:[[10.5,51.5],0.25]}}");
		assertTrue(poly instanceof Polygon && poly.checkInside(point) && poly.checkInside(line) && poly.checkInside(ls)
				&& poly.checkInside(centre.getPoints()[0]));
		// Line keeps only the first and last of the three coordinates, while LineString keeps all
		// three.
		assertArrayEquals(new Point[] { p(10.2, 51.2), p(10.8, 51.8) }, line.getPoints());
		assertEquals(3, ls.getPoints().length);
		// (10.3, 51.4) lies on the LineString's first segment from (10.2,51.2) to (10.4,51.6),
		// which rises 2 per 1 across. It is off the Line's straight path from (10.2,51.2) to
		// (10.8,51.8), which is at 51.3 there.
		assertTrue(ls.checkInside(p(10.3, 51.4)) && !line.checkInside(p(10.3, 51.4)));
		assertEquals(0.25, ((Centre) centre).getRadius());
		// A length of 5 gives five-character hashes, and the point falls in cell u1pky.
		assertEquals(Set.of("u1pky"), GeoType.encodeGeohash(point, 5));
		for (GeoType g : new GeoType[] { poly, line, ls, centre }) {
			Set<String> hashes = GeoType.encodeGeohash(g, 5);
			// Each larger shape's cover holds a hash that is a prefix of the point's cell, so it
			// overlaps that cell.
			assertTrue(hashes.stream().anyMatch(h -> "u1pky".startsWith(h)), g + " " + hashes);
		}
		// An unknown shape type gives null.
		assertNull(geo("{type:'Circle'}"));
	}

	@Test
	void polygonAnswersForPointsEdgesAndShapes() {
		Polygon sq = new Polygon(new Point[] { p(0, 0), p(4, 0), p(4, 4), p(0, 4) });
		// Points on the boundary, such as the corner (4,4) and points on edges, count as inside.
		assertTrue(sq.checkInside(p(2, 2)) && sq.checkInside(p(4, 4)) && sq.checkInside(p(0, 1)) && sq.checkInside(p(2, 0)));
		assertFalse(sq.checkInside(p(5, 2)) || sq.checkInside(p(-1, 2)) || sq.checkInside(p(2, 5)));
		// A line with one end at (5,3), outside the square, is not contained.
		assertTrue(sq.checkInside(new Line(p(1, 1), p(3, 3))) && !sq.checkInside(new Line(p(1, 1), p(5, 3))));
		assertFalse(sq.checkInside(new LineString(new Point[] { p(1, 1), p(2, 3), p(6, 3) })));
		assertTrue(sq.checkInside(new Polygon(new Point[] { p(1, 1), p(3, 1), p(2, 3) })));
		assertFalse(sq.checkInside(new Polygon(new Point[] { p(1, 1), p(5, 1), p(2, 3) })));
		Polygon west = new Polygon(new Point[] { p(-74.1, 40.6), p(-73.8, 40.6), p(-73.8, 40.9), p(-74.1, 40.9) });
		assertTrue(west.checkInside(p(-74, 40.7)));
		assertFalse(west.checkInside(p(-73.5, 40.7)));
		// level with a vertex the outline passes through: one crossing there, not two
		assertTrue(new Polygon(new Point[] { p(0, 0), p(2, 0), p(3, 1), p(1, 2), p(-1, 1) }).checkInside(p(1, 1)));
		// The point (5,2) is level with the tip (4,2) but lies to its right, outside the triangle.
		assertFalse(new Polygon(new Point[] { p(0, 0), p(4, 2), p(0, 4) }).checkInside(p(5, 2)));
	}

	@Test
	void shapesAnswerForTheirOwnExtent() {
		Line l = new Line(p(0, 0), p(4, 2));
		// (2,1) lies on y = x/2 within the segment. (6,3) is on the same line but past its end,
		// and (2,1.5) is off it.
		assertTrue(l.checkInside(p(2, 1)) && l.checkInside(p(4, 2)) && l.checkInside(new Line(p(2, 1), p(4, 2))));
		// A line does not contain a polygon built from its own two points.
		assertFalse(l.checkInside(p(6, 3)) || l.checkInside(p(2, 1.5)) || l.checkInside(new Polygon(l.getPoints())));
		Centre c = new Centre(p(0, 0), 5);
		// (3,4) is 5 from the origin, on the circle. A circle centred at (1,0) with radius 4
		// reaches 5 from the origin and fits inside, but radius 4.5 reaches 5.5 and does not.
		// (4,4) is about 5.66 away. The line's far end (4,2) is about 4.47 away.
		assertTrue(c.checkInside(p(3, 4)) && c.checkInside(new Centre(p(1, 0), 4)) && c.checkInside(l));
		assertFalse(c.checkInside(p(4, 4)) || c.checkInside(new Centre(p(1, 0), 4.5)));
		assertTrue(p(1, 2).checkInside(p(1, 2)) && !p(1, 2).checkInside(p(2, 1)));
		// This circle around the origin comes back as four one-character cells, even though 5 was
		// asked for.
		assertEquals(Set.of("7", "e", "k", "s"), GeoType.encodeGeohash(c, 5));
		assertEquals(4, GeoType.encodeGeohash(new Line(p(-1, -1), p(1, 1)), 5).size());
	}
}
