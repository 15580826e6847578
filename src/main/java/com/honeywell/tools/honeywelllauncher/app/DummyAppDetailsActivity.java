/*
 * Activity that only reports missing permission: onCreate shows an alert with the no-permission
 * message, and its OK button finishes the activity, so the screen closes without doing anything
 * else.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.R;

public class DummyAppDetailsActivity extends Activity {

    private final String TAG = DummyAppDetailsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "DummyAppDetailsActivity-entered onCreate");

        super.onCreate(savedInstanceState);

        showNoPermission();

    }

    /**
     * show the warning message that no permission.
     */
    private void showNoPermission() {
        Log.d(TAG, "showNoPermission-entered function.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_permission);
        builder.setTitle(R.string.title_permission_info);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Pressing OK ends the activity, which has nothing else to show.
                finish();
            }
        });

        // create() then show() displays the alert over this activity, which sets no content view
        // of its own.
        AlertDialog alert = builder.create();
        alert.show();
    }
}
