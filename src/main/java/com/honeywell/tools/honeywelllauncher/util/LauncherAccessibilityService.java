/*
 * An accessibility service that asks to filter key events. It consumes volume-key events while the
 * launcher's volume-disable preference is on, and Home-key events while a HOME_KEY_DISABLE flag in
 * the "Status" preferences is set. onServiceConnected must install FLAG_REQUEST_FILTER_KEY_EVENTS
 * before onKeyEvent receives anything. The other callbacks do nothing.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class LauncherAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.notificationTimeout = 100;
        // Without this flag the system does not route key events to onKeyEvent.
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC
                | AccessibilityServiceInfo.FEEDBACK_AUDIBLE
                | AccessibilityServiceInfo.FEEDBACK_VISUAL;
        this.setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {}


    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.e("!!!onKeyEvent : event.getAction():",""+event.getAction());
        Log.e("!!!onKeyEvent : event.isLongPress():",""+event.isLongPress());
        // Both preferences are read on every event, so a change applies from the next key press.
        // && binds tighter than ||, so either pair on its own blocks the key. The action is not
        // checked, so key-down and key-up are blocked alike. Returning true consumes the event;
        // returning false lets it continue to its normal target.
        if((getSharedPreferences("launcher", MODE_PRIVATE).getBoolean(Const.PREFERENCE_KEY_DISABLE_VOLUME_MODE, Const.PREFERENCE_KEY_DISABLE_VOLUME_MODE_DEFAULT)
        		&& isVolumeButton(event)
				|| getSharedPreferences("Status", MODE_PRIVATE).getBoolean("HOME_KEY_DISABLE", false)
				&& isHomeKey(event))) {
           return true;
        }
        return false;
    }

    private boolean isGoogleSearchAction(KeyEvent event) {
        return (event.getKeyCode() == KeyEvent.KEYCODE_HOME && event.isLongPress())
                || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
    }

    private boolean isHomeKey(KeyEvent event) {
    	return event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }
    
    /**
     * Covers volume up, volume down and mute.
     */
    private boolean isVolumeButton(KeyEvent event) {
        return (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP
        	 || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN	
        	 || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_MUTE);    	
    }
}
