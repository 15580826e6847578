/*
 * Keeps one process-wide holder of profile text: an XML file name, four section names, and for
 * each of 22 settings a name, a value and a description string, all held in plain String fields.
 * getInstance creates the holder on first use and returns that same object to every later caller,
 * so whatever one part of the program sets is what every other part reads. Each accessor pair only
 * stores and returns a field, with no parsing, validation or defaults, so a field stays null until
 * its setter runs. The three strings of a setting are independent, and updating one leaves the
 * other two unchanged.
 */
package com.honeywell.tools.honeywelllauncher.util;

/**
 * All state lives in instance fields of the single object that getInstance returns. Only that
 * reference is static, so every reader sees whatever the last setter stored.
 */
public class ProfileXML {
    /**
     * Null until the first getInstance call. This class never resets it, so stored settings last
     * as long as the class stays loaded.
     */
    private static ProfileXML sInstance;

    /**
     * Every field below starts null and stays null until its setter runs. No getter supplies a
     * default, so callers must handle null for anything not yet set.
     */
    private String mXmlFileName;
    /**
     * The four section strings are stored apart from the settings, and nothing here links a
     * setting to the section it belongs under.
     */
    private String mSectionUserProfile;
    private String mSectionSound;
    private String mSectionDisplay;
    private String mSectionSensor;
    /**
     * Declared next to the sections rather than with the other name fields, but it is one of the
     * 22 settings and has matching Value and Desc fields further down.
     */
    private String mAccelerometerRotation;

    /**
     * Name group: each field shares its stem with a Value field and a Desc field, for example
     * mVolumeMusic, mVolumeMusicValue and mVolumeMusicDesc. The three make up one setting.
     */
    private String mVolumeMusic;
    private String mVolumeNotification;
    private String mVolumeAlarm;
    private String mSilentMode;
    private String mDefaultNotification;
    private String mVibrateAndRing;
    private String mDialPadTouchTones;
    private String mTouchSounds;
    private String mScreenLockSound;
    private String mVibrateOnTouch;
    private String mScreenBrightnessMode;
    private String mScreenBrightness;
    private String mWallpaperUser;
    private String mScreenOffTimeout;
    private String mFontScale;
    private String mKeepAwakeOnMotion;
    private String mWakeOnMotion;
    private String mFaceDownSuspend;
    private String mShowSystemDialogInLock;
    private String mShortPWKey;
    private String mUnattendedMode;

    /**
     * The Value group mirrors the settings above one for one, but declares them in a different
     * order.
     */
    private String mVolumeMusicValue;
    private String mVolumeNotificationValue;
    private String mVolumeAlarmValue;
    private String mSilentModeValue;
    private String mDefaultNotificationValue;
    private String mVibrateAndRingValue;
    private String mTouchSoundsValue;
    private String mScreenLockSoundValue;
    private String mVibrateOnTouchValue;
    private String mScreenBrightnessModeValue;
    private String mScreenBrightnessValue;
    private String mWallpaperUserValue;
    private String mScreenOffTimeoutValue;
    private String mFontScaleValue;
    private String mKeepAwakeOnMotionValue;
    private String mWakeOnMotionValue;
    private String mFaceDownSuspendValue;
    private String mDialPadTouchTonesValue;
    private String mAccelerometerRotationValue;
    private String mShowSystemDialogInLockValue;
    private String mShortPWKeyValue;
    private String mUnattendedModeValue;

