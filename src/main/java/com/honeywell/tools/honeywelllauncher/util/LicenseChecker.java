/*
 * Obtains a launcher license through LicenseManager and answers the result with dialogs, or by
 * finishing the launcher and locking it. checkLicense tries the emulator-browser, client-pack and
 * launcher keys in turn, starting each request from the failure callback of the one before, and
 * falls back to the demo key when the launcher key returns -1. Results land in the static
 * currentLicense and checking fields, readable without an instance. Each dialog method stores its
 * dialog in the shared dialog field so that release can cancel it. The context must be an
 * Activity, since the dialog and shutdown methods cast it.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.honeywell.licensing.License;
import com.honeywell.licensing.LicenseCallback;
import com.honeywell.licensing.LicenseManager;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LicenseChecker {
    private static String TAG = LicenseChecker.class.getSimpleName();
    /**
     * Field initializers run before the constructor body, so this formatter exists when the
     * constructor formats the build date; the US locale keeps the month/day/year digits the same
     * whatever the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private String buildDate;
    private LicenseManager licenseManager = null;
    private AlertDialog dialog = null;
    private Context context;

    /**
     * License keys passed to obtainLicense; checkLicense tries emulatorBrowserKey, clientPackKey
     * and launcherKey in that order, and demoKey only as a fallback.
     */
    public static String launcherKey = "launcher.d";
    public static String clientPackKey = "clientpack.d";
    public static String demoKey = "launcher.d.demo";
    public static String emulatorBrowserKey = "icp.emulator.browser.d";
    /**
     * Each checkLicense callback sets this true and resets it to false only when its own request
     * succeeds, and a successful free trial also clears it; after a failure with no later success
     * it stays true.
     */
    public static boolean checking = false;
    /**
     * Last license stored by a successful request, and also by the demo fallback in checkLicense
     * whenever its code is not -2; null until one of those runs.
     */
    public static License currentLicense = null;


    /**
     * context is assigned before getBuildDate runs because that method reads the app's package
     * through it; buildDate is computed once and reused as the date argument of every
     * obtainLicense call.
     */
    public LicenseChecker(Context context) {
        super();
        this.context = context;
        licenseManager = new LicenseManager(this.context);
        buildDate = dateFormat.format(getBuildDate());
        Log.d(TAG, "CheckLicense");
    }


    /**
     * A days value of -1 shows the trial-ends-today text; any other value is formatted into the
     * expiration prompt, so 5 shows that prompt with 5. All five dialog methods here skip showing
     * when the activity is finishing or when app mode is set.
     */
    private void showExpirationDays(int days) {
        if (((Activity) context).isFinishing()) {
            Log.e(TAG, "not show showExpiredDays");
            return;
        }

        if (LauncherUtils.isAppModeSet(context)) {
            Log.e(TAG, "not show showExpiredDays");
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.license_info);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (days == -1) {
            dialogBuilder.setMessage(context.getString(R.string.trial_ends_today));
        } else {
            dialogBuilder.setMessage(context.getString(R.string.expirate_days_prompt, days));
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Not cancelable, so OK is the only way out; OK requests the demo license, and any result code
     * other than -2 leads on to the free-trial prompt, while -2 ends the flow with no further
     * dialog. version fills both the title and the message.
     */
    private void showOldLicenseDialog(final String version) {
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (LauncherUtils.isAppModeSet(context)) {
            return;
        }

        // Old license is not supported; on OK try the demo license and offer a free trial
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.license_error, version));

        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            licenseManager.obtainLicense(demoKey, buildDate, false, new LicenseCallback() {
                                @Override
                                public void onLicense(int errorCode, String errorDescription, License license) {
                                    Log.d(TAG, "obtainLicense demo result:" + errorCode);
                                    if (errorCode != -2) {
                                        showFreeTrialDialog();
                                    }
                                }
                            });
                        } catch (NullPointerException e) {
                            Log.d(TAG, e.toString());
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                });
        dialogBuilder.setMessage(context.getString(R.string.old_license_prompt, version));
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Static accessor, so callers without a LicenseChecker instance can read the last license
     * stored by any instance's callbacks.
     */
    public static License getCurrentLicense() {
        return currentLicense;
    }

    /**
     * Shown for codes -100 and -101 and for any unrecognised code from the launcher-key request;
     * OK only closes it and leaves the launcher running.
     */
    private void showNoLicenseDialog() {
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (LauncherUtils.isAppModeSet(context)) {
            return;
        }

        // No license service found, show a message
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.license_error);
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setMessage(R.string.no_license_service_prompt);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Runs when the user declines the free trial: disables the motion service, finishes this
     * activity and any active HomeActivity, then locks the launcher through LauncherPolicyManager.
     * Unlike the dialog methods, it does not check isFinishing or app mode.
     */
    private void handleNoLicense() {
        Log.d(TAG, "noLicenseOp");
        LauncherUtils.setMotionServiceEnabled(context, false);
        ((Activity) context).finish();
        // HomeActivity.activeActivity is a static reference separate from context, so it is
        // finished on its own whenever it is non-null.
        if (HomeActivity.activeActivity != null) {
            Log.d(TAG, "noLicenseOp 2");
            HomeActivity.activeActivity.finish();
        }
        new LauncherPolicyManager(context).lockLauncher();
    }

    /**
     * Shown when the launcher key or the demo key returns -2, or when the free-trial request fails
     * with any nonzero code; OK only dismisses it.
     */
    private void showLicenseExpiredDialog() {
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (LauncherUtils.isAppModeSet(context)) {
            return;
        }

        // The trial license expired, show a message
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.license_error);

        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogBuilder.setMessage(R.string.license_expired_prompt);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * OK requests the launcher key with the third obtainLicense argument true, the only request
     * here that passes true; success stores the license and clears checking, and any nonzero code
     * shows the expired dialog. Cancel calls handleNoLicense, and setCancelable(false) forces one
     * of the two choices.
     */
    private void showFreeTrialDialog() {
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (LauncherUtils.isAppModeSet(context)) {
            return;
        }

        // Ask user if a trial should be started
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.license_error);

        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    licenseManager.obtainLicense(launcherKey, buildDate, true, new LicenseCallback() {
                        @Override
                        public void onLicense(int errorCode, String errorDescription, License license) {
                            Log.d(TAG, "obtainLicense free trial result:" + errorCode);
                            if (errorCode != 0) {
                                showLicenseExpiredDialog();
                            } else {
                                currentLicense = license;
                                checking = false;
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    Log.d(TAG, e.toString());
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleNoLicense();
            }
        });

        dialogBuilder.setMessage(R.string.try_free_trial);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Only the most recently created dialog is tracked because each show method overwrites the
     * field, so earlier dialogs are not cancelled here.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }


    /**
     * Takes the modification time of classes.dex inside the installed APK as the build date. The
     * current time is the default, so if the package lookup or opening the archive throws, the
     * result is the current time; the archive is closed in finally whether or not reading
     * succeeded.
     */
    private Date getBuildDate() {
        long classesDexTime = System.currentTimeMillis();
        ZipFile zf = null;
        try {
            ApplicationInfo appInfo = null;
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            zf = new ZipFile(appInfo.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            classesDexTime = ze.getTime();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new Date(classesDexTime);
    }

    /**
     * Cancels the open dialog and closes the manager, nulling it so that a second release does
     * nothing; a later checkLicense then hits a NullPointerException that its catch only logs.
     */
    public void release() {
        Log.d(TAG, "close");
        dismissDialog();
        if (licenseManager != null) {
            licenseManager.close();
            Log.d(TAG, "Activity Destroyed");
            licenseManager = null;
        }
    }

    /**
     * Asynchronous: returns after starting the first request, and each later request starts inside
     * the previous callback, so the keys are tried in order and the chain stops at the first
     * success.
     */
    public void checkLicense() {
        Log.d(TAG, "checkLicense");
        try {
            licenseManager.obtainLicense(emulatorBrowserKey, buildDate, false, new LicenseCallback() {
                @Override
                public void onLicense(int errorCode, String errorDescription, License license) {
                    Log.d(TAG, "obtainLicense(icp.emulator.browser.d) result:" + errorCode);
                    checking = true;
                    // Success with this key is accepted without the demo check that the two later
                    // keys make.
                    if (errorCode == 0) {
                        checking = false;
                        currentLicense = license;

                    } else {
                        try {
                            licenseManager.obtainLicense(clientPackKey, buildDate, false, new LicenseCallback() {
                                @Override
                                public void onLicense(int errorCode, String errorDescription, License license) {
                                    Log.d(TAG, "obtainLicense(cientpack.d) result:" + errorCode);
                                    checking = true;
                                    if (errorCode == 0) {
                                        checking = false;
                                        currentLicense = license;
                                        // A demo license still counts as success but shows the
                                        // remaining days; getDaysUntilExpiration returning -1
                                        // selects the ends-today text.
                                        if (license.isDemo()) {
                                            int nDays;
                                            nDays = license.getDaysUntilExpiration();
                                            showExpirationDays(nDays);
                                        }
                                    } else {
                                        try {
                                            licenseManager.obtainLicense(launcherKey, buildDate, false, new LicenseCallback() {
                                                @Override
                                                public void onLicense(int errorCode, String errorDescription, License license) {
                                                    Log.d(TAG, "obtainLicense(launcher.d) result:" + errorCode);
                                                    checking = true;
                                                    if (errorCode == 0) {
                                                        checking = false;
                                                        currentLicense = license;
                                                        if (license.isDemo()) {
                                                            int nDays;
                                                            nDays = license.getDaysUntilExpiration();
                                                            showExpirationDays(nDays);
                                                        }
                                                    } else if (errorCode == -1) {
                                                        try {
                                                            licenseManager.obtainLicense(demoKey, buildDate, false, new LicenseCallback() {
                                                                @Override
                                                                public void onLicense(int errorCode, String errorDescription, License license) {
                                                                    Log.d(TAG, "obtainLicense demo result:" + errorCode);
                                                                    if (errorCode == -2) {
                                                                        showLicenseExpiredDialog();
                                                                    } else {
                                                                        currentLicense = license;
                                                                        showFreeTrialDialog();
                                                                    }
                                                                }
                                                            });
                                                        } catch (NullPointerException e) {
                                                            Log.d(TAG, e.toString());
                                                        } catch (Exception e) {
                                                            Log.d(TAG, e.toString());
                                                        }
                                                    } else if (errorCode == -2) {
                                                        showLicenseExpiredDialog();
                                                    } else if (errorCode == -3) {
                                                        String version = license.getVersion();
                                                        showOldLicenseDialog(version);
                                                    } else if (errorCode == -100 || errorCode == -101) {
                                                        showNoLicenseDialog();
                                                    } else {
                                                        showNoLicenseDialog();
                                                        Log.e(TAG, "Unknow error:" + errorCode);
                                                    }
                                                }
                                            });
                                        } catch (NullPointerException e) {
                                            Log.d(TAG, e.toString());
                                        } catch (Exception e) {
                                            Log.d(TAG, e.toString());
                                        }
                                    }
                                }
                            });
                        } catch (NullPointerException e) {
                            Log.d(TAG, e.toString());
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }

                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

}
