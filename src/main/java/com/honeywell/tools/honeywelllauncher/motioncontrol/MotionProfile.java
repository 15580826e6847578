/*
 * Carries a speed, label and timeout as a serializable value object, each with a plain getter and
 * setter.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import java.io.Serializable;

public class MotionProfile implements Serializable {
    private int speed;
    private String label;
    private int timeout;

    public int getSpeed() {
        return speed;
    }

    /**
     * Stores any int as given, including zero or negative values, with no range check.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Accepts null, which is also the label's value until this setter is called.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }
}
