// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps;

/**
 * Remembers whether the zoom controls are enabled (they are by default).
 */
public final class UiSettings {
	private boolean m_bZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		m_bZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return m_bZoomControlsEnabled;
	}
}
