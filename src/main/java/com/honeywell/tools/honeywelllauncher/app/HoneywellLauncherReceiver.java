/*
 * Reacts to system and app broadcasts by changing launcher component states and device settings.
 * onReceive dispatches on the intent action. Boot records the initial speed and dock state and
 * starts the motion control service, while shutdown restores default component states and then
 * ends the process. Other actions save Wi-Fi state, pass on user-switch and log-out requests, or
 * schedule disabling of the login activity. That delayed disable runs through mHandler, which uses
 * mContext as set by the most recent onReceive call.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.motioncontrol.MotionControlService;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileReader;

public class HoneywellLauncherReceiver extends BroadcastReceiver {

    private static final String TAG = "HoneywellLauncherReceiver";

    private Context mContext = null;
    private ComponentEnabelOp mComponentOp = null;
    private static final int DISABLE_LOGIN = 1;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the receiver. Each DISABLE_LOGIN message builds a fresh ComponentEnabelOp from
     * mContext when it is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DISABLE_LOGIN:
                ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
                Log.e(TAG, "mHandler DISABLE_LOGIN");
                comOp.disableLoginActivity(true);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field so the delayed handler message and the branches below share this
        // context.
        mContext = context;

        String action = intent.getAction();

        if (mComponentOp == null) {
            mComponentOp = new ComponentEnabelOp(mContext);
        }

        Log.d(TAG, "onReceive: " + action);

        // Actions are matched against fixed strings, and anything unmatched falls through to the
        // final log-only branch.
        if ("android.intent.action.autorun".equals(action)) {
            // nothing to do for autorun
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            Log.d(TAG, "wifi state change");
            Utils.saveWifiState(mContext);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d(TAG, "Start Motion control service");
            Status status = new Status(context);
            // set default speed over state
            status.setSpeedOverThresholdState(false);
            // Read once at boot from sysfs. It is false when the state file is absent or
            // unreadable.
            status.setDockState(getDockState());
            // start to get speed
            Intent speedServiceIntent = new Intent(context,
                    MotionControlService.class);
            // From Android O, a service started from the background must be started as a
            // foreground service.
            if (Utils.aboveAndroidO()) {
                context.startForegroundService(speedServiceIntent);
            } else {
                context.startService(speedServiceIntent);
            }
        } else if ("android.intent.action.disable_login_activity".equals(action)) {
            // The login activity is disabled 1.5 seconds later on the handler, not inside this
            // onReceive call.
            mHandler.sendEmptyMessageDelayed(DISABLE_LOGIN, 1500);
        } else if ("android.intent.action.switch_user_activity".equals(action)) {
            Log.i(TAG,
                    "Switch user broadcast recieved... Enable activity then start it...");
            // The switch-user activity is enabled before it is started, because a disabled
            // component cannot be launched. NEW_TASK is needed because the context is not an
            // activity, and the completion broadcast goes out right after the start request.
            ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
            comOp.enableSwitchUserActivity();
            Intent intentSwitchUser = new Intent(context,
                    SwitchUserActivity.class);
            intentSwitchUser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentSwitchUser);
            Utils.sendExplicitBroadcast(context, new Intent("android.intent.action.switch_user_activity_complete"));

        } else if ("android.intent.action.log_out_activity".equals(action)) {
            Log.i(TAG, "Log out broadcast recieved... ");
            // The log-out request is passed on as a "log_out_user" broadcast, and this receiver
            // does nothing else for it.
            Intent logOutUser = new Intent();
            logOutUser.setAction("log_out_user");
            Utils.sendExplicitBroadcast(mContext,logOutUser);
        } else if (Intent.ACTION_REBOOT.equals(action)) {
            Log.i(TAG, "ACTION_REBOOT broadcast recieved... ");
            // A failure here is only logged, so handling of the reboot broadcast still completes.
            try {
                ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
                comOp.setRecentAndHomeStatus(true);
            } catch(Exception e){
                Log.d(TAG, e.toString());
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // restore default component states before system shut down
            ComponentEnabelOp componentOp = new ComponentEnabelOp(mContext);
            componentOp.setRecentAndHomeStatus(true);
            componentOp.clearRecentTask();
            // The logged-in-only, default-key and admin-only components are switched off only when
            // the launcher is enabled. The login activity, accessibility and lock screen settings
            // below apply in every case.
            if (Utils.isLauncherEnabled(mContext)) {
                // SSO case, turn off Zello
                if (SSOConfig.isSSOEnabled(mContext)) {
                   componentOp.setZelloStatus(false);
                }
                componentOp.setLoggedInOnlyAppStatus(false);
                componentOp.setDefaultKeyBringUpAppStatus(false);
                componentOp.setAdminOnlyComponentStatus(false);
            }
            componentOp.disableLoginActivity(true);

            // turn off accessibility service
            componentOp.setAccessibility(false);

            componentOp.setLockScreenNone(true);

            // Ends the process once the component states have been restored.
            System.exit(0);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            Log.d(TAG, "wifi state change");
            Utils.saveWifiState(mContext);
        } else {
            Log.d(TAG, "Wrong action!");
        }
    }

    /**
     * Returns true when the dock switch state file holds a nonzero integer, and the file path
     * depends on device model and Android version. For example, a file containing "1\n" is trimmed
     * to "1" and gives true. A missing file logs that there is no dock support and gives false, as
     * does any read or parse error, because dockState stays 0.
     */
    private boolean getDockState() {
        int dockState = 0;
        try {
            char[] buffer = new char[1024];
            String HSM_DOCK_STATE_PATH = "/sys/class/switch/hsm-dock/state";
            String DOCK_STATE_PATH = "/sys/class/switch/dock/state";
            String dockStatePath;
            if ("CT50".equals(Build.MODEL) && !Utils.aboveAndroidM()) {
                dockStatePath = HSM_DOCK_STATE_PATH;
                Log.d(TAG,
                        "product name is helsinki read file HSM_DOCK_STATE_PATH"
                                + dockStatePath);
            } else {
                dockStatePath = DOCK_STATE_PATH;
                Log.e(TAG,
                        "product name is paris read file DOCK_STATE_PATH"
                                + dockStatePath);
            }

            FileReader file = new FileReader(dockStatePath);
            try {
                int len = file.read(buffer, 0, 1024);
                dockState = Integer.valueOf((new String(buffer, 0, len)).trim());
            } finally {
                file.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "This kernel does not have dock station support");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        Log.d(TAG, "dockState:" + dockState);
        return (dockState != 0);
    }
}
