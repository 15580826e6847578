/*
 * Runs the last step of creating a user, where a list of switches turns individual permissions on
 * or off for the account whose name, password and whitelist are held in the shared UserInfo
 * singleton. getData builds the rows, and the adapter receives this activity, whose public setters
 * are the only code shown that changes the six permission flags. Pressing finish saves the
 * account, its whitelist and every flag under that name, then closes with CLOSE_CODE so the
 * calling WhiteListSettingActivity closes as well. Pressing back closes with a "back" extra, which
 * leaves the caller open so the whitelist can still be edited.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import java.util.ArrayList;
import java.util.HashMap;

public class UserPermissionSettingsActivity extends Activity {

    private ImageView mBack;
    private ImageView mFinish;
    private ListView mPermissionListView;
    private ArrayList<HashMap<String, Object>> mPermissionList;
    /**
     * Keys for a row's label and switch; getData passes both as the adapter's from-columns, in
     * that order, to match the two view ids.
     */
    private static final String APPNAME = "appName";
    private static final String SWITCH = "switch";
    /**
     * One flag per permission row. Each starts false, so a switch that is never touched is saved
     * as denied.
     */
    private boolean mIsWifiEnable;
    private boolean mIsSDCardEnable;
    private boolean mIsNetworkEnable;
    private boolean mIsChangePWDEnable;
    private boolean mIsConfigAutoRunEnable;
    private boolean mIsChangeProfileEnable;
    private UserAccountDBOp mUserAccountDBOp;
    private UserWhiteListDBOp mWhiteListDBOp;
    private UserPermissionManager mUserPermissionManager;
    private UserPermissionAdapter mAdapter;
    private UserInfo mUserInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.user_permission_settings);
        mUserAccountDBOp = new UserAccountDBOp(this);
        // WhiteListSettingActivity puts the chosen whitelist into this singleton before it starts
        // this screen.
        mUserInfo = UserInfo.getInstance();
        String name = mUserInfo.getName();
        // Without a name neither helper is created, so the finish handler below does nothing and
        // the screen stays open.
        if(name != null) {
             mUserPermissionManager = new UserPermissionManager(this, name);
             mWhiteListDBOp = new UserWhiteListDBOp(this, name);
        }
        mPermissionListView = (ListView) findViewById(android.R.id.list);
        // Extra bottom padding is added on top of the layout's own value, so the last row can
        // scroll clear of whatever sits below the list.
        mPermissionListView.setPadding(
                mPermissionListView.getPaddingLeft(),
                mPermissionListView.getPaddingTop(),
                mPermissionListView.getPaddingRight(),
                mPermissionListView.getPaddingBottom() + Const.LISTVIEW_PADDING_BOTTOM_ADJUST);
        mFinish = (ImageView) findViewById(R.id.user_permission_settings_btn_finish);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager exists only when name was non-null, so this check also keeps addUser
                // from being given a null name.
                if (mUserPermissionManager != null) {
                    String password = mUserInfo.getPassword();
                    // Saves the account, then its whitelist, then all six switch states, all keyed
                    // by the name read in onCreate.
                    mUserAccountDBOp.addUser(name, password, false);
                    if (mWhiteListDBOp != null) {
                        ArrayList<AppListItem> list = mUserInfo.getWhiteList();
                        // If no whitelist was ever set, the user's whitelist is left unwritten
                        // rather than cleared.
                        if(list != null) {
                            mWhiteListDBOp.setUserWhiteList(list);
                        }
                    }
                	mUserPermissionManager.setAccessWifiNetworkPermission(mIsWifiEnable);
    				mUserPermissionManager.setAccessSDCardPermission(mIsSDCardEnable);
    				mUserPermissionManager.setAccessMobileNetworkPermission(mIsNetworkEnable);
    				mUserPermissionManager.setChangePasswordPermission(mIsChangePWDEnable);
    				mUserPermissionManager.setConfigAutoRunPermission(mIsConfigAutoRunEnable);
    				mUserPermissionManager.setChangeProfilePermission(mIsChangeProfileEnable);                                        
    				// The result carries no data intent, so
    				// WhiteListSettingActivity.onActivityResult finds data null and finishes too,
    				// ending the whole flow.
    				setResult(WhiteListSettingActivity.CLOSE_CODE);
    				finish();
                }
            }
        });
        mBack = (ImageView) findViewById(R.id.user_permission_settings_btn_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The "back" extra makes WhiteListSettingActivity.onActivityResult break out
            	// without finishing, so the user returns to the whitelist grid.
            	Intent intent = new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putString("back", "back");
        		intent.putExtras(bundle);
        		setResult(WhiteListSettingActivity.CLOSE_CODE, intent);
        		finish();
            }
        });
        // The list must exist before getData appends rows to it and hands it to the adapter.
        mPermissionList = new ArrayList<HashMap<String,Object>>();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy may run after the list has been set to null, so the null check keeps it from
        // throwing.
        if (null != mPermissionList) {
            mPermissionList.clear();
            mPermissionList = null;
        }
    }

    /**
     * Rows are added in the order wifi, mobile network, SD card, optional password, autorun,
     * profile, so there are five or six rows. Each map holds only the label, with nothing stored
     * under SWITCH.
     */
    private void getData() {
        HashMap<String, Object> wifiMap = new HashMap<String, Object>();
        wifiMap.put(APPNAME, getString(R.string.preferences_user_wifi));
        mPermissionList.add(wifiMap);
        HashMap<String, Object> networkMap = new HashMap<String, Object>();
        networkMap.put(APPNAME, getString(R.string.preferences_user_network));
        mPermissionList.add(networkMap);
        HashMap<String, Object> sdMap = new HashMap<String, Object>();
        sdMap.put(APPNAME, getString(R.string.preferences_user_sdcard));
        mPermissionList.add(sdMap);
        
        // A missing preference counts as "1", so the password row is hidden only when the mode is
        // explicitly "0" (compared without regard to case) or SSO is enabled.
        String KEY_USER_MODE = "pref_key_user_mode";
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString(
				KEY_USER_MODE, "1")
				.equalsIgnoreCase("0")) {
			if (!SSOConfig.isSSOEnabled(this)) {
				HashMap<String, Object> password = new HashMap<String, Object>();
		        password.put(APPNAME, getString(R.string.preferences_user_password));
		        mPermissionList.add(password);
			}
		}
        
        HashMap<String, Object> autorun = new HashMap<String, Object>();
        autorun.put(APPNAME, getString(R.string.preferences_user_autorun));
        mPermissionList.add(autorun);
        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put(APPNAME, getString(R.string.preferences_user_settings));
        mPermissionList.add(profile);
        String[] from = {APPNAME, SWITCH};
        mAdapter = new UserPermissionAdapter(this, this, mPermissionList, R.layout.user_permission_listitem, from,
                new int[] {R.id.user_permission_listitem_name,
                R.id.user_permission_listitem_switch});
        mPermissionListView.setAdapter(mAdapter);
    }

    /**
     * These accessors are public so that code holding this activity, such as the adapter, can read
     * and record switch states before finish saves them.
     */
    public boolean isWifiEnable() {
        return mIsWifiEnable;
    }

    public void setWifiEnable(boolean isWifiEnable) {
        mIsWifiEnable = isWifiEnable;
    }

    public boolean isSDCardEnable() {
        return mIsSDCardEnable;
    }

    public void setSDCardEnable(boolean isSDCardEnable) {
        mIsSDCardEnable = isSDCardEnable;
    }

    public boolean isNetworkEnable() {
        return mIsNetworkEnable;
    }

    public void setNetworkEnable(boolean isNetworkEnable) {
        mIsNetworkEnable = isNetworkEnable;
    }

    public boolean isChangePWDEnable() {
        return mIsChangePWDEnable;
    }

    public void setChangePWDEnable(boolean isChangePWDEnable) {
        this.mIsChangePWDEnable = isChangePWDEnable;
    }

    public boolean isConfigAutoRunEnable() {
        return mIsConfigAutoRunEnable;
    }

    public void setConfigAutoRunEnable(boolean isConfigAutoRunEnable) {
        this.mIsConfigAutoRunEnable = isConfigAutoRunEnable;
    }

    public boolean isChangeProfileEnable() {
        return mIsChangeProfileEnable;
    }

    public void setChangeProfileEnable(boolean isChangeProfileEnable) {
        this.mIsChangeProfileEnable = isChangeProfileEnable;
    }
}
