package com.galbeno.monster.geo;

/**
 * A circle around a point, as "$center" gives it. The radius is in coordinate units, as
 * GeoType.encodeGeohash(Centre, int) uses it.
 */
public class Centre implements GeoType {

	private Point from;
	private double radius;
	
	public Centre(Point from, double radius) {
		this.from=from;
		this.radius=radius;
	}
	
	public Point getFrom() {
		return from;
	}
	
	public double getRadius() {
		return radius;
	}
	
	public Point[] getPoints() {
		return new Point[] {from};
	}
	
	/**
	 * A point is inside when its distance from the centre is at most the radius. A circle is
	 * inside when it lies wholly within this one. Other shapes count as inside when every vertex
	 * is.
	 */
	public boolean checkInside(GeoType geo) {
		if(geo instanceof Point) {
			Point p=(Point)geo;
			return Math.hypot(p.getX()-from.getX(), p.getY()-from.getY()) <= radius;
		}else if(geo instanceof Centre) {
			Centre c=(Centre)geo;
			return Math.hypot(c.getFrom().getX()-from.getX(), c.getFrom().getY()-from.getY()) + c.getRadius() <= radius;
		}
		return GeoType.verticesInside(this, geo);
	}
}
