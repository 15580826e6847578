/*
 * Screen where the signed-in user changes their password. The new and repeat fields share one
 * TextWatcher that enables the confirm button only while both hold at least the minimum length,
 * and the repeat field's keyboard action runs the same confirm path. Confirming rejects a new
 * password equal to the old one, then requires new and repeat to match, then checks the old
 * password against the account database for the Status current user before updating it and
 * closing.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

public class ChangePasswordActivity extends Activity
                                           implements  TextWatcher {
	private EditText mOldPassword   = null;
    private EditText mNewPassword= null;
	private EditText mRepeatPassword= null;
	
	private Button mConfirmBtn= null;

	@Override
	public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
	    Utils.disableAutoFill(getWindow());
	    setContentView(R.layout.change_password);
		
	    mOldPassword = (EditText) findViewById(R.id.oldPassword);
	    mNewPassword = (EditText) findViewById(R.id.newPasswordEdit);
	    mRepeatPassword = (EditText) findViewById(R.id.repeatPasswordEdit);	
	    mConfirmBtn = (Button) findViewById(R.id.loginBtn);
		
	    // Only the new and repeat fields are capped at the maximum length; the old-password field
	    // gets no filter here.
	    mRepeatPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)});
	    mNewPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)});
		
	    mRepeatPassword.addTextChangedListener(this);
            mNewPassword.addTextChangedListener(this);
	    mRepeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
	            // Repeats the button's length test because the keyboard action can fire while the
	            // button is disabled; returning false lets the default action handling continue.
	            if (mRepeatPassword.getText().length() >= Const.PASSWORD_MINIMUM_LENGTH && mNewPassword.getText().length() >= Const.PASSWORD_MINIMUM_LENGTH) {
	                onConfirmClick(mNewPassword);
		    } else {
		        Utils.showToast(ChangePasswordActivity.this, getString(R.string.password_less));
		    }	
		    return false;
		}
	    });
		
            // Starts disabled; onTextChanged turns it on once both fields are long enough.
            mConfirmBtn.setEnabled(false);
	    // grab handle to the status and action bar
	    Status status = new Status(this);
            ActionBar actionBar = getActionBar();
            if (actionBar != null){
                // Show the Up button in the action bar.
	        if(!"admin".equals(status.getCurrentUser())){
		    actionBar.setIcon(R.drawable.icon_users);
		}     
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
	    }
	}

	public void onConfirmClick(View view){
	    Status status = new Status(this);
	    if (mOldPassword.getText().toString() == null
                || mNewPassword.getText().toString() == null
		|| mRepeatPassword.getText().toString() == null) {
		return;
	    }
		
	    // Checked before the match test: reusing the old password clears both new fields and puts
	    // focus back on the first one.
	    if (mOldPassword.getText().toString().equals(mNewPassword.getText().toString())) {
                Utils.showToast(ChangePasswordActivity.this, getString(R.string.same_new_password));
		mRepeatPassword.setText(null);
		mNewPassword.setText(null);
		mNewPassword.requestFocus();
	    } else {
	        if (mNewPassword.getText().toString().equals(mRepeatPassword.getText().toString())){
	            UserAccountDBOp useDb = new UserAccountDBOp(this);
	            // The password is updated only after the old one verifies for the current user; a
	            // failed check shows a toast and keeps the typed input.
	            if (useDb.verifyUser(status.getCurrentUser(), mOldPassword.getText().toString())){
			useDb.updateUserPassword(status.getCurrentUser(), mNewPassword.getText().toString());
			Utils.showToast(ChangePasswordActivity.this, getString(R.string.new_password_accepted));
			finish();
		    } else {
		        Utils.showToast(ChangePasswordActivity.this, getString(R.string.old_password_not_correct));
		    }
	        } else {
	            Utils.showToast(ChangePasswordActivity.this, getString(R.string.new_password_not_same));
	        }
	    }
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // Fires for edits in either field, so each call re-tests both lengths, e.g. a long new
	    // password with a short repeat keeps the button off.
	    if (mRepeatPassword.getText().length() >= Const.PASSWORD_MINIMUM_LENGTH && mNewPassword.getText().length() >= Const.PASSWORD_MINIMUM_LENGTH) {
	        mConfirmBtn.setEnabled(true);
	    } else {
	        mConfirmBtn.setEnabled(false);
            }
	}

        @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

        @Override
	public void afterTextChanged(Editable s) {
        }
        
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
	    finish();
            // Up finishes this activity; other items go to the default handler.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
