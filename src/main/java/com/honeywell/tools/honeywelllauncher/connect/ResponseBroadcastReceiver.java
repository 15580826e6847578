/*
 * Shows the toastMessage extra as a short toast when the resultCode extra is RESULT_OK; a missing
 * resultCode counts as RESULT_CANCELED, so nothing is shown then.
 */
package com.honeywell.tools.honeywelllauncher.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ResponseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int responseCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        if (responseCode == Activity.RESULT_OK) {
            String responseString = intent.getStringExtra("toastMessage");
            Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
        }
    }
}
