package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

/**
 * BroadcastReceiver for Motion Control
 *
 */
public class MotionEventReceiver extends BroadcastReceiver {

    public static final String TAG = MotionEventReceiver.class.getSimpleName();

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        if (null != intent) {
            String action = intent.getAction();
            Status status = new Status(context);

            Log.d(TAG, "onReceive: Action=" + action);
            if (Intent.ACTION_DOCK_EVENT.equals(action)) {
                int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
                if (Intent.EXTRA_DOCK_STATE_UNDOCKED == dockState) {
                    status.setDockState(false);
                } else {
                    status.setDockState(true);
                }
            } else if ("android.intent.action.GPS_STATUS".equals(action)) {
                boolean isOverThreshold = intent.getBooleanExtra("moving", false);
                status.setSpeedOverThresholdState(isOverThreshold);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                if (!status.getDockState()) {
                    status.setDockState(true);
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                if (status.getDockState()) {
                    status.setDockState(false);
                }
            }

            // Illuminates the blanking View if needed
            // Checking meets of the conditions for the blanking View depending on the shared preference
            // "key_dock_mode" and the dock state.
            if (meetBlankingCondition()) {// the blanking view will be shown
                showBlankingView(context, true);
            } else {// the blanking view will be dismissed
                showBlankingView(context, false);
            }
        }
    }

    /**
     * Check if the conditions are satisfied to show the blanking view.
     * The dock state and shared preference "key_dock_mode" will affect the result.
     *
     * @return Whether the blanking view is needed or not.
     */
    private boolean meetBlankingCondition() {
        boolean bOnlyWhenDocked = mContext.getSharedPreferences("launcher", Context.MODE_PRIVATE).getBoolean("key_dock_mode", false);
        Log.d(TAG, "bOnlyWhenDocked:" + bOnlyWhenDocked);
        Status status = new Status(mContext);
        return (!bOnlyWhenDocked || status.getDockState()) && status.getSpeedOverThresholdState();
    }

    /**
     * Helper method for sending a broadcast to show/dismiss the blanking View if needed.
     * @param show Whether the blanking View should be shown or dismissed.
     */
    private void showBlankingView(Context context, boolean show) {
        Intent intent = new Intent(BlankingViewService.SHOW_INDICATOR_ACTION);
        intent.putExtra(BlankingViewService.INDICATOR_BROADCAST_EXTRA_SHOW, show);
        intent.putExtra(BlankingViewService.INDICATOR_BROADCAST_EXTRA_USER_ACTION, false);

        Utils.sendExplicitBroadcast(context, intent);
    }

}
