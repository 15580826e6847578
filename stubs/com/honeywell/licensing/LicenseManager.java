/*
 * Stands in for the licence manager of the device's licensing library, which asks the device's
 * licence service. This stand-in ALWAYS refuses: every obtainLicense answers on the main thread
 * with RESULT_NO_SERVICE and no licence. After close() no further answers are delivered.
 */
package com.honeywell.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseManager {
    /** "No licence service". */
    public static final int RESULT_NO_SERVICE = -100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mClosed = false;

    public LicenseManager(Context context) {
    }

    public void obtainLicense(final String feature, String version, boolean startTrial,
            final LicenseCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClosed) {
                    callback.onLicense(RESULT_NO_SERVICE, feature, null);
                }
            }
        });
    }

    public void close() {
        mClosed = true;
    }
}
