/*
 * Static check that reads the capabilities of the current default network and looks for the VPN
 * transport. It returns false whenever the capabilities come back null. Reading them needs the
 * network-state permission.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class VpnUtils {
    /**
     * True when the active network runs over a VPN.
     */
    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
