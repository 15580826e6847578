/*
 * Decides from GPS speed whether the device is moving and broadcasts the result as a "moving" true
 * or false extra on "android.intent.action.GPS_STATUS". Each location fix goes through
 * handleLocation. A fast fix starts a trigger timer, and moving is reported once speed stays fast
 * for the whole trigger time. While moving, a stop-speed fix starts an idle timer, which reports
 * not moving. A GPS-lost timer, re-armed on every fix, reports not moving when fixes stop. With
 * the errant-data filter on, the trigger period also collects second-half speeds, activity
 * recognition results and accelerometer peaks, and the trigger can be dropped. Thresholds come
 * from the "launcher" preferences, and changing them resets the timers.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs in the foreground and listens both to its own preference file and to Google API client
 * connection callbacks.
 */
public class MotionControlService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = MotionControlService.class.getSimpleName();
    private LocationManager mLocationManager;
    // GPS information refresh rate set to every second
    private int COMMON_INTERVAL = 1; // in seconds
    // speeds are stored in km/h and converted to m/s
    private float mEnableSpeed = 8 / 3.6F;
    private float mDisableSpeed = 0 / 3.6F;
    /**
     * Seconds that speed must stay at or above mEnableSpeed before moving is reported; multiplied
     * by 1000 for handler delays.
     */
    private int mTriggerLastedTime = 10; // in seconds
    private int mIdleLastedTime = 10; // in seconds
    /**
     * Seconds without a fix before not moving is reported; a value of 0 or less means
     * onLocationChanged never arms this timeout.
     */
    private int mGpsLostTimer = 60;
    /**
     * Last state broadcast by sendOutGPSMovingStatus; handleLocation uses it to choose between the
     * trigger path and the idle path.
     */
    private static boolean mOnMoving = false;
    private boolean mIsMotionControlEnabled = false;
    /**
     * Keeps startTiggerTimer and stopTiggerTimer idempotent, so repeated fast fixes do not post
     * the timeout twice.
     */
    private static boolean isTriggerTimerStarted = false;
    private static boolean isIdleTimerStarted = false;
    private static boolean mIsGPSFilterEnabled = true;
	/**
	 * True only while sensor and activity updates are registered, so stopFilterDataCollection
	 * unregisters only what was registered.
	 */
	private static boolean mFilterStarted = false;
    private SharedPreferences mPref;

    // Sensor
    private SensorManager mSensorManager;
    /**
     * Activity types reported with confidence of at least 90 during the current trigger window;
     * duplicates are harmless because only contains() is used.
     */
    private ArrayList<Integer> mPossibleActivityList = new ArrayList<Integer>();
    /**
     * Peak accelerometer deviation in the current window; it is only written to the log.
     */
    private double mMaxAcclValue = 0;
    /**
     * Deviation in m/s² from gravity, above which the accelerometer counts as having seen real
     * motion.
     */
    private static final double ACCL_MOVING_THRESHOLD = 0.6;
    private boolean mIsAccOverThreshold = false;
    private Sensor mAccelerometerSensor = null;

    // GMS ActivityRecognization
	private GoogleApiClient mGoogleApiClient = null;
    /**
     * Receives ACTION_ACTIVITY_UPDATE broadcasts carrying an "activities" list and keeps only
     * high-confidence types for isStillOrOnfoot.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onRecive" + intent.getAction());
            ArrayList<DetectedActivity> detectedActivities = intent.getParcelableArrayListExtra("activities");
            if (detectedActivities != null && detectedActivities.size() > 0) {
                for (int i = 0; i < detectedActivities.size(); i++) {
                    DetectedActivity activity = detectedActivities.get(i);
                    // For example, confidence 95 is kept and confidence 89 is discarded.
                    if (activity.getConfidence() >= 90) {
                        mPossibleActivityList.add(activity.getType());
                    }
                }
            }
        }
    };
    private final static String ACTION_ACTIVITY_UPDATE = "android.intent.action.activity_update";
    /**
     * Handed to activity recognition so that results reach ActivityDetectionService; it is created
     * only when Play services are available.
     */
    private PendingIntent mAcitivityDetectionIntent = null;

    private static final String GPS_LOG_FILE_0 = "GPS_Log_0.txt";
    private static final String GPS_LOG_FILE_1 = "GPS_Log_1.txt";
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes; once the latest log reaches this size, it is rotated.
     */
    private static final long MAX_LOG_FILE_SIZE = (15 * 1024 * 1024);
    /**
     * Read once when the class is initialized, so writeLogFile does not see later changes to the
     * mount state.
     */
    static String sDStateString = Environment.getExternalStorageState();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        Utils.startForegroundWithNotification(this, getApplicationContext());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mPref = getSharedPreferences("launcher", MODE_PRIVATE);
        mPref.registerOnSharedPreferenceChangeListener(this);

        // Location updates start and BlankingViewService is launched only if motion control is
        // already enabled; on newer releases the launch uses startForegroundService.
        mIsMotionControlEnabled = mPref.getBoolean("motion_enable", false);
        if(mIsMotionControlEnabled) {
            requestLocationUpdate();
            Intent serviceIntent = new Intent(this, BlankingViewService.class);
            if (Utils.aboveAndroidO()) {
                startForegroundService(serviceIntent);
            }else {
            startService(serviceIntent);
            }
        }

        // With the filter enabled, this also registers mReceiver, which onDestroy unregisters
        // under the same flag.
        initSettings();
    }

    /**
     * Reloads thresholds and timers from preferences; it runs in onCreate and after any change to
     * a key accepted by isServiceCaredSettings.
     */
    private void initSettings() {
        mEnableSpeed = getSpeed("key_enable_motion_speed", 8);
        mDisableSpeed = getSpeed("key_disable_motion_speed", 0);
        mTriggerLastedTime = mPref.getInt("key_enable_motion_mode_time", 10);
        mIdleLastedTime = mPref.getInt("key_disable_motion_mode_time", 10);
        mGpsLostTimer = mPref.getInt("key_gps_lost_timer", 60);
        mIsGPSFilterEnabled = mPref.getBoolean("key_gps_errant_data_filter", true);

        if (mIsGPSFilterEnabled) {
            initGPSFiltersSetting();
        }

        // Drops speed samples that were gathered under the previous thresholds.
        mSpeedList.clear();
    }

    /**
     * Converts a stored km/h setting to m/s; for example, a stored 18 gives 18 / 3.6 = 5.0 m/s.
     */
    private float getSpeed(String settingKey, int defaultValue) {
        int speedSetting = mPref.getInt(settingKey, defaultValue);
        return speedSetting / 3.6F;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(TAG, "start SpeedDetectService service");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
        if (mIsGPSFilterEnabled) {
            unregisterReceiver(mReceiver);
        }
        removeLocationListener();
        stopTiggerTimer();
        stopIdleTimer();
        stopGpsLostTimer();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        // BlankingViewService is stopped whether or not motion control was enabled.
        Intent serviceIntent = new Intent(this, BlankingViewService.class);
        stopService(serviceIntent);
	}

	private void requestLocationUpdate() {

        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // Asks for GPS fixes at least every 1000 ms with a minimum distance of 0, so fixes
            // keep arriving while stationary; any exception, such as a missing permission, is only
            // printed.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, COMMON_INTERVAL * 1000, 0, mLocationListener);
            mLocationManager.addGpsStatusListener(mGPSStatusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    private void removeLocationListener() {
        mLocationManager.removeUpdates(mLocationListener);
        // Throws where the GpsStatus APIs are gone, as the add in requestLocationUpdate does.
        try {
            mLocationManager.removeGpsStatusListener(mGPSStatusListener);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Removing before reposting means the timeout fires only after a full mGpsLostTimer gap with
	 * no fix; for example, 60 gives a delay of 60000 ms.
	 */
	private void resetGpsLostTimer(){
	    myHandler.removeCallbacks(mGpsLostTimeout);
	    myHandler.postDelayed(mGpsLostTimeout, mGpsLostTimer * 1000);
	}

    private void stopGpsLostTimer(){
        myHandler.removeCallbacks(mGpsLostTimeout);
    }

    /**
     * Created with the service's thread looper, so every timer runnable runs on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	sendOutGPSMovingStatus(false);
        }
    };

    /**
     * Clears both pending decisions before reporting not moving; stopTiggerTimer also ends filter
     * data collection.
     */
    private Runnable mGpsLostTimeout = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "Gps lost timeout!");
            stopTiggerTimer();
            stopIdleTimer();
            sendOutGPSMovingStatus(false);
        }
    };

    /**
     * Runs only if speed stayed at or above the enable speed for the whole trigger time, because
     * any slower fix removes this callback first.
     */
    private Runnable mTiggerTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Trigger timeout!");
            writeLogFile("Trigger timeout!\n");
            // check is still/Onfoot or automotive
            if ((mIsGPSFilterEnabled) && ((mSpeedList.size() <= 0) || (isStillOrOnfoot()))) {
                writeLogFile("Trigger ignored\n");
                isTriggerTimerStarted = false;
            } else {
                // On this path isTriggerTimerStarted stays true until a slower fix calls
                // stopTiggerTimer.
                sendOutGPSMovingStatus(true);
            }

            // Runs in both branches; it unregisters the listeners and clears mFilterStarted.
            stopFilterDataCollection();
        }
    };

    /**
     * Once the half timer fires, handleLocation records fast speeds into mSpeedList, so the list
     * holds only second-half samples.
     */
    private boolean m2ndHalfTime = false;
    private ArrayList<Float> mSpeedList = new ArrayList<>();

    // Marks the start of the second half of the trigger period
    private Runnable mHalfTiggerTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Half Tigger timeout!");
            if (mSpeedList != null) {
                Log.e("!-!", "" + mSpeedList.size());
                // Discards anything gathered during the first half of the window.
                mSpeedList.clear();
            }
            m2ndHalfTime = true;
        }
    };

    /**
     * Started when speed falls to the disable speed while moving, and stopped only by a fix at or
     * above the enable speed. Example with thresholds of 8 and 0 km/h: a 0 m/s fix starts it, and
     * later 1 m/s fixes neither stop nor restart it, so not moving is sent 10 s later.
     */
    private Runnable mIdleTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Idle timeout!");
            sendOutGPSMovingStatus(false);
        }
    };

    /**
     * When the filter is enabled, this also starts the sensors, activity updates and the half
     * timer, then marks the filter as started.
     */
    private synchronized void startTiggerTimer() {
        if (!isTriggerTimerStarted) {
            isTriggerTimerStarted = true;
            myHandler.postDelayed(mTiggerTimeout, mTriggerLastedTime * 1000);
            Log.d(TAG, "Tigger timer started!");
            // start filter data collection
            if (mIsGPSFilterEnabled) {
                startFilterDataCollection();
                startHalfTimer();
                mFilterStarted = true;
            }
        }
    }

    private synchronized void stopTiggerTimer() {
        if (isTriggerTimerStarted) {
            isTriggerTimerStarted = false;
            myHandler.removeCallbacks(mTiggerTimeout);
            Log.d(TAG, "Tigger timer stopped!");
			if (mFilterStarted) {
				stopFilterDataCollection();
				stopHalfTimer();
			}
        }
    }

    private synchronized void startHalfTimer() {
        // Half of the trigger time in ms, using integer math; for example, 10 s gives 5000 ms and
        // 15 s gives 7500 ms.
        myHandler.postDelayed(mHalfTiggerTimeout, mTriggerLastedTime * 1000 / 2);
        Log.d(TAG, "startHalfTimer started!");
    }

    /**
     * Returns to first-half state and drops the collected samples, so an interrupted window leaves
     * nothing behind.
     */
    private synchronized void stopHalfTimer() {
        myHandler.removeCallbacks(mHalfTiggerTimeout);
        m2ndHalfTime = false;
        mSpeedList.clear();
        Log.d(TAG, "HalfTigger stopped!");
    }

    /**
     * The flag stops repeated slow fixes from pushing the idle deadline back.
     */
    private synchronized void startIdleTimer() {
        if (!isIdleTimerStarted) {
            isIdleTimerStarted = true;
            myHandler.postDelayed(mIdleTimeout, mIdleLastedTime * 1000);
            Log.d(TAG, "Idle timer started!");
        }
    }

    private synchronized void stopIdleTimer() {
        if (isIdleTimerStarted) {
            isIdleTimerStarted = false;
            myHandler.removeCallbacks(mIdleTimeout);
            Log.d(TAG, "Idle timer stopped!");
        }
    }

    /**
     * Writes one log line per GPS engine event; event codes not listed are ignored.
     */
    private final GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {
        private GpsStatus gpsStatus;

        @Override
        public void onGpsStatusChanged(int event) {
            gpsStatus = mLocationManager.getGpsStatus(null);
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    writeLogFile("GpsStatus.GPS_EVENT_FIRST_FIX ");
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    writeLogFile("GpsStatus.GPS_EVENT_STARTED ");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    writeLogFile("GpsStatus.GPS_EVENT_STOPPED ");
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    writeLogFile("GpsStatus.GPS_EVENT_SATELLITE_STATUS ");
                    break;
            }
        }
    };

    /**
     * Example with an enable speed of 2.22 m/s: a 3.0 m/s fix cancels idle, starts the trigger if
     * not moving, and is sampled in the second half. A 1.0 m/s fix cancels the trigger, losing its
     * progress, and starts idle only if moving and at or below the disable speed.
     */
    private synchronized void handleLocation(Location location) {

        float speed = location.getSpeed();
        float accuracy = location.getAccuracy();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        int satellitesNum = 0;
        Bundle extra = location.getExtras();
        if (extra != null) {
            // The satellite count is 0 when the extra is absent; it is used only for logging.
            satellitesNum = extra.getInt("satellites");
        }

        if (speed >= mEnableSpeed) {
            stopIdleTimer();
            if (!mOnMoving) {
                startTiggerTimer();
            }
            if (m2ndHalfTime) {
               mSpeedList.add(speed);
            }
        } else {
            stopTiggerTimer();
            if (mOnMoving && speed <= mDisableSpeed) {
                startIdleTimer();
            }
        }

        writeLogFile("Speed:" + speed + " ++ SatelliteCount" + satellitesNum + " ++ Accuracy" + accuracy + " ++ Latitude" + latitude + " ++ Longitude" + longitude);
        Log.i(TAG, "Speed:" + speed + " ++ Accuracy" + accuracy + " ++ Time" + DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date()));
    }

    /**
     * Appends the message plus a timestamp to GPS_Log_1.txt. When that file reaches the size
     * limit, the old GPS_Log_0.txt is deleted and the latest file is renamed to take its place, so
     * roughly two files are kept. Any failure is printed and otherwise ignored.
     */
    private void writeLogFile(String printMessage) {
        if (sDStateString.equals("mounted")) {
            FileOutputStream outStream = null;
            try {
                // GPS_Log_0.txt is the oldest log file
                // GPS_Log_1.txt is the latest log file
                File latestLogFile = new File(createSystemDir("Honeywell"), GPS_LOG_FILE_1);
                File oldestLogFile = new File(createSystemDir("Honeywell"), GPS_LOG_FILE_0);

                // rotate log file
                if (!latestLogFile.exists()) {
                    latestLogFile.createNewFile();
                } else {
                    if (latestLogFile.length() >= MAX_LOG_FILE_SIZE) {
                        if (oldestLogFile.exists()) {
                            oldestLogFile.delete();
                        }
                        latestLogFile.renameTo(oldestLogFile);
                        // After the rename this path no longer exists; the append stream below
                        // creates a fresh empty file there.
                        latestLogFile = new File(createSystemDir("Honeywell"), GPS_LOG_FILE_1);
                    }
                }

                outStream = new FileOutputStream(latestLogFile, true);
                outStream.write((printMessage + DateFormat.format(" yyyy-MM-dd hh:mm:ss a", new Date()) + "\n").getBytes());

                // make the log files known to the media scanner
                MediaScannerConnection.scanFile(this, new String[]{latestLogFile.getPath(), oldestLogFile.getPath()}, null,new MediaScannerConnection.OnScanCompletedListener()
                 {@Override
                 public void onScanCompleted(String path, Uri uri)
                     {Log.i("ExternalStorage", "Scanned " + path + ":");
                         Log.i("ExternalStorage", "-> uri=" + uri);
                         }});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the path to a folder under the external storage root and creates each level with a
     * single mkdir. For example, "Honeywell" gives "<root>/Honeywell/", and an empty name gives
     * the root with a trailing separator.
     */
    private static String createSystemDir(String dirName) {
        String sFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        File file = new File(sFolderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        if (dirName.length() != 0) {
            sFolderPath = sFolderPath + dirName + File.separator;
            file = new File(sFolderPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return sFolderPath;
    }

	/**
	 * Updates mOnMoving before broadcasting so that the next fix is handled on the new path; it
	 * broadcasts even when the state has not changed.
	 */
	private synchronized void sendOutGPSMovingStatus(boolean isMoving) {

        mOnMoving = isMoving;
        Intent intent = new Intent("android.intent.action.GPS_STATUS");
        intent.putExtra("moving", isMoving);
        Utils.sendExplicitBroadcast(this, intent);
        Log.i(TAG, "sendOutGPSMovingStatus:" + mOnMoving);
        writeLogFile("Send out ACTION_GPS_STATUS_CHANGE " + isMoving + "\n");
	}

	private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            handleLocation(location);
            // With mGpsLostTimer at 0 or below, no lost-fix timeout is ever armed.
            if(mGpsLostTimer > 0) {
                resetGpsLostTimer();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            writeLogFile("LocationProvider.onProviderDisabled ");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE: {
                    writeLogFile("LocationProvider.OUT_OF_SERVICE ");
                    break;
                }
                case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                    writeLogFile("LocationProvider.TEMPORARILY_UNAVAILABLE ");
                    break;
                }
                case LocationProvider.AVAILABLE: {
                    writeLogFile("LocationProvider.AVAILABLE ");
                    break;
                }
            }
        }
    };

    /**
     * Keys whose change makes the service drop its current decision and reload its settings.
     */
    private boolean isServiceCaredSettings(String key) {

        if("key_enable_motion_speed".equals(key)
            || "key_disable_motion_speed".equals(key)
                || "key_speed_unit".equals(key)
                    || "key_enable_motion_mode_time".equals(key)
                        || "key_disable_motion_mode_time".equals(key)
                            || "key_gps_lost_timer".equals(key)
                                || "key_gps_errant_data_filter".equals(key)){
            return true;
        }

        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Acts only on a real change, so rewriting the same value does not restart updates or
        // services.
        if ("motion_enable".equals(key)) {
            boolean isEnabled = mPref.getBoolean("motion_enable", false);
            if(mIsMotionControlEnabled != isEnabled) {
                mIsMotionControlEnabled = isEnabled;
                if(mIsMotionControlEnabled) {
                    requestLocationUpdate();
                    Intent serviceIntent = new Intent(this, BlankingViewService.class);
                    if (Utils.aboveAndroidO()) {
                    startForegroundService(serviceIntent);
                    }else {
                    startService(serviceIntent);
                    }
                } else {
                    removeLocationListener();
                    stopTiggerTimer();
                    stopIdleTimer();
                    Intent serviceIntent = new Intent(this, BlankingViewService.class);
                    stopService(serviceIntent);
                }
            }

        } else if ("key_dock_mode".equals(key)) {
            boolean enabled = mPref.getBoolean("key_dock_mode", false);
            if( !enabled && mOnMoving) {
                 sendOutGPSMovingStatus(true);
            }
        } else if(isServiceCaredSettings(key)) {
           if(mOnMoving) sendOutGPSMovingStatus(false);
            stopTiggerTimer();
            stopIdleTimer();
            initSettings();
        }
    }

    /**
     * Needs initGPSFiltersSetting to have set mSensorManager first, which holds only when the
     * filter is enabled; activity updates are requested at interval 0.
     */
    private void startFilterDataCollection() {
        Log.d(TAG, "startFilterDataCollection");
        if (isPlayServiceAvailable()) {
            Log.d(TAG, "request update");
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 0, mAcitivityDetectionIntent);
        }
		mSensorManager.registerListener(mMotionListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Resets the accelerometer state so that each trigger window is judged on its own; the
     * activity list is cleared only when Play services are available.
     */
    private void stopFilterDataCollection() {
        Log.d(TAG, "stopFilterDataCollection");
		if (mFilterStarted) {
			if (isPlayServiceAvailable()) {
				Log.d(TAG, "remove update");
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, mAcitivityDetectionIntent);
				mPossibleActivityList.clear();
			}
			mSensorManager.unregisterListener(mMotionListener, mAccelerometerSensor);
			mIsAccOverThreshold = false;
			mMaxAcclValue = 0;
			mFilterStarted = false;
		}
    }

    private boolean isPlayServiceAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Registers the activity receiver as not exported on API 33 and above; the pending intent uses
     * request code 123 with FLAG_UPDATE_CURRENT.
     */
    private void initGPSFiltersSetting() {
        // Sensor setting
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mIsAccOverThreshold = false;
        mMaxAcclValue = 0;

        // Google Service setting
        if (isPlayServiceAvailable()) {
            buildGoogleApiClient();
            mAcitivityDetectionIntent = PendingIntent.getService(this, 123, new Intent(this, ActivityDetectionService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mPossibleActivityList.clear();
        IntentFilter intentFilter = new IntentFilter(ACTION_ACTIVITY_UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }


    /**
     * Disconnects any earlier client, so repeated initSettings calls do not leave an old
     * connection behind.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(ActivityRecognition.API).build();
		mGoogleApiClient.connect();
    }

    /**
     * Activity results take priority: ON_FOOT or STILL gives true even when IN_VEHICLE is also
     * present, and IN_VEHICLE alone gives false. Otherwise the accelerometer decides: true only if
     * the threshold was never crossed. For example, an empty list with a crossing gives false, and
     * the trigger is accepted.
     */
    private boolean isStillOrOnfoot() {
        boolean bRet = false;
        writeLogFile("mMaxAcclValue:" + mMaxAcclValue);
        if (mPossibleActivityList.size() > 0) {
            writeLogFile(mPossibleActivityList.toString() + "\n");
            if (mPossibleActivityList.contains(DetectedActivity.ON_FOOT) || mPossibleActivityList.contains(DetectedActivity.STILL)) {
                return true;
            } else if (mPossibleActivityList.contains(DetectedActivity.IN_VEHICLE)) {
                return false;
            }
        }

        if(false == mIsAccOverThreshold) {
            bRet = true;
        }

        return bRet;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed:" + connectionResult.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once so that activity updates can resume.
        mGoogleApiClient.connect();
    }

    private SensorEventListener mMotionListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
			if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];
                // Measures deviation from gravity. At rest, (0, 0, 9.81) gives 0; (3, 0, 9.81)
                // gives sqrt(105.24) - 9.81 ≈ 0.45, which is still below 0.6.
                double accl = Math.abs(Math.sqrt((axisX * axisX) + (axisY * axisY) + (axisZ * axisZ)) - 9.81);
                if(accl > mMaxAcclValue){
                    mMaxAcclValue = accl;
                }
                // Logs only the first crossing in each window; stopFilterDataCollection resets the
                // flag.
                if ((accl > ACCL_MOVING_THRESHOLD) && (mIsAccOverThreshold == false)) {
                    writeLogFile("Accelerometer value " + accl);
                    mIsAccOverThreshold = true;
                }
            }
        }
    };
}
