package com.honeywell.tools.honeywelllauncher.motioncontrol;

public class MotionConstants {
        public static final String ACTION_MOTION_POP = "launcher_popup_motioncontrol";
        public static final String EXTRA_POP_ENTITY = "MotionPopUpEntity";
        public static final int REQUEST_TYPE_OFF = -1;
        public static final int REQUEST_TYPE_DISMISS = 0;
        public static final int REQUEST_TYPE_SHOW = 1;
        public static final int BLANK_MODE_DEFAULT = 0; // Blank Mode: default builtin background.
        public static final int BLANK_MODE_IMAGE = 1; // Blank Mode: user define image.
        public static final int BLANK_MODE_APP = 2; // Blank Mode: user define app.
        public static final int BLANK_MODE_DIALOG = 3; // Blank Mode: user define popup dialog.

}
