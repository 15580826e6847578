/*
 * Stands in for the AIDL interface of the device's privileged system service app
 * (com.honeywell.tools.launchersystemservice), written by hand with only the members this app
 * calls. Both sides run in one process here, so Stub.asInterface returns the local object and
 * there is no cross-process proxy.
 */
package com.honeywell.tools.launchersystemservice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.List;

public interface ISystemOperation extends IInterface {

    void setComponentStatus(ComponentName cn, boolean enabled) throws RemoteException;

    void setApplicationStatus(String packageName, boolean enabled) throws RemoteException;

    void clearRecentTask(boolean clearLauncher) throws RemoteException;

    void setAccessibility(boolean on) throws RemoteException;

    void setRestrictionFromMdm(int id, boolean on) throws RemoteException;

    void setOtherLauncherStatus(boolean enabled) throws RemoteException;

    void setAirplaneModeInPowerMenu(boolean show) throws RemoteException;

    void setKeyRemapStatus(boolean enabled) throws RemoteException;

    void setLockScreenNone(boolean none) throws RemoteException;

    void setCameraDoublePower(boolean enabled) throws RemoteException;

    void enableStatusBar() throws RemoteException;

    void disableStatusBar() throws RemoteException;

    int getUserId(UserHandle userHandle) throws RemoteException;

    void startUserActivity(ResolveInfo item, Intent intent) throws RemoteException;

    ResolveInfo resolveUserActivity(Intent intent, int userId) throws RemoteException;

    boolean hasManagedProfile() throws RemoteException;

    List<ResolveInfo> allUserAppList() throws RemoteException;

    UserHandle getUserHandleForApp(ResolveInfo resolveInfo) throws RemoteException;

    /** 0 = enabled, 1 = disabled. */
    int getNavigationButtonStatus() throws RemoteException;

    void setNavigationButtonStatus(boolean enabled) throws RemoteException;

    void rebootPhone() throws RemoteException;

    void executeADBCommands(String cmd) throws RemoteException;

    void setLauncherNotificationStatus(boolean enabled) throws RemoteException;

    void setMobileDataStatus(boolean on) throws RemoteException;

    void mountUnmountSDCard(boolean mount) throws RemoteException;

    void setFontSize(float size) throws RemoteException;

    void setLiveWallpaper(String component) throws RemoteException;

    abstract class Stub extends Binder implements ISystemOperation {
        private static final String DESCRIPTOR =
                "com.honeywell.tools.launchersystemservice.ISystemOperation";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Unlike an AIDL-generated Stub, which wraps a binder from another process in a Proxy,
            // this one gives null when the binder holds no local ISystemOperation, and it adds no
            // onTransact, so only a binder from this same process works.
            return (ISystemOperation) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
