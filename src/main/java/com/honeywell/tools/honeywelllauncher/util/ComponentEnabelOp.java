/*
 * Switches activities, whole apps and system features on or off as the launcher moves between
 * login, user and admin states. Most work goes through a remote system-operation service fetched
 * once in the constructor; the rest uses the local PackageManager, SharedPreferences and shell
 * commands sent through that service. Most remote calls check the service for null and log and
 * swallow RemoteException, so a failed call leaves the target unchanged and the caller is not
 * told. Group methods such as setAdminOnlyComponentStatus and setDefaultKeyBringUpAppStatus pass
 * one flag on to many single-target toggles. Two static flags carry state beyond one instance:
 * loginStateFail and displayModeExePending.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.HoneywellLauncherReceiver;
import com.honeywell.tools.honeywelllauncher.app.SwitchUserActivity;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.statusbar.StatusBarViewService;
import com.honeywell.tools.launchersystemservice.ISystemOperation;

import java.util.List;

public class ComponentEnabelOp {

    private static final String TAG = ComponentEnabelOp.class.getSimpleName();
    /**
     * Used for preferences, PackageManager calls, starting services and activities, and building
     * the reboot AlertDialog, so it must be a context that can show a dialog whenever
     * setNavigationButtonStatus may change the button state.
     */
    private Context mContext = null;
    /**
     * Set true by enableLoginActivity when the service is missing. It is reset to false only after
     * its three remote steps all succeed; other code reads it to learn that login setup did not
     * happen.
     */
    public static boolean loginStateFail = false;
    /**
     * This class sets the flag in executeADBCommands and setNavigationButtonStatus but never
     * clears it. Static, so the replay in HoneywellLauncher on connect sees it.
     */
    public static boolean displayModeExePending = false;

    /**
     * Read once at construction and never refreshed, so an instance built before the service
     * connects keeps a null reference; only a new instance picks up the service.
     */
    private final ISystemOperation mService;

    /**
     * Toggles the launcher's own placeholder app-details activity. disableLoginActivity turns it
     * off while turning the settings app-details screen back on.
     */
    public void setDummyAppsDetailsActivity(boolean bEnable) {
        ComponentName TaskName = new ComponentName("com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.app.DummyAppDetailsActivity");

        try {
            mService.setComponentStatus(TaskName, bEnable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the settings app's installed-app details screen by its fully qualified class name
     * through the remote service.
     */
    public void setAppsDetailsActivity(boolean bEnable) {
        ComponentName TaskName = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");

        try {
            mService.setComponentStatus(TaskName, bEnable);
        }catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public ComponentEnabelOp(Context context) {
        this.mContext = context;
        mService = HoneywellLauncher.getSystemOpService();
    }

    /**
     * Always passes true; enableLauncherActivity passes its caller's flag instead.
     */
    public void clearRecentTask() {

        if (mService != null) {
            try {
                mService.clearRecentTask(true);

            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void setAccessibility(boolean accessOn) {
        try {
            if (mService != null) {
                mService.setAccessibility(accessOn);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Enabling the volume buttons always turns the remote accessibility setting off. Disabling
     * consults "pref_key_disable_volume_mode" in the "launcher" preferences, default false. For
     * example, bEnable false with the key unset calls setAccessibility(false), the same as
     * enabling.
     */
    public void setVolumeButtonStatus(boolean bEnable) {
        if (bEnable) {
            setAccessibility(false);
        } else {
            SharedPreferences sp = mContext.getSharedPreferences(
                    "launcher",
                    Context.MODE_PRIVATE);
            if (sp.getBoolean("pref_key_disable_volume_mode", false)) {
                setAccessibility(true);
            } else {
                setAccessibility(false);
            }
        }
    }

    /**
     * Decides the home-key state from user and mode first, then toggles the system recents
     * activity to match bEnabled.
     */
    public void setRecentAndHomeStatus(boolean bEnabled) {
        Log.d(TAG, "setRecentAndHomeStatus:" + bEnabled);
        Status status = new Status(mContext);
        boolean mIsAdminLogin = false;
        // The literal comes first, so a null current user counts as non-admin rather than
        // throwing.
        if ("admin".equals(status.getCurrentUser())) {
            mIsAdminLogin = true;
        }
        SharedPreferences pref = mContext.getSharedPreferences(
                "Status", Context.MODE_PRIVATE);
        // Only a non-admin user in single-app mode has the home key follow bEnabled; every other
        // case clears the restriction.
        if (!mIsAdminLogin && Utils.isSingleAppMode(mContext)) {
            Log.d(TAG, "setRecentAndHomeStatus: if we are in single app mode and this is a non-admin user, enable/disable home button");
            // commit() writes synchronously, so code that reads HOME_KEY_DISABLE right after this
            // call sees the new value.
            pref.edit().putBoolean("HOME_KEY_DISABLE", !bEnabled).commit();
            if (Utils.isDeviceWithSoftwareNavigation()) {
                try {
                    Log.d(TAG, "Disabling Software Navigationbar Home Button");
                    // Restriction 82 receives the inverse of bEnabled: bEnabled true sends false,
                    // lifting the restriction. The broad catch also absorbs a null service here.
                    mService.setRestrictionFromMdm(82, !bEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Outside the single-app non-admin case the flag and restriction are cleared even when
            // bEnabled is false, so only recents is disabled.
            pref.edit().putBoolean("HOME_KEY_DISABLE", false).commit();
            if (Utils.isDeviceWithSoftwareNavigation()) {
                try {
                    Log.d(TAG, "Enabling Software Navigationbar Home Button");
                    mService.setRestrictionFromMdm(82, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ComponentName recentActivity;
        // The recents activity's package path differs across Android versions, so the class is
        // chosen by version before toggling.
        if (Utils.aboveAndroidM()){
            recentActivity = new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity");
        } else {
            recentActivity = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        }

        if (mService != null) {
            try {
                mService.setComponentStatus(recentActivity, bEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DONT_KILL_APP keeps this app's process alive while its own receiver's state changes.
     */
    public void enableHoneywellLauncherReceiver() {
        ComponentName mName = new ComponentName(mContext, HoneywellLauncherReceiver.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableHoneywellLauncherReceiver() {
        ComponentName mName = new ComponentName(mContext, HoneywellLauncherReceiver.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Uses the generic HOME intent, so the system resolves whichever home activity is enabled
     * after the preceding toggles.
     */
    private void startHomeActivity() {
        Intent mHomeIntent = new Intent("android.intent.action.MAIN");
        mHomeIntent.addCategory("android.intent.category.HOME");
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mHomeIntent);
    }

    /**
     * Only an explicit ENABLED state counts. A component left at its manifest default reads as
     * COMPONENT_ENABLED_STATE_DEFAULT and returns false here.
     */
    private boolean isLauncherHomeEnabled() {
        ComponentName mName = new ComponentName(mContext, HomeActivity.class);
        int status = mContext.getPackageManager().getComponentEnabledSetting(mName);
        Log.d(TAG, "HomeActivityStatus:" + status);
        return (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void enableUserLauncherActivity() {
        ComponentName mName = new ComponentName(mContext, HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableUserLauncherActivity() {
        ComponentName mName = new ComponentName(mContext, HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Runs only when HomeActivity is explicitly enabled and the service exists. It does not
     * disable HomeActivity itself: it lets other launchers in, removes stored credentials,
     * re-enables admin-only components, the named third-party app and the logged-in-only features,
     * then fires the HOME intent.
     */
    public void disableLauncherActivity() {
        Log.d(TAG, "disableLoginActivity");
        if (isLauncherHomeEnabled()) {
            if (mService != null) {
                try {
                    // Only this call is inside the try, so a RemoteException here is logged and
                    // the following steps still run.
                    mService.setOtherLauncherStatus(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                SSOConfig.removeCredentialInfo(mContext);
                setAdminOnlyComponentStatus(true);
                setZelloStatus(true);
                setLoggedInOnlyAppStatus(true);
                startHomeActivity();
            }
        }
    }

    /**
     * This is a no-op when HomeActivity is already explicitly enabled; otherwise it enables
     * HomeActivity as enableLoginActivity does. If clearRecentTask throws, the rest is skipped.
     */
    public void enableLauncherActivity(boolean clearLauncher) {
        Log.d(TAG, "enableLauncherActivity");
        if (!isLauncherHomeEnabled()) {
            if (mService != null) {
                try {
                    mService.clearRecentTask(clearLauncher);
                    mService.setOtherLauncherStatus(false);
                    enableUserLauncherActivity();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike enableLauncherActivity, this runs without checking HomeActivity's current state and
     * records failure in loginStateFail.
     */
    public void enableLoginActivity() {
        Log.d(TAG, "enableLoginActivity");
        if (mService != null) {
            try {
                mService.clearRecentTask(true);
                mService.setOtherLauncherStatus(false);
                enableUserLauncherActivity();
                loginStateFail = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Service is null");
            loginStateFail = true;
        }
    }

    /**
     * HomeActivity is disabled at the end even when the service is null or the remote call throws.
     * When enableDefaultLauncher is true, the settings app-details screen, the placeholder
     * activity and recents/home are restored to their unrestricted state.
     */
    public void disableLoginActivity(boolean enableDefaultLauncher) {
        Log.d(TAG, "disableLoginActivity");
        if (mService != null) {
            try {
                mService.setOtherLauncherStatus(enableDefaultLauncher);
                if (enableDefaultLauncher) {
                    setAppsDetailsActivity(true);
                    setDummyAppsDetailsActivity(false);
                    setRecentAndHomeStatus(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        ComponentName mName = new ComponentName(mContext, HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Enables the switch-user screen, keeping the process alive.
     */
    public void enableSwitchUserActivity() {
        ComponentName mName = new ComponentName(mContext, SwitchUserActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableSwitchUserActivity() {
        ComponentName mName = new ComponentName(mContext, SwitchUserActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables HomeActivity with flags 0, so DONT_KILL_APP is not requested, then re-enables the
     * default hardware-key apps.
     */
    public void disableAllComponent() {
        ComponentName mName = new ComponentName(mContext,
                HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);

        ComponentName mName1 = new ComponentName(mContext,
                HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName1,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);

        // Passes true, so the camera, search, configuration tool, browser and double-press power
        // camera return to their enabled state.
        setDefaultKeyBringUpAppStatus(true);

    }

    /**
     * Disables HomeActivity for an admin login, keeping the process alive.
     */
    public void disableComponentByAdminLogin() {
        ComponentName mName = new ComponentName(mContext,
                HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        ComponentName mName1 = new ComponentName(mContext,
                HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName1,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables HomeActivity for a user login, keeping the process alive.
     */
    public void disableComponentByUserLogin() {

        ComponentName mName = new ComponentName(mContext,
                HomeActivity.class);
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableComponentNetWorkManager() {
    }

    public void enableComponentNetWorkManager() {
    }

    /**
     * Refers to the admin preferences screen by string class name instead of a class literal.
     */
    public void enableComponentAdminPreferences() {
        ComponentName mName = new ComponentName("com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.AdminPreferences");
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableComponentAdminPreferences() {
        ComponentName mName = new ComponentName("com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.AdminPreferences");
        mContext.getPackageManager().setComponentEnabledSetting(mName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Passes one flag to every admin-restricted feature. With bEnabled true, each feature is made
     * available; with false, each is locked down, subject to the preference overrides inside the
     * individual setters.
     */
    public void setAdminOnlyComponentStatus(boolean bEnabled){
        setDefaultKeyBringUpAppStatus(bEnabled);
        setAirPlaneModeInPowerMenu(bEnabled);
        setStatusBarStatus(bEnabled);
        setAppDetailedActivityStatus(bEnabled);
        setChromeStatus(bEnabled);
        setGooglePlusPhoto(bEnabled);
        setHeadsUpNotification(bEnabled);
    }

    /**
     * Sends a global settings shell command, 1 or 0, through executeADBCommands, so it is dropped
     * and marked pending when the service is missing.
     */
    private void setHeadsUpNotification( boolean bEnabled){
        // Heads-up notifications are only toggled on Android N and above.
        if(Utils.aboveAndroidN()){
            if(bEnabled){
                String enableHeadsUPNotification = "settings put global heads_up_notifications_enabled 1";
                executeADBCommands(enableHeadsUPNotification);
            }
            else{
                String disableHeadsUPNotification = "settings put global heads_up_notifications_enabled 0";
                executeADBCommands(disableHeadsUPNotification);
            }
        }
    }

    /**
     * Toggles a photo app's set-wallpaper activity through the remote service.
     */
    private void setGooglePlusPhoto(boolean bEnable){
        ComponentName googlePlusPhoto = new ComponentName("com.google.android.apps.plus", "com.google.android.apps.photos.phone.SetWallpaperActivity");
        if (mService != null) {
            try {
                mService.setComponentStatus(googlePlusPhoto, bEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The "key_disable_airplane_mode" preference, default true, can force the power-menu airplane
     * entry on. For example, bEnabled false with the key stored as false sends true to the
     * service.
     */
    private void setAirPlaneModeInPowerMenu(boolean bEnabled){
        SharedPreferences pref = mContext.getSharedPreferences(
                "launcher", Context.MODE_PRIVATE);
        if(pref != null) {
            boolean bSettingStatus = pref.getBoolean("key_disable_airplane_mode", true);

            if(!bSettingStatus)
                bEnabled=true;

            if (mService != null) {
                try {
                    mService.setAirplaneModeInPowerMenu(bEnabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Currently covers only key remapping.
     */
    public void setLoggedInOnlyAppStatus(boolean bEnabled) {
        setKeyRemapStatus(bEnabled);
    }

    private void setKeyRemapStatus(boolean bEnabled) {
        if (mService != null) {
            try {
                mService.setKeyRemapStatus(bEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles a third-party app's main activity. Both branches pass the same value as bEnabled.
     */
    public void setZelloStatus(boolean bEnabled){
        ComponentName zello = new ComponentName("net.loudtalks", "com.loudtalks.client.ui.App");
        if(mService != null){
            try {
                if (bEnabled)
                    mService.setComponentStatus(zello, true);
                else
                    mService.setComponentStatus(zello, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the apps a hardware key can bring up, plus the double-press power camera.
     */
    public void setDefaultKeyBringUpAppStatus(boolean bEnabled) {
        setDefaultCameraStatus(bEnabled);
        setGoogleSearchStatus(bEnabled);
        setEZConfigStatus(bEnabled);
        setChromeStatus(bEnabled);
        setCameraDoublePower(bEnabled);
    }

    /**
     * With a screen lock set, and a model other than EDA70 or CN51, the keyguard is not touched.
     * Only the status bar restrictions change: lifted for admin, applied for everyone else. In
     * every other case bEnable goes to the service, when there is one.
     */
    public void setLockScreenNone(boolean bEnable){
        Log.d(TAG, "setLockScreenNone ,disableKeyGuard state:" + bEnable);
        Status status = new Status(mContext);
        try {
            boolean isScreenLockEnable = Utils.getScreenLockSetting(mContext);
            // The screen-lock branch applies only when the model string contains neither excluded
            // name; those two models fall through to the service call.
            if(isScreenLockEnable && !(Build.MODEL.contains("EDA70"))&& !(Build.MODEL.contains("CN51"))) {
                if("admin".equals(status.getCurrentUser())) {
                    setStatusBarDisabledInLockScreen(false);
                } else {
                    setStatusBarDisabledInLockScreen(true);
                }
            }
            else if (mService != null) {
                mService.setLockScreenNone(bEnable);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no null check of its own; the broad catch absorbs a null service or any other failure. A
     * failure part way through stops the loop at that index and skips the developer-options
     * toggle.
     */
    public void setStatusBarDisabledInLockScreen(boolean bEnable) {
        // Apply MDM restrictions 58..77 and toggle developer options the opposite way
        ComponentName developerOptions = new ComponentName("com.android.settings",
                "com.android.settings.DevelopmentSettings");
        try {
            // i runs from 58 to 77 inclusive, so twenty restrictions receive the same value.
            for (int i = 58; i < 78; ++i) {
                mService.setRestrictionFromMdm(i, bEnable);
            }

            // Developer options receive the inverse: bEnable true hides them, false shows them.
            mService.setComponentStatus(developerOptions, !bEnable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling follows the stored double-press camera state from Utils.getDoubleCameraState;
     * disabling always sends false.
     */
    public void setCameraDoublePower(boolean bEnable) {
        if (mService == null) {
            return;
        }
        try {
            if (bEnable) {
                if (Utils.getDoubleCameraState(mContext))
                    mService.setCameraDoublePower(true);
                else
                    mService.setCameraDoublePower(false);
            } else {
                mService.setCameraDoublePower(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * bEnable true stops StatusBarViewService and false starts it. Below Android M, the remote
     * service is also told to enable or disable the status bar directly.
     */
    public void setStatusBarStatus(boolean bEnable) {

        Log.d(TAG, "setStatusBarStatus " + bEnable);

        Intent statusbarService = new Intent(mContext, StatusBarViewService.class);

        try {
            if (bEnable) {
                mContext.stopService(statusbarService);
                if (!Utils.aboveAndroidM() && mService != null) {
                    mService.enableStatusBar();
                }
            } else {
                if (Utils.aboveAndroidO()){
                    // From Android O, a service started this way must call startForeground soon
                    // after starting, or the system stops it.
                    mContext.startForegroundService(statusbarService);
                }else{
                    mContext.startService(statusbarService);
                }
                if (!Utils.aboveAndroidM() && mService != null) {
                    mService.disableStatusBar();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the service is missing or the call throws, so callers must treat -1 as
     * unknown.
     */
    public int getUserId(UserHandle userHandle) {
        if (mService != null) {
            try {
                return mService.getUserId(userHandle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public void startUserActivity(ResolveInfo item, Intent i) {
        if (mService != null) {
            try {
                mService.startUserActivity(item, i);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the service is missing or the call throws.
     */
    public ResolveInfo resolveUserActivity(Intent intent, int userid) {
        if (mService != null) {
            try {
                return mService.resolveUserActivity(intent, userid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reports false both when there is no managed profile and when the service is unavailable.
     */
    public boolean hasManagedProfile() {
        if (mService != null) {
            try {
                return mService.hasManagedProfile();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Falls back to a local launcher-activity query when the service is null or throws. That local
     * query covers only the calling user's apps.
     */
    public List<ResolveInfo> allUserAppList() {
        if (mService != null) {
            Log.d(TAG, "allUserAppList ");
            try {
                return mService.allUserAppList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Flags 0 leave out disabled components, so the fallback lists only activities that can
        // currently launch.
        PackageManager mPm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return mPm.queryIntentActivities(intent, 0);
    }

    public UserHandle getUserHandleForApp(ResolveInfo resolveInfo) {
        if (mService != null) {
            try {
                return mService.getUserHandleForApp(resolveInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Modes 1 to 3 set the global policy_control value to hide the navigation bar, the status bar,
     * or both. Mode 4 changes nothing. Any other value, such as 0 or 7, resets the value to null.
     */
    public void setDisplayMode(int mode) {
        switch (mode) {
            case 1:
                executeADBCommands("settings put global policy_control immersive.navigation=*");
                break;
            case 2:
                executeADBCommands("settings put global policy_control immersive.status=*");
                break;
            case 3:
                executeADBCommands("settings put global policy_control immersive.full=*");
                break;
            case 4:
                // Nothing to execute for this mode.
                break;
            default:
                executeADBCommands("settings put global policy_control immersive.full=null");
                break;
        }
    }

    /**
     * Reads the current state first, so a request that matches it changes nothing and shows no
     * dialog. Without a service, the request is only marked pending.
     */
    public void setNavigationButtonStatus(boolean bEnable) {

        if (mService != null) {
            Log.d(TAG, "setNavigationButtonStatus: " + bEnable);

            try {
                int navigationButtonCurrentstatus = mService.getNavigationButtonStatus();
                Log.d(TAG, "Navigation button current Status " + navigationButtonCurrentstatus + " where 0 is Enable and 1 is disable ");

                // Per the log text, 0 means enabled and 1 means disabled; any other code leaves
                // the buttons untouched.
                switch(navigationButtonCurrentstatus) {
                    case 0:
                        if (!bEnable) {

                            Log.d(TAG, "Disable Navigation button ");
                            mService.setNavigationButtonStatus(bEnable);
                            navigationBarRebootDialog(bEnable);

                        } else {

                            Log.d(TAG, "Navigation button was already Enabled");
                        }
                        break;
                    case 1:
                        if (bEnable) {

                            Log.d(TAG, "Enable Navigation Button");
                            mService.setNavigationButtonStatus(bEnable);
                            navigationBarRebootDialog(bEnable);

                        } else {

                            Log.d(TAG, "Navigation button was already Disable ");
                        }
                        break;
                    default:
                        Log.d(TAG, "Keeping Navigation button as it is ");
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "run setNavigationButtonStatus: " + bEnable + "later, as service is not running now");
            displayModeExePending = true;
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. The positive button reboots through
     * the service; the negative button only logs, leaving the change for the next boot.
     */
    private void navigationBarRebootDialog(boolean enable) {

        int alertMessageStringID;

        if(enable) {

            alertMessageStringID = R.string.navigation_bar_reboot_dialog_message_Enable;

        } else {

            alertMessageStringID = R.string.navigation_bar_reboot_dialog_message_Disable;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setCancelable(false)
                .setMessage(alertMessageStringID)
                .setTitle(R.string.navigation_bar_reboot_dialog_title)
                .setPositiveButton(R.string.navigation_bar_reboot_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Log.d(TAG,"To apply Navigation bar changes immediately Device will reboot now");
                                try {
                                    mService.rebootPhone();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(R.string.navigation_bar_reboot_dialog_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(TAG,"Navigation bar changes will be applied on next boot");

                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * When the service is null, the command text is not stored. Only displayModeExePending is set,
     * so the caller must resend the command later.
     */
    public void executeADBCommands(String cmd) {
        if (mService != null) {
            Log.d(TAG, "executeADBCommands " + cmd);
            try {
                mService.executeADBCommands(cmd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            displayModeExePending = true;
        }
    }

    /**
     * The settings app-details screen follows bEnable, while the launcher's placeholder details
     * activity is set enabled in both cases. If the first remote call throws, the second is
     * skipped.
     */
    private void setAppDetailedActivityStatus(boolean bEnable) {
        ComponentName dummyAppDetailsTaskName = new ComponentName("com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.app.DummyAppDetailsActivity");

        ComponentName AppDetailsTaskName = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");

        if (mService != null) {
            try {

                mService.setComponentStatus(AppDetailsTaskName, bEnable);
                mService.setComponentStatus(dummyAppDetailsTaskName, true);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From Android M, the camera is matched by an explicit launcher class; earlier versions use
     * the still-image capture action. GET_DISABLED_COMPONENTS lets the query find cameras that are
     * already disabled, so they can be re-enabled.
     */
    private void setDefaultCameraStatus(boolean bEnabled) {

        Intent cameraIntent = new Intent();

        if(Utils.aboveAndroidM()) {
            cameraIntent.setAction("android.intent.action.MAIN");
            cameraIntent.addCategory("android.intent.category.LAUNCHER");
            cameraIntent.setClassName("com.android.camera2","com.android.camera.CameraLauncher");
        } else{
            cameraIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
            cameraIntent.addCategory("android.intent.category.DEFAULT");
        }
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.GET_DISABLED_COMPONENTS);
        Log.d(TAG, "apps:" + apps.size());
        if (!apps.isEmpty()) {
            if(mService != null) {
                for(int i = 0; i < apps.size(); i++) {
                    ResolveInfo info = apps.get(i);
                    Log.d(TAG, info.activityInfo.packageName);
                    ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    try {
                        // Matches from this launcher's own package receive the inverse flag. For
                        // example, bEnabled false disables the stock camera and enables the
                        // launcher's own camera handler.
                        mService.setComponentStatus(componentName,
                                (info.activityInfo.packageName.contains("com.honeywell.tools.honeywelllauncher")) ?
                                        !bEnabled : bEnabled);
                    }catch(RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Toggles the whole search package through setApplicationStatus rather than a single
     * component.
     */
    private void setGoogleSearchStatus(boolean bEnabled) {
        String packName = "com.google.android.googlequicksearchbox";
        if (mService != null) {
            try {
                mService.setApplicationStatus(packName, bEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles a messaging package as a whole app.
     */
    public void setSMSStatus(boolean bEnabled) {
        Log.d(TAG, "Set SMS State.");
        String packageName = "com.google.android.talk";
        if (mService != null) {
            try {
                mService.setApplicationStatus(packageName, bEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the browser's main launcher activity.
     */
    private void setChromeStatus(boolean bEnable) {
        ComponentName chromeName = new ComponentName("com.android.chrome",
                "com.google.android.apps.chrome.Main");
        if (mService != null) {
            try {
                mService.setComponentStatus(chromeName, bEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles both the configuration tool's main activity and its receiver. If the first call
     * throws, the receiver keeps its old state.
     */
    private void setEZConfigStatus(boolean bEnabled) {
        ComponentName name = new ComponentName("com.honeywell.tools.ezconfig",
                "com.honeywell.tools.ezconfig.EZConfigMainActivity");
        ComponentName nameReceiver = new ComponentName("com.honeywell.tools.ezconfig",
                "com.honeywell.tools.ezconfig.EZConfigReceiver");
        if (mService != null) {
            try {
                mService.setComponentStatus(name, bEnabled);
                mService.setComponentStatus(nameReceiver, bEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
