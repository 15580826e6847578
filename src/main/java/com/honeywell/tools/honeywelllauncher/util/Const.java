/*
 * Holds the launcher's shared constants: the content-provider authority and URI, SQLite table and
 * column names, preference keys with their defaults, and a table of general settings in which each
 * row gives a key, a value type, a default and a description. The index constants point into the
 * projection arrays and into each settings row, so the order of those arrays must stay in step
 * with the indices. The class has only static final fields and keeps no runtime state.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.net.Uri;

public final class Const {
	
	/**
	 * Name of a preference file. The two key strings after it are kept next to it.
	 */
	public static final String PRES_AUTO = "Autorunningprefs";
	
	public static final String KEY_AUTOCONFIG = "device";
	
	public static final String KEY_AUTORESTORE = "restore";

	/**
	 * A custom action string placed in the android.intent.action namespace; the platform defines
	 * no action with this name.
	 */
	public static final String ACTION_ANY_AUTORUN = "android.intent.action.any.autorun";

	/** Signature permission that the senders of the launcher's own broadcasts must hold. */
	public static final String PERMISSION_BROADCAST = "com.honeywell.tools.honeywelllauncher.permission.BROADCAST";
	
	public static  final String INTENT_KEY_CHANGE_SINGLE_USER = "changeSingleUser";
	
	/**
	 * ADMIN_USER_NAME is the user name that DatabaseHelper.addDefaultAdmin inserts into the USERS
	 * table.
	 */
	public static final String DEFAULT_USER_NAME = "Default";
	public static final String ADMIN_USER_NAME = "admin";
	public static final String DEFAULT_PASSWORD = "123456";
	/**
	 * PASSWORD_DIGEST_LENGTH is a fixed length for a stored digest, separate from the minimum and
	 * maximum lengths of a typed password.
	 */
	public static final int USERNAME_MAX_LENGTH = 50;
	public static final int PASSWORD_DIGEST_LENGTH  = 32;
	public static final int PASSWORD_MINIMUM_LENGTH = 6; 
	public static final int PASSWORD_MAX_LENGTH = 20; 
	/**
	 * As a Java regex this reads .*[|\?*<":\[\]>+/'].*, which matches any string that contains at
	 * least one of | ? * < " : [ ] > + / or '. The backslashes only escape ?, [ and ], so a
	 * backslash is not itself reserved. The leading and trailing .* let a whole-string match such
	 * as String.matches succeed when a reserved character appears anywhere, for example "a:b".
	 */
	public static final String RESERVED_CHARS = ".*[|\\?*<\":\\[\\]>+/'].*";
	
	/**
	 * Positions in AutoProject: PN 0, APN 1, CLASS 2, ICONID 3, STATUS 4. Reordering that array
	 * without updating these indices would make reads return the wrong column.
	 */
	public static final int APN_INDEX = 1;
	public static final int PN_INDEX = 0;
	public static final int CLASS_INDEX = 2;
	public static final int ICONID_INDEX = 3;

	/**
	 * PROJECTION has only three entries, so ICONID_INDEX and STATUS_INDEX are valid only for
	 * AutoProject. Using either one on PROJECTION throws ArrayIndexOutOfBoundsException.
	 */
	public static final int STATUS_INDEX = 4;

	public static final String NO_CLASS_ITEMS = "No items!";

	public static final String AUTHORITY = "com.honeywell.powertools.honeywelllauncher.dataprovider";
	public static final String TABLENAME = "autorun";
	/**
	 * Matches the table that DatabaseHelper.onCreate creates.
	 */
	public static final String USER_TABLE_NAME = "USERS";
	/**
	 * Formed from the content scheme, AUTHORITY and the path segment MultipleUser, the same word
	 * used in the database file name MultipleUser.db.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/MultipleUser");

	/**
	 * Column names listed in AutoProject, in the same order as the index constants above.
	 */
	public static final String COLUMN_PN = "PACKAGE_NAME";
	public static final String COLUMN_APN = "APP_NAME";
	public static final String COLUMN_CLASS = "CLASS_NAME";
	public static final String COLUMN_IMGID = "ICON_ID";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_MOTION_RUN = "MOTION_RUN";
	public static final String COLUMN_PROFILE = "USER_PROFILE";
	public static final String COLUMN_USERID = "USER_ID";
	
	/**
	 * These four columns are exactly those of USERS in DatabaseHelper.onCreate. USER_NAME is the
	 * primary key there, so two rows can never share a name.
	 */
	public static final String COLUMN_USERNAME = "USER_NAME";
	public static final String COLUMN_PASSWORD = "PASSWORD";
	public static final String COLUMN_TIMES    = "TIMES";
	public static final String COLUMN_WALLPAPER = "WALLPAPER";

	
	public static final int REQUEST_ACTIVITY_CODE = 9421;
	public static final String ACTION_GPS_STATUS_CHANGE = "android.intent.action.GPS_STATUS";
	public static final String ACTION_GPS_ON_MOVING = "moving";
	
	/**
	 * Holds eight columns. The first five line up with PN_INDEX through STATUS_INDEX.
	 */
	public static final String AutoProject[] = {Const.COLUMN_PN,
			Const.COLUMN_APN, Const.COLUMN_CLASS, Const.COLUMN_IMGID, Const.COLUMN_STATUS, Const.COLUMN_MOTION_RUN, Const.COLUMN_PROFILE, Const.COLUMN_USERID};

	/**
	 * Same first three columns, in the same order, as AutoProject, so PN_INDEX, APN_INDEX and
	 * CLASS_INDEX work for both.
	 */
	public static final String PROJECTION[] = { Const.COLUMN_PN,
			Const.COLUMN_APN, Const.COLUMN_CLASS };
	
    public static final int LISTVIEW_PADDING_TOP_ADJUST = 5;
    public static final int LISTVIEW_PADDING_BOTTOM_ADJUST = 15;

    public static final String PREFERENCE_KEY_APP_MODE    = "key_app_mode";
    public static final String PREFERENCE_KEY_APP_PACKAGE = "app_package";
    public static final String PREFERENCE_KEY_APP_CLASS   = "app_class";
    public static final String PREFERENCE_KEY_IMAGE_MODE  = "key_image_mode";
    public static final String PREFERENCE_KEY_IMAGE_PATH  = "image_path";
    /**
     * The same string as the MediaStore content URI for external images. Appending "/" and a row
     * id gives the URI of a single image.
     */
    public static final String PRE_IMAGE_URI = "content://media/external/images/media";

    /**
     * Most keys below are paired with a default, which is meant as the fallback argument to a
     * SharedPreferences getter. For example, LauncherAccessibilityService reads
     * PREFERENCE_KEY_DISABLE_VOLUME_MODE with PREFERENCE_KEY_DISABLE_VOLUME_MODE_DEFAULT, so the
     * value is false until it is set.
     */
    public static final boolean PREFERENCE_KEY_LAUNCHER_STATUS_DEFAULT        = false;
	public static final String  PREFERENCE_KEY_LAUNCHER_STATUS                = "Honeywell_Launcher_Status";
	public static final boolean PREFERENCE_KEY_MOTION_ENABLE_DEFAULT = false;
	public static final String  PREFERENCE_KEY_MOTION_ENABLE                 = "motion_enable";
	public static final String  PREFERENCE_KEY_MOBILE_DATA_ENABLE      = "key_mobile_data_enable";
	public static final boolean PREFERENCE_KEY_MOBILE_DATA_ENABLE_DEFAULT     = true;
	public static final String  PREFERENCE_KEY_WIFI_ENABLE                    = "key_wifi_enable";
	public static final boolean PREFERENCE_KEY_WIFI_ENABLE_DEFAULT            = true;
	public static final String  PREFERENCE_KEY_DISABLE_AIRPLANE_MODE   = "key_disable_airplane_mode";
	public static final boolean PREFERENCE_KEY_DISABLE_AIRPLANE_MODE_DEFAULT  = true;
	public static final String  PREFERENCE_KEY_DISABLE_VOLUME_MODE   = "pref_key_disable_volume_mode";
	public static final boolean PREFERENCE_KEY_DISABLE_VOLUME_MODE_DEFAULT  = false;
	public static final String  PREFERENCE_KEY_VOICE_ENABLE                   = "voice_enable";
	public static final String  PREFERENCE_KEY_DOUBLE_CAMERA                  = "camera_double_tap_power_gesture_disabled";
	public static final int     PREFERENCE_KEY_DOUBLE_CAMERA_DEFAULT          = 1;
	public static final boolean DEFAULT_VOICE_ENABLE                          = false;
	public static final boolean DEFAULT_MOTION_ENABLE           = false;

	public static final String PREFERENCE_KEY_DOCK_MODE      = "key_dock_mode";
	public static final boolean DEFAULT_DOCK_MODE            = false;
	public static final String PREFERENCE_KEY_MOTION_VOICE_INPUT       = "key_voice_input";
	public static final boolean DEFAULT_MOTION_VOICE_INPUT             = false;
	/**
	 * The integer defaults in this block reappear as strings in LAUNCHER_GENERAL_SETTINGS through
	 * expressions like DEFAULT_ENABLE_SPEED + "", which gives "8". Changing a default here changes
	 * both places.
	 */
	public static final String PREFERENCE_KEY_GPS_ERRANT_DATA_FILTER   = "key_gps_errant_data_filter";
	public static final boolean DEFAULT_GPS_ERRANT_DATA_FILTER         = true;
	public static final String PREFERENCE_KEY_ENABLE_SPEED             = "key_enable_motion_speed";
	public static final int DEFAULT_ENABLE_SPEED                       = 8;
	public static final String PREFERENCE_KEY_ENABLE_TIME              = "key_enable_motion_mode_time";
	public static final int DEFAULT_ENABLE_TIME                        = 10;
	public static final String PREFERENCE_KEY_DISABLE_SPEED            = "key_disable_motion_speed";
	public static final int DEFAULT_DISABLE_SPEED                      = 0;
	public static final String PREFERENCE_KEY_DISABLE_TIME             = "key_disable_motion_mode_time";
	public static final int DEFAULT_DISABLE_TIME                       = 10;
	/**
	 * The two unit strings a speed can be expressed in. PREFERENCE_KEY_SPEED_UNIT_DEFAULT selects
	 * km/h.
	 */
	public static final String KM_PER_HOUR                             = "km/h";
	public static final String MILES_PER_HOUR                          = "mph";
	public static final String PREFERENCE_KEY_SPEED_UNIT               = "key_speed_unit";
	public static final int MAX_VALUE_KMH                              = 500;
	/**
	 * 311 is 500 km/h converted to mph and rounded up (500 / 1.609 ≈ 310.7), so the two caps
	 * describe the same top speed.
	 */
	public static final int MAX_VALUE_MPH                              = 311;
	public static final String PREFERENCE_KEY_SPEED_UNIT_DEFAULT       = KM_PER_HOUR;
	public static final String PREFERENCE_KEY_GPS_LOST_TIMER           = "key_gps_lost_timer";
	public static final int DEFAULT_GPS_LOST_TIMER                     = 60;
	public static final String PREFERENCE_KEY_BLANKING_MODE            = "key_blanking_mode";
	public static final int BLANKING_MODE_DEFAULT                      = 0;
	public static final String PREFERENCE_KEY_LOGOFF_TIMEOUT           = "key_logoff_timeout";
	/**
	 * Defaults to 0. Its row in LAUNCHER_GENERAL_SETTINGS describes an accepted range of 0 to 500.
	 */
	public static final int DEFAULT_LOGOFF_TIMER                       = 0;
	public static final String PREFERENCE_KEY_DISPLAY_MODE             ="key_display_mode";
	public static final int PREFERENCE_KEY_DISPLAY_MODE_DEFAULT        = 0;
	public static final String PREFERENCE_KEY_SCREEN_LOCK_ENABLE       ="key_screen_lock_enable";
	public static final boolean PREFERENCE_KEY_SCREEN_LOCK_ENABLE_DEFAULT      = false;
	
	/**
	 * Type tags for the second column of LAUNCHER_GENERAL_SETTINGS. They use the same words as the
	 * element names in Android's SharedPreferences XML files.
	 */
	public static final String XML_ATTRIBUTE_BOOLEAN = "boolean";
	public static final String XML_ATTRIBUTE_INT = "int";
	public static final String XML_ATTRIBUTE_STRING = "string";
	public static final String XML_ATTRIBUTE_LONG = "long";

	// Column positions within each LAUNCHER_GENERAL_SETTINGS entry
	public static final int GENERAL_SETTINGS_KEY_INDEX = 0;
	public static final int GENERAL_SETTINGS_TYPE_INDEX = 1;
	/**
	 * Every row stores its default as a String, even when the type is boolean or int, so a reader
	 * must convert it according to the type column. For example, sso_signout_timeout holds "5"
	 * with type "int".
	 */
	public static final int GENERAL_SETTINGS_DEFAULT_INDEX = 2;
	public static final int GENERAL_SETTINGS_DESCRIPTION_INDEX = 3;
	
	/**
	 * Each row holds exactly four strings, in GENERAL_SETTINGS_*_INDEX order. Defaults such as
	 * DEFAULT_GPS_LOST_TIMER + "" are evaluated once at class load, giving "60". Several rows use
	 * literal keys instead of constants, and a description may be empty.
	 */
	public static final String[][] LAUNCHER_GENERAL_SETTINGS = {
		{PREFERENCE_KEY_LAUNCHER_STATUS, XML_ATTRIBUTE_BOOLEAN,
				"false",
				"Enable or disable app."},
		{"pref_key_app_mode",   XML_ATTRIBUTE_INT,
			        "1",
			        "Application Mode."},
        {"pref_key_user_mode", XML_ATTRIBUTE_INT,
        		    "1",
        		    "User Mode."},		
        {PREFERENCE_KEY_DISABLE_AIRPLANE_MODE, XML_ATTRIBUTE_BOOLEAN,
        			"true",
        			"No airplane mode setting in power menu"},
        {PREFERENCE_KEY_DISABLE_VOLUME_MODE, XML_ATTRIBUTE_BOOLEAN,
        			"false",
        			"Disable volume hard key" },
    	{PREFERENCE_KEY_MOTION_ENABLE, XML_ATTRIBUTE_BOOLEAN,
    			"false",
    			""},
    	{PREFERENCE_KEY_DOCK_MODE, XML_ATTRIBUTE_BOOLEAN,
                 "false",
                 "Blanking only when docked"},
		{PREFERENCE_KEY_MOTION_VOICE_INPUT, XML_ATTRIBUTE_BOOLEAN,
				 "false",
				 "Disable voice input when motion control activated"},
		{PREFERENCE_KEY_GPS_ERRANT_DATA_FILTER, XML_ATTRIBUTE_BOOLEAN,
				 "true",
				 "Use some filter to filter out the GPS errant data"},

		{PREFERENCE_KEY_ENABLE_SPEED, XML_ATTRIBUTE_INT,
				 DEFAULT_ENABLE_SPEED + "",
				 "Enable Speed threshold"},

		{PREFERENCE_KEY_DISABLE_SPEED, XML_ATTRIBUTE_INT,
				 DEFAULT_DISABLE_SPEED + "",
				 "Disable Speed threshold"},
		{PREFERENCE_KEY_SPEED_UNIT, XML_ATTRIBUTE_STRING,
				 KM_PER_HOUR,
				 "Speed unit"},
		{ PREFERENCE_KEY_ENABLE_TIME, XML_ATTRIBUTE_INT,
				  DEFAULT_ENABLE_TIME + "",
				  "Enable time threshold"},
		{ PREFERENCE_KEY_DISABLE_TIME, XML_ATTRIBUTE_INT,
				 DEFAULT_DISABLE_TIME + "",
				 "Disable time threshold"},
		{PREFERENCE_KEY_GPS_LOST_TIMER, XML_ATTRIBUTE_INT,
			     DEFAULT_GPS_LOST_TIMER + "",
				"GPS lost timer"},
		{PREFERENCE_KEY_BLANKING_MODE, XML_ATTRIBUTE_INT,
			     BLANKING_MODE_DEFAULT  + "",
				"Blanking mode"},
		{ PREFERENCE_KEY_IMAGE_PATH, XML_ATTRIBUTE_STRING,
				 "",
				 ""},
		{ PREFERENCE_KEY_LOGOFF_TIMEOUT, XML_ATTRIBUTE_INT, DEFAULT_LOGOFF_TIMER + "", "Auto logoff timer( Range should be 0-500 )"},
		{ PREFERENCE_KEY_WIFI_ENABLE, XML_ATTRIBUTE_BOOLEAN,
				"true",
				"Enable Wifi when user has wifi permission"},
		{ PREFERENCE_KEY_SCREEN_LOCK_ENABLE, XML_ATTRIBUTE_BOOLEAN,
				"false",
				"Enable existing screen lock(Not supported on EDA70 and CN51 devices)"},
		{PREFERENCE_KEY_MOBILE_DATA_ENABLE, XML_ATTRIBUTE_BOOLEAN,
				"true",
				"Enable the mobile data"},
		{ "sso_enable", XML_ATTRIBUTE_BOOLEAN,
				"false",
				""},
		{ "guest_user_enable", XML_ATTRIBUTE_BOOLEAN,
				"false",
				""},
		{ "guest_profile", XML_ATTRIBUTE_STRING, "", ""},
		{ "default_profile", XML_ATTRIBUTE_STRING, "", ""},
    	{ "sso_signout_timeout", XML_ATTRIBUTE_INT, "5",  ""},
    	{ Const.PREFERENCE_KEY_DISPLAY_MODE, XML_ATTRIBUTE_INT,
    			Const.PREFERENCE_KEY_DISPLAY_MODE_DEFAULT + "",
    			"Change Display Mode (applicable only for devices with software navigation bar) 0 for Normal (default), 1 for hiding Navigation button, 2 for hiding Status, 3 for hiding both, 4 for aggressive hiding of both (Option 4 is applicable only for Phoenix)(use with caution)(Device needs to Reboot for aggressive hide/show ) "},
	};

	/**
	 * The same preference file name that LauncherAccessibilityService passes to
	 * getSharedPreferences.
	 */
	public static final String GENERAL_SETTING_PREFERENCE_NAME = "launcher";

	
	/**
	 * The literal and ".MainActivity" are joined at compile time into a single class name string.
	 */
	public static final String APP_ETE = "md515e4de65af0b06a75cc00df16ff9dd69" + ".MainActivity";
	public static final String APP_BROWSER = "honeywell.enterprisebrowser";
	/**
	 * Tags that tell a service entry apart from an activity entry.
	 */
	public static final String SERVICE_TYPE = "SERVICE";
	public static final String ACTIVITY_TYPE = "ACTIVITY";
}
