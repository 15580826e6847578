package com.honeywell.tools.honeywelllauncher.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers shared by the launcher: version and model checks, launcher settings kept in the
 * "launcher" preferences, XML writing, files, broadcasts and notifications.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final String APP_DATA_PATH = "/data/data/com.honeywell.tools.honeywelllauncher/";
    private static final String PROFILE_PATH = APP_DATA_PATH + "Profile/";
    private static final String WALLPAPER_PATH = APP_DATA_PATH + "Wallpaper/";
    public static final String SHARED_PREFS_XML_PATH = APP_DATA_PATH + "shared_prefs";

    /** Settings.System keys of the motion sensor settings kept in a user profile. */
    public static final String XML_KEEP_AWAKE_ON_MOTION = "keep_awake_on_motion";
    public static final String XML_WAKE_ON_MOTION = "wake_on_motion";
    public static final String XML_FACE_DOWN_SUSPEND = "face_down_suspend";

    private static final String SYSTEM_SERVICE_PACKAGE = "com.honeywell.tools.launchersystemservice";
    private static final String ACTION_AUTHENTICATION_REQ = "honeywell.intent.action.authentication_req";
    private static final String NOTIFICATION_CHANNEL_ID = "launcher";
    /** Kilometres per mile, as in the speed caps of Const (500 km/h = 311 mph). */
    private static final double KM_PER_MILE = 1.609;

    public static boolean aboveAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean aboveAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean aboveAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPhoenixDevice() {
        return Build.MODEL.contains("Phoenix");
    }

    public static boolean isVM1ADevice() {
        return "VM1A".equals(Build.MODEL);
    }

    public static boolean isDeviceWithSoftwareNavigation() {
        return isPhoenixDevice() || isVM1ADevice();
    }

    /**
     * The airplane mode entry of the power menu can be removed only on CT50.
     */
    public static boolean isSupportDisableAirplaneMode() {
        return "CT50".equals(Build.MODEL);
    }

    /**
     * User mode "0" is single-user mode, "1" (the default) multi-user mode.
     */
    public static boolean isSingleUserMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return "0".equals(prefs.getString("pref_key_user_mode", "1"));
    }

    /**
     * App mode "0" is single-app mode, "1" (the default) the normal mode, as for the user mode.
     */
    public static boolean isSingleAppMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return "0".equals(prefs.getString("pref_key_app_mode", "1"));
    }

    private static SharedPreferences getLauncherPrefs(Context context) {
        return context.getSharedPreferences(Const.GENERAL_SETTING_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True from a login until the logoff, and while the launcher is switched on in the admin
     * settings. This is the launcher status exported to XML.
     */
    public static boolean isLauncherEnabled(Context context) {
        return getLauncherPrefs(context).getBoolean(Const.PREFERENCE_KEY_LAUNCHER_STATUS,
                Const.PREFERENCE_KEY_LAUNCHER_STATUS_DEFAULT);
    }

    public static void setLauncherState(Context context, boolean enabled) {
        getLauncherPrefs(context).edit().putBoolean(Const.PREFERENCE_KEY_LAUNCHER_STATUS, enabled).commit();
    }

    /**
     * The device Wi-Fi and mobile data states are the launcher's own settings only while the
     * launcher is not in multi-user mode or the admin is logged in. A user without the permission
     * has them switched off, and that must not be saved.
     */
    private static boolean isDeviceStateOfLauncher(Context context) {
        Status status = new Status(context);
        return !status.getMultipleUserModeState() || Const.ADMIN_USER_NAME.equals(status.getCurrentUser());
    }

    public static void saveWifiState(Context context) {
        if (isDeviceStateOfLauncher(context)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            boolean enabled = wifiManager.isWifiEnabled();
            Log.d(TAG, "saveWifiState: " + enabled);
            getLauncherPrefs(context).edit().putBoolean(Const.PREFERENCE_KEY_WIFI_ENABLE, enabled).commit();
        }
    }

    public static boolean getLauncherWifiSetting(Context context) {
        return getLauncherPrefs(context).getBoolean(Const.PREFERENCE_KEY_WIFI_ENABLE,
                Const.PREFERENCE_KEY_WIFI_ENABLE_DEFAULT);
    }

    /**
     * Stores the imported Wi-Fi setting, and applies it when the device state is the launcher's.
     */
    public static void setWifiStateFromXML(Context context, boolean enabled) {
        getLauncherPrefs(context).edit().putBoolean(Const.PREFERENCE_KEY_WIFI_ENABLE, enabled).commit();
        if (isDeviceStateOfLauncher(context)) {
            new PermissionControlUtils(context).setWifiPermission(enabled);
        }
    }

    public static void saveCurrentMobileDataState(Context context) {
        if (isDeviceStateOfLauncher(context)) {
            boolean enabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
            Log.d(TAG, "saveCurrentMobileDataState: " + enabled);
            saveMobileDataState(context, enabled);
        }
    }

    public static boolean getMobileDataState(Context context) {
        return getLauncherPrefs(context).getBoolean(Const.PREFERENCE_KEY_MOBILE_DATA_ENABLE,
                Const.PREFERENCE_KEY_MOBILE_DATA_ENABLE_DEFAULT);
    }

    public static void saveMobileDataState(Context context, boolean enabled) {
        getLauncherPrefs(context).edit().putBoolean(Const.PREFERENCE_KEY_MOBILE_DATA_ENABLE, enabled).commit();
    }

    public static boolean getScreenLockSetting(Context context) {
        return getLauncherPrefs(context).getBoolean(Const.PREFERENCE_KEY_SCREEN_LOCK_ENABLE,
                Const.PREFERENCE_KEY_SCREEN_LOCK_ENABLE_DEFAULT);
    }

    public static void setScreenLockState(Context context, boolean enabled) {
        getLauncherPrefs(context).edit().putBoolean(Const.PREFERENCE_KEY_SCREEN_LOCK_ENABLE, enabled).commit();
    }

    public static int getDisplayModeStateFromXML(Context context) {
        return getLauncherPrefs(context).getInt(Const.PREFERENCE_KEY_DISPLAY_MODE,
                Const.PREFERENCE_KEY_DISPLAY_MODE_DEFAULT);
    }

    public static void saveDisplayModeState(Context context, int mode) {
        getLauncherPrefs(context).edit().putInt(Const.PREFERENCE_KEY_DISPLAY_MODE, mode).commit();
    }

    /**
     * Display mode 4 hides the navigation buttons themselves (false); every other mode keeps them.
     */
    public static boolean getNavigationBarStatusFromXML(Context context) {
        return getDisplayModeStateFromXML(context) != 4;
    }

    /**
     * True when the saved double-press power camera gesture is on ("disabled" setting 0).
     */
    public static boolean getDoubleCameraState(Context context) {
        return getLauncherPrefs(context).getInt(Const.PREFERENCE_KEY_DOUBLE_CAMERA,
                Const.PREFERENCE_KEY_DOUBLE_CAMERA_DEFAULT) == 0;
    }

    public static void saveDoubleCameraState(Context context) {
        int disabled = Settings.Secure.getInt(context.getContentResolver(),
                Const.PREFERENCE_KEY_DOUBLE_CAMERA, Const.PREFERENCE_KEY_DOUBLE_CAMERA_DEFAULT);
        getLauncherPrefs(context).edit().putInt(Const.PREFERENCE_KEY_DOUBLE_CAMERA, disabled).commit();
    }

    /**
     * Writes an open start tag with one attribute; the caller writes the end tag.
     */
    public static void addXMLFileStartTagWithAttribute(XmlSerializer serializer, String key, String attribute, String value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(null, key);
        serializer.attribute(null, attribute, value);
    }

    public static void addXMLFileStartTagWithAttributeAndDesc(XmlSerializer serializer, String key, String attribute,
            String value, String desc) throws IllegalArgumentException, IllegalStateException, IOException {
        addXMLFileStartTagWithAttribute(serializer, key, attribute, value);
        serializer.attribute(null, "desc", desc);
    }

    /**
     * Writes the whole element <key desc=... attribute=...>text</key>. A null desc is left out and
     * a null text gives an empty element.
     */
    public static void addXMLFileKeyWithAttributeText(XmlSerializer serializer, String key, String text,
            String attribute, String value, String desc)
            throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag(null, key);
        if (desc != null) {
            serializer.attribute(null, "desc", desc);
        }
        serializer.attribute(null, attribute, value);
        if (text != null) {
            serializer.text(text);
        }
        serializer.endTag(null, key);
    }

    public static File getUserProfileFile(String userName) {
        return new File(PROFILE_PATH, userName + ".xml");
    }

    public static String getExportPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getWallpaperExportPath() {
        return getExportPath() + "/Wallpaper";
    }

    /**
     * Saves a static wallpaper as Wallpaper/<userName>.png, where the profile restore reads it.
     */
    public static void drawableToPngFile(Drawable drawable, String userName) {
        if (drawable == null) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        File dir = new File(WALLPAPER_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, userName + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the saved wallpapers next to the exported XML, where its wallpaper entries point.
     */
    public static void exportWallpapers(Context context) {
        List<String> copied = copyPngFiles(new File(WALLPAPER_PATH), new File(getWallpaperExportPath()));
        if (!copied.isEmpty()) {
            MediaScannerConnection.scanFile(context, copied.toArray(new String[0]), null, null);
        }
    }

    public static void importWallpapers() {
        copyPngFiles(new File(getWallpaperExportPath()), new File(WALLPAPER_PATH));
    }

    /** Returns the paths of the copies made. */
    private static List<String> copyPngFiles(File fromDir, File toDir) {
        List<String> copied = new ArrayList<String>();
        File[] files = fromDir.listFiles();
        if (files == null) {
            return copied;
        }
        if (!toDir.exists()) {
            toDir.mkdirs();
        }
        for (File file : files) {
            if (file.getName().endsWith(".png")) {
                File target = new File(toDir, file.getName());
                if (copyFile(file, target)) {
                    copied.add(target.getPath());
                }
            }
        }
        return copied;
    }

    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + from + " failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file path of a picked image, from a document, content or file Uri; null when unknown.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[] {split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Sends the broadcast so that it reaches manifest and registered receivers. From Android O a
     * manifest receiver gets no implicit broadcast, so when the intent resolves to manifest
     * receivers (of this app or another) each of them gets an explicit copy; otherwise the plain
     * broadcast goes to the registered receivers.
     */
    public static void sendExplicitBroadcast(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
        if (receivers.isEmpty()) {
            context.sendBroadcast(intent);
        }
    }

    private static Notification.Builder newNotificationBuilder(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (aboveAndroidO()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, label,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(label);
    }

    /**
     * Puts a service started with startForegroundService into the foreground, as it must do at once.
     */
    public static void startForegroundWithNotification(Service service, Context appContext) {
        Notification notification = newNotificationBuilder(appContext).setOngoing(true).build();
        service.startForeground(service.getClass().getName().hashCode(), notification);
    }

    public static void showNotification(Context context, String title, String text) {
        Notification.Builder builder = newNotificationBuilder(context).setContentTitle(title).setTicker(title);
        if (text != null) {
            builder.setContentText(text);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((title + text).hashCode(), builder.build());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the password screens out of autofill.
     */
    public static void disableAutoFill(Window window) {
        if (aboveAndroidO()) {
            window.getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    public static Drawable getAppIcon(Context context, ResolveInfo resolveInfo) {
        return resolveInfo.loadIcon(context.getPackageManager());
    }

    public static int getMphSpeed(int kmh) {
        return (int) Math.round(kmh / KM_PER_MILE);
    }

    public static int getkmhSpeed(int mph) {
        return (int) Math.round(mph * KM_PER_MILE);
    }

    /**
     * SSO needs an app that answers the authentication request.
     */
    public static boolean isCredentialPluginExist(Context context) {
        Intent intent = new Intent(ACTION_AUTHENTICATION_REQ);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Logs an error when the system service app, which the launcher binds for every device
     * change, is not installed.
     */
    public static void checkLauncherDependencies(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SYSTEM_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, SYSTEM_SERVICE_PACKAGE + " is not installed, device settings cannot be applied");
        }
    }
}
