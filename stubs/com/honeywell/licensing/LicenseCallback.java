/*
 * Stands in for the callback of the device's licensing library: receives the answer of
 * LicenseManager.obtainLicense (result 0 = licensed) on the main thread.
 */
package com.honeywell.licensing;

public interface LicenseCallback {
    void onLicense(int result, String feature, License license);
}
