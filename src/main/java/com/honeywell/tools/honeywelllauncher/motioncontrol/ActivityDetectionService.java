package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.util.ArrayList;

/**
 * Receives activity recognition results and broadcasts the detected activities.
 */
public class ActivityDetectionService extends IntentService {

    private static final String           TAG                   = ActivityDetectionService.class
                                                                        .getSimpleName();

    /**
     * Constructs a new activity detection service. The debugName is used in debugging
     */
    public ActivityDetectionService() {
        super(TAG);
        Log.d(TAG, TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    /**
     * Extracts the activity recognition result from the intent and passes the detected
     * activities on by a broadcast.
     * 
     * @param intent The {@link Intent} carrying the activity recognition result
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {

        // Get the activity recognition result
        final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

        final Intent broadcastIntent = new Intent("android.intent.action.activity_update");

        // Get the List of detected activities with confidences
        ArrayList<DetectedActivity> activities = (ArrayList<DetectedActivity>) result.getProbableActivities();
        Log.d(TAG, activities.toString());

        // Put activities with confidences in the Intent by the Bundle
        broadcastIntent.putExtra("activities", activities);
        // Broadcast the list of detected activities
        Utils.sendExplicitBroadcast(getApplicationContext(), broadcastIntent);
    }

    /*
     * Logs the start request and hands it to IntentService, which will call onHandleIntent().
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        return super.onStartCommand(intent, startId, startId);
    }
}
