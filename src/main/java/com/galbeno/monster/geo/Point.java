/*
 * A two-dimensional point that also serves as its own single vertex when other shapes check what
 * lies inside them.
 */
package com.galbeno.monster.geo;

public class Point implements GeoType {

	private double x;
	private double y;
	
	public Point(double x, double y) {
		this.x=x;
		this.y=y;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public Point[] getPoints() {
		return new Point[] {this};
	}
	
	/**
	 * A point holds only a point at the same place.
	 */
	public boolean checkInside(GeoType geo) {
		return equals(geo);
	}
	
	public boolean equals(Object other) {
		// Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
		// keeps equals in step with hashCode.
		return other instanceof Point && Double.compare(x, ((Point)other).x)==0 && Double.compare(y, ((Point)other).y)==0;
	}
	
	public int hashCode() {
		return Double.hashCode(x)*31+Double.hashCode(y);
	}
	
	public String toString() {
		return "("+x+","+y+")";
	}
}
