/*
 * Handles launcher control broadcasts: a delayed login disable, starting the switch-user activity,
 * relaying log-out requests and enabling admin preferences. onReceive stores its context in a
 * field, which the handler reads later when the delayed message runs. Any other action is only
 * logged.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.LauncherPolicyManager;
import com.honeywell.tools.honeywelllauncher.util.LauncherUtils;

public class LauncherComponentReceiver extends BroadcastReceiver {

    private static final String TAG = "LauncherComponentReceiver";
    /**
     * Set on each onReceive and read by the handler, so the delayed message uses the context of
     * the latest broadcast.
     */
    private Context context = null;

    /**
     * Message 1 applies the login disable; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LauncherPolicyManager policyManager = new LauncherPolicyManager(
                            context);
                    Log.e(TAG, "mHandler DISABLE_LOGIN");
                    policyManager.applyLoginDisabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        final String action = intent.getAction();

        Log.d(TAG, "onReceive: " + action);

        if ("android.intent.action.disable_login_activity".equals(action)) {
            // The disable is posted with a 1500 millisecond delay instead of being applied inside
            // onReceive.
            handler.sendEmptyMessageDelayed(1, 1500);
        } else if ("android.intent.action.switch_user_activity".equals(action)) {
            Log.i(TAG,
                    "Switch user broadcast recieved... Enable activity then start it...");
            // Start switch user activity.
            (new LauncherPolicyManager(context)).enableSwitchUserActivity();
            // The activity is enabled before it is started, and FLAG_ACTIVITY_NEW_TASK is needed
            // because the receiver context is not an activity.
            final Intent switchUserIntent = new Intent(context, SwitchUserActivity.class);
            switchUserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(switchUserIntent);

            // The completion broadcast is sent right after startActivity returns, not once the
            // activity has opened.
            final Intent replyIntent = new Intent("android.intent.action.switch_user_activity_complete");
            LauncherUtils.broadcastIntent(context, replyIntent);

        } else if ("android.intent.action.log_out_activity".equals(action)) {
            Log.i(TAG, "Log out broadcast recieved... ");
            // Start user log out process.
            final Intent logOutIntent = new Intent();
            // The log-out request is passed on as a new broadcast with the action log_out_user.
            logOutIntent.setAction("log_out_user");
            LauncherUtils.broadcastIntent(this.context, logOutIntent);

        } else if ("com.honeywell.tools.honeywelllauncher.action.enable_adminpreference".equals(action)) {
            (new LauncherPolicyManager(this.context)).enableAdminPreferences();
        } else {
            Log.i(TAG, "Wrong action!");
        }
    }
}
