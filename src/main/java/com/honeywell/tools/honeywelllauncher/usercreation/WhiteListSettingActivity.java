/*
 * Shows a paged grid of launchable apps so the user can choose which ones belong on a user's
 * whitelist. initAppList gathers launcher and EZMENU activities, drops duplicates and
 * preset-blacklisted classes, marks whitelisted entries, and sorts them by label. Each tap adds or
 * removes the matching entry in mWhiteList, matching on both class name and profile index. With no
 * USER_NAME extra this is the new-user flow: it starts from the preset whitelist and hands the
 * list to UserPermissionSettingsActivity through UserInfo. With a name it edits that user's
 * whitelist and saves it straight to the database on finish.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppDataBean;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.honeywelllauncher.view.GridViewFlipper;
import com.honeywell.tools.honeywelllauncher.view.OnClickSlideGridItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WhiteListSettingActivity extends Activity implements OnClickSlideGridItemListener{
	
	/**
	 * mLocalList holds one bean per shown app in grid order, and taps look up label and package
	 * there. mWhiteList is the selection, and it is changed in place by those taps.
	 */
	private List<AppDataBean> mLocalList;
	private List<ResolveInfo> mAppList;
	private GridViewFlipper mAppView;
	private ArrayList<SlideGridItem> mAppViews;
	private ArrayList<AppListItem> mWhiteList;
	private static final String TAG = "WhiteListSettingActivity";
	private PackageManager mPm;
	/**
	 * Used both as the request code for the permission screen and as the result code that screen
	 * returns.
	 */
	public static final int CLOSE_CODE = 2;	
	private ImageView mNextOrFinish;
	private TextView mNextOrFinishText;
	private ImageView mBack;
	private UserInfo mUserInfo;
	String mCurrentUserName = null;
    private ComponentEnabelOp mComOp;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		mComOp = new ComponentEnabelOp(this);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.white_list_setting);
        mCurrentUserName = getIntent().getStringExtra("USER_NAME");
		mAppView = (GridViewFlipper)findViewById(R.id.whitelist_setting_grid);
		mUserInfo = UserInfo.getInstance();
		mBack = (ImageView)findViewById(R.id.btn_whitelist_setting_back);
		mNextOrFinish = (ImageView)findViewById(R.id.btn_whitelist_setting_next_or_finish);
	    mNextOrFinishText = (TextView)findViewById(R.id.btn_whitelist_setting_next_or_finish_text);
	    RelativeLayout rl = (RelativeLayout)findViewById(R.id.whitelist_setting_bottom_layout);
	    if(Utils.isPhoenixDevice()){
	        // The bottom bar height is fixed at 60 pixels on Phoenix devices only; other devices
	        // keep the layout's own size.
	        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,60));
	    }
		// A null name means a new user is being created, so the next button stays as "next" and
		// the back label is set here. With a name, the button reads "finish".
		if(mCurrentUserName == null) {
		    mWhiteList = UserWhiteListDBOp.getPresetWhiteList();
		    TextView backButton = (TextView)findViewById(R.id.btn_whitelist_setting_back_text);
		    backButton.setText(getString(R.string.back));
		}else {
		    UserWhiteListDBOp userWhiteListOp = new UserWhiteListDBOp(this, mCurrentUserName);
		    mWhiteList = userWhiteListOp.getUserAppWhiteList();
		    mNextOrFinishText.setText(getString(R.string.finish));
		    Log.d(TAG, "Current User Name="+mCurrentUserName);
		}
		
		initAppList();
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View arg0) {
                // Only when the caller set changeSingleUser does going back reset the user mode
                // preference to "1". That same key also decides whether the permission screen
                // shows its password row.
                if(getIntent() != null && getIntent().getBooleanExtra("changeSingleUser", false)) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WhiteListSettingActivity.this);
                    sp.edit().putString("pref_key_user_mode", "1").commit();
                }
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("back", "back");
				intent.putExtras(bundle);
				setResult(CLOSE_CODE, intent);
				finish();
			}
		});
		mNextOrFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The permission screen reads the whitelist from UserInfo only when its finish
			    // button is pressed, so storing it just after the start call is early enough.
			    if(mCurrentUserName == null) {
			        Intent intent = new Intent(WhiteListSettingActivity.this, UserPermissionSettingsActivity.class);
			        startActivityForResult(intent, CLOSE_CODE);
			        mUserInfo.setWhiteList(mWhiteList);
			    }else {
			        // In edit mode the selection is written under the current name and the screen
			        // closes without setting a result.
			        UserWhiteListDBOp userWhiteListOp = new UserWhiteListDBOp(WhiteListSettingActivity.this, mCurrentUserName);
			        userWhiteListOp.setUserWhiteList(mWhiteList);
			        finish();
			    }
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// resultCode is ignored. For a CLOSE_CODE request, this screen finishes unless the
		// returned extras hold "back" equal to "back". For example, the permission screen's finish
		// button returns no intent, so data is null and this screen closes.
		switch (requestCode) {
		case CLOSE_CODE:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if ("back".equals(bundle.getString("back"))) {
						break;
					}
				}	
			}finish();				
			break;					
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each list is cleared and nulled independently, since the click handlers and
		// onSlideGridItemClick test mWhiteList for null.
		if(null != mLocalList) {
		    mLocalList.clear();
		    mLocalList = null;
		}
		if(null != mAppList) {
		    mAppList.clear();
		    mAppList = null;
		}
		if(null != mWhiteList) {
		    mWhiteList.clear();
		    mWhiteList = null;
		}
		if(null != mAppViews) {
		    mAppViews.clear();
		    mAppViews = null;
		}
	}

	/**
	 * Builds the grid data. Entries come from mComOp, which onCreate creates before calling this,
	 * and EZMENU activities are appended before duplicates are removed.
	 */
	private void initAppList() {
		mLocalList = new ArrayList<AppDataBean>();
		mAppViews = new ArrayList<SlideGridItem>();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mPm = this.getPackageManager();
        if(mComOp != null) {
            mAppList = mComOp.allUserAppList();
	    }else {
	        mAppList = mPm.queryIntentActivities(intent, 0);
	    }
        Intent ezintent = new Intent(Intent.ACTION_MAIN);
        ezintent.addCategory("android.intent.category.EZMENU");
        List<ResolveInfo> ezmenuList = mPm.queryIntentActivities(ezintent, 0);
        if(ezmenuList != null){
            int N = ezmenuList.size();
            if(N > 0){
                for (ResolveInfo info : ezmenuList){
                    mAppList.add(info);
                }
            }
        }
        // Duplicates are removed before any beans are built, so each class and profile pair
        // produces at most one grid cell.
        removeRepeatedApps();
        if(null != mAppList && mAppList.size() > 0) {
            Log.d(TAG, "Apps count="+mAppList.size());
            Iterator<ResolveInfo> literator = mAppList.iterator();
            while(literator.hasNext()) {
                ResolveInfo localResolveInfo = literator.next();
                String className = localResolveInfo.activityInfo.name;
                // Blacklisted classes are skipped in any profile, since isBlackName compares class
                // names only.
                if(isBlackName(className)){
                    Log.d(TAG, "Black app name="+localResolveInfo.loadLabel(mPm).toString());
                    continue;
                }
                String appName = localResolveInfo.loadLabel(mPm).toString(); 
                Log.d(TAG, "App name="+appName);
                AppDataBean localAppData = new AppDataBean();
                // The cell starts enabled only if the whitelist has this class with the same
                // profile index.
                localAppData.setEnable(isWhiteName(localResolveInfo.activityInfo.name, localResolveInfo.specificIndex));
                localAppData.setAppName(appName);
                localAppData.setClassName(localResolveInfo.activityInfo.name);
                int resid = localResolveInfo.getIconResource();
                
                UserHandle managedProfile = mComOp.getUserHandleForApp(localResolveInfo);
                // For an app in another user profile on Lollipop or later, the icon gets the
                // platform's profile badge. Otherwise the plain icon is used.
                if (managedProfile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable tempIcon = Utils.getAppIcon(this, localResolveInfo);
                    Drawable badgedIcon =  mPm.getUserBadgedIcon(tempIcon,managedProfile);
                    localAppData.setIcon(badgedIcon);
                }else{
                    localAppData.setIcon(Utils.getAppIcon(this, localResolveInfo));
                }
                localAppData.setIconId(resid);
                localAppData.setPackageName(localResolveInfo.activityInfo.packageName);
                localAppData.mProfile = localResolveInfo.specificIndex;
                // Only entries with profile index 1 get a user id here. Others keep the bean's
                // default, which the grid cell and any later whitelist entry then carry.
                if (localResolveInfo.specificIndex == 1) {              
                    localAppData.mUserId = mComOp.getUserId(mComOp.getUserHandleForApp(localResolveInfo));
	            }
                mLocalList.add(localAppData);      
            }
        }
		
		// Labels are compared without regard to case, so "camera" sorts before "Contacts".
		Collections.sort(mLocalList, new Comparator<AppDataBean>(){
			@Override
			public int compare(AppDataBean lhs, AppDataBean rhs) {
				
				return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
			}			
		});
		
		Iterator<AppDataBean> literator = mLocalList.iterator();
		
		while(literator.hasNext()) {
			
			AppDataBean appDataBean = literator.next();
			// Each cell copies label, class, icon and enabled state from its bean. Profile and
			// user id are copied too, so taps report the right profile back to
			// onSlideGridItemClick.
			SlideGridItem gridItem = new SlideGridItem(appDataBean.getAppName(), appDataBean.getClassName(), appDataBean.getIcon(), appDataBean.isEnable());
			gridItem.mProfile = appDataBean.mProfile;
			gridItem.mUserId = appDataBean.mUserId;
			mAppViews.add(gridItem);
		}
				
		mAppView.setGridList(mAppViews);
        // Phoenix devices get a grid count of 12, others 16.
        if (Utils.isPhoenixDevice()) {
            mAppView.setGridNum(12);
        } else {
            mAppView.setGridNum(16);
        }

		mAppView.setTextColor(Color.BLACK);

		mAppView.setonSlideGridItemClickListener(this);
	}
	
	/**
	 * For each pair i<j with the same class and profile index, entry i is queued for removal.
	 * remove(Object) then drops the first match in the list. For three copies A0, A1, A2, the
	 * queue is A0, A0, A1, and the second A0 finds nothing, so only A2 is kept. In other words,
	 * the last copy of each duplicate survives.
	 */
	private void removeRepeatedApps() {
	    if(null != mAppList && mAppList.size() > 0) {
	        ArrayList<ResolveInfo> removedApps = new ArrayList<ResolveInfo>(); 
	        for(int i = 0; i < mAppList.size(); i++) {
	            for(int j = i + 1; j < mAppList.size(); j++) {
	                if(mAppList.get(i).activityInfo.name.equals(mAppList.get(j).activityInfo.name)
	                    // the same class in another profile is kept as a separate app
	                    && mAppList.get(i).specificIndex == mAppList.get(j).specificIndex) {
	                    removedApps.add(mAppList.get(i));
	                    Log.d(TAG, "Removed App name="+mAppList.get(i).activityInfo.name);
	                }
	            }
	        }
	        if(removedApps.size() > 0) {
	            for(int i = 0; i < removedApps.size(); i++) {
	                mAppList.remove(removedApps.get(i));
	            }
	        }
	    }
	}
	
	/**
	 * Fetches the preset blacklist on every call and matches by class name only. It returns false
	 * when the list is null or empty.
	 */
	private boolean isBlackName(String name) {
		
		ArrayList<AppListItem> blackList = UserWhiteListDBOp.getPresetBlackList();
		
		if(null != blackList && blackList.size() > 0) {
			
			for(int i=0;i<blackList.size();i++) {
				
				if(blackList.get(i).getClassName().equals(name)) {
					
					return true;
				}				
			}
		}
		return false;
	}
	
	/**
	 * Matches class and profile index, so the same class in two profiles is whitelisted
	 * separately. It returns false when there is no whitelist.
	 */
	private boolean isWhiteName(String name, int profile) {
		
		if(null != mWhiteList && mWhiteList.size() > 0) {
			
			for(int i=0;i<mWhiteList.size();i++) {
				
				if(mWhiteList.get(i).getClassName().equals(name) 
				        && mWhiteList.get(i).mProfile == profile) {
					
					return true;
				}				
			}
		}
		return false;
	}
	
	public ArrayList<AppListItem> getWhiteList(){
		return mWhiteList;
	}
	
	public void setWhiteList(ArrayList<AppListItem> whiteList) {
		this.mWhiteList = whiteList;
	}

	@Override
	public void onSlideGridItemClick(String appName, String className,
			boolean status, int profile, int userId) {

	    Log.d(TAG, "onSlideGridItemClick: class name=" + className);
		// A true status appends an entry for every local bean with this class and profile. A false
		// status removes one whitelist match per such bean. Nothing changes when mWhiteList is
		// null.
		if(status) {
			
			if(null != mWhiteList) {			
				for(int i=0;i<mLocalList.size();i++) {						
					if(mLocalList.get(i).getClassName().equals(className)
					        && mLocalList.get(i).mProfile == profile) {
						AppListItem applist = new AppListItem(mLocalList.get(i).getAppName(), mLocalList.get(i).getPackageName(), mLocalList.get(i).getClassName());
						applist.mProfile = profile;
						applist.mUserId = userId;
						mWhiteList.add(applist);
					}
				}
			}
			
		}else {
			if(null != mWhiteList) {				
				for(int i=0;i<mLocalList.size();i++) {
					if(mLocalList.get(i).getClassName().equals(className)
					        && mLocalList.get(i).mProfile == profile) {

						// Removing by index takes out only the first matching whitelist entry.
						int index = getAppIndexInWhiteList(mLocalList.get(i).getClassName(), profile);
						if(index>-1) {							
							mWhiteList.remove(index);
						}					
					}					
				}
			}
		}
	}
	/**
	 * Returns the position of the first entry with this class and profile, or -1 when there is
	 * none or the whitelist is null.
	 */
	private int getAppIndexInWhiteList(String className, int profile) {
		
		if(null != mWhiteList) {
					
			for(int i=0;i<mWhiteList.size();i++) {
				
				if(mWhiteList.get(i).getClassName().equals(className)
				        && mWhiteList.get(i).mProfile == profile) {
					
					return i;
				}
			}	
		}
		return -1;
	}
}
