/*
 * Holds one fixed content URI for the credential provider's user path.
 */
package com.honeywell.tools.ssocommon;

import android.net.Uri;

public final class CredentialContract {
    public static final Uri credentialUri = Uri.parse("content://com.honeywell.tools.sso.credentialprovider/user");
}
