// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a line; its width and colour matter only to a renderer, which there is none of.
 */
public final class PolylineOptions {
	private final List<LatLng> m_Points = new ArrayList<LatLng>();

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		m_Points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return m_Points;
	}
}
