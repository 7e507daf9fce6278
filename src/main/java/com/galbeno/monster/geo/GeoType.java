/*
 * Turns a query document into a shape (Polygon, LineString, Line, Point or Centre) and holds
 * static helpers that those shapes share. Each shape answers checkInside and getPoints. For a
 * point, Polygon.checkInside runs the scanline helpers in this order: keep the edges spanning the
 * point's y, compute where they cross that y, sort the crossings by x, then count parity in
 * calculateInside. The encodeGeohash overloads pick a method by the shape's runtime type, build a
 * bounding box and cover it with geohashes from the geo library.
 */
package com.galbeno.monster.geo;

import com.galbeno.monster.db.Document;
import com.github.davidmoten.geo.Coverage;
import com.github.davidmoten.geo.GeoHash;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public interface GeoType {
	
	public boolean checkInside(GeoType geo);
	
	public Point[] getPoints();
	
	public static GeoType fromDoc(Document document) {
		
		// Unwrapping $geoWithin first lets the bare shape and the operator form parse the same
		// way.
		if(document.containsKey("$geoWithin")) {
			document=document.getAsDocument("$geoWithin");
		}
		
		if(document.containsKey("type")) {
			
			if(document.getString("type").equalsIgnoreCase("Polygon")){
				// Only the first entry of coordinates that is a list is read, as the outer ring;
				// the return inside the loop means any later rings are ignored.
				for (Object coords:document.getList("coordinates")) {
					if(coords instanceof List) {
						
						List coordinner=(List)coords;
						Point[] pls=new Point[coordinner.size()];
						int posCo=-1;
						
						for(Object point:coordinner) {
							if(point instanceof List) {
								int pos=-1;
								double x=0;
								double y=0;
								// The first number of a position becomes x and each later number
								// overwrites y, so [3, 7] gives (3, 7) and a third value would
								// replace the 7.
								for (Object xy:(List)point) {
									pos++;
									if(pos==0) {
										x=((Number)xy).doubleValue();
									}else {
										y=((Number)xy).doubleValue();
									}
								}
								posCo++;
								pls[posCo]=new Point(x, y);
							}
						}
						return new Polygon(pls);
					}
				}
			}else if(document.getString("type").equalsIgnoreCase("LineString")){
				// LineString and Line coordinates are a flat list of positions, with no ring level
				// as in Polygon.
				Object coords=document.getList("coordinates");
				if(coords instanceof List) {
					
					List coordinner=(List)coords;
					Point[] pls=new Point[coordinner.size()];
					int posCo=-1;
					
					for(Object point:coordinner) {
						if(point instanceof List) {
							int pos=-1;
							double x=0;
							double y=0;
							for (Object xy:(List)point) {
								pos++;
								if(pos==0) {
									x=((Number)xy).doubleValue();
								}else {
									y=((Number)xy).doubleValue();
								}
							}
							posCo++;
							pls[posCo]=new Point(x, y);
						}
					}
					return new LineString(pls);
				}
			}else if(document.getString("type").equalsIgnoreCase("Line")){
				Object coords=document.getList("coordinates");
				if(coords instanceof List) {
					
					List coordinner=(List)coords;
					Point[] pls=new Point[coordinner.size()];
					int posCo=-1;
					
					for(Object point:coordinner) {
						if(point instanceof List) {
							int pos=-1;
							double x=0;
							double y=0;
							for (Object xy:(List)point) {
								pos++;
								if(pos==0) {
									x=((Number)xy).doubleValue();
								}else {
									y=((Number)xy).doubleValue();
								}
							}
							posCo++;
							pls[posCo]=new Point(x, y);
						}
					}
					return (new LineString(pls)).toLine();
				}
			}else if(document.getString("type").equalsIgnoreCase("Point")) {
				Object point=document.getList("coordinates");
				if(point instanceof List) {
					
					int pos=-1;
					double x=0;
					double y=0;
					for (Object xy:(List)point) {
						pos++;
						if(pos==0) {
							x=((Number)xy).doubleValue();
						}else {
							y=((Number)xy).doubleValue();
						}
					}
					return new Point(x, y);
					
				}
			}
		}else if(document.containsKey("$center")) {
			Point centre=null;
			double radius=0;
			for(Object item:document.getList("$center")) {
				if(item instanceof List) {
					
					int pos=-1;
					double x=0;
					double y=0;
					
					for (Object xy:(List)item) {
						pos++;
						if(pos==0) {
							x=((Number)xy).doubleValue();
						}else {
							y=((Number)xy).doubleValue();
						}
					}
					centre=new Point(x, y);
					
				}else {
					radius=((Number)item).doubleValue();
				}
			}
			return new Centre(centre, radius);
		}
		
		// Reached for an unknown type, a Polygon whose coordinates hold no list, or a document
		// with neither type nor $center.
		return null;
		
	}

	/**
	 * True when every vertex of geo is inside the container.
	 */
	public static boolean verticesInside(GeoType container, GeoType geo) {
		// A shape with no vertices gives true.
		for(Point point:geo.getPoints()) {
			if(!container.checkInside(point)) {
				return false;
			}
		}
		return true;
	}

	public static List<Line> filterIntersectingLines(List<Line> lines, double y){
		// Horizontal edges are never kept, because their minY equals maxY and the half-open range
		// test fails; the neighbouring edges supply crossings at those vertices.
		List<Line> results=new LinkedList<Line>();
		for(Line line:lines) {
			if(isLineIntersectingAtY(line, y)) {
				results.add(line);
			}
		}
		return results;
	}
	
	/**
	 * The lower end is inclusive and the upper end exclusive, so a y that equals a vertex the
	 * outline passes through matches one of the two edges that meet there.
	 */
	public static boolean isLineIntersectingAtY(Line line, double y) {
		double minY=Math.min(line.getFrom().getY(), line.getTo().getY());
		double maxY=Math.max(line.getFrom().getY(), line.getTo().getY());
		// For an edge from (0,0) to (0,10), y=0 matches and y=10 does not.
		return y >= minY && y < maxY;
	}
	
	public static List<Point> calculateIntersectionPoints(List<Line> lines, double y){
		List<Point> results=new LinkedList<Point>();
		for(Line line:lines) {
			Point result=calculateIntersectionPoint(line, y);
			if(result!=null) {
				results.add(result);
			}
		}
		return results;
	}
	
	/**
	 * Returns null when x is NaN (a horizontal edge at y).
	 */
	public static Point calculateIntersectionPoint(Line line, double y) {

		double x=calculateLineXAtY(line, y);
		
		if(!Double.isNaN(x)){
			return new Point(x, y);
		}else {
			return null;
		}
		
	}
	
	public static double calculateLineXAtY(Line line, double y) {
		
		Point from=line.getFrom();
		
		double m=calculateSlope(line);
		// Solves y = fromY + m*(x - fromX) for x; e.g. from (0,0) to (4,2) gives m=0.5, so y=1
		// yields 0 + 1/0.5 = 2. A vertical edge has an infinite m, so the quotient is 0 and x
		// stays fromX; a horizontal edge at y gives 0/0, which is NaN.
		return from.getX()+((y-from.getY())/m);
		
	}
	
	public static double calculateSlope(Line line) {
		Point from=line.getFrom();
		Point to=line.getTo();
		// Gives plus or minus Infinity for a vertical edge and 0 for a horizontal one, both
		// handled in calculateLineXAtY.
		return (to.getY()-from.getY()) / (to.getX()-from.getX());
	}
	
	public static void sortPointsByX(List<Point> points) {
		// Sorts in place, ascending by x, as calculateInside requires.
		Collections.sort(points, new Comparator<Point>() {
			public int compare(Point p1, Point p2) {
				return Double.compare(p1.getX(), p2.getX());
			}
		});
	}
	
	public static boolean calculateInside(List<Point> sortedPoints, Point p) {
		// Each crossing at or left of p flips parity and the walk stops at the first crossing
		// right of p; e.g. crossings at x=1 and x=5 give true for p.x=3 (one flip) and false for
		// p.x=6 (two flips).
		boolean inside=false;
		for(Point point:sortedPoints) {
			// A crossing equal to p means p lies on the outline, which counts as inside.
			if(point.equals(p)) {
				return true;
			}else if(p.getX()<point.getX()) {
				return inside;
			}
			inside=!inside;
		}
		return inside;
	}

	public static Point calculateLineIntersection(Line l1, Line l2) {

        // Writes each line as a*x + b*y = c and solves the pair by Cramer's rule on the infinite
        // lines; e.g. (0,0)-(2,2) and (0,2)-(2,0) give delta -8 and the point (1,1).
        double a1 = l1.getTo().getY() - l1.getFrom().getY();
        double b1 = l1.getFrom().getX() - l1.getTo().getX();
        double c1 = a1 * l1.getFrom().getX() + b1 * l1.getFrom().getY();

        double a2 = l2.getTo().getY() - l2.getFrom().getY();
        double b2 = l2.getFrom().getX() - l2.getTo().getX();
        double c2 = a2 * l2.getFrom().getX() + b2 * l2.getFrom().getY();

        // Parallel or coincident lines give delta 0, so the division yields infinite or NaN
        // coordinates.
        double delta = a1*b2 - a2*b1;
        
        return new Point((b2*c1 - b1*c2)/delta, (a1*c2 - a2*c1)/delta);
    }
	
	public static Set<String> encodeGeohash(GeoType geo, int bits) {
		// Any type not listed here gives null, and a Point gives a single hash.
		if(geo instanceof Point) {
			return Collections.singleton(encodeGeohash((Point)geo, bits));
		}else if(geo instanceof LineString) {
			return encodeGeohash((LineString)geo, bits);
		}else if(geo instanceof Polygon) {
			return encodeGeohash((Polygon)geo, bits);
		}else if(geo instanceof Line) {
			return encodeGeohash((Line)geo, bits);
		}else if(geo instanceof Centre) {
			return encodeGeohash((Centre)geo, bits);
		}
		return null;
	}
	
	public static Set<String> encodeGeohash(Line line, int bits) {
		
		// x is treated as longitude and y as latitude, so the edge's endpoints span a west/east
		// and south/north box.
		double west=Math.min(line.getFrom().getX(), line.getTo().getX());
		double north=Math.max(line.getFrom().getY(), line.getTo().getY());	
		double east=Math.max(line.getFrom().getX(), line.getTo().getX());
		double south=Math.min(line.getFrom().getY(), line.getTo().getY());
		
		// The requested length is capped at the length of the one hash enclosing the box (0 when
		// none does, as for a box across the equator: then length 1 is used).
		int maxL=GeoHash.hashLengthToCoverBoundingBox(north, west, south, east);
		
		Coverage coverage=GeoHash.coverBoundingBox(north, west, south, east, Math.min(bits, Math.max(maxL, 1)));
		return coverage.getHashes();
	}
	
	public static Set<String> encodeGeohash(LineString linestring, int bits) {
		
		// The first vertex seeds all four bounds, so a negative coordinate is never compared
		// against a 0 start; with no vertices the box stays at (0,0).
		boolean start=true;
		
		double west=0;
		double east=0;
		double south=0;
		double north=0;
		
		for(Point point:linestring.getPoints()) {
			if(start) {
				west=point.getX();
				east=point.getX();
				north=point.getY();
				south=point.getY();
			}else {
				west=Math.min(west, point.getX());
				north=Math.max(north, point.getY());
				
				east=Math.max(east, point.getX());
				south=Math.min(south, point.getY());
			}
			start=false;
		}
		
		int maxL=GeoHash.hashLengthToCoverBoundingBox(north, west, south, east);
		
		Coverage coverage=GeoHash.coverBoundingBox(north, west, south, east, Math.min(bits, Math.max(maxL, 1)));
		return coverage.getHashes();
	}
	
	public static Set<String> encodeGeohash(Polygon poly, int bits) {
		
		boolean start=true;
		
		double west=0;
		double east=0;
		double south=0;
		double north=0;
		
		for(Point point:poly.getPoints()) {
			if(start) {
				west=point.getX();
				east=point.getX();
				north=point.getY();
				south=point.getY();
			}else {
				west=Math.min(west, point.getX());
				north=Math.max(north, point.getY());
				
				east=Math.max(east, point.getX());
				south=Math.min(south, point.getY());
			}
			start=false;
		}
		
		int maxL=GeoHash.hashLengthToCoverBoundingBox(north, west, south, east);
		
		Coverage coverage=GeoHash.coverBoundingBox(north, west, south, east, Math.min(bits, Math.max(maxL, 1)));
		return coverage.getHashes();
	}
	
	public static Set<String> encodeGeohash(Centre center, int bits) {
		
		// The box is a square reaching radius past the centre on each side, in the same units as
		// the coordinates, so a radius of 1 around (10,20) spans x 9..11 and y 19..21.
		double west=center.getFrom().getX() - center.getRadius();
		double east=center.getFrom().getX() + center.getRadius();
		double north=center.getFrom().getY() + center.getRadius();
		double south=center.getFrom().getY() - center.getRadius();
		
		int maxL=GeoHash.hashLengthToCoverBoundingBox(north, west, south, east);
		
		Coverage coverage=GeoHash.coverBoundingBox(north, west, south, east, Math.min(bits, Math.max(maxL, 1)));
		return coverage.getHashes();
	}
	
	public static String encodeGeohash(Point point, int bits) {
		// Latitude comes from y and longitude from x; bits is passed as the hash length.
		return GeoHash.encodeHash(point.getY(), point.getX(), bits);
	}
	
	
}
