/*
 * Provides the login screen and the shared login routine. onCreate stores the hosting activity as
 * mContext, runs a license check and disables the status bar. onCreateView builds the form, fills
 * the user drop-down from recent users and, in single-user mode, logs the default account in
 * automatically. onLoginClick verifies credentials through UserAccountDBOp and calls the static
 * login, which restores the user profile, applies SD card, Wi-Fi and mobile data permissions and
 * starts autorun. Lock screen, recents, home and admin-only component states are set around each
 * login, and onDestroy sends the autorun broadcast after an admin login.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserAutorunStarts;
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
import java.util.ArrayList;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    private View mView;

    private AutoCompleteTextView mUserNameView = null;
    private EditText mPasswordView = null;
    private Button mLoginButton = null;
    private ImageButton mDropDownButton = null;
    private UserAccountDBOp mDbOp = null;

    private String mLastUser = null;
    private Context mContext;
    private ComponentEnabelOp mComponentOp;

    private boolean mIsAdminLogin = false;
    private CheckLicense mCheckLicense = null;
    private ISystemOperation mService = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // mContext is already set here because onCreate runs before onCreateView.
        mComponentOp = new ComponentEnabelOp(mContext);
        // no lock screen on the login page
        mComponentOp.setLockScreenNone(true);
        mView = inflater.inflate(R.layout.login, container, false);

        mView.setBackgroundColor(Color.WHITE);

        mUserNameView = (AutoCompleteTextView) mView
                .findViewById(R.id.user_name_edit);
        mUserNameView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(Const.USERNAME_MAX_LENGTH)
        });

        mPasswordView = (EditText) mView.findViewById(R.id.other_user_pwd_edit);
        mPasswordView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)
        });

        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Any editor action on the password field, such as Done or Enter, attempts
                        // a login. Returning false lets the default handling of the action
                        // continue.
                        onLoginClick();
                        return false;
                    }
                });

        mLoginButton = (Button) mView.findViewById(R.id.loginBtn);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick();
            }
        });

        mDropDownButton = (ImageButton) mView.findViewById(R.id.spinnerButton);

        mDropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserNameView.showDropDown();
            }
        });

        mLastUser = (new Status(mContext)).getCurrentUser();

        if (mLastUser != null) {
            mUserNameView.setText(mLastUser);
        }

        mDbOp = new UserAccountDBOp(mContext);
        // In single-user mode the drop-down gets no suggestions. Otherwise only the built-in
        // Default account is removed from them.
        ArrayList<String> recentlyUsers = mDbOp.getRecentlyUserList();
        if (Utils.isSingleUserMode(mContext)) {
            recentlyUsers.clear();
        } else {
            recentlyUsers.remove("Default");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, recentlyUsers);
        // Set how many caracters are needed before auto-suggestion
        mUserNameView.setThreshold(1);
        mUserNameView.setAdapter(adapter);
        // clean user name field
        mUserNameView.setText("");

        Utils.checkLauncherDependencies(mContext);

        // Disable admin-only components
        mComponentOp.setAdminOnlyComponentStatus(false);

        // Auto login happens only when the Default account exists with the password Default. Those
        // credentials then go through onLoginClick just like a manual entry.
        if (Utils.isSingleUserMode(mContext)) {
            Log.i(TAG,
                    "Single User Mode - Check if Single User Exists");
            if (mDbOp.verifyUser("Default", "Default")) {
                Log.i(TAG,
                        "Single User Mode - Default Exists - Automatically Log In");
                mUserNameView.setText("Default");
                mPasswordView.setText("Default");
                mComponentOp.setLockScreenNone(true);
                onLoginClick();
            }
        }

        return mView;
    }

    private void onLoginClick() {

        // Both fields are trimmed, so leading and trailing spaces are ignored during verification.
        String userName = mUserNameView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();

        if (userName == null || password == null)
            return;

        Log.d(TAG, "userName=" + userName);

        if (mDbOp.verifyUser(userName, password)) {

           // After a single-user sign-off the auto-log-off flag is set. The next successful
           // verification then only clears the flag and the fields instead of logging in, so the
           // automatic login in onCreateView does not undo the sign-off.
           if (Utils.isSingleUserMode(mContext) &&
                ((HoneywellLauncher) mContext.getApplicationContext()).ismAutoLogOff()) {
                // Single User has signed off, do not auto log in again
                ((HoneywellLauncher) mContext.getApplicationContext()).setmAutoLogOff(false);
                mUserNameView.setText("");
                mPasswordView.setText("");
            } else {
                // Profile restore and permissions are applied first, and the component states
                // below are set afterwards.
                login(userName, mContext);
                // Admin user login will be regard as startup case
                if (userName.equals("admin")) {
                    mIsAdminLogin = true;
                    // Only the exact lowercase name admin counts here, while login compares admin
                    // ignoring case.
                    mComponentOp.setLockScreenNone(false);
                } else {
                    // No Lock screen during log in
                    mComponentOp.setLockScreenNone(true);
                }
                // Enable recent task button when login, do not enable it if
                // single app mode set on
                mComponentOp.setRecentAndHomeStatus(mIsAdminLogin
                        || (!Utils.isSingleAppMode(mContext)));

                // Enable admin-only components for admin
                mComponentOp.setAdminOnlyComponentStatus(mIsAdminLogin);
            }

        } else {
            // Wrong credentials show a dialog whose OK button clears only the password, leaving
            // the user name in place.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.pwd_not_correct)
                    .setTitle(R.string.login_error)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    mPasswordView.setText("");
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available because the fragment is attached before onCreate. The license
        // check started here is closed in onDestroy.
        mContext = getActivity();
        mCheckLicense = new CheckLicense(mContext);
        mCheckLicense.checkLicense();
        // The status bar is disabled each time the login fragment is created.
        new ComponentEnabelOp(getActivity()).setStatusBarStatus(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The autorun broadcast is sent when the login screen is destroyed after an admin login,
        // with the extra isByLauncher set to true.
        if (mIsAdminLogin) {
            // send autorun broadcast after admin log in
            Intent i = new Intent("android.intent.action.autorun");
            i.putExtra("isByLauncher", true);
            Utils.sendExplicitBroadcast(mContext, i);
        }
        if (mCheckLicense != null) {
            mCheckLicense.close();
            mCheckLicense = null;
        }
    }

    /**
     * Returns true only when both the directory and the named file inside it exist. A missing
     * directory gives false without checking the file.
     */
    private static boolean isProfileXmlExist(String directory, String name) {
        boolean result = false;
        File path = new File(directory);
        if (path.exists()) {
            File targetfile = new File(path, name);
            if (targetfile.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Static, so a user can be logged in without this fragment. It needs only a user name and a
     * context and does not check any password. It restores the profile if one is saved, updates
     * the user's recent entry, sets the UI status to main_menu and applies permissions before
     * starting autorun.
     */
    public static void login(String userName, Context context) {
        UserAccountDBOp dpOp = new UserAccountDBOp(context);
        UserProfileManager mUserProfile = new UserProfileManager(context);
        // The profile is looked up as the user name plus ".xml" in the app's private Profile
        // directory. When no such file exists, no profile is restored.
        if (isProfileXmlExist("/data/data/com.honeywell.tools.honeywelllauncher/Profile/", userName + ".xml")) {
            mUserProfile.readProfileXMLResotreSAX(userName);
            mUserProfile.close();
        }

        dpOp.updateUserRecentlyValue(userName);

        (new Status(context))
                .setLauncherUIStatus("main_menu");

        UserPermissionManager permission = new UserPermissionManager(context,
                userName);
        final PermissionControlUtils control = new PermissionControlUtils(context);
        // Admin, compared ignoring case, always gets the SD card mounted. Any other user needs the
        // SD card permission, or the card is unmounted.
        if (userName.equalsIgnoreCase("admin")
                || permission.canAccessSDCard()) {
            control.mountSDCard();
        } else {
            control.unmountSDCard();
        }

        // wifi is allowed only if the launcher wifi setting is on and the
        // user is admin or has wifi network permission
        if (Utils.getLauncherWifiSetting(context)
                && (permission.canAccessWifiNetwork() || "admin"
                        .equalsIgnoreCase(userName))) {
            control.setWifiPermission(true);
        } else {
            control.setWifiPermission(false);
        }

        // admin user can always access mobile data
        if ("admin".equalsIgnoreCase(userName)) {
            control.setMobileDataState(Utils.getMobileDataState(context));
        } else if (!permission.canAccessMobileNetwork()
                && !"admin".equalsIgnoreCase(userName)) {
            control.setMobileDataState(false);
        } else {
            control.setMobileDataState(Utils.getMobileDataState(context));
        }

        // The launcher state is marked on before autorun starts.
        Utils.setLauncherState(context, true);
        startAutoRun(permission, context);
    }

    /**
     * Runs on a new thread. If the user may configure autorun, it opens UserAutorunStarts in a new
     * task and clears any existing task for it. NEW_TASK is needed because the context may not be
     * an activity.
     */
    private static void startAutoRun(final UserPermissionManager permission,
            final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (permission.canConfigAutoRun()) {
                    context.startActivity(new Intent(context,
                            UserAutorunStarts.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        }).start();
    }
}
