// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.common;

/**
 * The two result codes that GooglePlayServicesUtil returns.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
