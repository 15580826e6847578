package com.honeywell.tools.honeywelllauncher.statusbar;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.Utils;

/**
 * Notification listener that gives NotificationExpandActivity the active notifications and
 * reports each posted or removed one with a "user_notification_updated" broadcast.
 */
public class NotificationService extends NotificationListenerService {
	private static final String TAG = NotificationService.class.getSimpleName();
	private final IBinder mBinder = new NotificationBinder();

	/**
	 * Returned to binds with the action "user_notification_service_action", so the caller can
	 * reach the service instance.
	 */
	public class NotificationBinder extends Binder {
		public NotificationService getServiceInstance() {
			return NotificationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The system binds as a notification listener; only the activity's own bind gets mBinder.
		if ("user_notification_service_action".equals(intent.getAction())) {
			return mBinder;
		}
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Log.d(TAG, "onNotificationPosted:" + sbn.getPackageName());
		sendUpdate(sbn, false);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.d(TAG, "onNotificationRemoved:" + sbn.getPackageName());
		sendUpdate(sbn, true);
	}

	private void sendUpdate(StatusBarNotification sbn, boolean isRemove) {
		Intent intent = new Intent("user_notification_updated");
		intent.putExtra("extra_notification", sbn);
		intent.putExtra("extra_is_remove", isRemove);
		Utils.sendExplicitBroadcast(this, intent);
	}
}
