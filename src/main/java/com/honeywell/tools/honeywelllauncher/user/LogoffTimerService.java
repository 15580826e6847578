/*
 * Logs the user off after a set number of minutes without touch input, running as a foreground
 * service. The limit comes from the "launcher" preferences: it is capped at 500 minutes and turned
 * into milliseconds, and `LogoffTimeout` is posted on `myHandler` with that delay. A 1x1 overlay
 * window reports touches, and each touch pushes the deadline back through `resetTimer`. Preference
 * changes restart or cancel the countdown. When the deadline passes and logoff succeeds, the timer
 * stops and the overlay is removed. `mLogoffTimerActive` gates every timer operation, and
 * `mLogoffTimeout` is the shared lock.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.util.Utils;

public class LogoffTimerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener{
    private final String TAG = LogoffTimerService.class.getSimpleName();

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private RelativeLayout mFloatLayout = null;
    /**
     * Static, so it is shared by every instance of this service; `onCreate` assigns it and
     * `onDestroy` unregisters from it.
     */
    private static SharedPreferences mPref = null;
    /**
     * Holds minutes only briefly after it is read, then milliseconds. For example, 30 becomes 30 *
     * 60 * 1000 = 1,800,000, and 600 is first capped to 500, giving 30,000,000.
     */
    private long mLockScreenTimeout;

    public LogoffTimerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        Utils.startForegroundWithNotification(this, getApplicationContext());

        mPref = getSharedPreferences("launcher",Context.MODE_PRIVATE);
        // Registering makes a changed timeout apply at once, with no restart of the service.
        mPref.registerOnSharedPreferenceChangeListener(this);
        mLockScreenTimeout = mPref.getInt("key_logoff_timeout", 0);
        // A value of zero means the feature is off, so no overlay is added and no countdown is
        // posted.
        if (mLockScreenTimeout != 0) {
            if (mLockScreenTimeout > 500) {
                mLockScreenTimeout = 500;
            }
            // Called before the conversion; it does nothing if the overlay already exists.
            createInvisibleView();
            //turn time to msec
            mLockScreenTimeout = mLockScreenTimeout * 60 * 1000;
            mLogoffTimerActive = true;
            myHandler.postDelayed(mLogoffTimeout, mLockScreenTimeout);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "start LogoffTimerService service");
        // The value is already in milliseconds here, because `onCreate` or the preference listener
        // converted it.
        if (mLockScreenTimeout != 0) {
            // The overlay is removed at each expiry; the next login's start puts it back.
            createInvisibleView();
            mLogoffTimerActive = true;
            resetTimer();
        }
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the timeout key is handled; changes to other preferences are ignored.
        if ("key_logoff_timeout".equals(key)) {
            mLockScreenTimeout = mPref.getInt("key_logoff_timeout", 0);
            if(mLockScreenTimeout != 0) {
                if (mLockScreenTimeout > 500) {
                    mLockScreenTimeout = 500;
                }
                createInvisibleView();
                //turn time to msec
                mLockScreenTimeout = mLockScreenTimeout * 60 * 1000;
                mLogoffTimerActive = true;
                Log.d(TAG, "onSharedPreferenceChanged");
                resetTimer();
            } else {
                // The overlay is removed and `stopTimer` is called while the flag is still true.
                // `stopTimer` removes the pending callback only when the flag is set, so clearing
                // the flag first would leave the callback posted.
                removeFloatView();
                stopTimer();
                mLogoffTimerActive = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory");
        super.onDestroy();
        // The listener is unregistered before cleanup, so a late preference change cannot add the
        // overlay back.
        mPref.unregisterOnSharedPreferenceChangeListener(this);
        removeFloatView();
        stopTimer();
    }
    /**
     * The null check lets this run more than once safely, from the handler message, the preference
     * listener and `onDestroy`.
     */
    private void removeFloatView() {
        if(mFloatLayout != null){
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
    }
    /**
     * A new window is built only when none exists, so repeated calls never stack overlays.
     * `FLAG_NOT_FOCUSABLE` together with `FLAG_NOT_TOUCH_MODAL` passes input through to the apps
     * underneath. `FLAG_WATCH_OUTSIDE_TOUCH` still delivers an outside event to this 1x1 view for
     * touches elsewhere on screen.
     */
    private void createInvisibleView() {
        if(mFloatLayout == null){
            Log.d(TAG, "createInvisibleView");
            mLayoutParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Log.i(TAG, "mWindowManager--->" + mWindowManager);
            // 设置LayoutParams(全局变量）相关参数
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
            mLayoutParams.gravity = Gravity.BOTTOM;
            mLayoutParams.x = 0;
            mLayoutParams.y = 0;
            mLayoutParams.width = 1;
            mLayoutParams.height = 1;

            mFloatLayout = new LauncherInvisibleView(this);

            mWindowManager.addView(mFloatLayout, mLayoutParams);

            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Adds a single empty child and consumes nothing: every key and touch handler returns false.
     */
    public class LauncherInvisibleView extends RelativeLayout {
        private Context mContext;
        private View mView;
        private TextView mText;

        public LauncherInvisibleView(Context context) {
            this(context, null);
        }

        public LauncherInvisibleView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LauncherInvisibleView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initStatus(context);
        }

        private void initStatus(Context context) {
            mContext = context;
            mView = new RelativeLayout(context);
            addView(mView);
        }

        @Override
        public boolean onKeyDown(int keyCode,final KeyEvent event){
            return false;
        }

        @Override
        public final boolean dispatchTouchEvent(final MotionEvent ev) {

            Log.d(TAG, "dispatchTouchEvent");
            // Any touch that reaches the overlay, including outside events, restarts the full
            // countdown.
            resetTimer();

            return false;
        }

        @Override
        public boolean dispatchKeyEvent(final KeyEvent ev){
            return false;
        }
    }
    private final int REMOVE_LAUNCHER_INVISIBLE_VIEW = 0;
    /**
     * Created on the thread that constructs the service. The timeout runnable and the removal
     * message therefore both run on that thread's looper, in the order they were queued.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case REMOVE_LAUNCHER_INVISIBLE_VIEW:
                    removeFloatView();
                    break;
            }
        }
    };

    boolean mLogoffTimerActive;

    /**
     * Inside `run`, `this` is `mLogoffTimeout`, so it holds the same monitor that `resetTimer`,
     * `startTimer` and `stopTimer` lock.
     */
    class LogoffTimeout implements Runnable {
        @Override
        public void run() {
            synchronized (this) {

                if (getApplicationContext() instanceof HoneywellLauncher) {
                    ((HoneywellLauncher)getApplicationContext()).setmAutoLogOff(true);
                }
                Log.v(TAG, "LogoffTimeout, Log off");
                // If logoff returns false, nothing is reposted and the flag stays true, so the
                // next touch starts a new countdown. The overlay is removed through a message
                // rather than directly, so the removal runs as a separate handler step.
                if (HomeActivity.logoff(getApplicationContext())) {
                    stopTimer();
                    mLogoffTimerActive = false;
                    myHandler.sendEmptyMessage(REMOVE_LAUNCHER_INVISIBLE_VIEW);
                }
            }
        }
    }

    LogoffTimeout mLogoffTimeout = new LogoffTimeout();

    /**
     * Removing the callback before reposting keeps at most one pending timeout. Without it, each
     * touch would add another callback.
     */
    private void resetTimer() {
        synchronized (mLogoffTimeout) {
            Log.d(TAG, "resetTimer");
            if (mLogoffTimerActive) {
                myHandler.removeCallbacks(mLogoffTimeout);
                myHandler.postDelayed(mLogoffTimeout, mLockScreenTimeout);
            }
        }
    }

    /**
     * Posts without removing any pending callback first.
     */
    private void startTimer() {
        synchronized (mLogoffTimeout) {
            Log.d(TAG, "startTimer");
            if (mLogoffTimerActive) {
                myHandler.postDelayed(mLogoffTimeout, mLockScreenTimeout);
            }
        }
    }

    private void stopTimer() {
        synchronized (mLogoffTimeout) {
            Log.d(TAG, "stopTimer");
            if (mLogoffTimerActive) {
                myHandler.removeCallbacks(mLogoffTimeout);
            }
        }
    }
}
