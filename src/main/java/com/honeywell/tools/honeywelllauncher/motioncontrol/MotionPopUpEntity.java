package com.honeywell.tools.honeywelllauncher.motioncontrol;

/**
 * One "launcher_popup_motioncontrol" request: its type (MotionConstants.REQUEST_TYPE_*), the URL
 * to show and how many seconds to show it (0 = until the next request).
 */
public class MotionPopUpEntity {
    private int requestType;
    private String content;
    private int timeToDisplay;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTimeToDisplay() {
        return timeToDisplay;
    }

    public void setTimeToDisplay(int timeToDisplay) {
        this.timeToDisplay = timeToDisplay;
    }
}
