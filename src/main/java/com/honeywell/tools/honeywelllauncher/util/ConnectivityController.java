/*
 * Turns device storage and radios on or off for the launcher. SD card mounting and mobile data go
 * through the remote service returned by HoneywellLauncher.getSystemOpService(), and Wi-Fi goes
 * through the platform WifiManager by way of the inner WifiToggler. Each public method is one
 * independent call, and the stored Context is the only state they share. Remote failures are
 * printed and swallowed, so callers get no signal that a change did not happen.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;

public final class ConnectivityController {

    private Context context = null;

    public ConnectivityController(Context context) {
        this.context = context;
    }

    public void unmountSDCard() {
        try {
            HoneywellLauncher.getSystemOpService().mountUnmountSDCard(false);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A new WifiToggler is built for each call, and the boolean it returns is discarded.
     */
    public void setWifiEnabled(boolean enabled) {
        WifiToggler wifiToggler = new WifiToggler(context);
        if (enabled) {
            wifiToggler.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        } else {
            wifiToggler.setWifiState(WifiManager.WIFI_STATE_DISABLED);
        }
    }

    public void mountSDCard() {
        try {
            HoneywellLauncher.getSystemOpService().mountUnmountSDCard(true);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    public void setMobileDataState(boolean value) {
        try {
            HoneywellLauncher.getSystemOpService().setMobileDataStatus(value);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
    }

    class WifiToggler {
        private Context context = null;

        public WifiToggler(Context context) {
            this.context = context;
        }

        /**
         * Calls WifiManager only when the current state differs from wState. For example, asking
         * for WIFI_STATE_ENABLED while the radio reports WIFI_STATE_ENABLING still issues
         * setWifiEnabled(true). Returns true without acting when the state already matches, or
         * when wState is anything other than ENABLED or DISABLED.
         */
        public boolean setWifiState(int wState) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() != wState) {
                if (wState == WifiManager.WIFI_STATE_ENABLED) {
                    return wifiManager.setWifiEnabled(true);
                } else if (wState == WifiManager.WIFI_STATE_DISABLED) {
                    return wifiManager.setWifiEnabled(false);
                }
            }
            return true;
        }
    }

}
