/*
 * Builds content URIs for one provider authority, where telemetry and event commands are carried
 * as path segments plus query parameters on the base URI. Telemetry passes name, value, quality
 * and timestamp strings unchanged, while an event packs its whole value map into one JSON
 * parameter.
 */
package com.honeywell.tools.honeywelloiprovidercontract;

import android.net.Uri;

import com.google.gson.Gson;

import java.util.Map;

public final class OIProviderContract {

    public static Uri getContentUri() {
        return Uri.parse("content://com.honeywell.tools.ssclient.HoneywellOIProvider");
    }

    public static Uri buildTelemetryUri(String name, String value,
                                        String quality, String timestamp) {
        return getContentUri().buildUpon()
                .appendPath("telemetry")
                .appendPath("command")
                .appendQueryParameter("command", "telemetry")
                .appendQueryParameter("telemetry_name", name)
                .appendQueryParameter("telemetry_value", value)
                .appendQueryParameter("telemetry_quality", quality)
                .appendQueryParameter("telemetry_timestamp", timestamp)
                .build();
    }

    public static Uri buildEventUri(String name, Map<String, String> eventValueMap) {
        // Gson turns the map into a JSON object string, and a null map becomes the text "null".
        Gson gson = new Gson();
        return getContentUri().buildUpon()
                .appendPath("event")
                .appendPath("command")
                .appendQueryParameter("command", "event")
                .appendQueryParameter("event_name", name)
                .appendQueryParameter("event_value", gson.toJson(eventValueMap))
                .build();
    }

    /**
     * Must match the host in getContentUri.
     */
    public static String getAuthority() {
        return "com.honeywell.tools.ssclient.HoneywellOIProvider";
    }

    public static String getAssetSyncTag() {
        return "assetsync";
    }
}
