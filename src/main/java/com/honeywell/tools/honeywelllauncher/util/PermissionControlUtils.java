/*
 * Applies device permission settings: Wi-Fi is switched through WifiManager via the inner
 * WifiSettings, while mobile data and SD card mounting go through the remote service returned by
 * HoneywellLauncher.getSystemOpService(). RemoteException is printed and swallowed, so callers get
 * no failure signal.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;

public final class PermissionControlUtils {
	
	private Context mContext=null;
	
	public PermissionControlUtils(Context context){
		mContext=context;
	}
	
	class WifiSettings {
		private  Context mContext = null;

		public WifiSettings(Context context) {
			mContext = context;
		}
		
		public int getWifiState(){
			WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	         
			return wifimanager.getWifiState();
		}
		
		/**
		 * Acts only when the current state differs, and only for ENABLED or DISABLED targets; with
		 * current ENABLING and target ENABLED, setWifiEnabled(true) is still called. Any other
		 * target returns true without a change.
		 */
		public boolean setWifiState(int state) {
			WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	        boolean ret=true;
			int wifistate = wifimanager.getWifiState();
			if (wifistate != state) {
				if (state == WifiManager.WIFI_STATE_ENABLED){
					ret=wifimanager.setWifiEnabled(true);			
				}else if (state == WifiManager.WIFI_STATE_DISABLED) {
					ret=wifimanager.setWifiEnabled(false);
				}
			}
			return ret;
		}
	};
		
	/**
	 * The result of setWifiState is ignored, so a refused change goes unreported.
	 */
	public void setWifiPermission(boolean bOn){
		WifiSettings wifiSettings = new WifiSettings(mContext);
			if(bOn){
				wifiSettings.setWifiState(WifiManager.WIFI_STATE_ENABLED);
			}
			else{
				wifiSettings.setWifiState(WifiManager.WIFI_STATE_DISABLED);
			}
	}
	
	public void setMobileDataState(boolean bOn ){
		try {
			HoneywellLauncher.getSystemOpService().setMobileDataStatus(bOn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void unmountSDCard(){
		
		try {
			// false selects unmounting; mountSDCard passes true for the same call.
			HoneywellLauncher.getSystemOpService().mountUnmountSDCard(false);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void mountSDCard(){
		
		try {
			HoneywellLauncher.getSystemOpService().mountUnmountSDCard(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
}
