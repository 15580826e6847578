/*
 * Shows the signed-in user's launcher home screen as a paged grid of apps, and handles the menu
 * actions for export, preferences, about, log-off and switch-user. onCreate reads the current user
 * and that user's allowed-app list. onCreateView resolves each allowed entry to an activity,
 * filling mWhiteAppList and mDisplayNameHashMap, and initAppList then turns them into grid items;
 * the admin user instead gets every launchable app sorted by label. A tap on a grid item is
 * matched back to a resolved activity and started. Log-off sends broadcasts, may wait for a reply
 * or a timeout posted on mHandler, then stores the user's profile, clears the current user and
 * finishes the host activity.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.AdminPreferences;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.SwitchUserActivity;
import com.honeywell.tools.honeywelllauncher.app.XmlImportExportService;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.util.AboutDialogBuilder;
import com.honeywell.tools.honeywelllauncher.util.AppDataBean;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.honeywelllauncher.view.GridViewFlipper;
import com.honeywell.tools.honeywelllauncher.view.OnClickSlideGridItemListener;
import com.honeywell.tools.launchersystemservice.ISystemOperation;
import com.honeywell.tools.ssocommon.SSOConst;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserLauncherFragment extends Fragment implements OnClickSlideGridItemListener {
    private static final String TAG = UserLauncherFragment.class.getSimpleName();
    /**
     * Computed once per instance and only used by getPathDisplay for the export dialog text;
     * onExportClick builds the same path again itself.
     */
    private final String CONFIG_FILE_NAME = Utils.getExportPath()+"/HoneywellLauncher.xml";

    /**
     * Rebuilt by initAppList in the same order as mWhiteAppList; handed to the grid view and
     * searched by item name after each click.
     */
    private ArrayList<SlideGridItem> mAppViews;
    private GridViewFlipper mGridView;
    private ProgressDialog mLogoffPd;

    /**
     * Kept as a field so ReadyLogOffBroadcast can remove the pending timeout when the ready reply
     * arrives first.
     */
    Runnable logoutRunnable;

    private Status mStatus;
    private ReadyLogOffBroadcast mReadyLogoffReceiver;

    /**
     * Rows read from the per-user database in onCreate; only the non-admin path in onCreateView
     * reads them.
     */
    private ArrayList<AppListItem> mWhiteList;
    private UserWhiteListDBOp mWhiteListOp;
    /**
     * Resolved activities that can actually be shown; filled in onCreateView and read by
     * initAppList and onSlideGridItemClick.
     */
    List<ResolveInfo> mWhiteAppList = new ArrayList<ResolveInfo>();
    /**
     * Maps package name to the allowed-list display name; only the first entry seen for a package
     * is kept, so several allowed activities of one package all show that first name.
     */
    HashMap<String, String> mDisplayNameHashMap = new HashMap<String, String>();
    final int DRAWABLE_SIZE = 72;
    private Context mContext;
    private PackageManager mPm;
    private View mView;
    private ComponentEnabelOp mComOp;

    /**
     * True only when the current user name is exactly "admin"; it switches the app source,
     * sorting, menu items and preferences screen.
     */
    private boolean mIsAdminLogOn = false;

    private ISystemOperation mService = null;

    private HomeKeyReceiver mHomeKeyReceiver;
    /**
     * The most recent dialog shown from this fragment; HomeKeyReceiver dismisses it and clears the
     * field.
     */
    private Dialog mShowingDialog = null;

    private static final int HWVERIFY_PERMISSION_REQUEST = 1;
    /**
     * Requested in onCreateView only on M and above, in single-user mode and for a non-admin user.
     */
    private static final String[] RUNTIME_PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.SYSTEM_ALERT_WINDOW,
        Manifest.permission.WRITE_SETTINGS,
        Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Requires the fragment to be attached; every later call uses this context and casts it to
        // Activity for the action bar and finish.
        mContext = getActivity();
        mPm = mContext.getPackageManager();

        mService = HoneywellLauncher.getSystemOpService();

        mStatus = new Status(mContext);
        // The allowed-app database is opened for the user name held by Status, so each user sees
        // their own list.
        mWhiteListOp = new UserWhiteListDBOp(mContext, mStatus.getCurrentUser());

        mWhiteList = mWhiteListOp.getUserAppWhiteList();

        if ("admin".equals(mStatus.getCurrentUser())) {
            mIsAdminLogOn = true;
        }
        setHasOptionsMenu(true);

        // Started on every creation of the fragment; from Android O on the foreground variant is
        // used, since plain background service starts are restricted there.
        Intent serviceintent = new Intent(mContext, LogoffTimerService.class);
        if (Utils.aboveAndroidO()) {
            mContext.startForegroundService(serviceintent);
        } else {
            mContext.startService(serviceintent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflating through a cloned inflater with this theme styles the layout's views with the
        // wallpaper action-bar theme, without changing the activity theme.
        ContextThemeWrapper contextThemeWrapper=new ContextThemeWrapper(mContext, R.style.CustomActionBarWithWallpaper);
        LayoutInflater localInflater=inflater.cloneInContext(contextThemeWrapper);
        mView = localInflater.inflate(R.layout.user_launch, container, false);

        mHomeKeyReceiver = new HomeKeyReceiver();
        // Registered on the context here and unregistered in onDestroy.
        mContext.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mComOp = new ComponentEnabelOp(mContext);
        // Components for logged-in users are enabled before any app list is built.
        mComOp.setLoggedInOnlyAppStatus(true);
        // The admin sees every launchable app from mComOp, minus the AdminPreferences activity,
        // which is left out of the grid because it is reached from the menu instead.
        if (mIsAdminLogOn) {
            mComOp.setAdminOnlyComponentStatus(true);
            mComOp.setZelloStatus(true);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = mComOp.allUserAppList();

            for (ResolveInfo info : appList) {
                String className = info.activityInfo.name;
                if (AdminPreferences.class.getName().equals(className)) {
                    continue;
                }

                mWhiteAppList.add(info);
            }
        } else {
            if (mComOp.hasManagedProfile()) {
                mComOp.allUserAppList();
            }
            boolean bSMSFound = false;
            // For each allowed entry: note whether one checked package is present (it decides the
            // SMS status below), turn on another status for a second checked package, then resolve
            // the stored package and class to an activity.
            for (AppListItem whiteItem : mWhiteList) {
                if (whiteItem.getPackageName().equals("com.google.android.talk")) {
                    bSMSFound = true;
                }

                if (whiteItem.getPackageName().equals("net.loudtalks")) {
                    mComOp.setZelloStatus(true);
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(whiteItem.getPackageName(),
                    whiteItem.getClassName()));

                ResolveInfo info = null;
                // profile 1 marks an app in the managed profile
                if (whiteItem.mProfile == 1) {
                    try {
                        // A user id of -1 means none was stored, so the entry is resolved in the
                        // current user like an ordinary app.
                        int userid = whiteItem.mUserId;
                        if (userid != -1) {
                            info = mComOp.resolveUserActivity(intent, userid);
                        } else {
                            info = mPm.resolveActivity(intent, 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        info = mPm.resolveActivity(intent, 0);
                    }
                } else {
                    info = mPm.resolveActivity(intent, 0);
                }

                // On M and above the camera launcher activity may be disabled, so resolveActivity
                // returns null for it; querying with GET_DISABLED_COMPONENTS still finds it, and
                // checkCamera below enables it.
                if (Utils.aboveAndroidM()) {
                    if (info == null && "com.android.camera2".equals(whiteItem.getPackageName()) &&
                            "com.android.camera.CameraLauncher".equals(whiteItem.getClassName())) {
                        List<ResolveInfo> apps;
                        apps = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS);
                        if (apps != null && apps.size() > 0) {
                            for (ResolveInfo item : apps) {
                                if (item != null && "com.android.camera2".equals(item.activityInfo.packageName)) {
                                    info = item;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Entries that resolve to nothing are dropped, so their names never reach the
                // grid.
                if (info != null) {
                    mWhiteAppList.add(info);
                    if (!mDisplayNameHashMap.containsKey(whiteItem.getPackageName())) {
                        mDisplayNameHashMap.put(whiteItem.getPackageName(), whiteItem.getAppName());
                    }

                    // Runs once for each resolved entry, but it only acts when the package matches
                    // the camera activity found by checkCamera's query.
                    checkCamera(whiteItem.getPackageName());
                }
            }
            // SMS stays disabled for a user whose list lacks the checked package; logoffAction
            // sets it back to enabled.
            if (!bSMSFound) {
                mComOp.setSMSStatus(false);
            }
        }
        mGridView = (GridViewFlipper) mView.findViewById(R.id.user_whitelist_grid);
        initAppList();
        mGridView.setGridList(mAppViews);
        // Page size comes from an integer resource that differs by device type; the grid pages
        // mAppViews by it.
        if (Utils.isPhoenixDevice()) {
            mGridView.setGridNum(getResources().getInteger(R.integer.app_num_per_page_phoenix));
        } else {
            mGridView.setGridNum(getResources().getInteger(R.integer.app_num_per_page));
        }
        mGridView.setonSlideGridItemClickListener(this);

        ActionBar bar = ((Activity)mContext).getActionBar();
        if (bar != null) {
            bar.setIcon(R.drawable.icon_users);
            bar.setSubtitle("SN:" + android.os.Build.SERIAL);
            // The title is the SSO user id when one is stored, otherwise the Status user name.
            bar.setTitle(getUserName());
        }

        // Sets the private field sHasPermanentMenuKey to false by reflection so the action bar
        // shows an overflow menu even on devices with a menu key; if the field is absent, the
        // exception is printed and the menu keeps its default behavior.
        try {
            ViewConfiguration mconfig = ViewConfiguration.get(mContext);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(mconfig, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sent on every view creation, so recreating the view sends the login broadcast again.
        sendLoginBroadcast();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.isSingleUserMode(mContext) && !mIsAdminLogOn) {
            requestPermissions(RUNTIME_PERMISSIONS, HWVERIFY_PERMISSION_REQUEST);
        }

        return mView;
    }

    private void sendLoginBroadcast() {
        Log.d(TAG, "Sending login");
        Intent loginBroadcast = new Intent("honeywell.intent.action.login");
        Utils.sendExplicitBroadcast(mContext, loginBroadcast);
        Log.d(TAG, "sendBroadcast honeywell.intent.action.login");
    }

    /**
     * With SSO on, reads user_id from the first row of the credential provider; no row, a null
     * cursor or an empty value falls back to the Status user name. The cursor is closed after that
     * fallback, on both paths.
     */
    private String getUserName() {
        String ret = "";
        if (SSOConfig.isSSOEnabled(mContext)) {
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = new String[]{
                "user_id"
            };
            Cursor c = cr.query(SSOConst.CREDENTIAL_URI, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                int id = c.getColumnIndex("user_id");
                ret = c.getString(id);
            }

            if (TextUtils.isEmpty(ret)) {
                ret = mStatus.getCurrentUser();
            }
            if (c != null) {
                c.close();
            }
        } else {
            ret = mStatus.getCurrentUser();
        }
        return ret;
    }

    /**
     * On M and above, matches the camera launcher activity; below M, any activity handling the
     * still-image camera action. If one match has the given package, and that package name does
     * not contain the launcher's own package, the match is enabled through the system service and
     * the launcher's CameraMessageActivity is disabled. Only the first such match is used.
     */
    private void checkCamera(String packageName) {
        boolean bInWhiteList = false;
        Intent cameraIntent = new Intent();
        if (Utils.aboveAndroidM()) {
            cameraIntent.setAction(Intent.ACTION_MAIN);
            cameraIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            cameraIntent.setClassName("com.android.camera2", "com.android.camera.CameraLauncher");
        } else {
            cameraIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            cameraIntent.addCategory("android.intent.category.DEFAULT");
        }
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.GET_DISABLED_COMPONENTS);
        Log.d(TAG, "apps:" + apps.size());
        // Nothing can be switched without the system service, so the method stops here as well as
        // when nothing matched.
        if (apps.isEmpty() || mService == null) {
            return;
        }

        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            Log.d(TAG, info.activityInfo.packageName);

            if (info.activityInfo.packageName.equals(packageName)
                    && !info.activityInfo.packageName.contains("com.honeywell.tools.honeywelllauncher")) {
                bInWhiteList = true;
                ComponentName componentName = new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name);
                try {
                    mService.setComponentStatus(componentName,true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        if (bInWhiteList) {
            ComponentName componentName = new ComponentName("com.honeywell.tools.honeywelllauncher",
                    "com.honeywell.tools.honeywelllauncher.app.CameraMessageActivity");
            try {
                mService.setComponentStatus(componentName,false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        // Export is shown only to the admin. In user mode "0" the admin gets log-off and others
        // get switch-user; any other mode, including the default "1", shows log-off only. Example:
        // mode "0" with user "bob" gives switch-user visible and log-off hidden.
        inflater.inflate(R.menu.actions, menu);
        if (!mIsAdminLogOn) {
            menu.findItem(R.id.action_export).setVisible(false);
        }

        String KEY_USER_MODE = "pref_key_user_mode";
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String userMode = preferences.getString(KEY_USER_MODE, "1");

        Log.i(TAG, "Current User Mode: " + userMode);
        if (userMode.equalsIgnoreCase("0")) {
            if (mIsAdminLogOn) {
                menu.findItem(R.id.action_logout).setVisible(true);
                menu.findItem(R.id.action_switch_user).setVisible(false);
            } else {
                menu.findItem(R.id.action_logout).setVisible(false);
                menu.findItem(R.id.action_switch_user).setVisible(true);
            }
        } else {
            menu.findItem(R.id.action_logout).setVisible(true);
            menu.findItem(R.id.action_switch_user).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
        case R.id.action_export:
            AlertDialog.Builder exportBuilder = new AlertDialog.Builder(mContext);
            // Wi-Fi and mobile data states are saved as soon as the export item is picked, before
            // the dialog, so they are saved even if the user cancels.
            Utils.saveWifiState(mContext);//save wifi state
            Utils.saveCurrentMobileDataState(mContext);//save mobile data state
            // Export is offered only while external storage reports MEDIA_MOUNTED; otherwise a
            // dialog with only OK explains that there is no card.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                mShowingDialog = exportBuilder.setMessage(getResources().getString(
                        R.string.export_message, getPathDisplay()))
                .setTitle(R.string.export_dialog_title)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        onExportClick();

                    }

                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();
            mShowingDialog.show();
            } else {
                mShowingDialog = exportBuilder.setMessage(R.string.no_sdcard)
                        .setTitle(R.string.export_dialog_title)
                        .setPositiveButton(R.string.alert_dialog_ok, null)
                        .create();
                mShowingDialog.show();
            }
            return true;
        case R.id.action_logout:
            attemptToLogoff(true);
            return true;
        case R.id.action_preferences:
            if (mIsAdminLogOn) {
                intent.setClassName(mContext,
                        "com.honeywell.tools.honeywelllauncher.app." +
                        "AdminPreferences");
            } else {
                intent.setClassName(mContext,
                        "com.honeywell.tools.honeywelllauncher.user" +
                        ".UserLauncherPreferences");
            }
            // NEW_TASK with CLEAR_TASK starts the preferences screen as a fresh task, removing the
            // activities that were in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        case R.id.action_show_about:
            mShowingDialog = AboutDialogBuilder.createAndShow(mContext);
            return true;
        case R.id.action_switch_user:
            Log.i(TAG, "action_switch_user");
            //enable switch user activity
            ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
            // The switch-user activity component is enabled before being started, so the explicit
            // intent below can reach it.
            comOp.enableSwitchUserActivity();

            Intent intentSwitchUser = new Intent (mContext, SwitchUserActivity.class);
            mContext.startActivity(intentSwitchUser);
            return true;
        default:
            break;
    }
        // Unknown item ids also return true, which marks the selection as handled.
        return true;
    }
    /**
     * Empty body, so any call has no effect.
     */
    public void onBackPressed(){
    }

    //export item
    private void onExportClick() {
        // An existing file is deleted and rescanned before exporting, so the media index drops the
        // old entry; the export then starts from the scan callback, after the scan ends. With no
        // old file, export starts at once.
        String path = Utils.getExportPath() + "/HoneywellLauncher.xml";
        File xmlFile = new File(path);
        if (xmlFile.exists()) {
            xmlFile.delete();
            MediaScannerConnection.scanFile(mContext,
                new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("onScanCompleted", "Scanned " + path + ":");
                    Log.i("onScanCompleted", "-> uri=" + uri);
                    startToExport();
                }
            });
        } else {
            startToExport();
        }
    }

    private void startToExport() {
        // The service receives only the action type and the export directory.
        Intent i = new Intent(mContext, XmlImportExportService.class);
        i.putExtra("type", "export");
        i.putExtra("exportpath", Utils.getExportPath());
        if (Utils.aboveAndroidO()) {
            mContext.startForegroundService(i);
        } else {
            mContext.startService(i);
        }
    }

    /**
     * Replaces a leading storage root with a readable label. Example:
     * "/storage/emulated/0/x/HoneywellLauncher.xml" becomes "Internal
     * storage/x/HoneywellLauncher.xml"; other paths are returned unchanged.
     */
    private String getPathDisplay(){
        String ret = CONFIG_FILE_NAME;
        if(ret.startsWith("/storage/emulated/0")){
            ret = ret.replace("/storage/emulated/0", "Internal storage");
        }
        else if(ret.startsWith("/mnt/sdcard")){
            ret = ret.replace("/mnt/sdcard", "SDcard");
        }
        return ret;
    }

    /**
     * Public entry for log-off. A non-empty SSO block list prevents log-off: with showConfirm it
     * explains why, and without it nothing happens at all. Otherwise it logs off, after a confirm
     * dialog when showConfirm is true.
     */
    public void attemptToLogoff(boolean showConfirm) {

        if (!SSOConfig.isBlockListEmpty()) {
            // some of blocked packages are still running
            if (showConfirm) {
                mShowingDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.sso_logoff_blocked_message)
                .setTitle(R.string.sso_logoff_blocked_title)
                .setPositiveButton(R.string.alert_dialog_ok,null)
                .create();
                mShowingDialog.show();
            }
        } else {
            // do logoff, asking for confirmation first if requested
            if (showConfirm) {
                mShowingDialog = new AlertDialog.Builder(mContext)
                .setMessage(R.string.prompt_logout)
                .setTitle(R.string.preferences_log_out)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        logoff(showConfirm);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();
                mShowingDialog.show();
            } else {
                logoff(showConfirm);
            }
        }
    }

    /**
     * Without SSO, logoffAction runs at once. With SSO, it registers for the ready reply,
     * broadcasts the prepare action and posts a timeout; whichever comes first runs logoffAction,
     * and each path removes the other. A progress dialog appears only when showDialog is true.
     */
    private void logoff(final boolean showDialog) {
        if (mContext == null) {
            return;
        }

        if (!SSOConfig.isSSOEnabled(mContext)) {
            logoffAction();
        } else {
            mReadyLogoffReceiver = new ReadyLogOffBroadcast();
            mContext.registerReceiver(mReadyLogoffReceiver,
                    new IntentFilter("honeywell.intent.action.ready_to_logoff"));

            // send explicit broadcast logoff prepare
            Intent logoffPrepareBroadcast = new Intent("honeywell.intent.action.logoff_prepare");
            Utils.sendExplicitBroadcast(mContext, logoffPrepareBroadcast);
            Log.d(TAG, "sendBroadcast honeywell.intent.action.logoff_prepare");

            if (showDialog) {
                mLogoffPd = new ProgressDialog(mContext);
                mLogoffPd.setCancelable(false);
                // The progress dialog cannot be cancelled by the user; only the ready receiver or
                // the timeout dismisses it.
                mLogoffPd.setTitle(getActivity().getString(R.string.please_wait));
                mLogoffPd.setMessage(getActivity().getString(R.string.log_off_message));
                mLogoffPd.show();
            }

            logoutRunnable = new Runnable() {
                public void run() {
                    logoffAction();

                    if (showDialog && mLogoffPd != null && mLogoffPd.isShowing()) {
                        mLogoffPd.dismiss();
                    }

                    if (mReadyLogoffReceiver != null) {
                        mContext.unregisterReceiver(mReadyLogoffReceiver);
                        mReadyLogoffReceiver = null;
                    }
                }
            };
            // The SSO sign-out timeout is in seconds, so a value of 10 posts the fallback 10000 ms
            // later.
            mHandler.postDelayed(logoutRunnable, SSOConfig.getSSOSignoutTimeout(mContext)*1000);
        }
    }

    /**
     * Broadcasts log-off, then restores components and SMS, sets the UI status to "login", and
     * writes the profile for the user still recorded. Reading the user name must come before
     * clearCurrentUser, and a null name is written as "admin". For admin, Wi-Fi, mobile data and,
     * on M and above, camera states are saved before the profile is written. The host activity is
     * finished last.
     */
    private void logoffAction() {
        Log.d(TAG, "logoffAction");
        Intent logoffBroadcast = new Intent("honeywell.intent.action.logoff");
        Utils.sendExplicitBroadcast(mContext, logoffBroadcast);
        Log.d(TAG, "sendBroadcast honeywell.intent.action.logoff");

        ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);

        comOp.enableHoneywellLauncherReceiver();

        comOp.clearRecentTask();

        // set sms status to be enabled
        comOp.setSMSStatus(true);

        Status status = new Status(mContext);
        status.setLauncherUIStatus("login");
        UserProfileManager userProfile = new UserProfileManager(mContext);
        String userName = status.getCurrentUser();
        if (userName == null) {
            userName = "admin";
        }
        if ("admin".equals(userName)) {
            Utils.saveWifiState(mContext);//save wifi state
            Utils.saveCurrentMobileDataState(mContext);//save mobile data state
            if (Utils.aboveAndroidM()) {
                Utils.saveDoubleCameraState(mContext);
            }
        }
        userProfile.writeProfileXMLFileSerializer(userName);
        status.clearCurrentUser();
        Utils.setLauncherState(mContext, false);
        if (mContext instanceof HomeActivity) {
            ((HomeActivity)mContext).destoryAction();
        }
        ((Activity)mContext).finish();
    }

    /**
     * Starts from an empty mAppViews, so an empty mWhiteAppList leaves the grid empty. The admin
     * list is sorted by label, ignoring case; if loading a label throws, that pair compares as
     * equal.
     */
    private void initAppList() {
        mAppViews = new ArrayList<SlideGridItem>();
        if (mWhiteAppList == null || mWhiteAppList.size() <= 0) {
            return;
        }

        Log.d(TAG,"White Apps count=" +  mWhiteAppList.size());
        if (mIsAdminLogOn) {
            Collections.sort(mWhiteAppList, new Comparator<ResolveInfo>() {
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    int compare = 0;
                    try {
                        String left = lhs.loadLabel(mPm).toString();
                        String right = rhs.loadLabel(mPm).toString();
                        compare = left.compareToIgnoreCase(right);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return compare;
                }
            });
        }

        if (mWhiteAppList == null || mWhiteAppList.size() <= 0) {
            return;
        }
        Log.d(TAG,"White Apps count=" +  mWhiteAppList.size());
        Iterator<ResolveInfo> literator = mWhiteAppList.iterator();

        while(literator.hasNext()) {
            ResolveInfo localResolveInfo = literator.next();

            String appName = null;
            // Non-admin items use the allowed-list name for their package when there is one;
            // otherwise, and always for admin, the activity label is used.
            if (!mIsAdminLogOn && mDisplayNameHashMap.containsKey(localResolveInfo.activityInfo.packageName)) {
                appName = mDisplayNameHashMap.get(localResolveInfo.activityInfo.packageName);
            } else {
                appName = localResolveInfo.loadLabel(mPm).toString();
            }


            AppDataBean localAppData = new AppDataBean();
            // Items start not enabled, and the click handler sets the clicked item's status back
            // to false after launch.
            localAppData.setEnable(false);
            localAppData.setAppName(appName);

            // Called once per item with whether that item is the camera launcher activity.
            mComOp.setCameraDoublePower("com.android.camera.CameraLauncher".equals(localResolveInfo.activityInfo.name));

            localAppData.setClassName(localResolveInfo.activityInfo.name);

            Log.d(TAG,"Class name=" +  localAppData.getClassName());
            int resid = localResolveInfo.getIconResource();
            UserHandle managedProfile = mComOp.getUserHandleForApp(localResolveInfo);
            // badge icons of apps that belong to a managed profile
            if (managedProfile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable tempIcon = Utils.getAppIcon(getActivity(), localResolveInfo);
                Drawable badgedIcon = mPm.getUserBadgedIcon(tempIcon, managedProfile);
                localAppData.setIcon(badgedIcon);
            } else {
                localAppData.setIcon(Utils.getAppIcon(getActivity(), localResolveInfo));
            }
            localAppData.setIconId(resid);
            localAppData.setPackageName(localResolveInfo.activityInfo.packageName);

            SlideGridItem gridItem = new SlideGridItem(localAppData.getAppName(),
                    localAppData.getClassName(),
                    localAppData.getIcon(),
                    localAppData.isEnable());

            // specificIndex carries the profile marker; 1 means managed profile, and only those
            // items store a user id for launching.
            gridItem.mProfile = localResolveInfo.specificIndex;
            if (localResolveInfo.specificIndex == 1) {
                gridItem.mUserId = mComOp.getUserId(mComOp.getUserHandleForApp(localResolveInfo));
            }
            mAppViews.add(gridItem);
        }
    }

    /**
     * Under the internal-apps-only license, only class names matching the two patterns checked
     * here are launched; otherwise any item can be. The first resolved activity with the same
     * class name and profile is started, and matches for those two patterns also get extras for
     * admin, single-user mode, single-app mode and launcher origin.
     */
    public void onSlideGridItemClick(String appName, String className, boolean status, int profile, int userId) {
        Log.d(TAG,"Selected app class name=" + className);
        if (!CheckLicense.mSupportInternalAppsOnly ||
                className.contains("honeywell.enterprisebrowser") ||
                className.contains("md515e4de65af0b06a75cc00df16ff9dd69.MainActivity")) {
            Iterator<ResolveInfo> literator = mWhiteAppList.iterator();

            while(literator.hasNext()) {
                ResolveInfo item = literator.next();
                // Matching on both class name and profile keeps a personal app and its
                // managed-profile copy apart, even when they share an activity class.
                if (item.activityInfo.name.equals(className) && item.specificIndex == profile) {
                    Intent i = new Intent();
                    i.setClassName(item.activityInfo.packageName,
                            item.activityInfo.name);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (className.contains("honeywell.enterprisebrowser") ||
                            className.contains("md515e4de65af0b06a75cc00df16ff9dd69.MainActivity")) {
                        String adminUser = "admin";
                        String currentUser = new Status(mContext).getCurrentUser();
                        if (adminUser.equals(currentUser)) {
                            Log.i(TAG, "putExtra isAdminLoggedIn=true");
                            i.putExtra("isAdminLoggedIn", true);
                        } else {
                            Log.i(TAG, "putExtra isAdminLoggedIn=false");
                            i.putExtra("isAdminLoggedIn", false);
                        }

                        if (Utils.isSingleUserMode(mContext)) {
                            Log.i(TAG, "putExtra mSingleUserMode=true");
                            i.putExtra("mSingleUserMode", true);
                        } else {
                            Log.i(TAG, "putExtra mSingleUserMode=false");
                            i.putExtra("mSingleUserMode", false);
                        }

                        if (Utils.isSingleAppMode(mContext)) {
                            Log.i(TAG, "putExtra mSingleAppMode=true");
                            i.putExtra("mSingleAppMode", true);
                        } else {
                            Log.i(TAG, "putExtra mSingleAppMode=false");
                            i.putExtra("mSingleAppMode", false);
                        }

                        i.putExtra("isOpenedFromLauncher", true);
                    }
                    // Managed-profile items are started through the cross-user call. Failures to
                    // start other items are logged.
                    if (item.specificIndex == 1) {
                        mComOp.startUserActivity(item, i);
                    } else {
                        try {
                            startActivity(i);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                    break;
                }
            }
        }

        // Runs whether or not a launch happened, resetting every grid item with the clicked name
        // to not enabled.
        for (SlideGridItem gridItem: mAppViews) {
            if (gridItem.getItemName().equals(appName)) {
                gridItem.setItemStatus(false);
            }
        }
    }
    /**
     * The close-system-dialogs broadcast is sent, for example, when Home is pressed; the open
     * dialog is then dismissed so it does not stay over the home screen.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                if (mShowingDialog != null && mShowingDialog.isShowing()) {
                    mShowingDialog.dismiss();
                    mShowingDialog = null;
                }
            }
        }
    }

    /**
     * SSO reply that logoff may proceed. It performs the logoff, dismisses the progress dialog,
     * cancels the timeout runnable and unregisters itself.
     */
    private class ReadyLogOffBroadcast extends BroadcastReceiver {

        /**
         * Runs on the main thread like the posted timeout, and it removes that timeout from
         * mHandler, so logoffAction is not run a second time by the timeout.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ReadyLogOffBroadcast");
            Log.d(TAG, "mLogoffPd != null && mLogoffPd.isShowing()" + (mLogoffPd != null && mLogoffPd.isShowing()));
            logoffAction();
            if (mLogoffPd != null && mLogoffPd.isShowing()) {
                mLogoffPd.dismiss();
            }
            if (logoutRunnable != null) {
                mHandler.removeCallbacks(logoutRunnable);
            }
            mContext.unregisterReceiver(this);
            mReadyLogoffReceiver = null;
        }
    }

    /**
     * Only the home-key receiver is unregistered here; the ready receiver is unregistered by its
     * own reply or by the timeout runnable.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mHomeKeyReceiver != null) {
            mContext.unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Created with the thread that builds the fragment and used only to post and remove the
     * log-off timeout.
     */
    Handler mHandler = new Handler() {
    };
}
