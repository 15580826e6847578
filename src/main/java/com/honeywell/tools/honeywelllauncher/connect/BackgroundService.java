/*
 * Runs one queued ConnectManager job per received intent on the IntentService worker thread,
 * sending it either as an event or as telemetry. An empty queue ends the call with nothing sent.
 */
package com.honeywell.tools.honeywelllauncher.connect;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class BackgroundService extends IntentService {
    public BackgroundService() {
        super("backgroundService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d("backgroundService", "Service running");

        ConnectJob job = ConnectManager.getInstance().jobQueue.nextJob();
        if (job == null) return;

        // Job types other than event and telemetry are dropped without logging.
        switch (job.type) {
            case "event":
                Log.d("CONNECTSDKBS", "Executing job : Sending Event");
                ConnectManager.getInstance().sendEvent(job.eventName, job.eventDetails, job.properties, job.timestamp);
                break;
            case "telemetry":
                // Telemetry sends only the first key of properties, in the map's iteration order,
                // with its value; properties must hold at least one entry.
                String k = job.properties.keySet().stream().findFirst().get();
                String v = job.properties.get(k);
                String ts = job.timestamp;
                Log.d("CONNECTSDKBS", "Executing job : Sending Telemetry- Key: " + k + "  Value: " + v);
                ConnectManager.getInstance().sendTelemetry( k, v, ts);
                break;
        }
    }
}
