/*
 * Shows the current user's whitelisted active notifications as a list of expandable rows and keeps
 * that list current while it is open. On API 18 and above, onCreate binds to NotificationService
 * and registers a receiver for "user_notification_updated". Once the service connects, the panel
 * is inflated, and each visible notification (sorted by priority, then post time) becomes a row
 * tagged with its key. Update broadcasts re-render the row with that key, or append one, and
 * removals delete it. Clicking a row sends its content intent, cancels the notification if it is
 * clearable, and closes the activity.
 */
package com.honeywell.tools.honeywelllauncher.statusbar;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class NotificationExpandActivity extends Activity {
	private static final String TAG = NotificationExpandActivity.class.getSimpleName();
	private NotificationPanelView mView;
    /**
     * Set in initPanel, so it stays null until the service connects; the receiver ignores every
     * broadcast while it is null.
     */
    private NotificationRowLayout mPile;
    /**
     * Null until onServiceConnected; the veto buttons, the click handler and
     * getVisibleNotifications all call into it.
     */
    private NotificationService mNotificationService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	Log.d(TAG, "service connected");
        	// The cast relies on the service handing back its local NotificationBinder. The panel
        	// is built only after this point because getVisibleNotifications needs the service
        	// instance.
        	mNotificationService = ((NotificationService.NotificationBinder) service).getServiceInstance();
            LayoutInflater inflater = (LayoutInflater) NotificationExpandActivity.this.
            		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = (NotificationPanelView) inflater.inflate( R.layout.status_bar_expanded, null, false);
            NotificationExpandActivity.this.setContentView(mView);
            initPanel();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
 
        }
    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive:" + intent.getAction());
	    	// A removal is applied as received, once the panel is built. An update is first
	    	// re-resolved against the whitelisted active set, so a package outside the whitelist
	    	// never gets a row.
	    	if ("user_notification_updated".equals(intent.getAction())){
	        	StatusBarNotification n = intent.getParcelableExtra("extra_notification");
	        	boolean isRemove = intent.getBooleanExtra("extra_is_remove", false);
	        	if (!isRemove) {
	        		// Replaces the broadcast copy with the service's copy that matches it by id,
	        		// package and tag, or with null if that package is not whitelisted.
	        		n = findVisibleNotification(n);
	        	}
	        	if (n != null && mPile != null) {
	        		updateNotification(n, isRemove);
	        	}
	    	}
		}
    	
    } ;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Below API 18 nothing is bound, so no content view is ever set. onDestroy checks the same
    	// version so that unbind and unregister pair with these calls.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
    		Intent intent = new Intent(this, NotificationService.class);
            intent.setAction("user_notification_service_action");
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("user_notification_updated");
            registerReceiver(mReceiver, filter);
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy");
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			unbindService(mServiceConnection);  
			unregisterReceiver(mReceiver);
    	}
    }
    
    /**
     * Rows are added in the order getVisibleNotifications returns them, which is highest priority
     * first.
     */
    private void initPanel(){
        mPile = (NotificationRowLayout) mView.findViewById(R.id.latestItems);
        StatusBarNotification[] notification = getVisibleNotifications();
        // getVisibleNotifications returns null when nothing matches the whitelist, so the pile
        // stays empty but the panel is still expanded.
        if (notification != null && notification.length > 0){
        	for (StatusBarNotification sbn : notification) {
        		// The boolean result is ignored, so a notification that cannot be rendered is
        		// simply left out.
        		inflateViews(sbn, mPile);
        		Log.d(TAG, "priority:" + sbn.getNotification().priority);
        	}
        }
        // Turned on only after the initial rows are added, so only the later adds and removals
        // from broadcasts happen with transitions enabled.
        mPile.setLayoutTransitionsEnabled(true);
        initExpandHelper();
        mView.expand();
    }
    
    private void initExpandHelper(){
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.notification_row_min_height);
    	int maxHeight = getResources().getDimensionPixelSize(R.dimen.notification_row_max_height);
    	// The helper is not kept in a field. It gets the pile, the row height limits from
    	// resources, the panel as its event source and the scroll view.
    	ExpandHelper expandHelper = new ExpandHelper(this, mPile, minHeight, maxHeight);
    	expandHelper.setEventSource(mView);
    	expandHelper.setScrollView(scrollView);
    }


    /**
     * The dismiss button is shown only for clearable notifications. Its click cancels by the
     * notification's key captured here.
     */
    protected View updateNotificationVetoButton(View row, final StatusBarNotification n) {
        View vetoButton = row.findViewById(R.id.veto);
        if (n.isClearable()) {
        	// The key is captured when the row is bound; changeView calls this method again, so an
        	// updated row gets a fresh listener.
        	final String key = n.getKey();
            vetoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotificationService.cancelNotification(key);
                }
            });
            vetoButton.setVisibility(View.VISIBLE);
        } else {
            vetoButton.setVisibility(View.GONE);
        }
        vetoButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return vetoButton;
    }
    
    /**
     * Returns false and adds nothing when no content view can be obtained or applying it throws.
     * The row is always added to mPile, and parent is used only for inflation.
     */
    private boolean inflateViews(StatusBarNotification sbn, ViewGroup parent) {
    	Log.d(TAG, "inflateViews");
        RemoteViews contentView = sbn.getNotification().contentView;
        RemoteViews bigContentView = sbn.getNotification().bigContentView;
        // Both views are rebuilt only when the collapsed view is missing; otherwise the
        // notification's bigContentView is used as is, even if it is null.
        if (contentView == null) {
        	if(!Utils.aboveAndroidN()){
        		Log.d(TAG, "not able to get contentView for this notification in android M and below");
        		return false;
        	}
        	contentView = getContentView(sbn.getNotification());
        	if(contentView == null){
        		Log.d(TAG, "not able to create contentView for this notification in android N and above");
        		return false;
        	}
        	bigContentView = getBigContentView(sbn.getNotification());
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ExpandableNotificationRow row = (ExpandableNotificationRow) inflater.inflate(R.layout.status_bar_notification_row, parent, false);
        // The tag holds the notification key, and updateNotification matches rows by that key.
        row.setTag(sbn.getKey());
        row.setBackgroundColor(Color.WHITE);
        updateNotificationVetoButton(row, sbn);
        ViewGroup content = (ViewGroup) row.findViewById(R.id.content);
        ViewGroup adaptive = (ViewGroup) row.findViewById(R.id.adaptive);
        // Children of the remote layout cannot take focus, and the click listener sits on the
        // content container itself.
        content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        PendingIntent contentIntent = sbn.getNotification().contentIntent;
        if (contentIntent != null) {
            final View.OnClickListener listener = new NotificationClicker(contentIntent,sbn.getKey(),sbn.isClearable());
            content.setOnClickListener(listener);
        } else {
            content.setOnClickListener(null);
        }

	    View contentViewLocal = null;
	    View bigContentViewLocal = null;
	    try {
	    	contentViewLocal = contentView.apply(this, adaptive);
	    	if (bigContentView != null) {
	    	   bigContentViewLocal = bigContentView.apply(this, adaptive);
	    	}
	     } catch (RuntimeException e) {
	     	// For example, id 26 from package pkg gives "pkg/0x1a".
	     	final String ident = sbn.getPackageName() + "/0x" + Integer.toHexString(sbn.getId());
	        Log.e(TAG, "couldn't inflate view for notification " + ident, e);
	        return false;
	     }
	    // Both views are applied, but only one is shown: the big view wins, and the collapsed view
	    // is added only when there is no big view.
	    if (bigContentViewLocal != null) {
	    	adaptive.addView(bigContentViewLocal);
	    } else if (contentViewLocal != null) {
	        adaptive.addView(contentViewLocal);
	     }
	     row.setDrawingCacheEnabled(true);
	     row.setExpandable(true);
	     // Every row is marked expandable and starts expanded.
	     row.setExpanded(true);
	    mPile.addView(row);
	    
	    return true;
    }
    
    /**
     * On N and above, looks for a public Builder constructor with two parameters whose second is
     * Notification, calls it with this activity and the notification, and asks the resulting
     * builder for its content view. Returns null below N, when no such constructor exists, or when
     * any step throws.
     */
    @SuppressWarnings("rawtypes")
	public RemoteViews getContentView(Notification toAdopt){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
    		try{
    			Notification.Builder builder = new Notification.Builder(this);
    			Class builderClass = Class.forName(builder.getClass().getName());
    			Constructor[] constructors = builderClass.getConstructors();
    			for(Constructor constructor : constructors){
    				int paramsLen = constructor.getParameterTypes().length;
    				Log.d(TAG, "Constructor name "+ constructor.getName() + " Parameter Length " + paramsLen);
    				// The first constructor that matches is used; its first parameter type is not
    				// checked.
    				if (paramsLen == 2 && constructor.getParameterTypes()[1] == Notification.class){
    					constructor.setAccessible(true);
    					Notification.Builder notificationBuilderObject = (Notification.Builder) constructor.newInstance(
    							this,toAdopt);
    					return notificationBuilderObject.createContentView();
    				}
    			}
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    	return null;
    }
    
    @SuppressWarnings("rawtypes")
	public RemoteViews getBigContentView(Notification toAdopt){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
    		try{
    			Notification.Builder builder = new Notification.Builder(this);
    			Class builderClass = Class.forName(builder.getClass().getName());
    			Constructor[] constructors = builderClass.getConstructors();
    			for(Constructor constructor : constructors){
    				int paramsLen = constructor.getParameterTypes().length;
    				Log.d(TAG, "Constructor name "+ constructor.getName() + " Parameter Length " + paramsLen);
    				if (paramsLen == 2 && constructor.getParameterTypes()[1] == Notification.class){
    					constructor.setAccessible(true);
    					Notification.Builder notificationBuilderObject = (Notification.Builder) constructor.newInstance(
    							this,toAdopt);
    					return notificationBuilderObject.createBigContentView();
    				}
    			}
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}
    	return null;
    }
    
    /**
     * Re-renders an existing row in place with the same view resolution as inflateViews, without
     * adding it to the pile. The key, veto button and click listener are rebound before the apply,
     * so they already reflect the new notification if the apply then fails.
     */
    private boolean changeView(StatusBarNotification sbn, ExpandableNotificationRow row) {
    	Log.d(TAG, "changeView");
        RemoteViews contentView = sbn.getNotification().contentView;
        RemoteViews bigContentView = sbn.getNotification().bigContentView;
        if (contentView == null) {
        	if(!Utils.aboveAndroidN()){
        		Log.d(TAG, "not able to get contentView for this notification in android M and below");
        		return false;
        	}
        	contentView = getContentView(sbn.getNotification());
        	if(contentView == null){
        		Log.d(TAG, "not able to create contentView for this notification in android N and above");
        		return false;
        	}
        	bigContentView = getBigContentView(sbn.getNotification());
        }
        row.setTag(sbn.getKey());
        updateNotificationVetoButton(row, sbn);
        ViewGroup content = (ViewGroup) row.findViewById(R.id.content);
        ViewGroup adaptive = (ViewGroup) row.findViewById(R.id.adaptive);
        content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        PendingIntent contentIntent = sbn.getNotification().contentIntent;
        if (contentIntent != null) {
            final View.OnClickListener listener = new NotificationClicker(contentIntent,sbn.getKey(),sbn.isClearable());
            content.setOnClickListener(listener);
        } else {
            content.setOnClickListener(null);
        }

	    View contentViewLocal = null;
	    View bigContentViewLocal = null;
	    try {
	    	contentViewLocal = contentView.apply(this, adaptive);
	    	if (bigContentView != null) {
	    	   bigContentViewLocal = bigContentView.apply(this, adaptive);
	    	}
	     } catch (RuntimeException e) {
	     	final String ident = sbn.getPackageName() + "/0x" + Integer.toHexString(sbn.getId());
	        Log.e(TAG, "couldn't inflate view for notification " + ident, e);
	        return false;
	     }
	    // The old layout is removed only once the new one is applied, so adaptive ends with at
	    // most one child and a failed update keeps the old one.
	    adaptive.removeAllViews();
	    if (bigContentViewLocal != null) {
	    	adaptive.addView(bigContentViewLocal);
	    } else if (contentViewLocal != null) {
	        adaptive.addView(contentViewLocal);
	    }
	    row.setDrawingCacheEnabled(true);
	    row.setExpandable(true);
	    row.setExpanded(true);
	    return true;
    }
    
    /**
     * Captures the content intent, key and clearable flag at bind time; a row refreshed by
     * changeView gets a new instance.
     */
    protected class NotificationClicker implements View.OnClickListener {
        private PendingIntent mIntent;
        private String mKey;
        private boolean mClearable;

        public NotificationClicker(PendingIntent intent, String key, boolean isClearable) {
            mIntent = intent;
            mKey = key;
            mClearable = isClearable;
        }


        @Override
        public void onClick(View v) {
        	Log.d(TAG, "onClick");
            if (mIntent != null) {
                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                Intent overlay = new Intent();
                // The fill-in intent carries the clicked view's screen rectangle. For example, a
                // view at (0,120) that is 480x96 gives Rect(0,120,480,216).
                overlay.setSourceBounds(
                        new Rect(pos[0], pos[1], pos[0]+v.getWidth(), pos[1]+v.getHeight()));
                try {
                    // A cancelled intent is only logged, and the clearable cancel and finish below
                    // still run.
                    mIntent.send(NotificationExpandActivity.this, 0, overlay);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "Sending contentIntent failed: " + e);
                }
                if (mClearable) {
                	mNotificationService.cancelNotification(mKey);
                }
                NotificationExpandActivity.this.finish();
            }
        }
    }

	/**
	 * Keeps the active notifications whose package name equals a package in the current user's
	 * whitelist, then sorts them. The service's array is returned unchanged when it is null or
	 * empty, and null is returned when nothing matches.
	 */
	private StatusBarNotification[] getVisibleNotifications(){
		Status status = new Status(this);
		UserWhiteListDBOp op = new UserWhiteListDBOp(this, status.getCurrentUser());
		ArrayList<AppListItem> whiteList = op.getUserAppWhiteList();
		StatusBarNotification[] ret = mNotificationService.getActiveNotifications();
		if (ret == null || ret.length == 0){
			return ret;
		}else{
			List<StatusBarNotification> list = new ArrayList<StatusBarNotification>();
			for(int i = 0;i < ret.length; i++){
                String packageName = ret[i].getPackageName();
                // A null or empty whitelist keeps nothing, which makes the method return null.
                if (whiteList != null && whiteList.size() > 0){
                	for(int j = 0; j < whiteList.size(); j++){
                		String whitePackage = whiteList.get(j).getPackageName();
                        if (packageName.equals(whitePackage)) {
                        	list.add(ret[i]);
                        	break;
                    	}
                	}
                }
			}
			if (list.size() > 0){
				ret = list.toArray(new StatusBarNotification[list.size()]);
				// Higher priority first, newest first within the same priority
				Arrays.sort(ret, new Comparator<StatusBarNotification>() {
	
					@Override
					public int compare(StatusBarNotification lhs, StatusBarNotification rhs) {
						// With lhs priority 1 and rhs priority 0, the difference is 1 and the
						// method returns 0-1 = -1, so lhs comes first. With equal priority,
						// Long.compare with the arguments swapped puts the later post time first.
						int priorityDiff = lhs.getNotification().priority-rhs.getNotification().priority;
						return priorityDiff ==0
						 	? Long.compare(rhs.getPostTime(), lhs.getPostTime())
						 	: rhs.getNotification().priority-lhs.getNotification().priority;
					}
					
				});
			}else{
				ret = null;
			}
		}
		return ret;
	}
	
	/**
	 * Reloads the whitelist and the active set on every call. TextUtils.equals treats two null
	 * tags as equal.
	 */
	private StatusBarNotification findVisibleNotification(StatusBarNotification sbn){
		if (sbn == null || mNotificationService == null){
			return null;
		}
		StatusBarNotification[] visible = getVisibleNotifications();
		if (visible == null){
			return null;
		}
		for (StatusBarNotification v : visible){
			if (v.getId() == sbn.getId()
					&& TextUtils.equals(v.getPackageName(), sbn.getPackageName())
					&& TextUtils.equals(v.getTag(), sbn.getTag())){
				return v;
			}
		}
		return null;
	}
	
	/**
	 * The row whose tag equals the notification's key is updated or removed. An update with no
	 * matching row is appended at the end, not sorted into place.
	 */
	private void updateNotification(StatusBarNotification sbn, boolean isRemove){
		// Returning right after the first match means removeViewAt never shifts rows that are
		// still to be visited.
		int rowCount = mPile.getChildCount();
		for(int i = 0; i < rowCount; i++){
			ExpandableNotificationRow row = (ExpandableNotificationRow) mPile.getChildAt(i);
			if (sbn.getKey().equals(row.getTag())){
				if (isRemove){
					mPile.removeViewAt(i);
				}else{
					// The result is ignored; if it fails, the row stays in place.
					changeView(sbn, row);
				}
				return;
			}
		}
		if(!isRemove){
			inflateViews(sbn, mPile);
		}
	}
}
