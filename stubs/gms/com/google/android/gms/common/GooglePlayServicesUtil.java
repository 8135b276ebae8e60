// Stand-in for the Google Play services class of this name, written for this project.
// It keeps state only and draws no map.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether Google Play services is installed on the device.
 */
public final class GooglePlayServicesUtil {
	private static final String GMS_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	/**
	 * Returns SUCCESS when the package com.google.android.gms is installed, else SERVICE_MISSING.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
