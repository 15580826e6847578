/*
 * Stands in for the privileged system service app on the device, which the launcher binds by
 * explicit component com.honeywell.tools.launchersystemservice/.SystemOperationService.
 * Here it is a plain service in the app's process: what the in-process PackageManager can do is
 * done for real; device-only calls just keep their last value (lastValues, keyed by method name,
 * plus navigationButtonStatus and adbCommands) so a run or test can read it back.
 */
package com.honeywell.tools.launchersystemservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemOperationService extends Service {

    /** Last value of each device-only call, keyed by method name (setRestrictionFromMdm: "setRestrictionFromMdm:" + id). */
    public final Map<String, Object> lastValues = new HashMap<String, Object>();
    /** 0 = enabled, 1 = disabled. */
    public int navigationButtonStatus = 0;
    public final List<String> adbCommands = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final ISystemOperation.Stub mBinder = new ISystemOperation.Stub() {

        @Override
        public void setComponentStatus(ComponentName cn, boolean enabled) {
            getPackageManager().setComponentEnabledSetting(cn, enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }

        @Override
        public void setApplicationStatus(String packageName, boolean enabled) {
            getPackageManager().setApplicationEnabledSetting(packageName, enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }

        @Override
        public void clearRecentTask(boolean clearLauncher) {
            lastValues.put("clearRecentTask", clearLauncher);
        }

        @Override
        public void setAccessibility(boolean on) {
            lastValues.put("setAccessibility", on);
        }

        @Override
        public void setRestrictionFromMdm(int id, boolean on) {
            lastValues.put("setRestrictionFromMdm:" + id, on);
        }

        @Override
        public void setOtherLauncherStatus(boolean enabled) {
            lastValues.put("setOtherLauncherStatus", enabled);
        }

        @Override
        public void setAirplaneModeInPowerMenu(boolean show) {
            lastValues.put("setAirplaneModeInPowerMenu", show);
        }

        @Override
        public void setKeyRemapStatus(boolean enabled) {
            lastValues.put("setKeyRemapStatus", enabled);
        }

        @Override
        public void setLockScreenNone(boolean none) {
            lastValues.put("setLockScreenNone", none);
        }

        @Override
        public void setCameraDoublePower(boolean enabled) {
            lastValues.put("setCameraDoublePower", enabled);
        }

        @Override
        public void enableStatusBar() {
            lastValues.put("statusBar", true);
        }

        @Override
        public void disableStatusBar() {
            lastValues.put("statusBar", false);
        }

        @Override
        public int getUserId(UserHandle userHandle) {
            return userHandle.getIdentifier();
        }

        @Override
        public void startUserActivity(ResolveInfo item, Intent intent) {
            Intent i = new Intent(intent);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        @Override
        public ResolveInfo resolveUserActivity(Intent intent, int userId) {
            return getPackageManager().resolveActivity(intent, 0);
        }

        @Override
        public boolean hasManagedProfile() {
            return false;
        }

        @Override
        public List<ResolveInfo> allUserAppList() {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            return getPackageManager().queryIntentActivities(intent, 0);
        }

        @Override
        public UserHandle getUserHandleForApp(ResolveInfo resolveInfo) {
            return Process.myUserHandle();
        }

        @Override
        public int getNavigationButtonStatus() {
            return navigationButtonStatus;
        }

        @Override
        public void setNavigationButtonStatus(boolean enabled) {
            navigationButtonStatus = enabled ? 0 : 1;
        }

        @Override
        public void rebootPhone() {
            lastValues.put("rebootPhone", true);
        }

        @Override
        public void executeADBCommands(String cmd) {
            adbCommands.add(cmd);
        }

        @Override
        public void setLauncherNotificationStatus(boolean enabled) {
            lastValues.put("setLauncherNotificationStatus", enabled);
        }

        @Override
        public void setMobileDataStatus(boolean on) {
            lastValues.put("setMobileDataStatus", on);
        }

        @Override
        public void mountUnmountSDCard(boolean mount) {
            lastValues.put("mountUnmountSDCard", mount);
        }

        @Override
        public void setFontSize(float size) {
            lastValues.put("setFontSize", size);
        }

        @Override
        public void setLiveWallpaper(String component) {
            lastValues.put("setLiveWallpaper", component);
        }
    };
}
