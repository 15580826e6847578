/*
 * A layout-inflated strip that swallows key events and opens the notification panel when dragged
 * downward. dispatchTouchEvent stores the y position where a touch starts, and on release or
 * cancel compares the final y with it. A drag longer than the threshold calls startExpandActivity,
 * which opens NotificationExpandActivity only while the launcher state reads main_menu.
 */
package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Status;

public class UserStatusBarView extends RelativeLayout {

	public static final String TAG = UserStatusBarView.class.getSimpleName();
	/**
	 * In the same pixel units as getY. Going down at 10 and releasing at 30 gives 20 > 15 and
	 * opens the panel; releasing at 24 gives 14 and does nothing.
	 */
	private static final float PULL_DOWN_DELTA = 15.0f;
	// Y position where the current touch gesture started
	private float mY = 0;
	
	private Bitmap mImageBackgroud = null;
	
	private Context mContext;

	public UserStatusBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStatus(context);
	}

	public UserStatusBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserStatusBarView(Context context) {
		this(context, null);
	}
	
	public void recycle() {
		if (mImageBackgroud != null) {
			mImageBackgroud.recycle();
			mImageBackgroud = null;
		}
	}

	private void initStatus(Context context) {
		
		mContext = context;
		
		RelativeLayout.inflate(context, R.layout.user_status_bar_view, null);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as the root, so the layout's views become its children.
		inflater.inflate(R.layout.user_status_bar_view, this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reports every key event as handled, so none is dispatched to the children.
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mY = motionevent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (motionevent.getY() - mY > PULL_DOWN_DELTA) {
				startExpandActivity();
			}
			break;
		}
		// Returns false in every case, so the touch is never reported as handled here.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	private void startExpandActivity(){
		if ("main_menu".equals(new Status(getContext()).getLauncherState()) ){
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.honeywell.tools.honeywelllauncher",
					"com.honeywell.tools.honeywelllauncher.statusbar.NotificationExpandActivity"));
			// Needed because mContext can be the service that created this view, and starting an
			// activity from a non-activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
