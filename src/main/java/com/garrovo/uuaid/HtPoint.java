package com.garrovo.uuaid;

/**
 * A point of the China border polygon, or a point tested against it: x is the longitude and
 * y the latitude, in degrees.
 */
public class HtPoint {
	private final double x;
	private final double y;

	public HtPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
