/*
 * Holds a polygon as an ordered vertex array and tests containment against it. A point is inside
 * when it is a vertex or when scanline parity along its y, through the GeoType helpers, says so;
 * other shapes are tested vertex by vertex.
 */
package com.galbeno.monster.geo;

import java.util.LinkedList;
import java.util.List;

public class Polygon implements GeoType {

	/**
	 * Vertices in order; the array passed in is kept, and getPoints returns that same array.
	 */
	private Point[] points;
	
	public Polygon(Point[] points) {
		this.points=points;
	}
	
	public Point[] getPoints() {
		return points;
	}
	
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("Polygon");
		for(Point p:getPoints()) {
			sb.append(" "+p.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Points use a scanline parity test along the point's y; a vertex counts as inside. Other
	 * shapes count as inside when every vertex is inside, and any other type gives false.
	 */
	public boolean checkInside(GeoType geo) {

		if(geo instanceof Point) {
			
			Point point=(Point)geo;
			
			// Vertex matches return early, since a vertex could otherwise be missed by the
			// half-open edge test.
			for(Point vertex:getPoints()) {
				if(vertex.equals(point)) {
					return true;
				}
			}
			
			List<Line> lines=calculateLines();
			
			List<Line> intersectionLines=GeoType.filterIntersectingLines(lines, point.getY());
			
			List<Point> intersectionPoints=GeoType.calculateIntersectionPoints(intersectionLines, point.getY());
			
			GeoType.sortPointsByX(intersectionPoints);
			
			// E.g. square (0,0),(4,0),(4,4),(0,4) and point (2,1): the two horizontal edges are
			// dropped, the vertical ones cross at x=0 and x=4, and one flip before 4 gives true.
			return GeoType.calculateInside(intersectionPoints, point);
		}else if(geo instanceof LineString) {
			for(Point point:((LineString) geo).getPoints()) {
				if(!checkInside(point)) {
					return false;
				}
			}
			return true;
		}else if(geo instanceof Line) {
			return checkInside(((Line) geo).getFrom()) && checkInside(((Line) geo).getTo());
		}else if(geo instanceof Polygon) {
			for(Point point:((Polygon) geo).getPoints()) {
				if(!checkInside(point)) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
	
	private List<Line> calculateLines(){
		List<Line> results=new LinkedList<Line>();
		
		Point lastPoint=null;
		
		Point[] points=getPoints();
		
		for(Point point:points) {
			if(lastPoint!=null) {
				results.add(new Line(lastPoint, point));
			}
			lastPoint=point;
		}
		
		// Closes the ring only when it is open, so a ring that repeats its first vertex gets no
		// zero-length edge; at least one vertex is needed.
		if(!lastPoint.equals(points[0])) {
			results.add(new Line(lastPoint, points[0]));
		}
		
		return results;
	}

}
