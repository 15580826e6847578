/*
 * Collects a new user's name and password, checks them, and stores them in the UserInfo singleton
 * before opening WhiteListSettingActivity for a result. When SSO is enabled, only a profile name
 * is asked for, and it is also stored as the password. In single-user mode, read from the default
 * preferences in onResume, the form is skipped: a user named "Default" is prepared if absent,
 * otherwise the user manager opens, and this activity finishes either way. The result from the
 * next screen closes this activity unless it carries a "back" extra equal to "back".
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.user.UserManagerActivity;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.util.Locale;

public class UserCreationActivity extends Activity {
    private static final String TAG = "UserCreationActivity";
    private ImageView mNext, mBack;
    private EditText mUserName, mPwd1, mPwd2;
    private UserAccountDBOp mUser;
    private UserInfo mUserInfo;
    private static final char SPACE = ' ';
    /**
     * Compared after lower-casing with the default locale, so any casing such as "Admin" or
     * "ADMIN" is refused.
     */
    private static final String RESERVED_NAME = "admin";
    /**
     * Request code for every screen started from here; onActivityResult acts only on this code.
     */
    public static final int CLOSE_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.disableAutoFill(getWindow());
        setContentView(R.layout.user_creation);

        mUser = new UserAccountDBOp(this);
        mUserInfo = UserInfo.getInstance();
        mUserName = (EditText) findViewById(R.id.et_user_creation_name);
        mUserName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Runs on every edit of the name field. Returning "" drops the whole inserted text, not
        // just the offending character, and returning null keeps the input unchanged; a dialog
        // explains each rejection.
        InputFilter mUserNameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Log.d(TAG, "source=" + source);

                for (int i = start; i < end; i++) {
                    // Used with contains(), not as a regex, so every character in RESERVED_CHARS
                    // counts literally, including '.', '*', '[' and ']'. For example, typing "a.b"
                    // is rejected because of '.'.
                    String sChar = String.valueOf(source.charAt(i));
                    // Letters and digits always pass, even if they appear in RESERVED_CHARS; only
                    // other characters are looked up.
                    if (!Character.isLetterOrDigit(source.charAt(i)) && Const.RESERVED_CHARS.contains(sChar)) {
                        Log.d(TAG, "Illegal words");
                        showAlertDialog(getString(R.string.illegal_words_warning));
                        return "";
                    }
                }

                return null;
            }
        };

        // The character filter comes before the length cap, so inserted text is checked in full
        // before it is cut to USERNAME_MAX_LENGTH.
        mUserName.setFilters(
                new InputFilter[]{mUserNameFilter, new InputFilter.LengthFilter(Const.USERNAME_MAX_LENGTH)});
        mPwd1 = (EditText) findViewById(R.id.et_user_creation_pwd1);
        mPwd1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)});
        mPwd2 = (EditText) findViewById(R.id.et_user_creation_pwd2);
        mPwd2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)});
        mNext = (ImageView) findViewById(R.id.btn_user_creation_next);
        mBack = (ImageView) findViewById(R.id.btn_user_creation_back);

        // SSO mode hides both password fields and ends input at the name field, since only a
        // profile name is collected.
        if (SSOConfig.isSSOEnabled(this)) {
            setTitle(R.string.create_new_profile);
            mUserName.setHint(R.string.profile_name);
            mPwd1.setVisibility(View.INVISIBLE);
            mPwd2.setVisibility(View.INVISIBLE);
            mUserName.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mName = mUserName.getText().toString();
                    if (checkUserName(mName)) {
                        mUserInfo.setName(mName);
                        // No password is entered in this mode, so the name doubles as the
                        // password.
                        mUserInfo.setPassword(mName);
                        Intent intent = new Intent(UserCreationActivity.this, WhiteListSettingActivity.class);
                        startActivityForResult(intent, CLOSE_CODE);
                    }
                }
            });
        } else {
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mName = mUserName.getText().toString();
                    String mPwd1S = mPwd1.getText().toString();
                    String mPwd2S = mPwd2.getText().toString();

                    // The checks short-circuit: a bad name shows one dialog, and the passwords are
                    // not checked.
                    if (checkUserName(mName) && checkPassword(mPwd1S, mPwd2S)) {
                        mUserInfo.setName(mName);
                        mUserInfo.setPassword(mPwd1S);

                        Intent intent = new Intent(UserCreationActivity.this, WhiteListSettingActivity.class);
                        startActivityForResult(intent, CLOSE_CODE);
                    }
                }
            });
        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        // The default "1" means that with no saved preference the form stays; only "0" takes the
        // single-user path.
        String KEY_USER_MODE = "pref_key_user_mode";
        String currentUserMode = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_USER_MODE, "1");

        Log.i(TAG, "Current User Mode: " + currentUserMode);
        if(currentUserMode.equalsIgnoreCase("0")) { // Single User Mode is selected
            // The account is looked up by the literal name "Default", which is also stored as its
            // password.
            if(!mUser.isUserNameExist("Default")){
                Log.i(TAG,"Create default single user automatically... Skip screen");
                mUserInfo.setName("Default");
                mUserInfo.setPassword("Default");

                Intent intent = new Intent(UserCreationActivity.this, WhiteListSettingActivity.class);
                // Only this automatic path sets the changeSingleUser flag on the request.
                intent.putExtra("changeSingleUser", true);
                startActivityForResult(intent, CLOSE_CODE);
                // The activity finishes at once, so the form is never shown in single-user mode.
                this.finish();
            } else {
                Log.i(TAG,"Default User Already Exists... Send to Manage the User");
                Intent intent = new Intent(UserCreationActivity.this, UserManagerActivity.class);
                startActivityForResult(intent, CLOSE_CODE);
                this.finish();
            }
        }

        super.onResume();
    }

    /**
     * For CLOSE_CODE results, this activity finishes unless the returned extras hold "back" under
     * the key "back"; a null intent or null extras also finish it. Returning with that extra
     * therefore leaves the form open for another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CLOSE_CODE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String s = bundle.getString("back");
                        if (!"back".equals(s)) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button acts like the back image and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: empty, reserved name, already stored, leading or trailing space; the
     * first failure shows its dialog and returns false. For example, "admin " passes the reserved
     * check because it is compared with its space, and is refused at the last step for the
     * trailing space, unless the database already holds that exact name.
     */
    private boolean checkUserName(String str) {
        if (str == null || str.length() == 0) {
            String mUserNameNull = getString(R.string.user_name_null);
            showAlertDialog(mUserNameNull);
            return false;
        }

        if (str.toLowerCase(Locale.getDefault()).equals(RESERVED_NAME)) {
            String mUserNameReserved = getString(R.string.user_name_reserved);
            showAlertDialog(mUserNameReserved);
            return false;
        }

        if (mUser.isUserNameExist(str)) {
            String mUserNameExist = getString(R.string.user_name_exist);
            showAlertDialog(mUserNameExist);
            return false;
        }

        // Indexing cannot fail here because empty names returned above; a name of a single space
        // fails this test.
        if (str.charAt(0) == SPACE || str.charAt(str.length() - 1) == SPACE) {
            String mUserSpaceError = getString(R.string.user_name_space_error);
            showAlertDialog(mUserSpaceError);
            return false;
        }

        return true;
    }

    /**
     * Only str1 is checked for emptiness and minimum length; str2 matters only through the exact,
     * case-sensitive equality test. The maximum length is already capped by each field's
     * LengthFilter.
     */
    private boolean checkPassword(String str1, String str2) {
        if (str1 == null || str1.length() == 0) {
            String mPwdNull = getString(R.string.password_null);
            showAlertDialog(mPwdNull);
            return false;
        }
        if (str1.length() < Const.PASSWORD_MINIMUM_LENGTH) {
            String mPwdLess = getString(R.string.password_less);
            showAlertDialog(mPwdLess);
            return false;
        }
        if (!str1.equals(str2)) {
            String mPwd = getString(R.string.password_not_same);
            showAlertDialog(mPwd);
            return false;
        }

        return true;
    }

    /**
     * Builds a fresh dialog on each call with a do-nothing OK button that just dismisses it; the
     * caller's false return, not the dialog, stops the flow.
     */
    private void showAlertDialog(String message) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(UserCreationActivity.this)
                .setTitle(getString(R.string.user_creation))
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        mAlertDialog.show();
    }
}
