package com.honeywell.tools.honeywelllauncher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.LicensesInfoActivity;

public class AboutDialogBuilder {
	
    public static Dialog createAndShow(final Context context) {
    	// Stays null unless every step up to the show call succeeds, so callers must check the
    	// returned value for null.
    	Dialog dialog = null;
        try {
            final PackageInfo pInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
            final TextView message = new TextView(context);
            final SpannableString copyright = new SpannableString(context.getString(R.string.copyright));
            message.setPadding(20, 5, 5, 5);
            message.setText(pInfo.versionName + "\n\n" + copyright);
            // Linkify runs after setText because it scans the text the view already holds; calling
            // it earlier would find nothing to link.
            Linkify.addLinks(message, Linkify.WEB_URLS);
            // The icon comes from the package's own application info, so the dialog shows whatever
            // icon the installed app declares.
            dialog = new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setCancelable(true).setIcon(pInfo.applicationInfo.icon)
                .setPositiveButton(R.string. view_license, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context captured by the listener launches the activity, so the
                        // context passed to createAndShow must be able to start activities.
                        Intent intent = new Intent(context, LicensesInfoActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setView(message).create();
            dialog.show();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached with null when the package lookup throws, because the exception is swallowed and
        // no dialog is created.
        return dialog;
    }
}