    /**
     * Desc group: the same 22 stems again. A desc is kept separately from its name and value, so
     * changing one of the three does not touch the others.
     */
    private String mVolumeMusicDesc;
    private String mVolumeNotificationDesc;
    private String mVolumeAlarmDesc;
    private String mSilentModeDesc;
    private String mDefaultNotificationDesc;
    private String mVibrateAndRingDesc;
    private String mDialPadTouchTonesDesc;
    private String mTouchSoundsDesc;
    private String mScreenLockSoundDesc;
    private String mVibrateOnTouchDesc;
    private String mScreenBrightnessModeDesc;
    private String mScreenBrightnessDesc;
    private String mWallpaperUserDesc;
    private String mScreenOffTimeoutDesc;
    private String mFontScaleDesc;
    private String mKeepAwakeOnMotionDesc;
    private String mWakeOnMotionDesc;
    private String mFaceDownSuspendDesc;
    private String mAccelerometerRotationDesc;
    private String mShowSystemDialogInLockDesc;
    private String mShortPWKeyDesc;
    private String mUnattendedModeDesc;

    /**
     * Private, so getInstance is the only way to obtain an object, and there is only one shared
     * set of fields.
     */
    private ProfileXML() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call. For
     * example, if one caller runs getInstance().setVolume_music_value("5"), another caller's
     * getInstance().getVolume_music_value() returns "5".
     */
    public static ProfileXML getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileXML();
        }
        return sInstance;
    }

    /**
     * Returns exactly what setXmlFileName last stored, or null before any call. This class never
     * reads or opens the file itself.
     */
    public String getXmlFileName() {
        return mXmlFileName;
    }

    /**
     * Overwrites the field with no check, so null or an empty string is stored as given.
     */
    public void setXmlFileName(String name) {
        mXmlFileName = name;
    }

    /**
     * The section getters and setters are plain stores. A later set replaces the earlier string
     * outright.
     */
    public String getSectionUserProfile() {
        return mSectionUserProfile;
    }

    public void setSectionUserProfile(String section) {
        mSectionUserProfile = section;
    }

    public String getSectionSound() {
        return mSectionSound;
    }

    public void setSectionSound(String section) {
        mSectionSound = section;
    }

    public String getSectionDisplay() {
        return mSectionDisplay;
    }

    public void setSectionDisplay(String section) {
        mSectionDisplay = section;
    }

    public String getSectionSensor() {
        return mSectionSensor;
    }

    public void setSectionSensor(String section) {
        mSectionSensor = section;
    }

    /**
     * Accessor names use the underscore form of each setting (getVolume_music), while the field
     * uses camel case (mVolumeMusic). A caller that maps keys to accessors by name must use the
     * underscore spelling.
     */
    public String getVolume_music() {
        return mVolumeMusic;
    }

    /**
     * Setting the name does not clear or update mVolumeMusicValue or mVolumeMusicDesc. A caller
     * loading a profile sets each of the three separately.
     */
    public void setVolume_music(String volume_music) {
        this.mVolumeMusic = volume_music;
    }

    public String getVolume_notification() {
        return mVolumeNotification;
    }

    public void setVolume_notification(String volume_notification) {
        this.mVolumeNotification = volume_notification;
    }

    /**
     * The name accessors run in the same order as the name fields, starting with the three volumes
     * and ending with face down suspend. The accelerometer, lock dialog, short pw key and
     * unattended mode accessors come near the end of the class.
     */
    public String getVolume_alarm() {
        return mVolumeAlarm;
    }

    public void setVolume_alarm(String volume_alarm) {
        this.mVolumeAlarm = volume_alarm;
    }

    public String getSilent_mode() {
        return mSilentMode;
    }

    public void setSilent_mode(String silent_mode) {
        this.mSilentMode = silent_mode;
    }

    public String getDefault_notification() {
        return mDefaultNotification;
    }

    public void setDefault_notification(String default_notification) {
        this.mDefaultNotification = default_notification;
    }

    public String getVibrate_and_ring() {
        return mVibrateAndRing;
    }

    public void setVibrate_and_ring(String vibrate_and_ring) {
        this.mVibrateAndRing = vibrate_and_ring;
    }

    /**
     * The dial pad name accessors sit in field order here, but the dial pad Value and Desc
     * accessors are placed after the other Desc accessors.
     */
    public String getDial_pad_touch_tones() {
        return mDialPadTouchTones;
    }

    public void setDial_pad_touch_tones(String dial_pad_touch_tones) {
        this.mDialPadTouchTones = dial_pad_touch_tones;
    }

    public String getTouch_sounds() {
        return mTouchSounds;
    }

    public void setTouch_sounds(String touch_sounds) {
        this.mTouchSounds = touch_sounds;
    }

    public String getScreen_lock_sound() {
        return mScreenLockSound;
    }

    public void setScreen_lock_sound(String screen_lock_sound) {
        this.mScreenLockSound = screen_lock_sound;
    }

    public String getVibrate_on_touch() {
        return mVibrateOnTouch;
    }

    public void setVibrate_on_touch(String vibrate_on_touch) {
        this.mVibrateOnTouch = vibrate_on_touch;
    }

    public String getScreen_brightness_mode() {
        return mScreenBrightnessMode;
    }

    public void setScreen_brightness_mode(String screen_brightness_mode) {
        this.mScreenBrightnessMode = screen_brightness_mode;
    }

    /**
     * Stored as text with no numeric conversion. Passing "5" stores "5", and getScreen_brightness
     * returns that same string, so any parsing happens in the caller.
     */
    public String getScreen_brightness() {
        return mScreenBrightness;
    }

    public void setScreen_brightness(String screen_brightness) {
        this.mScreenBrightness = screen_brightness;
    }

    public String getWallpaper_user() {
        return mWallpaperUser;
    }

    public void setWallpaper_user(String wallpaper_user) {
        this.mWallpaperUser = wallpaper_user;
    }

    /**
     * Same pattern as every name accessor: a get returns the field as it stands, null included.
     */
    public String getScreen_off_timeout() {
        return mScreenOffTimeout;
    }

    public void setScreen_off_timeout(String screen_off_timeout) {
        this.mScreenOffTimeout = screen_off_timeout;
    }

    public String getFont_scale() {
        return mFontScale;
    }

    public void setFont_scale(String font_scale) {
        this.mFontScale = font_scale;
    }

    public String getKeep_awake_on_motion() {
        return mKeepAwakeOnMotion;
    }

    public void setKeep_awake_on_motion(String keep_awake_on_motion) {
        this.mKeepAwakeOnMotion = keep_awake_on_motion;
    }

    public String getWake_on_motion() {
        return mWakeOnMotion;
    }

    public void setWake_on_motion(String wake_on_motion) {
        this.mWakeOnMotion = wake_on_motion;
    }

    public String getFace_down_suspend() {
        return mFaceDownSuspend;
    }

    public void setFace_down_suspend(String face_down_suspend) {
        this.mFaceDownSuspend = face_down_suspend;
    }

    /**
     * The Value accessors here run from volume music to face down suspend. The dial pad,
     * accelerometer, lock dialog, short pw key and unattended mode values have their accessors
     * further down.
     */
    public String getVolume_music_value() {
        return mVolumeMusicValue;
    }

    /**
     * Stores the value string only. No range check is made, so "-1" or "abc" is kept as given and
     * returned unchanged by getVolume_music_value.
     */
    public void setVolume_music_value(String volume_music_value) {
        this.mVolumeMusicValue = volume_music_value;
    }

    public String getVolume_notification_value() {
        return mVolumeNotificationValue;
    }

    public void setVolume_notification_value(String volume_notification_value) {
        this.mVolumeNotificationValue = volume_notification_value;
    }

    public String getVolume_alarm_value() {
        return mVolumeAlarmValue;
    }

    public void setVolume_alarm_value(String volume_alarm_value) {
        this.mVolumeAlarmValue = volume_alarm_value;
    }

    public String getSilent_mode_value() {
        return mSilentModeValue;
    }

    public void setSilent_mode_value(String silent_mode_value) {
        this.mSilentModeValue = silent_mode_value;
    }

    public String getDefault_notification_value() {
        return mDefaultNotificationValue;
    }

    public void setDefault_notification_value(String default_notification_value) {
        this.mDefaultNotificationValue = default_notification_value;
    }

    public String getVibrate_and_ring_value() {
        return mVibrateAndRingValue;
    }

    public void setVibrate_and_ring_value(String vibrate_and_ring_value) {
        this.mVibrateAndRingValue = vibrate_and_ring_value;
    }

    public String getTouch_sounds_value() {
        return mTouchSoundsValue;
    }

    public void setTouch_sounds_value(String touch_sounds_value) {
        this.mTouchSoundsValue = touch_sounds_value;
    }

    public String getScreen_lock_sound_value() {
        return mScreenLockSoundValue;
    }

    public void setScreen_lock_sound_value(String screen_lock_sound_value) {
        this.mScreenLockSoundValue = screen_lock_sound_value;
    }

    public String getVibrate_on_touch_value() {
        return mVibrateOnTouchValue;
    }

    public void setVibrate_on_touch_value(String vibrate_on_touch_value) {
        this.mVibrateOnTouchValue = vibrate_on_touch_value;
    }

    /**
     * The mode value and the brightness value are separate strings. Setting one leaves the other
     * as it was, so both must be set when a profile carries both.
     */
    public String getScreen_brightness_mode_value() {
        return mScreenBrightnessModeValue;
    }

    public void setScreen_brightness_mode_value(String screen_brightness_mode_value) {
        this.mScreenBrightnessModeValue = screen_brightness_mode_value;
    }

    public String getScreen_brightness_value() {
        return mScreenBrightnessValue;
    }

    public void setScreen_brightness_value(String screen_brightness_value) {
        this.mScreenBrightnessValue = screen_brightness_value;
    }

    public String getWallpaper_user_value() {
        return mWallpaperUserValue;
    }

    public void setWallpaper_user_value(String wallpaper_user_value) {
        this.mWallpaperUserValue = wallpaper_user_value;
    }

    public String getScreen_off_timeout_value() {
        return mScreenOffTimeoutValue;
    }

    public void setScreen_off_timeout_value(String screen_off_timeout_value) {
        this.mScreenOffTimeoutValue = screen_off_timeout_value;
    }

    /**
     * Kept as text like the other values. A caller passing "1.0" reads back "1.0", not a number.
     */
    public String getFont_scale_value() {
        return mFontScaleValue;
    }

    public void setFont_scale_value(String font_scale_value) {
        this.mFontScaleValue = font_scale_value;
    }

    public String getKeep_awake_on_motion_value() {
        return mKeepAwakeOnMotionValue;
    }

    public void setKeep_awake_on_motion_value(String keep_awake_on_motion_value) {
        this.mKeepAwakeOnMotionValue = keep_awake_on_motion_value;
    }

    public String getWake_on_motion_value() {
        return mWakeOnMotionValue;
    }

    public void setWake_on_motion_value(String wake_on_motion_value) {
        this.mWakeOnMotionValue = wake_on_motion_value;
    }

    public String getFace_down_suspend_value() {
        return mFaceDownSuspendValue;
    }

    public void setFace_down_suspend_value(String face_down_suspend_value) {
        this.mFaceDownSuspendValue = face_down_suspend_value;
    }

    /**
     * The Desc accessors run from volume music to face down suspend, in the same order as the
     * Value accessors above.
     */
    public String getVolume_music_desc() {
        return mVolumeMusicDesc;
    }

    /**
     * A desc set here does not change the name or value. If a later load skips this setter, the
     * desc from an earlier load stays in place.
     */
    public void setVolume_music_desc(String volume_music_desc) {
        this.mVolumeMusicDesc = volume_music_desc;
    }

    public String getVolume_notification_desc() {
        return mVolumeNotificationDesc;
    }

    public void setVolume_notification_desc(String volume_notification_desc) {
        this.mVolumeNotificationDesc = volume_notification_desc;
    }

    public String getVolume_alarm_desc() {
        return mVolumeAlarmDesc;
    }

    public void setVolume_alarm_desc(String volume_alarm_desc) {
        this.mVolumeAlarmDesc = volume_alarm_desc;
    }

    public String getSilent_mode_desc() {
        return mSilentModeDesc;
    }

    public void setSilent_mode_desc(String silent_mode_desc) {
        this.mSilentModeDesc = silent_mode_desc;
    }

    public String getDefault_notification_desc() {
        return mDefaultNotificationDesc;
    }

    public void setDefault_notification_desc(String default_notification_desc) {
        this.mDefaultNotificationDesc = default_notification_desc;
    }

    public String getVibrate_and_ring_desc() {
        return mVibrateAndRingDesc;
    }

    public void setVibrate_and_ring_desc(String vibrate_and_ring_desc) {
        this.mVibrateAndRingDesc = vibrate_and_ring_desc;
    }

    public String getTouch_sounds_desc() {
        return mTouchSoundsDesc;
    }

    public void setTouch_sounds_desc(String touch_sounds_desc) {
        this.mTouchSoundsDesc = touch_sounds_desc;
    }

    public String getScreen_lock_sound_desc() {
        return mScreenLockSoundDesc;
    }

    public void setScreen_lock_sound_desc(String screen_lock_sound_desc) {
        this.mScreenLockSoundDesc = screen_lock_sound_desc;
    }

    public String getVibrate_on_touch_desc() {
        return mVibrateOnTouchDesc;
    }

    public void setVibrate_on_touch_desc(String vibrate_on_touch_desc) {
        this.mVibrateOnTouchDesc = vibrate_on_touch_desc;
    }

    /**
     * The mode desc and brightness desc are held separately, like their values.
     */
    public String getScreen_brightness_mode_desc() {
        return mScreenBrightnessModeDesc;
    }

    public void setScreen_brightness_mode_desc(String screen_brightness_mode_desc) {
        this.mScreenBrightnessModeDesc = screen_brightness_mode_desc;
    }

    public String getScreen_brightness_desc() {
        return mScreenBrightnessDesc;
    }

    public void setScreen_brightness_desc(String screen_brightness_desc) {
        this.mScreenBrightnessDesc = screen_brightness_desc;
    }

    public String getWallpaper_user_desc() {
        return mWallpaperUserDesc;
    }

    public void setWallpaper_user_desc(String wallpaper_user_desc) {
        this.mWallpaperUserDesc = wallpaper_user_desc;
    }

    public String getScreen_off_timeout_desc() {
        return mScreenOffTimeoutDesc;
    }

    public void setScreen_off_timeout_desc(String screen_off_timeout_desc) {
        this.mScreenOffTimeoutDesc = screen_off_timeout_desc;
    }

    public String getFont_scale_desc() {
        return mFontScaleDesc;
    }

    public void setFont_scale_desc(String font_scale_desc) {
        this.mFontScaleDesc = font_scale_desc;
    }

    public String getKeep_awake_on_motion_desc() {
        return mKeepAwakeOnMotionDesc;
    }

    public void setKeep_awake_on_motion_desc(String keep_awake_on_motion_desc) {
        this.mKeepAwakeOnMotionDesc = keep_awake_on_motion_desc;
    }

    public String getWake_on_motion_desc() {
        return mWakeOnMotionDesc;
    }

    public void setWake_on_motion_desc(String wake_on_motion_desc) {
        this.mWakeOnMotionDesc = wake_on_motion_desc;
    }

    public String getFace_down_suspend_desc() {
        return mFaceDownSuspendDesc;
    }

    public void setFace_down_suspend_desc(String face_down_suspend_desc) {
        this.mFaceDownSuspendDesc = face_down_suspend_desc;
    }

    /**
     * The dial pad Value and Desc accessors sit here rather than beside the other Value and Desc
     * accessors.
     */
    public String getDial_pad_touch_tones_value() {
        return mDialPadTouchTonesValue;
    }

    public void setDial_pad_touch_tones_value(String dial_pad_touch_tones_value) {
        this.mDialPadTouchTonesValue = dial_pad_touch_tones_value;
    }

    public String getDial_pad_touch_tones_desc() {
        return mDialPadTouchTonesDesc;
    }

    public void setDial_pad_touch_tones_desc(String dial_pad_touch_tones_desc) {
        this.mDialPadTouchTonesDesc = dial_pad_touch_tones_desc;
    }



    /**
     * The last four settings have their accessors grouped by kind: four name pairs, then four
     * Value pairs, then four Desc pairs.
     */
    public String getAccelerometer_rotation() {
        return mAccelerometerRotation;
    }

    public void setAccelerometer_rotation(String accelerometer_rotation) {
        this.mAccelerometerRotation = accelerometer_rotation;
    }

    public String getShow_system_dialog_in_lock() {
        return mShowSystemDialogInLock;
    }

    public void setShow_system_dialog_in_lock(String show_system_dialog_in_lock) {
        this.mShowSystemDialogInLock = show_system_dialog_in_lock;
    }

    /**
     * Accessors spell this setting short_pw_key, while the fields use mShortPWKey,
     * mShortPWKeyValue and mShortPWKeyDesc. Use the accessor spelling when calling.
     */
    public String getShort_pw_key() {
        return mShortPWKey;
    }

    public void setShort_pw_key(String short_pw_key) {
        this.mShortPWKey = short_pw_key;
    }

    public String getUnattended_mode() {
        return mUnattendedMode;
    }

    public void setUnattended_mode(String unattended_mode) {
        this.mUnattendedMode = unattended_mode;
    }

    /**
     * The Value accessors for the last four settings follow the same store-and-return pattern,
     * with null before any set.
     */
    public String getAccelerometer_rotation_value() {
        return mAccelerometerRotationValue;
    }

    public void setAccelerometer_rotation_value(String accelerometer_rotation_value) {
        this.mAccelerometerRotationValue = accelerometer_rotation_value;
    }

    public String getShow_system_dialog_in_lock_value() {
        return mShowSystemDialogInLockValue;
    }

    public void setShow_system_dialog_in_lock_value(String show_system_dialog_in_lock_value) {
        this.mShowSystemDialogInLockValue = show_system_dialog_in_lock_value;
    }

    public String getShort_pw_key_value() {
        return mShortPWKeyValue;
    }

    public void setShort_pw_key_value(String short_pw_key_value) {
        this.mShortPWKeyValue = short_pw_key_value;
    }

    public String getUnattended_mode_value() {
        return mUnattendedModeValue;
    }

    public void setUnattended_mode_value(String unattended_mode_value) {
        this.mUnattendedModeValue = unattended_mode_value;
    }

    /**
     * The Desc accessors for the last four settings, in the same order as their name and Value
     * accessors.
     */
    public String getAccelerometer_rotation_desc() {
        return mAccelerometerRotationDesc;
    }

    public void setAccelerometer_rotation_desc(String accelerometer_rotation_desc) {
        this.mAccelerometerRotationDesc = accelerometer_rotation_desc;
    }

    public String getShow_system_dialog_in_lock_desc() {
        return mShowSystemDialogInLockDesc;
    }

    public void setShow_system_dialog_in_lock_desc(String show_system_dialog_in_lock_desc) {
        this.mShowSystemDialogInLockDesc = show_system_dialog_in_lock_desc;
    }

    public String getShort_pw_key_desc() {
        return mShortPWKeyDesc;
    }

    public void setShort_pw_key_desc(String short_pw_key_desc) {
        this.mShortPWKeyDesc = short_pw_key_desc;
    }

    public String getUnattended_mode_desc() {
        return mUnattendedModeDesc;
    }

    /**
     * The last of the 66 setting setters. Together with setXmlFileName and the four section
     * setters, they are the only code that writes instance state.
     */
    public void setUnattended_mode_desc(String unattended_mode_desc) {
        this.mUnattendedModeDesc = unattended_mode_desc;
    }
}
