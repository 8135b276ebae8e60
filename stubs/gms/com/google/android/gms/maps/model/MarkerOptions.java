// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

/**
 * Position and title for a marker that is about to be added.
 */
public final class MarkerOptions {
	private LatLng m_Position;
	private String m_Title;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		m_Position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		m_Title = title;
		return this;
	}

	public LatLng getPosition() {
		return m_Position;
	}

	public String getTitle() {
		return m_Title;
	}
}
