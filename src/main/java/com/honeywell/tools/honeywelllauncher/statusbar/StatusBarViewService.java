/*
 * Runs as a foreground service that places a UserStatusBarView overlay across the top of the
 * screen through the WindowManager and removes it in onDestroy. The overlay is held in a static
 * field, so while it exists another onCreate adds no second window. Clearing the field in
 * removeFloatView lets a later start add one again. Binding is not supported.
 */
package com.honeywell.tools.honeywelllauncher.statusbar;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.honeywell.tools.honeywelllauncher.util.Utils;

public class StatusBarViewService extends Service{
	private static final String TAG = StatusBarViewService.class.getSimpleName();
	private WindowManager mWindowManager;
	private static RelativeLayout mFloatLayout = null;
	private WindowManager.LayoutParams mLayoutParams;
	private static boolean bLogoffAfterBlanking = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		Utils.startForegroundWithNotification(this, getApplicationContext());
		showStatusbarView();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showStatusbarView() {
		Log.d(TAG, "showStatusbarView");
		if (mFloatLayout == null){
			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			Log.d(TAG, "KeyGuardManager Information:" + km.toString());
			mLayoutParams = new WindowManager.LayoutParams();
			mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
			Log.i(TAG, "mWindowManager--->" + mWindowManager);
			// Full width and content height, in a system-error type window that never takes focus
			// and lets touches outside it reach the windows below; the gravity below pins it to
			// the top right.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					,PixelFormat.TRANSLUCENT);
			layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			
			mFloatLayout = new UserStatusBarView(this);
			mWindowManager.addView(mFloatLayout, layoutParams);		
			mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
		}
	}

	private void removeFloatView() {
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		removeFloatView();
	}
}
