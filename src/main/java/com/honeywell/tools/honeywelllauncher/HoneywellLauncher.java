/*
 * Application subclass that, as the app process starts, forces every activity's orientation
 * (landscape when Build.MODEL is "VM1A", portrait otherwise), opens the "launcher" preferences and
 * binds to SystemOperationService in another package. When the connection arrives, the binder is
 * kept in a static field, and ComponentEnabelOp and Status are used to switch components according
 * to whether multiple-user mode is on. It then enables the recents activity and launcher
 * notifications, and on Phoenix devices reapplies a pending display mode. Other classes reach the
 * binder through getSystemOpService and the instance through getInstance.
 */
package com.honeywell.tools.honeywelllauncher;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.ISystemOperation;

public class HoneywellLauncher extends Application {
	private static final String TAG = HoneywellLauncher.class.getSimpleName();
	private static ISystemOperation mService = null;
	/**
	 * Assigned in the constructor, so getInstance returns this object as soon as the framework
	 * creates it, even before onCreate runs.
	 */
	private static HoneywellLauncher sMe;
	/**
	 * Public static handle to the "launcher" preferences; null until onCreate assigns it.
	 */
	public static SharedPreferences mPref = null;
	public static StatusBarNotification mHoldStatusBarNotificationForCT40 = null;

	/*
	 * Variable holds the binder status of service connection
	 */
	private boolean mBeBindSystemService = false;

	/*
	 * Variable holds status whether service connection is establishing to
	 * prevent multiple binds by multiple call of onCreate
	 */
	private boolean mIsConnectingToSystem = false;

	public boolean ismAutoLogOff() {
		return mAutoLogOff;
	}

	public void setmAutoLogOff(boolean mAutoLogOff) {
		this.mAutoLogOff = mAutoLogOff;
	}

	/*
	 * Auto log-off flag
	 */
	private boolean mAutoLogOff = false;

	/**
	 * Returns the cached binder without binding; it is null before onServiceConnected and after a
	 * disconnect or onDestroy, so callers must check for null.
	 */
	public static ISystemOperation getSystemOpService() {
		Log.d(TAG, "getSystemOpService");
		return mService;
	}

	/**
	 * A instance of Service connection object
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(TAG, "onServiceConnected");
			mService = ISystemOperation.Stub.asInterface(service);
			mBeBindSystemService = true;
			// This flag only guards onCreate, so clearing it here means a later onCreate call
			// would bind again.
			mIsConnectingToSystem = false;
			ComponentEnabelOp comOp = new ComponentEnabelOp(
					HoneywellLauncher.this);
			// loginStateFail is read statically, so a failure flagged by any earlier
			// ComponentEnabelOp instance leads to this call.
			if (ComponentEnabelOp.loginStateFail && mService != null) {
				/*
				 * Retry enabling the login activity now that the service is
				 * connected.
				 */
				Log.d(TAG, "Calling enableLoginActivity() after Service connected");
				comOp.enableLoginActivity();
			}

			Status status = new Status(HoneywellLauncher.this);
			Log.d(TAG, "status.getMultipleUserModeState(): "+ status.getMultipleUserModeState());
			// The branches are exclusive: multiple-user mode puts the device into the login state
			// with accessibility on, while single-user mode disables the login activity and turns
			// accessibility off.
			if (status.getMultipleUserModeState() == true) {
				comOp.setAdminOnlyComponentStatus(false);
				comOp.setZelloStatus(false);
				comOp.setLoggedInOnlyAppStatus(false);
				comOp.enableLauncherActivity(true);
				comOp.setAccessibility(true);
				status.setLauncherUIStatus("login");
				comOp.setDefaultKeyBringUpAppStatus(false);
			}
			else {
				comOp.disableLoginActivity(true);
				comOp.setAccessibility(false);
			}
			// Runs in both branches, after the component states are set; it does nothing while
			// mService is null.
			setRecentStatus(true);

			// asInterface yields null for a null binder, so this check keeps the calls below from
			// throwing.
			if(mService != null){
				try {
					// A RemoteException is only printed, so a failure here does not stop the
					// display-mode step below.
					mService.setLauncherNotificationStatus(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			if (Utils.isPhoenixDevice()) {
				Log.d(TAG, "Execute Display mode again displayModeExePending "
						+ comOp.displayModeExePending);
				// Display mode and navigation-bar state are reread from XML through the
				// application context rather than cached.
				if (comOp.displayModeExePending) {
					/*
					 * Variable made false so that control will not come again
					 * and again
					 */
					comOp.displayModeExePending = false;
					comOp.setDisplayMode(Utils
							.getDisplayModeStateFromXML(getApplicationContext()));
					comOp.setNavigationButtonStatus(Utils
							.getNavigationBarStatusFromXML(getApplicationContext()));
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			// Only the binder is cleared; the binding made with BIND_AUTO_CREATE stays, so
			// onServiceConnected can run again if the service restarts.
			mBeBindSystemService = false;
			HoneywellLauncher.mService = null;
		}

		private void setRecentStatus(boolean status) {
			Log.d(TAG, "setRecentStatus:" + status);
			// Targets the SystemUI recents activity by fixed package and class names; the change
			// is skipped silently when the service is not connected.
			ComponentName mRecentActivity = new ComponentName(
					"com.android.systemui",
					"com.android.systemui.recent.RecentsActivity");
			if (mService != null) {
				try {
					mService.setComponentStatus(mRecentActivity, status);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public HoneywellLauncher() {
		Log.d(TAG, "HonLauncher");
		sMe = HoneywellLauncher.this;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		Log.i(TAG, "Build Model is " + Build.MODEL + " ,OS API Level" + Build.VERSION.SDK_INT);
		// The lifecycle callback is registered right after super.onCreate and before any activity
		// exists, so even the first activity gets its orientation.
		super.onCreate();
		setOrientationAsPerDevice();
		mPref = this
				.getSharedPreferences("launcher", MODE_PRIVATE);

		// Prevents a second bind while one is still pending.
		if (!mIsConnectingToSystem) {
			Log.v(TAG, "Binding...");
			mIsConnectingToSystem = true;
			Intent newIntent = new Intent();
			newIntent.setClassName("com.honeywell.tools.launchersystemservice",
					"com.honeywell.tools.launchersystemservice.SystemOperationService");
			// Binding is asynchronous; results arrive only through mConnection.
			bindService(newIntent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * To set orientation as per device type
	 */
	private void setOrientationAsPerDevice() {
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity activity) {
			}
			@Override
			public void onActivityStarted(Activity activity) {
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity,Bundle outState) {
			}
			@Override
			public void onActivityResumed(Activity activity) {
			}
			@Override
			public void onActivityPaused(Activity activity) {
			}
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			@Override
			public void onActivityCreated(Activity activity,Bundle savedInstanceState) {
				// Exact, case-sensitive match; any other model string, including null, falls to
				// portrait.
				if ("VM1A".equals(Build.MODEL)) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
	}

	/**
	 * get the singleton instance of the HoneywellLauncher
	 *
	 * @return instance of Application HoneywellLauncher
	 */
	static HoneywellLauncher getInstance() {
		Log.d(TAG, "getInstance()");
		return sMe;
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Unbinds only after a connection was made; a bind still pending is left as it is.
		if (mBeBindSystemService == true) {
			unbindService(mConnection);
			mBeBindSystemService = false;
			mService = null;
		}
	}
}
