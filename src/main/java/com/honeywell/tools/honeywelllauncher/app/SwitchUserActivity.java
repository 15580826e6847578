/*
 * Shows a login screen for switching users, offering recently used names as suggestions and
 * accepting only the name "admin" with a password checked by mDbOp. A correct admin password does
 * not log in directly. It sends a "finish_default_user" broadcast, and the real login runs in
 * loginAdmin once a "login_admin_ready" broadcast reaches the receiver registered in onCreate.
 * loginAdmin restores the user's profile XML if present, applies SD card, Wi-Fi and mobile data
 * access, and finishes the activity. onDestroy then unregisters the receiver, and after an admin
 * login it sends an autorun broadcast.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.PermissionControlUtils;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.ISystemOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SwitchUserActivity extends Activity {

    private static final String TAG = "SwitchUserActivity";
    private AutoCompleteTextView mUserNameView = null;
    private EditText mPasswordView = null;
    private UserAccountDBOp mDbOp = null;
    private String mLastUser = null;
    PermissionControlUtils mControl = null;
    private boolean mIsAdminLogin = false;
    UserProfileManager mUserProfile = null;
    private Context mContext;
    private CheckLicense mCheckLicense = null;
    BroadcastReceiver broadcast_receiver_login_admin_ready;
    private ISystemOperation mService = null;
    private ComponentEnabelOp mComponentOp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.disableAutoFill(getWindow());
        setContentView(R.layout.activity_switch_user);
        // Set on every creation of this screen, before any credentials are checked.
        Status.sEverLoginBefore = true;

        mComponentOp = new ComponentEnabelOp(this);

        // Set up the user name view
        mUserNameView = (AutoCompleteTextView) findViewById(R.id.user_name_edit);
        // Characters beyond Const.USERNAME_MAX_LENGTH are dropped as they are typed or pasted; the
        // password field below is capped the same way.
        mUserNameView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(Const.USERNAME_MAX_LENGTH)
        });
        // Set up the editText for user password
        mPasswordView = (EditText) findViewById(R.id.other_user_pwd_edit);
        mPasswordView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)
        });
        // Any editor action from the password field, not only Done, triggers a login attempt;
        // returning false leaves the action unconsumed so default handling still runs.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    onLoginClick(mPasswordView);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        mContext = this;
        mCheckLicense = new CheckLicense(this);
        // The license checker created here is closed and cleared in onDestroy.
        mCheckLicense.checkLicense();
        // get the last user
        mLastUser = new Status(this).getCurrentUser();
        // Multiple-user mode is switched on each time this screen opens, even when the single-user
        // check below empties the suggestions.
        new Status(this).setMultipleUserModeState(true);

        if (mLastUser != null) {
            mUserNameView.requestFocus();
        }

        mDbOp = new UserAccountDBOp(this);

        ArrayList<String> recentlyUserList = mDbOp.getRecentlyUserList();

        // In single-user mode the dropdown gets no entries; otherwise ArrayList.remove(Object)
        // drops only the first exact, case-sensitive "Default" entry.
        if (Utils.isSingleUserMode(mContext)) {
            recentlyUserList.clear();
        } else {
            recentlyUserList.remove("Default");
        }

        ArrayAdapter<String> recentlyUserAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, recentlyUserList);

        // With a threshold of 1, suggestions appear after a single typed character.
        mUserNameView.setThreshold(1);
        mUserNameView.setAdapter(recentlyUserAdapter);

        broadcast_receiver_login_admin_ready = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action == null)
                    return;

                if (action.equals("login_admin_ready")) {
                    Log.i("br_login_admin_ready", "login to admin profile");
                    loginAdmin();
                }
            }
        };

        IntentFilter filter = new IntentFilter("login_admin_ready");
        // From API 33 a dynamically registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older releases instead
        // require senders to hold Const.PERMISSION_BROADCAST.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcast_receiver_login_admin_ready, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcast_receiver_login_admin_ready, filter,
                    Const.PERMISSION_BROADCAST, null);
        }
    }

    /**
     * Reads the name field at the moment the broadcast arrives, not the value checked in
     * onLoginClick. The profile is restored only if Profile/<name>.xml exists, for example
     * Profile/admin.xml. The call to finish() then leads to onDestroy, which acts on
     * mIsAdminLogin.
     */
    public void loginAdmin() {
        Log.i("loginAdmin", "start");

        String user = mUserNameView.getText().toString().trim();

        mUserProfile = new UserProfileManager(this);
        if (isProfileXmlExist("/data/data/com.honeywell.tools.honeywelllauncher/Profile/",
                user + ".xml")) {
            mUserProfile.readProfileXMLResotreSAX(user);
        }

        // Only this flag makes onDestroy send the autorun broadcast.
        if (user.equalsIgnoreCase("admin")) {
            mIsAdminLogin = true;
        }
        new Status(this).setLauncherUIStatus("main_menu");
        mDbOp.updateUserRecentlyValue(user);

        UserPermissionManager permission = new UserPermissionManager(this, user);
        mControl = new PermissionControlUtils(this);

        // Admin always gets the SD card mounted; any other user gets it only with the SD card
        // permission, otherwise it is unmounted.
        if (user.equalsIgnoreCase("admin")
                || permission.canAccessSDCard()) {
            mControl.mountSDCard();
        } else {
            mControl.unmountSDCard();
        }

        // When Wi-Fi access is allowed, the launcher's stored Wi-Fi setting is restored rather
        // than Wi-Fi being forced on; mobile data below follows the same pattern.
        if ("admin".equalsIgnoreCase(user)
                || permission.canAccessWifiNetwork()) {
            mControl.setWifiPermission(Utils.getLauncherWifiSetting(this));
        } else {
            mControl.setWifiPermission(false);
        }

        if ("admin".equalsIgnoreCase(user)
                || permission.canAccessMobileNetwork()) {
            mControl.setMobileDataState(Utils.getMobileDataState(this));
        } else {
            mControl.setMobileDataState(false);
        }

        mComponentOp.setLockScreenNone(false);
        Log.i("loginAdmin", "end");
        finish();
    }

    /**
     * The recent/home status is set before the name and password are checked, so it runs on failed
     * attempts too.
     */
    public void onLoginClick(View v) throws IOException {

        mComponentOp.setRecentAndHomeStatus(true);

        String userName = mUserNameView.getText().toString().trim();
        String userPwd = mPasswordView.getText().toString().trim();
        AlertDialog.Builder builder = null;
        AlertDialog dialog = null;

        if (userName == null || userPwd == null)
            return;

        Log.d(TAG, "userName=" + userName);

        // The name matches "admin" in any letter case, and the trimmed name is passed to
        // verifyUser as typed.
        if (userName.equalsIgnoreCase("admin"))  {
            if (mDbOp.verifyUser(userName, userPwd)) {
                Log.i("onLoginClick",
                        "Credentials Good -> Begin Logout and Login Process");
                // This method does not finish the activity; the screen stays open until
                // login_admin_ready triggers loginAdmin, or the user cancels.
                Intent exitDefaultUser = new Intent();
                exitDefaultUser.setAction("finish_default_user");
                Utils.sendExplicitBroadcast(mContext, exitDefaultUser);
            } else {
                // After a wrong admin password, OK clears only the password and keeps the name.
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.pwd_not_correct)
                        .setTitle(R.string.login_error)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        mPasswordView.setText("");
                                    }
                                });
                dialog = builder.create();
                dialog.show();
            }
        } else {

                // Any name other than admin is rejected without a database lookup, using the same
                // wrong-password message. OK clears both fields.
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.pwd_not_correct)
                        .setTitle(R.string.login_error)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        mUserNameView.setText("");
                                        mPasswordView.setText("");
                                    }
                                });
                dialog = builder.create();
                dialog.show();
        }
    }

    public void onDropDownClick(View v) {
        mUserNameView.showDropDown();
    }

    public void onCancelClick(View v) {
        Log.i("onCancelClick", "start");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcast_receiver_login_admin_ready);
        // After an admin login, an autorun broadcast marked "isByLauncher" is sent and the
        // recent/home status is set again.
        if (mIsAdminLogin) {
            Intent autoRunIntent = new Intent("android.intent.action.autorun");
            autoRunIntent.putExtra("isByLauncher", true);
            Utils.sendExplicitBroadcast(mContext, autoRunIntent);

            mComponentOp.setRecentAndHomeStatus(true);
        }

        // mUserProfile is created only in loginAdmin, so it is null if no admin login happened.
        if(mUserProfile != null) {
            mUserProfile.close();
        }

        if(mCheckLicense != null) {
            mCheckLicense.close();
            // Cleared so that close() is not repeated.
            mCheckLicense = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns false when either the directory or the file is missing. For example, path
     * ".../Profile/" with "admin.xml" is true only if both exist.
     */
    private boolean isProfileXmlExist(String path, String profileName) {
        boolean isExist = false;
        File pathFile = new File(path);

        if (!pathFile.exists()) {
            return isExist;
        }
        File file = new File(pathFile, profileName);
        if (file.exists()) {
            isExist = true;
        }
        return isExist;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
