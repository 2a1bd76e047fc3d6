/*
 * Reports connectivity by scanning every NetworkInfo for a connected entry whose type name matches
 * MOBILE, WIFI or ETHERNET, ignoring case. isNetworkAvailable checks Wi-Fi, then Ethernet, then
 * mobile, and stops at the first hit.
 */
package net.seltara.smartsuite.response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	public static boolean isNetworkAvailable(Context context) {
		return hasWifiConnection(context) || hasEthernetConnection(context) || hasMobileConnection(context);
	}
	
	public static boolean hasMobileConnection(Context context) {
		boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = manager.getAllNetworkInfo();
		// getAllNetworkInfo can return null; an empty array lets the loop run zero times and
		// return false.
		networks = (networks != null) ? networks : new NetworkInfo[0];
        // The loop doesn't stop at a match, but result only ever goes from false to true, so later
        // entries can't undo it.
        for (NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("MOBILE") && network.isConnected())
            	result = true;
        }
        return result;
	}
	
	/**
	 * Same scan as hasMobileConnection, matching the type name WIFI.
	 */
	public static boolean hasWifiConnection(Context context) {
		boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = manager.getAllNetworkInfo();
		networks = (networks != null) ? networks : new NetworkInfo[0];
        for (NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("WIFI") && network.isConnected())
            	result = true;
        }
        return result;
	}
	
	/**
	 * Same scan as hasMobileConnection, matching the type name ETHERNET.
	 */
	public static boolean hasEthernetConnection(Context context) {
		boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = manager.getAllNetworkInfo();
		networks = (networks != null) ? networks : new NetworkInfo[0];
        for (NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("ETHERNET") && network.isConnected())
            	result = true;
        }
        return result;
	}
}
