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

public class VersionDialog {
    /**
     * Returns a dialog that is already shown, or null when the package manager cannot find this
     * app's own package, in which case nothing is shown and callers must handle null.
     */
    public static Dialog showAboutDialog(final Context context) {
        AlertDialog dialog;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            TextView view = new TextView(context);
            SpannableString s = new SpannableString(context.getString(R.string.copyright));
            // setPadding takes pixels, so the wider left inset does not scale with screen density.
            view.setPadding(20, 5, 5, 5);
            view.setText(pinfo.versionName + "\n\n" + s);
            // Runs after setText because Linkify scans the text already in the view.
            Linkify.addLinks(view, Linkify.WEB_URLS);
            dialog = new AlertDialog.Builder(context).setTitle(R.string.app_name)
                    .setCancelable(true)
                    .setIcon(pinfo.applicationInfo.icon)
                    .setPositiveButton(R.string.view_license, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            Intent intent = new Intent(context, LicensesInfoActivity.class);
                            context.startActivity(intent);
                        }
                    }).setView(view).create();
            dialog.show();
        } catch (PackageManager.NameNotFoundException e) {
            dialog = null;
        }
        return dialog;
    }
}
