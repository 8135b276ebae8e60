// Stand-in for the Google Maps add-on class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.maps;

/**
 * A point in millionths of a degree.
 */
public class GeoPoint {
	private final int m_LatitudeE6;
	private final int m_LongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_LatitudeE6 = latitudeE6;
		m_LongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_LatitudeE6;
	}

	public int getLongitudeE6() {
		return m_LongitudeE6;
	}
}
