/*
 * Hosts the single sign-on settings screen. On creation it places a new SSOSettingFragment in the
 * activity's content view, and the action bar's home item closes the activity.
 */
package com.honeywell.tools.honeywelllauncher.sso;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * SSO Setting UI, including switch button, check box and list items
 *
 */
public class SSOSetting extends PreferenceActivity {

    public static final String TAG = SSOSetting.class.getSimpleName();
    private SSOSettingFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = new SSOSettingFragment();
        // Replacing rather than adding means only this fragment occupies the content area when the
        // activity is recreated.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, mFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home item finishes the activity, so it returns to whatever screen opened it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
