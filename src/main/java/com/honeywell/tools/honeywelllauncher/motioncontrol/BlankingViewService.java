/*
 * Runs as a foreground service that shows and hides a full-screen BlankingView window in response
 * to one broadcast action, delivered only from senders holding the launcher broadcast permission.
 * Showing adds the window once, disables the Recents and launcher Home components through the
 * system-operation service, and may mute the microphone. In app mode it also launches whitelisted
 * apps marked for motion run. A hide without user action only arms the view so the next input ends
 * blanking. A hide with user action, or destroying the service, removes the window, reverses those
 * changes and may log off.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.ISystemOperation;

import java.util.ArrayList;

public class BlankingViewService extends Service {

    /**
     * This one action both shows and hides the overlay, and BlankingView sends it as well.
     */
    public static final String SHOW_INDICATOR_ACTION =
            "com.intent.action.honeywelllauncher.showblanking";

    /**
     * A boolean extra: true creates the overlay, and false asks for it to be hidden.
     */
    public static final String INDICATOR_BROADCAST_EXTRA_SHOW = "show";

    /**
     * Read only when show is false: true removes the overlay at once, and false arms the view to
     * wait for input.
     */
    public static final String INDICATOR_BROADCAST_EXTRA_USER_ACTION = "userAction";

    private static final String TAG = BlankingViewService.class.getSimpleName();

    private final BroadcastReceiver mReceiver = new IndicatorReceiver();

    /**
     * Static so that isBlanking works without an instance. It is non-null exactly while the
     * overlay window is attached.
     */
    private static BlankingView mFloatLayout = null;

    private Context mContext;

    /**
     * Set by setLogoffAfterBlanking and consumed once, on the next removal of an attached overlay.
     */
    private static boolean bLogoffAfterBlanking = false;

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * The mode read at the last show, which removeFloatView uses to decide whether to close the
     * popup. Before any show it holds 0, the default mode.
     */
    private int blankingMode;


    /**
     * This Handler is bound to the thread that constructs the service, so launches posted from the
     * worker thread run there. Message 0 carries the list of apps, and each one starts in a new
     * task.
     */
    private Handler  mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    for (AppListItem app:(ArrayList<AppListItem>) msg.obj){
                        Intent intent = new Intent();
                        intent.setClassName(app.getPackageName(),app.getClassName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    // Called by the system when the service is first created. Do not call this method directly.
    public void onCreate() {
        super.onCreate();
        Utils.startForegroundWithNotification(this,getApplicationContext());
        mContext = this;
        Log.i(TAG, "oncreat");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_INDICATOR_ACTION);
        // Broadcasts from senders without Const.PERMISSION_BROADCAST are not delivered to the
        // receiver.
        registerReceiver(mReceiver, filter, Const.PERMISSION_BROADCAST, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    /**
     * The window is added only when none exists. Every call, including repeats, clears the waiting
     * state and re-reads the mode. In app mode each call launches the marked apps again.
     */
    private void createFloatView() {
        Log.d(TAG,"createFloatView");
        if (mFloatLayout == null) {
            KeyguardManager mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            Log.d(TAG, "KeyGuardManager Information:" + mKeyguardManager.toString());

            mLayoutParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) getApplication().getSystemService(
                    Context.WINDOW_SERVICE);
            Log.i(TAG, "mWindowManager--->" + mWindowManager);
            // 设置window type
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // Without FLAG_NOT_FOCUSABLE the window can take key focus, so BlankingView receives
            // key events. FLAG_SHOW_WHEN_LOCKED keeps the window above the keyguard.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            // 悬浮窗水平居中
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            mLayoutParams.x = 0;
            mLayoutParams.y = 0;

            // 设置悬浮窗口长宽数据
            mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Both dimensions use MATCH_PARENT, so the panel covers the whole screen.
            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            // 实例化黑屏
            mFloatLayout = new BlankingView(this);
            mWindowManager.addView(mFloatLayout, mLayoutParams);
            mFloatLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            // Recents and Home stay disabled only while the window exists; removeFloatView
            // re-enables them and unmutes.
            setRecentHomeStatus(false);
            setMicrophoneMute(true);
        }
        mFloatLayout.setBeWaiting(false);

        SharedPreferences pref = getSharedPreferences("launcher",
                Context.MODE_PRIVATE);
        blankingMode =
                pref.getInt("key_blanking_mode",
                        MotionConstants.BLANK_MODE_DEFAULT);
        if (blankingMode == MotionConstants.BLANK_MODE_APP){
            // The whitelist lookup runs off the handler's thread, and only the launches go back
            // through mHandler.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    UserWhiteListDBOp dbOp = new UserWhiteListDBOp(mContext,
                            new Status(mContext).getCurrentUser());
                    ArrayList<AppListItem> appList = dbOp.getUserAppWhiteList();
                    ArrayList<AppListItem> motionAutoList = new ArrayList<>();

                    // Keeps items that have both a name and a class and are marked for motion run.
                    // Nothing is posted when no item qualifies.
                    if (appList != null && appList.size() > 0) {
                        for (AppListItem item : appList) {
                            if (item != null && item.getAppName() != null
                                    && item.getClassName() != null
                                    && item.isMotionRun()) {
                                motionAutoList.add(item);
                            }
                        }
                    }
                    if (motionAutoList.size() > 0){
                        mHandler.obtainMessage(0, motionAutoList).sendToTarget();
                    }
                }
            }.start();
        }
    }


    /**
     * Restores components and the microphone, frees the image, detaches the window, and clears the
     * static reference before any pending logoff.
     */
    private void removeFloatView() {
        if (mFloatLayout != null) {
            setRecentHomeStatus(true);
            setMicrophoneMute(false);
            mFloatLayout.recycle();
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
            if (bLogoffAfterBlanking) {
                HomeActivity.logoff(this);
                bLogoffAfterBlanking = false;
            }
        }
        // This runs even when no window was attached, so a hide in dialog mode always tells the
        // popup to turn off.
        if (blankingMode == MotionConstants.BLANK_MODE_DIALOG){
            Intent intent = new Intent(MotionConstants.ACTION_MOTION_POP);
            intent.putExtra("requestType",
                    MotionConstants.REQUEST_TYPE_OFF);
            Utils.sendExplicitBroadcast(this, intent);
        }
    }

    private void setRecentHomeStatus(boolean bStatus) {
        Log.d(TAG, "setRecentHomeStatus:" + bStatus);

        ComponentName mRecentsCn = new ComponentName("com.android.systemui",
                "com.android.systemui.recent.RecentsActivity");
        ComponentName mHomeCn =
                new ComponentName("com.honeywell.tools.honeywelllauncher",
                        "com.honeywell.tools.honeywelllauncher.app.HomeActivity");

        // When the system-operation service is unavailable nothing is toggled, and a
        // RemoteException is only printed.
        ISystemOperation service = HoneywellLauncher.getSystemOpService();
        if (service != null) {
            try {
                service.setComponentStatus(mRecentsCn, bStatus);
                service.setComponentStatus(mHomeCn, bStatus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void setMicrophoneMute(boolean bStatus) {
        Log.d(TAG, "setMicrophoneMute : " + bStatus);
        // The microphone is touched only when key_voice_input is true, and the preference is
        // re-read on each call.
        boolean needCare = getSharedPreferences("launcher", Context.MODE_PRIVATE).getBoolean(
                "key_voice_input", false);
        if (needCare) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mgr.setMicrophoneMute(bStatus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed before the receiver is unregistered, so no window stays attached
        // after the service ends.
        removeFloatView();
        unregisterReceiver(mReceiver);
    }

    public static boolean isBlanking() {
        return (mFloatLayout != null) ? true : false;
    }

    public static void setLogoffAfterBlanking()
    {
        bLogoffAfterBlanking = true;
    }

    /*
     * To receive intent in order to show/hide indicator window.
     */
    private class IndicatorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            if (SHOW_INDICATOR_ACTION.equals(action)) {
                boolean show = intent.getBooleanExtra(
                        INDICATOR_BROADCAST_EXTRA_SHOW, false);
                if (show) {
                    createFloatView();
                } else {
                    boolean userAction = intent.getBooleanExtra(
                            INDICATOR_BROADCAST_EXTRA_USER_ACTION,
                            false);
                    // A user-driven hide removes the overlay at once. Any other hide just arms the
                    // view, and does nothing when no overlay exists.
                    if (userAction) {
                        removeFloatView();
                    } else if (mFloatLayout != null) {
                        mFloatLayout.setBeWaiting(true);
                    }
                }
            } else {
                Log.e(TAG, "Received unexpected intent " + intent.toString());
            }
        }
    }

}
