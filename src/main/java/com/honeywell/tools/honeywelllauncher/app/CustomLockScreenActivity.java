/*
 * Shows a full-screen prompt for either a password or a PIN, locks the launcher while it is shown,
 * and unlocks when the entry hashes to the stored value. onCreate marks the custom lock as active
 * and disables recent and home through LauncherPolicyManager. It then wires the editor action of
 * whichever field the lock type selects to verifyPassword. A match calls unlock, which reverses
 * those settings and finishes the activity; a mismatch clears the field and shows a toast. The
 * static instance field holds the live activity from onCreate until onDestroy.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.LauncherPolicyManager;
import com.honeywell.tools.honeywelllauncher.util.LauncherUtils;

/**
 * <p>
 * Custom lock screen that asks for the configured password or PIN and
 * unlocks the launcher when it matches the stored hash.
 * </p>
 * <h3>CustomLockScreenActivity</h3>
 */
public class CustomLockScreenActivity extends Activity {
    /**
     * instance to get activity from anywhere.
     */
    public static Activity instance = null;
    private static final String TAG = CustomLockScreenActivity.class.getSimpleName();
    /**
     * Created in onCreate; it turns recent and home off while the screen is locked, and unlock
     * uses it to restore their saved state.
     */
    private LauncherPolicyManager lockHelper;
    private Context context;
    private EditText passwordEdit;
    private EditText pinEdit;
    /**
     * The Status preferences, read in unlock for the recent and home state to restore.
     */
    private SharedPreferences prefs;

    /*
    Checks the entered password or PIN against the stored MD5 and SHA-256 hashes.
    */
    private void verifyPassword() {
        String pwdString = passwordEdit.getText().toString();
        String pinString = pinEdit.getText().toString();
        String encryptPassword = "";
        String encryptPwdWithSHA256 = "";
        String encryptPinWithSHA256 = "";
        String encryptPin = "";
        // The visible field decides which input is checked; onCreate hides the other one, so for
        // lock type 2 the password is checked and for type 1 the PIN.
        if (passwordEdit.getVisibility() == View.VISIBLE) {
            // Entries exactly 32 or 64 characters long are not hashed, so both hash strings keep
            // their initial values for them.
            if (pwdString.length() !=  32 && pwdString.length() !=  64) {
                encryptPassword = LauncherUtils.hashString(pwdString, "MD5");
                encryptPwdWithSHA256 = LauncherUtils.hashString(pwdString, "SHA-256");
            }

            // The MD5 hash is tried first and SHA-256 only if it does not match, so either stored
            // form unlocks.
            if (encryptPassword.equals(LauncherUtils.getCustomLockPin(context, "MD5"))) {
                unlock();
                // Only the MD5 branch calls saveCustomLockPin with the plain entry; the SHA-256
                // branch leaves storage untouched.
                LauncherUtils.saveCustomLockPin(context, pwdString);
                Log.d(TAG, "Password in MD5");
            } else if (encryptPwdWithSHA256.equals(LauncherUtils.getCustomLockPin(context, "SHA-256"))) {
                unlock();
                Log.d(TAG, "Password in SHA-256");
            } else {
                // On no match the field is emptied so the next try starts from blank input.
                Toast.makeText(HomeActivity.activeActivity.getBaseContext(),
                        R.string.password_wrong, Toast.LENGTH_SHORT).show();
                passwordEdit.setText("");
            }

        } else {
            // The PIN branch repeats the password checks, with the same length rule and the same
            // MD5-then-SHA-256 order.
            if (pinString.length() !=  32 && pinString.length() !=  64) {
                encryptPinWithSHA256 = LauncherUtils.hashString(pinString, "SHA-256");
                encryptPin = LauncherUtils.hashString(pinString, "MD5");
            }

            if (encryptPin.equals(LauncherUtils.getCustomLockPin(context, "MD5"))) {
                unlock();
                LauncherUtils.saveCustomLockPin(context, pinString);
                Log.d(TAG, "Password in MD5");
            } else if (encryptPinWithSHA256.equals(LauncherUtils.getCustomLockPin(context, "SHA-256"))) {
                unlock();
                Log.d(TAG, "Password in SHA-256");
            } else {
                Toast.makeText(HomeActivity.activeActivity.getBaseContext(),
                        R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                pinEdit.setText("");
            }
        }
    }

    /**
     * Reverses what onCreate set up: it clears the lock flag and restores recent and home from the
     * saved preference, using false if none was saved.
     */
    private void unlock() {
        LauncherUtils.setCustomScreenLockStatus(context, false);
        lockHelper.setRecentAndHomeStatus(prefs.getBoolean(
                "key_launcher_home_recent_status", false));
        // After a boot the home activity is recreated once; the boot flag is cleared first so
        // later unlocks skip this step.
        if (LauncherUtils.isBootHappened(CustomLockScreenActivity.this)) {
            LauncherUtils.setBootHappened(CustomLockScreenActivity.this, false);
            HomeActivity.activeActivity.recreate();
        }
        // The activity is finished only on Lollipop and newer; on older versions it stays open
        // after unlocking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for other classes until onDestroy sets it back to null.
        instance = this;
        context = getBaseContext();
        prefs = context.getSharedPreferences("Status", Context.MODE_PRIVATE);
        // Asks the system to dismiss a non-secure keyguard so this screen is shown in its place.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The lock flag is set before the layout is shown; unlock clears it again.
        LauncherUtils.setCustomScreenLockStatus(context, true);
        lockHelper = new LauncherPolicyManager(context);
        lockHelper.setRecentAndHomeStatus(false);
        setContentView(R.layout.custom_lock_screen);
        passwordEdit = (EditText) findViewById(R.id.other_user_pwd_edit);
        pinEdit = (EditText) findViewById(R.id.other_user_pin_edit);

        // Lock type 2 keeps only the password field and type 1 only the PIN field; any other value
        // leaves both visible with no listener, so nothing is checked.
        if (LauncherUtils.getCustomLockType(context) == 2) {
            pinEdit.setVisibility(View.INVISIBLE);
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    verifyPassword();
                    // Returning false lets the field also run its default handling for the editor
                    // action.
                    return false;
                }
            });
        } else if (LauncherUtils.getCustomLockType(context) == 1) {
            passwordEdit.setVisibility(View.INVISIBLE);
            pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    verifyPassword();
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed so it cannot close the lock screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Each time the screen resumes, the clipboard is replaced by an empty plain-text clip, so
        // earlier copied text cannot be pasted into the fields.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        super.onResume();
    }
}
