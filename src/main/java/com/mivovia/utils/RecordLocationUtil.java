/*
 * Keeps the user's latest location in a static field. record stores a fix and, on its first call,
 * subscribes to updates from that fix's provider, which then overwrite the field. stopRecord
 * unsubscribes, so the next record subscribes again. getLastKnownLocation separately picks the
 * newest cached fix across the enabled providers.
 */
package com.mivovia.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.mivovia.domain.Account;
import com.mivovia.ui.ActivityGlobal;

/** The user's location, kept in memory: record starts following its provider, stopRecord ends that. */
public class RecordLocationUtil {
	private static Location lastLoc;
	private static LocationListener listener;

	/** The newest last-known fix of the enabled providers, or null. */
	public static Location getLastKnownLocation(Context context) {
		LocationManager lm = locationManager(context);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// Compares getTime, so the most recent fix wins whichever provider gave it.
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
		// Registers only once: later calls just replace lastLoc and keep the first provider, so
		// location must be non-null on the first call. Updates arrive at most every 60 s or 100 m,
		// on the main looper.
		if (listener == null) {
			listener = new LocationListener() {
				public void onLocationChanged(Location l) {
					lastLoc = l;
				}
			};
			locationManager(ActivityGlobal.getContext()).requestLocationUpdates(location.getProvider(), 60000, 100, listener, Looper.getMainLooper());
		}
	}

	public static Location getCurrentLocation() {
		return lastLoc;
	}

	public static void stopRecord(Context context) {
		if (listener != null) {
			locationManager(context).removeUpdates(listener);
			// Clearing the field lets a later record register again; lastLoc itself is kept until
			// clearLastLoc.
			listener = null;
		}
	}

	private static LocationManager locationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static void clearLastLoc() {
		lastLoc = null;
	}
}
