/*
 * Obtains a license through LicenseManager by trying several feature names in a fixed chain, where
 * each request starts only from the previous request's callback. It stores the granted License in
 * a static field and sets the static mSupportInternalAppsOnly flag. It shows alert dialogs for the
 * demo, expired, old-version and no-service outcomes. Every request sends the same version string,
 * which is the APK build date formatted once in the constructor. checkLicense is the entry point
 * and close releases the manager. The context must be an Activity, because every dialog helper
 * casts it to one.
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

public class CheckLicense {
	
	private static String TAG = CheckLicense.class.getSimpleName();
	
	public static String LICENSE_FEATURE_NAME = "launcher.d";
	public static String LICENSE_CLIENTPACK_NAME = "clientpack.d";
	public static String LICENSE_FEATURE_DEMO_NAME = "launcher.d.demo";
    public static String LICENSE_ICP_NAME = "icp.emulator.browser.d";
    /**
     * Static, so it is shared by all instances. Each callback in the checkLicense chain sets it to
     * true on entry and back to false only on a successful result. A failing request therefore
     * leaves it true.
     */
    public static boolean mSupportInternalAppsOnly = false;
	private Context mContext;
	/**
	 * Static holder for the most recently granted license, returned by getCurrentLicense. It stays
	 * null until a request path assigns it.
	 */
	private static License sCurrentLicense = null;
	private String mLicenseVersion;
	
	/**
	 * Locale.US keeps the digits and separators the same on every device locale, giving a
	 * two-digit month, two-digit day and four-digit year for the version string.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private LicenseManager mLicenseManager = null;
	
	/**
	 * mContext must be assigned before getBuildDate runs, because getBuildDate reads the package
	 * manager and package name through it.
	 */
	public CheckLicense(Context context) {
	    mContext = context;
	    mLicenseManager = new LicenseManager(mContext);
	    mLicenseVersion = sdf.format(getBuildDate());
	}
	
	/**
	 * Tries features in order: icp.emulator.browser.d, then clientpack.d, then launcher.d. A
	 * result of -1 from launcher.d adds a final request for launcher.d.demo. A result of 0 means
	 * success and stops the chain at that step.
	 */
	public void checkLicense() {
	    mLicenseManager.obtainLicense(LICENSE_ICP_NAME, mLicenseVersion, false, new LicenseCallback() {
            public void onLicense(int result, String feature, License license) {
                Log.d(TAG, "obtainLicense(icp.emulator.browser.d) result:" + result);
                mSupportInternalAppsOnly = true;
                if (result == 0) {
                    mSupportInternalAppsOnly = false;
                    // obtains successfully
                    // to interact with the license use the "license" object
                    sCurrentLicense = license;
                 } else {
                	 // The try covers only issuing the clientpack request. If a
                	 // NullPointerException is thrown there while the icp result was -100, it is
                	 // logged as no license service and dropped. With any other result it is
                	 // rethrown.
                	 try {
                	 mLicenseManager.obtainLicense(LICENSE_CLIENTPACK_NAME, mLicenseVersion,
                             false, new LicenseCallback() {
                         public void onLicense(int result, String feature, License license) {
                             Log.d(TAG, "obtainLicense(cientpack.d) result:" + result);
                             mSupportInternalAppsOnly = true;
                             if (result == 0) {
                                 mSupportInternalAppsOnly = false;
                                 // obtains successfully
                                 // to interact with the license use the "license" object
                                 sCurrentLicense = license;
                                 // A demo clientpack license also reports how many days remain,
                                 // through showExpiredDays.
                                 if(license.isDemo()){
                                     int expDays = license.getDaysUntilExpiration();
                                     showExpiredDays(expDays);
                                 }
                                 
                              } else {
                                  mLicenseManager.obtainLicense(LICENSE_FEATURE_NAME,mLicenseVersion,false,new LicenseCallback() {
                                        public void onLicense(int result, String feature, License license) {
                                            Log.d(TAG, "obtainLicense(launcher.d) result:" + result);
                                            mSupportInternalAppsOnly = true;
                                            if (result == 0) {
                                                mSupportInternalAppsOnly = false;
                                                sCurrentLicense = license;
                                                // obtains successfully
                                                // to interact with the license use the "license" object
                                                if(license.isDemo()){
                                                    int expDays = license.getDaysUntilExpiration();
                                                    showExpiredDays(expDays);
                                                }
                                             } else if (result == -1) {
                                                // A result of -1 from launcher.d leads to a request
                                                // for the demo feature instead of an error dialog.
                                                mLicenseManager.obtainLicense(LICENSE_FEATURE_DEMO_NAME,mLicenseVersion,false,new LicenseCallback() {
                                                    public void onLicense(int result, String feature, License license) {
                                                        Log.d(TAG, "obtainLicense demo result:" + result);
                                                        // A demo result of -2 means the trial is used up.
                                                        // Any other result stores the returned license and
                                                        // offers the free trial, so the prompt appears even
                                                        // for non-zero codes.
                                                        if (result == -2) {
                                                            showExpired();
                                                        } else {
                                                            sCurrentLicense = license;
                                                            showFreeTialPrompt();
                                                        } 
                                                    }
                                                });
                                            } else if (result == -2) {
                                                showExpired();
                                            } else if(result == -3) {
                                            	// -3 is answered with the version read from the
                                            	// returned license object, shown in both the title
                                            	// and the message of the prompt.
                                            	showOldLicensePrompt(license.getVersion());
                                            } else if(result == -100 || result == -101) {
                                            	// -100 and -101 show the same no-service dialog as
                                            	// unknown codes, but without the error log.
                                            	showNoLicenseService();
                                            } else {
                                                showNoLicenseService();
                                                Log.e(TAG, "Unknow error:" + result);
                                            }
                                        }       
                                  });
                              }
                          }
                      });
                	 } catch(NullPointerException ne) {
                		 if(result == -100) {
                			 Log.d(TAG, "No License Service");
                		 } else throw ne;
                	 }
                 }        
            }
        });
	}
	
	/**
	 * Nulling the manager after closing it makes a second close call do nothing.
	 */
	public void close() {
        if (mLicenseManager != null) {
            mLicenseManager.close();
            mLicenseManager = null;
        }
    }
	/**
	 * Every dialog helper returns early when the activity is finishing or the device is in
	 * single-app mode, so no dialog is attached to a closing window. The OK button here only
	 * dismisses.
	 */
	private void showNoLicenseService() {
	    if(((Activity)mContext).isFinishing() || Utils.isSingleAppMode(mContext)){
	        return;
	    }
         AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
         builder.setTitle(R.string.license_error);
         builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             }
         });
         builder.setMessage(R.string.no_license_service_prompt);
         builder.setCancelable(false);
         AlertDialog dialog = builder.create();
         dialog.show();
    }
	/**
	 * Marks the launcher state off, then finishes this activity and the home activity when one is
	 * registered, and finally disables the launcher activity component.
	 */
	private void noLicenseOp(){
	    Log.e(TAG, "noLicenseOp");
        Utils.setLauncherState(mContext, false);
	    ((Activity)mContext).finish();
	    if(HomeActivity.sHomeActivity != null){
	        HomeActivity.sHomeActivity.finish();
	    }
	    // Hide the launcher icon
	    final ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
	    comOp.disableLauncherActivity();
	}
	/**
	 * A days value of -1 selects the trial-ends-today text. Any other value is formatted into the
	 * expiry prompt; for example, 5 gives the prompt with 5 filled in.
	 */
	private void showExpiredDays(int days){
	    if(((Activity)mContext).isFinishing() || Utils.isSingleAppMode(mContext)){
	        Log.e(TAG, "not show showExpiredDays");
            return;
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.license_info);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        if(days == -1){
            builder.setMessage(mContext.getString(R.string.trial_ends_today));
         } else{
            builder.setMessage(mContext.getString(R.string.expirate_days_prompt,days));
         }
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	/**
	 * Pressing OK requests the demo feature. Any result except -2 leads to the free-trial prompt.
	 * Unlike the -1 path in checkLicense, this path does not store the returned license, and a -2
	 * result shows nothing.
	 */
	private void showOldLicensePrompt(String version){
	    if(((Activity)mContext).isFinishing() || Utils.isSingleAppMode(mContext)){
            return;
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.license_error,version));
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mLicenseManager.obtainLicense(LICENSE_FEATURE_DEMO_NAME,mLicenseVersion,false,new LicenseCallback() {
                    public void onLicense(int result, String feature, License license) {
                    	Log.d(TAG, "obtainLicense demo result:" + result);
                        if (result != -2) {
                        	showFreeTialPrompt();
                        }
                    }
                });
            }
        });
        builder.setMessage(mContext.getString(R.string.old_license_prompt,version));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	/**
	 * Not cancelable, so the user must press OK. OK only dismisses the dialog and leaves
	 * mSupportInternalAppsOnly as it was.
	 */
	private void showExpired(){
	    if(((Activity)mContext).isFinishing() || Utils.isSingleAppMode(mContext)){
            return;
        }
	    AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.license_error);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        builder.setMessage(R.string.license_expired_prompt);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Offers the free trial. The dialog is not cancelable, so the user must pick OK or Cancel.
	 * Cancel runs noLicenseOp, which shuts the launcher down.
	 */
	private void showFreeTialPrompt(){
	    if(((Activity)mContext).isFinishing() || Utils.isSingleAppMode(mContext)){
            return;
        }
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.license_error);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This is the only request that passes true as the third argument; every request
                // in the checkLicense chain passes false.
                mLicenseManager.obtainLicense(LICENSE_FEATURE_NAME, mLicenseVersion, true, new LicenseCallback() {
                    public void onLicense(int result, String feature, License license) {
                        Log.d(TAG, "obtainLicense free trial result:" + result);
                        // A success stores the license and clears the internal-apps-only flag. Any
                        // non-zero result shows the expired dialog.
                        if (result != 0) {   
                            showExpired();
                        } else {
                            sCurrentLicense = license;
                            mSupportInternalAppsOnly = false;
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	noLicenseOp();
            }
        });
        builder.setMessage(R.string.try_free_trial);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Uses the timestamp of classes.dex in the installed APK as the build date.
	 */
	private Date getBuildDate() {
		// Falls back to the current time when the APK or its entry cannot be read, so the version
		// string becomes the date of the current run.
		long buildTime = System.currentTimeMillis();
		ZipFile zf = null;
		try {
			ApplicationInfo ai = this.mContext.getPackageManager().getApplicationInfo(this.mContext.getPackageName(), 0);
			zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			// ZipEntry.getTime gives the entry's modification time in milliseconds since the
			// epoch, and that value becomes the build date.
			buildTime = ze.getTime();
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// The finally block closes the archive on every path, including after a lookup or read
			// failure.
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new Date(buildTime);
	}
	
	/**
	 * Returns null until one of the request paths has stored a license.
	 */
	public static License getCurrentLicense() {
		return sCurrentLicense;
	}
}
