/*
 * Shows the current license in one text view. Each entry of License.toArray is appended after a
 * newline, or "No License" is shown when CheckLicense returns no current license.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.honeywell.licensing.License;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;

public class LicensesInfoActivity extends Activity {
    private static final String TAG = LicensesInfoActivity.class.getSimpleName();
    private TextView mTextView = null;
    private String mInfoString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses_info);
        mTextView = (TextView) findViewById(R.id.licenses_info);
        License currentLicense = CheckLicense.getCurrentLicense();
        if (currentLicense != null) {
            String[] licenseArray = currentLicense.toArray();
            // With an empty array the view shows an empty string.
            for (int j = 0; j < licenseArray.length; j++) {
                mInfoString += "\n" + licenseArray[j];
            }
        } else {
            mInfoString += "No License";
        }
        mTextView.setText(mInfoString);
    }
}
