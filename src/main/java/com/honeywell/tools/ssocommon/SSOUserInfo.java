package com.honeywell.tools.ssocommon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user that the SSO credential plugin authenticated, sent in the
 * SSOConst.AUTHENTICATION_RESPONSE_USER_INFO_EXTRA extra of the authentication response.
 */
public class SSOUserInfo implements Parcelable {

    private final String userJobCode;
    private final boolean retired;

    public SSOUserInfo(String userJobCode, boolean retired) {
        this.userJobCode = userJobCode;
        this.retired = retired;
    }

    protected SSOUserInfo(Parcel in) {
        userJobCode = in.readString();
        retired = in.readInt() != 0;
    }

    public static final Creator<SSOUserInfo> CREATOR = new Creator<SSOUserInfo>() {
        @Override
        public SSOUserInfo createFromParcel(Parcel in) {
            return new SSOUserInfo(in);
        }

        @Override
        public SSOUserInfo[] newArray(int size) {
            return new SSOUserInfo[size];
        }
    };

    /**
     * The job code, which the launcher uses as the user name ("admin" asks for the admin password).
     */
    public String getUserJobCode() {
        return userJobCode;
    }

    public boolean isRetired() {
        return retired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userJobCode);
        dest.writeInt(retired ? 1 : 0);
    }
}
