// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera position, the markers and the polylines that the app puts on the map.
 */
public final class GoogleMap {
	private CameraPosition m_CameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private final List<Marker> m_Markers = new ArrayList<Marker>();
	private final List<PolylineOptions> m_Polylines = new ArrayList<PolylineOptions>();
	private final UiSettings m_UiSettings = new UiSettings();

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		m_CameraPosition = update.getCameraPosition();
	}

	public CameraPosition getCameraPosition() {
		return m_CameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		m_Markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		m_Polylines.add(options);
	}

	/**
	 * Drops all markers and polylines; the camera stays where it is.
	 */
	public void clear() {
		m_Markers.clear();
		m_Polylines.clear();
	}

	public UiSettings getUiSettings() {
		return m_UiSettings;
	}

	public List<Marker> getMarkers() {
		return m_Markers;
	}

	public List<PolylineOptions> getPolylines() {
		return m_Polylines;
	}
}
