/*
 * Gathers fixed intent action names, extra keys, integer result codes and a content Uri in one
 * static class, so separate components can refer to the same values; the class keeps no mutable
 * state.
 */
package com.honeywell.tools.ssocommon;

import android.net.Uri;

public final class SSOConst {

    public static final String BLOCK_LOGOFF_BROADCAST = "honeywell.intent.action.blocklogoff";
    public static final String BLOCK_LOGOFF_EXTRA_BLOCK = "block";
    public static final String BLOCK_LOGOFF_EXTRA_COMPONENT = "component";
    public static final String LOGOFF_PREPARE_BROADCAST = "honeywell.intent.action.logoff_prepare";
    public static final String LOGOFF_BROADCAST = "honeywell.intent.action.logoff";
    public static final String READY_TO_LOGOFF_BROADCAST = "honeywell.intent.action.ready_to_logoff";

    public static final String AUTHENTICATION_REQUEST_ACTION = "honeywell.intent.action.authentication_req";
    public static final String AUTHENTICATION_RESPONSE_ACTION = "honeywell.intent.action.authentication_response";
    public static final String AUTHENTICATION_RESPONSE_USER_INFO_EXTRA = "user_info";
    public static final String AUTHENTICATION_RESPONSE_RESULT_CODE_EXTRA = "authentication_result_code";
    /**
     * Result codes are plain ints: 0 for a valid user and -1 for an invalid user ID; no other code
     * has a constant here.
     */
    public static final int AUTHENTICATION_RESULT_VALID_USER = 0;
    public static final int AUTHENTICATION_RESULT_INVALID_USER_ID = -1;

    /**
     * Takes no input and always returns true.
     */
    public static boolean isSSOEnabled() {
        return true;
    }

    public static final String CREDENTIAL_PROVIDER_AUTHORITY = "com.honeywell.tools.sso.credentialprovider";
    public static final Uri CREDENTIAL_URI = Uri.parse("content://" + CREDENTIAL_PROVIDER_AUTHORITY + "/user");
}
