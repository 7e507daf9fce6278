package com.galbeno.monster.geo;

public class LineString implements GeoType {

	private Point[] points;
	
	public LineString(Point[] points) {
		this.points=points;
	}
	
	public Point[] getPoints() {
		return points;
	}
	
	/**
	 * The straight line from the first point to the last.
	 */
	public Line toLine() {
		return new Line(points[0], points[points.length-1]);
	}
	
	/**
	 * A point is inside when it lies on one of the segments between consecutive points. Lines and
	 * line strings count as inside when every vertex is; any other type gives false.
	 */
	public boolean checkInside(GeoType geo) {
		if(geo instanceof Point) {
			for(int i=1; i<points.length; i++) {
				if(new Line(points[i-1], points[i]).checkInside(geo)) {
					return true;
				}
			}
			return points.length==1 && points[0].equals(geo);
		}else if(geo instanceof Line || geo instanceof LineString) {
			return GeoType.verticesInside(this, geo);
		}
		return false;
	}
}
