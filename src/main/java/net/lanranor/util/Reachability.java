/*
 * Reports whether the device has an active network that says it is connected; no server is
 * contacted.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

public class Reachability {

	public static boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppgradeApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A device with no active network yields null here, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
