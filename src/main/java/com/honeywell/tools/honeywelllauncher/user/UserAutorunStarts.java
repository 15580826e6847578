/*
 * Starts the current user's autorun apps one after another. `onCreate` reads every row of the
 * `Const.AutoProject` table and collects the package and class of rows whose status is true and
 * whose package is installed. Rows whose package is missing are deleted. The first app is then
 * launched with `startActivityForResult`. Each result with `Const.REQUEST_ACTIVITY_CODE` moves the
 * index forward and launches the next app, and the activity finishes once none remain.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

public class UserAutorunStarts extends Activity {

	private static final String TAG = "UserAutorunStarts";
	private UserWhiteListDBOp mWhiteListOp;
    private final int MAX_AUTO_RUN_NUM = 100;

	/**
	 * Each row holds a package name in slot 0 and a class name in slot 1, with room for
	 * `MAX_AUTO_RUN_NUM` apps.
	 */
	private String mActivity_package_class[][] = new String[MAX_AUTO_RUN_NUM][2];

	private int mNumberofAutoruns = 0;
	private int mCurrentEexcute = 0;

	/**
	 * Returns false for a null or empty name, or when the package manager throws
	 * `NameNotFoundException`. `GET_UNINSTALLED_PACKAGES` also accepts packages that were
	 * uninstalled but kept their data.
	 */
	private boolean checkApplication(String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "onActivityResult, mCurrentEexcute = " + mCurrentEexcute);

		// request code used when starting the autorun apps
		if (requestCode == Const.REQUEST_ACTIVITY_CODE) {
			if (mNumberofAutoruns > MAX_AUTO_RUN_NUM) {
				mNumberofAutoruns = MAX_AUTO_RUN_NUM;
			}
			// Trace with three apps: index 0 is launched from `onCreate`. Results move the index
			// to 1 and then 2, and each launches. The third result moves it to 3,
			// `runActivityFrom` returns false and the activity finishes.
			if (mCurrentEexcute < mNumberofAutoruns) {// check the index
				mCurrentEexcute++;
			} else {
				finish();
				return;
			}
			if( !runActivityFrom() ){
				finish();
			}
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Status curr = new Status(this);
        mWhiteListOp = new UserWhiteListDBOp(this, curr.getCurrentUser());

		Cursor cur = mWhiteListOp.query(Const.AutoProject,null,null,null);
        if (cur != null) {
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                boolean status = Boolean.parseBoolean(cur.getString(Const.STATUS_INDEX));
                if (status) {
                	if(checkApplication(cur.getString(Const.PN_INDEX))) {
                        mActivity_package_class[mNumberofAutoruns][0] = cur.getString(Const.PN_INDEX);
                        mActivity_package_class[mNumberofAutoruns][1] = cur.getString(Const.CLASS_INDEX);
                        mNumberofAutoruns ++;
					} else {
						// Deletes every row for a package that is no longer installed, so it is
						// not tried again.
						mWhiteListOp.delete("PACKAGE_NAME = ?", new String[] {cur.getString(Const.PN_INDEX)});
					}
                }
                cur.moveToNext();
            }
            cur.close();
        }
		Log.d(TAG, "mNumberofAutoruns = " + mNumberofAutoruns);
		// With no enabled, installed app, the activity finishes at once.
		if(mNumberofAutoruns >= 1) {
			if(!runActivityFrom()) {
                finish();
            }
		} else {
			finish();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
	}
	/**
	 * Returns false, without launching, once the index is past the last collected app.
	 * `FLAG_ACTIVITY_NEW_TASK` puts each app in its own task.
	 */
	private boolean runActivityFrom(){
		boolean ret = false;
		final int i = mCurrentEexcute;
		if (i <= mNumberofAutoruns-1) {

			Intent mIntent = new Intent();
			mIntent.setClassName(mActivity_package_class[i][0], mActivity_package_class[i][1]);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCurrentEexcute = i;
			Log.d(TAG, "Start activity of " + mActivity_package_class[i][1]);
            // Extras are added only for the enterprise browser entry or the other listed class
            // name. Both branches launch with the same request code.
            if (CheckLicense.mSupportInternalAppsOnly ||
				mActivity_package_class[i][1].contains("honeywell.enterprisebrowser") ||
				mActivity_package_class[i][1].contains("md515e4de65af0b06a75cc00df16ff9dd69.MainActivity")) {
				if (mActivity_package_class[i][1].contains("honeywell.enterprisebrowser") ||
					mActivity_package_class[i][1].contains("md515e4de65af0b06a75cc00df16ff9dd69.MainActivity")) {
					Status status = new Status(this);
					// The admin flag is true only when the current user name is exactly "admin".
					if ("admin".equals(status.getCurrentUser())) {
						Log.i(TAG, "putExtra isAdminLoggedIn=true");
						mIntent.putExtra("isAdminLoggedIn", true);
					} else {
						Log.i(TAG, "putExtra isAdminLoggedIn=false");
						mIntent.putExtra("isAdminLoggedIn", false);
					}
					if (Utils.isSingleUserMode(this)) {
						Log.i(TAG, "putExtra mSingleUserMode=true");
						mIntent.putExtra("mSingleUserMode", true);
					} else {
						Log.i(TAG, "putExtra mSingleUserMode=false");
						mIntent.putExtra("mSingleUserMode", false);
					}
					if (Utils.isSingleAppMode(this)) {
						Log.i(TAG, "putExtra mSingleAppMode=true");
						mIntent.putExtra("mSingleAppMode", true);
					} else {
						Log.i(TAG, "putExtra mSingleAppMode=false");
						mIntent.putExtra("mSingleAppMode", false);
					}
					mIntent.putExtra("isOpenedFromLauncher", true);
				}
				startActivityForResult(mIntent, Const.REQUEST_ACTIVITY_CODE);
			} else {
                startActivityForResult(mIntent, Const.REQUEST_ACTIVITY_CODE);
            }
			ret = true;
		}
        return ret;
	}
}
