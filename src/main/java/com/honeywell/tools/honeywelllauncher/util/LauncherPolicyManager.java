/*
 * Switches device apps, components and global settings on or off as the launcher moves between its
 * locked-down and open states. It does this through a system operation service fetched once from
 * the application class, and through the package manager for the launcher's own activities and
 * receiver. Most setters do nothing when the service is null and only log a RemoteException, so a
 * failed call leaves the device as it was. Composite methods (lockLauncher, applyLauncherSettings,
 * applyAppState) pass one boolean to many setters in a fixed order. Shell-style commands go
 * through executeAdbCommand, which sets pendingUpdate when the service is missing, so the caller
 * can retry later.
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
import android.provider.MediaStore;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.HoneywellLauncherReceiver;
import com.honeywell.tools.honeywelllauncher.app.SwitchUserActivity;
import com.honeywell.tools.honeywelllauncher.sso.SsoPreferences;
import com.honeywell.tools.honeywelllauncher.statusbar.StatusBarViewService;
import com.honeywell.tools.systemoperation.SystemOperation;

import java.util.List;

public class LauncherPolicyManager {

    private static final String TAG = LauncherPolicyManager.class.getSimpleName();
    private Context context = null;
    /**
     * Set to true by executeAdbCommand and setNavigationButtonStatus when the service was null.
     * Nothing in this class clears it, so whoever replays the pending work must reset it.
     */
    public boolean pendingUpdate = false;
    /**
     * Static, so it is shared by every instance. enableLoginActivity sets it to true when it runs
     * without a service and to false once the service calls succeed.
     */
    public static boolean loginPending = false;
    /**
     * Fetched only in the constructor and final, so an instance built while the service is
     * unavailable keeps a null service for its whole life; a new instance is needed to pick the
     * service up.
     */
    private final SystemOperation policyService;

    public LauncherPolicyManager(Context context) {
        // Used for package manager queries, shared preferences, starting the home intent and
        // building the reboot dialog.
        this.context = context;
        policyService = HoneywellLauncher
                .getSystemOpService();
    }

    /**
     * Each match of the camera intent is toggled. A match whose package name contains the
     * launcher's own package gets the inverse flag, so the launcher's camera entry is on exactly
     * when the system camera is off. For example, enabled=false disables the system camera
     * activity and enables the launcher's own match.
     */
    private void setCameraEnabled(boolean enabled) {
        ComponentName componentName = null;
        Intent intent = new Intent();
        // On Marshmallow and above it targets one fixed camera launcher class by explicit name.
        // Below that it uses the still-image camera action, so every handler of that action is
        // matched.
        if (LauncherUtils.isMarshmallowOrAbove()) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.camera2", "com.android.camera.CameraLauncher");
        } else {
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // GET_DISABLED_COMPONENTS is needed so that a camera disabled by an earlier call is still
        // found and can be enabled again.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS);
        Log.d(TAG, "apps:" + apps.size());
        // An empty result or a missing service skips the loop, so nothing changes.
        if (!apps.isEmpty() && policyService != null) {
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo resInfo = apps.get(i);
                Log.d(TAG, resInfo.activityInfo.packageName);
                componentName = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                try {
                    if (resInfo.activityInfo.packageName.contains("com.honeywell.tools.honeywelllauncher")) {
                        policyService.setComponentEnabled(componentName, !enabled);
                    } else {
                        policyService.setComponentEnabled(componentName, enabled);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Toggles the whole hard-coded search package rather than a single activity.
     */
    private void setGoogleSearchEnabled(boolean enabled) {
        if (policyService != null) {
            try {
                policyService.setPackageEnabled(
                        "com.google.android.googlequicksearchbox", enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles only the named main activity of the hard-coded browser package. The package itself
     * stays installed and enabled.
     */
    private void setChromeEnabled(boolean enabled) {
        ComponentName componentName = new ComponentName(
                "com.android.chrome",
                "com.google.android.apps.chrome.Main");
        if (policyService != null) {
            try {
                policyService.setComponentEnabled(componentName,
                        enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. It resolves
     * the HOME category, so whichever home activity is current (or a chooser) appears.
     */
    private void launchHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only an explicit ENABLED state counts. The DEFAULT state, which is returned when no setting
     * was ever made, yields false even if the manifest enables the activity.
     */
    private boolean isHomeActivityEnabled() {
        ComponentName componentName = new ComponentName(context, HomeActivity.class);
        int homeActivityStatus = context.getPackageManager().getComponentEnabledSetting(componentName);
        Log.d(TAG, "HomeActivityStatus:" + homeActivityStatus);
        if (homeActivityStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing below Nougat. On Nougat and above it writes the global setting as 1 or 0
     * through executeAdbCommand, so without a service it only marks pendingUpdate.
     */
    private void setHeadsUpNotifications(boolean enable) {
        if (LauncherUtils.isNougatOrAbove()) {
            if (enable) {
                executeAdbCommand("settings put global heads_up_notifications_enabled 1");
            } else {
                executeAdbCommand("settings put global heads_up_notifications_enabled 0");
            }
        }

    }

    /**
     * enabled=true always enables the hard-coded keyboard IME. enabled=false follows the stored
     * keyboard mode: with the mode set it still enables the IME, otherwise it disables it. For
     * example, enabled=false with the mode off gives "ime disable".
     */
    private void setGboardEnabled(boolean enabled) {
//if user override the Gboard mode we will enable/disable int based on mode selection
        Log.d(TAG, "setGboardStatus: " + enabled);
        boolean gboardMode = LauncherUtils.isGboardMode(context);
        if (!enabled) {
            if (gboardMode) {
                executeAdbCommand("ime enable com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME");
            } else {
                executeAdbCommand("ime disable com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME");
            }
        } else {
            executeAdbCommand("ime enable com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME");
        }
    }

    /**
     * Targets the chooser activity of the core "android" package, which the system uses for share
     * and open-with pickers.
     */
    private void setChooserEnabled(boolean enabled) {
        ComponentName componentName = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        if (policyService != null) {
            try {
                policyService.setComponentEnabled(componentName, enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles one hard-coded set-wallpaper activity, not the system wallpaper picker.
     */
    private void setWallpaperPickerEnabled(boolean enabled) {

        ComponentName componentName = new ComponentName("com.google.android.apps.plus", "com.google.android.apps.photos.phone.SetWallpaperActivity");
        if (policyService != null) {
            try {
                policyService.setComponentEnabled(componentName, enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads key_disable_airplane_mode from the "launcher" preferences, with a default of true.
     * When the stored value is false, the argument is overridden to true. For example, pref=false
     * with enabled=false calls setShowIcon(true), and pref absent with enabled=false calls
     * setShowIcon(false).
     */
    private void setAirplaneModeEnabled(boolean enabled) {
        SharedPreferences launcherPreferences = context.getSharedPreferences("launcher", Context.MODE_PRIVATE);  // getting app preference.
        if (launcherPreferences != null) {
            if (!launcherPreferences.getBoolean("key_disable_airplane_mode", true)) { // Airplane mode should be disabled by default
                enabled = true;
            }
            if (policyService != null) {
                try {
                    policyService.setShowIcon(enabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reached only through setKeyguardDisabled; the flag goes unchanged to the service's
     * setSticky.
     */
    private void setScreenLockEnabled(boolean enabled) {
        if (policyService != null) {
            try {
                policyService.setSticky(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called only from setNavigationButtonStatus after its null check, so policyService is
     * non-null here. The dialog cannot be cancelled, so the user has to choose reboot now or
     * later.
     */
    private void showNavigationBarRebootDialog(final boolean isEnabled) {
        // The message text depends on whether the navigation bar was just enabled or disabled; the
        // title and buttons are the same for both.
        final int message = isEnabled ? R.string.navigation_bar_reboot_dialog_message_Enable : R.string.navigation_bar_reboot_dialog_message_Disable;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false)
                .setMessage(message)
                .setTitle(R.string.navigation_bar_reboot_dialog_title)
                .setPositiveButton(R.string.navigation_bar_reboot_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d(TAG, "To apply Navigation bar changes immediately Device will reboot now");
                        try {
                            // The positive button calls reset on the service; no further launcher
                            // code runs after a successful call, per the existing note.
                            policyService.reset();  // Reset will reboot device
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.navigation_bar_reboot_dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The choice to wait only logs; the setBlocked value already sent to the
                        // service stays in place.
                        Log.d(TAG, "Navigation bar changes will be applied on next boot");
                    }
                });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Enables or disables the settings app details activity; the dummy app details activity is always enabled.
     *
     * @param enabled
     */
    private void setAppDetailsEnabled(boolean enabled) {
        ComponentName dummyAppDetails = new ComponentName("com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.app.DummyAppDetailsActivity");
        ComponentName appDetails = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        // The real details activity is set first. If that call throws, the dummy activity is not
        // enabled.
        if (policyService != null) {
            try {
                policyService.setComponentEnabled(appDetails, enabled);
                policyService.setComponentEnabled(dummyAppDetails, true);
            } catch (RemoteException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Returns -1 when the service is missing or the call fails, so callers must treat -1 as
     * "unknown user".
     */
    public int getUserHandleId(UserHandle userHandle) {
        if (policyService != null) {
            try {
                return policyService.getUserId(userHandle);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Unlike getAllUserApps there is no package manager fallback; null means no service or a
     * failed call.
     */
    public ResolveInfo resolveActivity(Intent intent, int flag) {
        if (policyService != null) {
            try {
                return policyService.resolveIntent(intent, flag);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when there is no service or the call fails.
     */
    public UserHandle getUserForActivity(ResolveInfo app) {
        if (policyService != null) {
            try {
                return policyService.getUserHandle(app);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always passes true to setHidden. enableLauncherActivity and enableLoginActivity make the
     * same call with their own values.
     */
    public void setSystemUiFlag() {

        if (policyService != null) {
            try {
                policyService.setHidden(true);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * set immersive mode based on given value
     *
     * @param mode immersive mode
     *                          1 = hide navigation bar
     *                          2 = hide status bar
     *                          3 = hide both (full)
     *                          4 = leave unchanged
     *                          other = clear immersive mode
     */
    public void setImmersiveMode(int mode) {
        // Example: mode 2 writes "policy_control immersive.status=*". Mode 0 or 7 falls to the
        // default, which writes "immersive.full=null" and clears immersive mode. Mode 4 sends
        // nothing, so pendingUpdate is not touched either.
        switch (mode) {
            case 1:
                executeAdbCommand("settings put global policy_control immersive.navigation=*");
                break;
            case 2:
                executeAdbCommand("settings put global policy_control immersive.status=*");
                break;
            case 3:
                executeAdbCommand("settings put global policy_control immersive.full=*");
                break;
            case 4:
                break;
            default:
                executeAdbCommand("settings put global policy_control immersive.full=null");
                break;
        }
    }

    /**
     * update default activity for the given intent
     *
     * @param app
     * @param intent
     */
    public void setPreferredActivity(ResolveInfo app, Intent intent) {
        // Without a service the preferred activity is not changed and nothing records that.
        if (policyService != null) {
            try {
                policyService.setDefaultIntent(app, intent);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Pass the launcher package name to the system service.
     *
     * @param packageName
     */
    public void setLauncherPackage(String packageName) {
        if (policyService != null) {
            try {
                // The package name goes to the service's removePackage call; RemoteException is
                // only logged.
                policyService.removePackage(packageName);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Catches any Exception, not just RemoteException, so runtime errors thrown by the service
     * call are also only logged.
     */
    public void setSystemSetting(String packageName, int mode) {

        if (policyService != null) {
            try {
                policyService.setPackageMode(packageName, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the key under the "SmartSensorSettings" section. Unlike executeAdbCommand, a missing
     * service only logs and does not set pendingUpdate.
     */
    public void setSmartSensorSetting(String smartSensorKey, String value) {
        if (policyService != null) {
            Log.d(TAG, "setSmartSensorSetting : " + smartSensorKey);
            try {
                policyService.applyConfig("SmartSensorSettings", smartSensorKey, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Unable to configure " + smartSensorKey);
        }
    }

    /**
     * Toggles only the launcher's own dummy details activity; applyLoginDisabled(true) uses this
     * to turn it off.
     */
    public void setDummyAppDetailsEnabled(boolean enabled) {
        try {
            ComponentName dummyAppDetails = new ComponentName("com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.app.DummyAppDetailsActivity");
            if (policyService != null) {
                policyService.setComponentEnabled(dummyAppDetails, enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * "0" is both the query default and the result for a missing service or a failed call, so
     * callers cannot tell an unset key from an unavailable service.
     */
    public String getSmartSensorValue(String smartSensorKey) {
        if (policyService != null) {
            Log.d(TAG, "getSmartSensorValue : " + smartSensorKey);
            try {
                return policyService.queryString("SmartSensorSettings", smartSensorKey, "0");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Unable to get value of " + smartSensorKey);
        }
        return "0";
    }

    /**
     * DONT_KILL_APP keeps the launcher's process alive while the state of its own receiver
     * changes.
     */
    public void enableLauncherReceiver() {
        ComponentName componentName = new ComponentName(context, HoneywellLauncherReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Toggles the system settings app-details screen on its own; applyLoginDisabled(true) turns it
     * back on.
     */
    public void setInstalledAppDetailsEnabled(boolean enabled) {
        try {
            ComponentName appDetails = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            if (policyService != null) {
                policyService.setComponentEnabled(appDetails, enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The disabled receiver gets no broadcasts until enableLauncherReceiver is called.
     */
    public void disableLauncherReceiver() {
        ComponentName componentName = new ComponentName(context, HoneywellLauncherReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The whole command string goes to the service's clearTarget. Only a null service sets
     * pendingUpdate; a RemoteException is logged and the command is lost.
     */
    public void executeAdbCommand(String command) {
        if (policyService != null) {
            Log.d(TAG, "executeADBCommands " + command);
            try {
                policyService.clearTarget(command);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            //mark that an update is pending until the service is available
            pendingUpdate = true;
        }
    }

    /**
     * The flag goes unchanged to the service's setVisible; without a service nothing happens.
     */
    public void setAdbEnabled(boolean enabled) {
        try {
            if (policyService != null) {
                policyService.setVisible(enabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explicitly enabling HomeActivity is what makes isHomeActivityEnabled return true.
     */
    public void enableHomeActivity() {
        ComponentName componentName = new ComponentName(context, HomeActivity.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Writes to the "Status" file, which setRecentAndHomeStatus also uses for HOME_KEY_DISABLE.
     * commit writes synchronously and its result is ignored.
     */
    public void saveRecentHomeStatus(boolean recentHome) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Status", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("key_launcher_home_recent_status", recentHome).commit();
    }

    /**
     * After this call isHomeActivityEnabled returns false, so lockLauncher skips its work and
     * enableLauncherActivity runs.
     */
    public void disableHomeActivity() {
        ComponentName componentName = new ComponentName(context, HomeActivity.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Stores the recent/home value unless the custom screen lock is on, then decides whether the
     * home key is disabled. On Nougat and above it sets flag 83, and it always toggles the recents
     * activity to match homeAndRecen.
     */
    public void setRecentAndHomeStatus(boolean homeAndRecen) {
        boolean setusbkeyCode = true;
        Log.d(TAG, "setRecentAndHomeStatus:" + homeAndRecen);
        if (!LauncherUtils.isCustomScreenLockEnabled(context)) {
            saveRecentHomeStatus(homeAndRecen);
        }
        // The current user counts as admin only when it equals the exact string "admin".
        boolean adminUser = "admin".equals(new LauncherStatePrefs(context)
                .getCurrentUser()) ? true : false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Status", Context.MODE_PRIVATE);
        // && binds before ||, so this branch runs when the user is a non-admin in app mode, or
        // whenever the custom screen lock is enabled. For example, an admin with the custom lock
        // on still takes this branch.
        if (!adminUser && (LauncherUtils.isAppModeSet(context)) || LauncherUtils.isCustomScreenLockEnabled(context)) {
            Log.d(TAG, "setRecentAndHomeStatus: if we are in single app mode and this is a non-admin user, enable/disable home button");
            // HOME_KEY_DISABLE is the inverse of homeAndRecen: passing true stores false.
            sharedPreferences.edit().putBoolean("HOME_KEY_DISABLE", !homeAndRecen).commit();
            if (LauncherUtils.isSpecialLockDevice()) {
                try {
                    Log.d(TAG, "Disabling Software Navigationbar Home Button");
                    // In this branch flag 82 follows !homeAndRecen, as HOME_KEY_DISABLE does; the
                    // else branch sets it false.
                    policyService.setIntFlag(82, !homeAndRecen);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        } else {
            //enable home button if we are not in single app mode:
            sharedPreferences.edit().putBoolean("HOME_KEY_DISABLE", false).commit();
            if (LauncherUtils.isSpecialLockDevice()) {
                //enable home button
                try {
                    Log.d(TAG, "Enabling Software Navigationbar Home Button");
                    policyService.setIntFlag(82, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (LauncherUtils.isNougatOrAbove()) {
            if (LauncherUtils.isSpecialLockDevice() && policyService != null) {
                try {
                    // setusbkeyCode is always true, so this passes !homeAndRecen. For example,
                    // homeAndRecen=false sends true.
                    policyService.setIntFlag(83, (homeAndRecen == true) ? false : setusbkeyCode);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }

        ComponentName componentName;
        // The recents activity lives in a different class path before Marshmallow, so the name
        // depends on the platform version.
        if (LauncherUtils.isMarshmallowOrAbove()) {
            componentName = new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity");
        } else {
            componentName = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        }
        if (policyService != null) {
            try {
                // Recents follows homeAndRecen directly, unlike the home-key flags, which take its
                // inverse.
                policyService.setComponentEnabled(componentName, homeAndRecen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs only when HomeActivity is explicitly enabled and the service exists. It applies the
     * locked state in this order: service flag, clear SSO data, launcher settings, the hard-coded
     * third-party activity, keyguard. It goes home last, so home starts after the components have
     * changed.
     */
    public void lockLauncher() {
        Log.d(TAG, "disableLoginActivity");
        //execute below state only if HomeActivity is enabled.
        if (isHomeActivityEnabled()) {
            if (policyService != null) {
                try {
                    policyService.setEnabled(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                SsoPreferences.clearSsoData(context);
                applyLauncherSettings(true);
                setLoudtalksEnabled(true); /*Enable loud talk activity*/
                setKeyguardDisabled(true);
                launchHome();

            }
        }
    }

    /**
     * Acts only while HomeActivity is not explicitly enabled, which is the opposite gate to
     * lockLauncher. replacing goes unchanged to setHidden before setEnabled(false).
     */
    public void enableLauncherActivity(boolean replacing) {
        Log.d(TAG, "enableLauncherActivity");
        //execute below state only if HomeActivity is disabled.
        if (!isHomeActivityEnabled()) {
            if (policyService != null) {
                try {
                    policyService.setHidden(replacing);
                    policyService.setEnabled(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * HomeActivity is enabled inside the try after the two service calls. If either call throws,
     * HomeActivity stays as it was and loginPending keeps its previous value.
     */
    public void enableLoginActivity() {
        Log.d(TAG, "enableLoginActivity");
        if (policyService != null) {
            try {
                policyService.setHidden(true);
                policyService.setEnabled(false);
                enableHomeActivity();
                loginPending = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Service is null");
            loginPending = true;
        }
    }

    /**
     * Always disables HomeActivity through the package manager, even without a service. When state
     * is true it also restores the real details screen, hides the dummy one and sets recents and
     * home back to enabled.
     */
    public void applyLoginDisabled(boolean state) {
        Log.d(TAG, "disableLoginActivity");
        if (policyService != null) {
            try {
                policyService.setEnabled(state);
                if (state) {
                    setInstalledAppDetailsEnabled(true);
                    setDummyAppDetailsEnabled(false);
                    setRecentAndHomeStatus(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        ComponentName loginActivity = new ComponentName(
                context, HomeActivity.class);
        context.getPackageManager().setComponentEnabledSetting(
                loginActivity,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same DONT_KILL_APP rule as the other launcher components, so the running launcher is not
     * stopped.
     */
    public void enableSwitchUserActivity() {
        ComponentName componentName = new ComponentName(context, SwitchUserActivity.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The browser activity is set twice, once through applyAppState and once directly; both calls
     * use the same value, so the result is the same. Keyboard handling runs last.
     */
    public void applyLauncherSettings(boolean state) {
        applyAppState(state);
        setAirplaneModeEnabled(state);
        setStatusBarStatus(state);
        setAppDetailsEnabled(state);
        setChromeEnabled(state);
        setWallpaperPickerEnabled(state);
        setHeadsUpNotifications(state);
        setChooserEnabled(state);
        setGboardEnabled(state);
    }

    /**
     * Flags of 0 instead of DONT_KILL_APP let the system stop the app's process when this
     * component's state changes.
     */
    public void resetHomeActivity() {
        ComponentName homeActivity = new ComponentName(context, HomeActivity.class);
        context.getPackageManager().setComponentEnabledSetting(
                homeActivity,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        homeActivity = new ComponentName(context, HomeActivity.class);
        context.getPackageManager().setComponentEnabledSetting(
                homeActivity,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        applyAppState(true);
    }

    //Disable the keyguard.
    public void setKeyguardDisabled(boolean disable) {
        // The value is passed on unchanged and ends up in the service's setSticky.
        setScreenLockEnabled(disable);
    }

    /**
     * Enables the launcher's AdminPreferences activity by its full class name; nothing in this
     * class disables it.
     */
    public void enableAdminPreferences() {
        ComponentName adminPreferences = new ComponentName("com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.AdminPreferences");
        context.getPackageManager().setComponentEnabledSetting(
                adminPreferences,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Toggles a hard-coded activity in a third-party package; lockLauncher calls this with true.
     */
    public void setLoudtalksEnabled(boolean enabled) {
        ComponentName componentName = new ComponentName(
                "net.loudtalks",
                "com.loudtalks.client.ui.App");
        try {
            if (policyService != null) {
                if (enabled) {
                    policyService.setComponentEnabled(componentName,
                            true);
                } else {
                    policyService.setComponentEnabled(componentName,
                            false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subset of applyLauncherSettings covering camera, search, browser and the navigation debug
     * flag; resetHomeActivity calls it with true.
     */
    public void applyAppState(boolean state) {
        setCameraEnabled(state);
        setGoogleSearchEnabled(state);
        setChromeEnabled(state);
        setNavigationHidden(state);
    }

    /**
     * false means either no service or a failed isActive call.
     */
    public boolean isServiceActive() {
        if (policyService != null) {
            try {
                return policyService.isActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<ResolveInfo> getAllUserApps() {
        // An empty or null list from the service is returned as is; only a missing service or a
        // RemoteException reaches the package manager fallback below.
        if (policyService != null) {
            Log.d(TAG, "allUserAppList ");
            try {
                return policyService.getResolveInfoList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // fall back to the package manager when the service is missing or failed
        PackageManager manager = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return manager.queryIntentActivities(queryIntent, 0);
    }

    /**
     * When the screen lock is off, or the device model contains the hard-coded substring, the
     * value goes to setSecure. Otherwise the development settings are switched instead: disabled
     * for the admin user and enabled for everyone else.
     */
    public void setLockScreenNone(boolean disableKeyGuard) {
        Log.d(TAG, "setLockScreenNone ,disableKeyGuard state:" + disableKeyGuard);
        LauncherStatePrefs launcherStatePrefs = new LauncherStatePrefs(context);
        try {
            if (!LauncherUtils.isScreenLockEnabled(context) || Build.MODEL.contains("EDA70")) {
                if (policyService != null) {
                    policyService.setSecure(disableKeyGuard);
                }
            } else if ("admin".equals(launcherStatePrefs.getCurrentUser())) {
                setDevelopmentSettingsEnabled(false);
            } else
                setDevelopmentSettingsEnabled(true);


        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the 20 flags 58 through 77 to enabled, then sets the development settings activity to
     * the opposite. For example, enabled=false clears all 20 flags and enables the activity. Any
     * Exception stops the loop where it is.
     */
    public void setDevelopmentSettingsEnabled(boolean enabled) {
        ComponentName developmentOptions = new ComponentName("com.android.settings",
                "com.android.settings.DevelopmentSettings");
        try {
            for (int flag = 58; flag < 78; flag++) {
                policyService.setIntFlag(flag, enabled);
            }
            policyService.setComponentEnabled(developmentOptions, !enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setDebug(true) is sent only when hidden is true and camera double-tap is disabled; every
     * other combination sends false.
     */
    public void setNavigationHidden(boolean hidden) {
        if (policyService == null) {
            return;
        }
        try {
            if (hidden) {
                if (LauncherUtils.isCameraDoubleTapDisabled(context)) {
                    policyService.setDebug(true);
                } else {
                    policyService.setDebug(false);
                }
            } else
                policyService.setDebug(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * mode=true stops the status bar overlay service and mode=false starts it. Below Marshmallow
     * the service's stop or start is also called, once the overlay service call has returned.
     */
    public void setStatusBarStatus(boolean mode) {
        Log.d(TAG, "setStatusBarStatus " + mode);
        Intent startServiceIntent = new Intent(context, StatusBarViewService.class);
        try {
            if (mode) {
                LauncherUtils.stopForegroundServiceCompat(context, startServiceIntent);
                if(!LauncherUtils.isMarshmallowOrAbove() && policyService != null){
                    policyService.stop();
                }
            } else {
                LauncherUtils.startForegroundServiceCompat(context, startServiceIntent);

                if(!LauncherUtils.isMarshmallowOrAbove() && policyService != null){
                    policyService.start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the stored state differs from the request. For example, current 0 with
     * mode=false calls setBlocked(false) and shows the reboot dialog, while current 0 with
     * mode=true only logs. Any value other than 0 or 1 is logged and left alone.
     */
    public void setNavigationButtonStatus(boolean mode) {
        if (policyService != null) {
            Log.d(TAG, "setNavigationButtonStatus: " + mode);
            try {

                /*
                 * current navigation button state:
                 * 0 means enabled
                 * 1 means disabled
                 */


                int navigationMode = policyService.getCount();
                Log.d(TAG, "Navigation button current Status " + navigationMode + " where 0 is Enable and 1 is disable ");

                switch (navigationMode) {
                    case 0:

                        if (!mode) {
                            Log.d(TAG, "Disable Navigation button ");

                            //block navigation button
                            policyService.setBlocked(mode);

                            //show reboot dialog/restart the device
                            showNavigationBarRebootDialog(mode);
                        } else {
                            Log.d(TAG, "Navigation button was already Enabled");
                        }
                        break;
                    case 1:
                        if (mode) {
                            Log.d(TAG, "Enable Navigation Button");
                            policyService.setBlocked(mode);

                            //show reboot dialog/restart the device
                            showNavigationBarRebootDialog(mode);
                        } else {
                            Log.d(TAG, "Navigation button was already Disable ");
                        }
                        break;
                    default:
                        Log.d(TAG, "Keeping Navigation button as it is ");
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "run setNavigationButtonStatus: " + mode + "later, as service is not running now");
            //mark that an update is pending until the service is available
            pendingUpdate = true;
        }
    }

    /**
     * Toggles the whole hard-coded messaging package; without a service nothing happens.
     */
    public void setSmsState(boolean status) {
        Log.d(TAG, "Set SMS State.");
        if (policyService != null) {
            try {
                policyService.setPackageEnabled("com.google.android.talk", status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity and receiver of the hard-coded configuration package get the same flag. If the
     * first call throws, the receiver is left unchanged.
     */
    public void setEzConfigEnabled(boolean useEzconfig) {
        ComponentName ezconfig = new ComponentName("com.honeywell.tools.ezconfig", "com.honeywell.tools.ezconfig.MainActivity");
        ComponentName ezconfigReciever = new ComponentName("com.honeywell.tools.ezconfig", "com.honeywell.tools.ezconfig.EZConfigReceiver");
        if (policyService != null) {
            try {
                policyService.setComponentEnabled(ezconfig, useEzconfig);
                policyService.setComponentEnabled(ezconfigReciever, useEzconfig);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


}
