// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

/**
 * A marker placed by GoogleMap.addMarker: its position and its title.
 */
public final class Marker {
	private final LatLng m_Position;
	private String m_Title;

	public Marker(LatLng position, String title) {
		m_Position = position;
		m_Title = title;
	}

	public LatLng getPosition() {
		return m_Position;
	}

	public String getTitle() {
		return m_Title;
	}

	public void setTitle(String title) {
		m_Title = title;
	}

	/** No map, so no info window to show. */
	public void showInfoWindow() {
	}
}
