// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * The camera position that GoogleMap.moveCamera takes over.
 */
public final class CameraUpdate {
	private final CameraPosition m_CameraPosition;

	CameraUpdate(CameraPosition position) {
		m_CameraPosition = position;
	}

	CameraPosition getCameraPosition() {
		return m_CameraPosition;
	}
}
