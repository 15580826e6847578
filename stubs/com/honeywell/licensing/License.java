/*
 * Stands in for the licence object of the device's licensing library: plain data. The licence
 * server stand-in (LicenseManager) never hands one out.
 */
package com.honeywell.licensing;

public class License {
    private final String mFeature;
    private final String mVersion;
    private final boolean mDemo;
    private final int mDaysUntilExpiration;

    public License(String feature, String version, boolean demo, int daysUntilExpiration) {
        mFeature = feature;
        mVersion = version;
        mDemo = demo;
        mDaysUntilExpiration = daysUntilExpiration;
    }

    public boolean isDemo() {
        return mDemo;
    }

    /** -1 means the trial ends today. */
    public int getDaysUntilExpiration() {
        return mDaysUntilExpiration;
    }

    public String getVersion() {
        return mVersion;
    }

    public String[] toArray() {
        return new String[] {
                "Feature: " + mFeature,
                "Version: " + mVersion,
                "Demo: " + mDemo,
                "Days until expiration: " + mDaysUntilExpiration };
    }
}
