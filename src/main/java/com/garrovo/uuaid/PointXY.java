package com.garrovo.uuaid;

/**
 * Result of Converter.getEncryPoint: x and longitude hold the shifted longitude, y and latitude
 * the shifted latitude, in degrees.
 */
public class PointXY {
	public double x;
	public double y;
	public double latitude;
	public double longitude;
}
