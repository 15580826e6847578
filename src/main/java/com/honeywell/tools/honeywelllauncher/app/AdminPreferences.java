/*
 * Activity for the admin settings screen. On creation it requests runtime permissions on Android M
 * and above, and starts a license check only on first creation. It fills the window with
 * AdminPreferencesFragment, adds an up button to the action bar, and records "admin" as the
 * current user in Status before using that user in the title. The up button finishes the activity,
 * and onDestroy closes the license checker if one was made.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;

/** Settings screen for the admin user. */
public class AdminPreferences extends Activity {

    /**
     * A array of runtime permissions to request
     */
    private final static String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Request code that identifies this permission request in any result callback.
     */
    private static final int HWVERIFY_PERMISSION_REQUEST = 1;

    // ***************************************************************************************
    // * data members
    // ***************************************************************************************

    private CheckLicense mCheckLicense = null;

    // ***************************************************************************************
    // * ACTIVITY METHODS
    // ***************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Request runtime permissions on Android M and above.
         */
        if(Utils.aboveAndroidM()) {
            // Asynchronous; the screen keeps building without waiting for the user's answers.
            requestPermissions(RUNTIME_PERMISSIONS,HWVERIFY_PERMISSION_REQUEST);
        }
        // A non-null bundle means the activity is being re-created, so the license check is not
        // repeated; mCheckLicense then stays null and onDestroy skips close.
        if (savedInstanceState == null) {
            mCheckLicense = new CheckLicense(this);
            mCheckLicense.checkLicense();
        }

        FragmentManager fragmentMgr = getFragmentManager();
        FragmentTransaction fragmentTran = fragmentMgr.beginTransaction();
        AdminPreferencesFragment fragment = new AdminPreferencesFragment();
        // replace puts the fragment in the window's content view; on re-creation a new fragment
        // replaces the restored one, so copies do not stack up.
        fragmentTran.replace(android.R.id.content, fragment);
        fragmentTran.commit();
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar.
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        Status status = new Status(this);
        // This write must come before the title below, which is built from getCurrentUser.
        status.setCurrentUser("admin");
        setTitle(getString(R.string.app_name_user_settings,
                status.getCurrentUser()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home/up simply finishes this activity; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Null when the activity was re-created or after an earlier close, so close runs at most
        // once per checker.
        if(null!= mCheckLicense) {
            mCheckLicense.close();
            mCheckLicense = null;
        }
        super.onDestroy();
    }
}
