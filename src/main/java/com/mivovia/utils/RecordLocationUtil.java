package com.mivovia.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mivovia.domain.Account;

/** The user's last known location, kept in memory. */
public class RecordLocationUtil {
	private static Location lastLoc;

	/** The newest last-known fix of the enabled providers, or null. */
	public static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
				// no location permission
			}
		}
		return best;
	}

	public static void record(Account account, Location location) {
		lastLoc = location;
	}

	public static Location getCurrentLocation() {
		return lastLoc;
	}

	public static void stopRecord(Context context) {
		// nothing listens for location updates: record keeps only the fix it is given
	}

	public static void clearLastLoc() {
		lastLoc = null;
	}
}
