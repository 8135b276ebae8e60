// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: target point, zoom level, tilt and bearing in degrees.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	/**
	 * Collects the four values; unset ones stay 0 (target null).
	 */
	public static final class Builder {
		private LatLng m_Target;
		private float m_Zoom;
		private float m_Tilt;
		private float m_Bearing;

		public Builder() {
		}

		public Builder target(LatLng location) {
			m_Target = location;
			return this;
		}

		public Builder zoom(float zoom) {
			m_Zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			m_Bearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			m_Tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(m_Target, m_Zoom, m_Tilt, m_Bearing);
		}
	}
}
