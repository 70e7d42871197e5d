/*
 * Defines location permission names as a static array filled in a static initializer; only
 * locationPermissions is exposed publicly.
 */
package com.quariria.key.compat.stone.permission;

import android.Manifest;

public final class Permissions {

	/// Location
	public static final String[] locationPermissions;

	static {
		/// Storage and phone state
		String[] storageAndPhonePermissions = { //
				Manifest.permission.READ_PHONE_STATE,//
				Manifest.permission.WRITE_EXTERNAL_STORAGE,//
				Manifest.permission.READ_EXTERNAL_STORAGE,//
		};
		locationPermissions = new String[]{ //
				Manifest.permission.ACCESS_COARSE_LOCATION,//
				Manifest.permission.ACCESS_FINE_LOCATION,//
		};
	}

}
