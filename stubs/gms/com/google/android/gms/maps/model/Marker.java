// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

/**
 * A marker placed by GoogleMap.addMarker: its position, its title and whether its info window
 * has been asked to show.
 */
public final class Marker {
	private final LatLng m_Position;
	private String m_Title;
	private boolean m_bInfoWindowShown = false;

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

	public void showInfoWindow() {
		m_bInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return m_bInfoWindowShown;
	}
}
