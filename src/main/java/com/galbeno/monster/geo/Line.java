package com.galbeno.monster.geo;

public class Line implements GeoType {

	private Point from;
	private Point to;
	
	public Line(Point from, Point to) {
		this.from=from;
		this.to=to;
	}
	
	public Point getFrom() {
		return from;
	}
	
	public Point getTo() {
		return to;
	}
	
	public Point[] getPoints() {
		return new Point[] {from, to};
	}
	
	/**
	 * A point is inside when it lies on the segment, ends included. Lines and line strings count
	 * as inside when every vertex is; any other type gives false.
	 */
	public boolean checkInside(GeoType geo) {
		if(geo instanceof Point) {
			Point p=(Point)geo;
			double cross=(to.getX()-from.getX())*(p.getY()-from.getY()) - (to.getY()-from.getY())*(p.getX()-from.getX());
			return Math.abs(cross) <= 1e-9
					&& p.getX() >= Math.min(from.getX(), to.getX()) && p.getX() <= Math.max(from.getX(), to.getX())
					&& p.getY() >= Math.min(from.getY(), to.getY()) && p.getY() <= Math.max(from.getY(), to.getY());
		}else if(geo instanceof Line || geo instanceof LineString) {
			return GeoType.verticesInside(this, geo);
		}
		return false;
	}
}
