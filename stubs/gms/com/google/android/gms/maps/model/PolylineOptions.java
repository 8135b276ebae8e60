// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, width (10 by default) and ARGB colour (opaque black by default) of a line.
 */
public final class PolylineOptions {
	private final List<LatLng> m_Points = new ArrayList<LatLng>();
	private float m_Width = 10;
	private int m_Color = 0xFF000000;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		m_Points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		m_Width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		m_Color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return m_Points;
	}

	public float getWidth() {
		return m_Width;
	}

	public int getColor() {
		return m_Color;
	}
}
