/*
 * Supplies static tables for launcher settings: the multiple-user provider URI, its column order
 * and preference rows. The rows use the type names "string", "boolean" and "int", and every
 * default is stored as text that readers must convert by that type; for example, "8" for
 * key_enable_motion_speed becomes int 8. APP_COLUMNS repeats the first three USER_COLUMNS names in
 * the same order. Descriptions are resolved through HoneywellLauncher.instance during class
 * initialization, so that instance must exist before any field here is first read. The text is
 * fixed at that moment and does not follow later locale changes.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.net.Uri;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;

/**
 * This LauncherSettings class provides the content URI, column names
 * and default values for the launcher settings.
 */
public final class LauncherSettings {

    /*
     * URI of the multiple user content provider.
     */
    public static final Uri MULTIPLE_USER_URI =
            Uri.parse("content://com.honeywell.powertools.honeywelllauncher.dataprovider/MultipleUser");

    /**
     * Column names of the multiple user application data.
     */
    public static final String[] USER_COLUMNS = {
        "PACKAGE_NAME", "APP_NAME", "CLASS_NAME", "ICON_ID", "STATUS",
        "MOTION_RUN", "USER_PROFILE", "USER_ID"
    };

    /*
     * Column names of an application entry.
     */
    public static final String[] APP_COLUMNS = {
        "PACKAGE_NAME", "APP_NAME", "CLASS_NAME"
    };

    /*
     * Default preferences: key, type, default value and description.
     */
    public static final String[][] PREFERENCE_DEFAULTS = new String[][] {
            {
                    "Allowed_Launcher_Packages", "string", "",
                    HoneywellLauncher.instance
                            .getString(R.string.launcher_packages)
            },
            {
                    "launcher_reset_after_config_update", "boolean", "true",
                    HoneywellLauncher.instance
                            .getString(R.string.launcher_reset_config_update)
            },
            {
                    "Honeywell_Launcher_Status", "boolean", "false",
                    HoneywellLauncher.instance
                            .getString(R.string.launcher_permission)
            },
            {
                    "pref_key_app_mode", "int", "1",
                    HoneywellLauncher.instance
                            .getString(R.string.app_mode_desc)
            },
            {
                    "pref_key_user_mode", "int", "1",
                    HoneywellLauncher.instance
                            .getString(R.string.user_mode_desc)
            },
            {
                    "key_disable_airplane_mode", "boolean", "true",
                    HoneywellLauncher.instance
                            .getString(R.string.airplane_mode_desc)
            },
            {
                    "pref_key_disable_volume_mode", "boolean", "false",
                    HoneywellLauncher.instance
                            .getString(R.string.volume_key_desc)
            },
            {
                    "motion_enable", "boolean", "false", ""
            },
            {
                    "key_dock_mode", "boolean", "false",
                    HoneywellLauncher.instance
                            .getString(R.string.dock_mode_desc_xml)
            },
            {
                    "key_voice_input", "boolean", "false",
                    HoneywellLauncher.instance
                            .getString(R.string.voice_input_desc)
            },
            {
                    "key_gps_errant_data_filter", "boolean", "true",
                    HoneywellLauncher.instance
                            .getString(R.string.gps_errant_data_desc)
            },
            {
                    "key_enable_motion_speed", "int", "8",
                    HoneywellLauncher.instance.getString(R.string.enable_speed_desc)
            },
            {
                    "key_disable_motion_speed", "int", "0",
                    HoneywellLauncher.instance.getString(R.string.disable_speed_desc)
            },
            {
                    "key_speed_unit", "string", "km/h",
                    HoneywellLauncher.instance.getString(R.string.speed_unit_desc)
            },
            {
                    "key_enable_motion_mode_time", "int", "10",
                    HoneywellLauncher.instance.getString(R.string.enable_time_desc)
            },
            {
                    "key_disable_motion_mode_time", "int", "10",
                    HoneywellLauncher.instance.getString(R.string.disable_time_desc)
            },
            {
                    "key_gps_lost_timer", "int", "60",
                    HoneywellLauncher.instance.getString(R.string.gps_lost_timer_desc)
            },
            {
                    "key_blanking_mode", "int", "0",
                    HoneywellLauncher.instance.getString(R.string.blanking_mode_desc_xml)
            },
            {
                    "image_path", "string",
                    "", ""
            },
            {
                    "key_logoff_timeout", "int", "0",
                    HoneywellLauncher.instance.getString(R.string.logoff_timer_desc)
            },
            {
                    "key_wifi_enable", "boolean", "true",
                    HoneywellLauncher.instance.getString(R.string.wifi_pref_desc)
            },
            {
                    "key_screen_lock_enable", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.screen_lock_desc)
            },
            {
                    "key_custom_lock_type", "int", "0",
                    HoneywellLauncher.instance.getString(R.string.custom_lock_desc)
            },
            {
                    "key_custom_lock_pin_or_password", "string", "123456",
                    HoneywellLauncher.instance.getString(R.string.custom_pin_password_desc)
            },
            {
                    "key_mobile_data_enable", "boolean", "true",
                    HoneywellLauncher.instance.getString(R.string.mobiledata_pref_desc)
            },
            {
                    "key_launcher_notificationbar_enable", "boolean", "true",
                    HoneywellLauncher.instance.getString(R.string.notificationbar_pref_desc)
            },
            {
                    "cache_system_date_and_time", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.notificationbar_pref_desc)
            },
            {
                    "key_gboard_mode", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.gboard_pref_desc)
            },
            {
                    "sso_enable", "boolean", "false", ""
            },
            {
                    "guest_user_enable", "boolean", "false", ""
            },
            {
                    "guest_profile", "string", "", ""
            },
            {
                    "default_profile", "string", "", ""
            },
            {
                    "sso_signout_timeout", "int", "5", ""
            },
            {
                    "key_display_mode", "int", "0",
                    HoneywellLauncher.instance.getString(R.string.display_mode_desc)
            }
    };
    /**
     * Uses the same four-column row layout as PREFERENCE_DEFAULTS but is a separate array, so code
     * that walks only PREFERENCE_DEFAULTS never sees these three keys, all of which default to
     * "false". Its descriptions are also looked up once at class initialization. If
     * HoneywellLauncher.instance is null at that point, initialization fails with
     * ExceptionInInitializerError and the whole class becomes unusable.
     */
    public static final String[][] DATA_COLLECTION_PREFERENCES = new String[][] {
            {
                    "key_data_collection_enable", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.data_collect_desc)
            },
            {
                    "key_user_events_enable", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.user_event_desc)
            },
            {
                    "key_screen_events_enable", "boolean", "false",
                    HoneywellLauncher.instance.getString(R.string.screen_event_desc)
            }
    };
}
