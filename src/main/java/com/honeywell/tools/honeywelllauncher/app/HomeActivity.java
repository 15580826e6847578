/*
 * Runs the launcher's home screen, which swaps a login fragment and a user launcher fragment in
 * one container according to the launcher state that Status keeps in the "Status" shared
 * preferences. onCreate registers receivers for logout, for finishing the default user, for XML
 * export results, for package changes and, when SSO is enabled, for authentication responses and
 * log-off blocking; receiverAction dispatches the last group. Preference changes that
 * Status.causeHomeRefresh flags set mNeedRefresh, and onResume then rebuilds the fragment and, in
 * the SSO login state, launches the credential plugin. An authentication result leads to a login,
 * an admin password dialog or an error dialog, and closing a dialog restarts the plugin. The
 * static logoff hands off to the current UserLauncherFragment.
 */
package com.honeywell.tools.honeywelllauncher.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.motioncontrol.BlankingViewService;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.user.UserLauncherFragment;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.ISystemOperation;
import com.honeywell.tools.ssocommon.SSOConst;
import com.honeywell.tools.ssocommon.SSOUserInfo;

public class HomeActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code passed with RUNTIME_PERMISSIONS to requestPermissions in onCreate.
     */
    private static final int HWVERIFY_PERMISSION_REQUEST = 1;
    /**
     * Set in onCreate and reset to null by the two user receivers right after they finish the
     * activity; those receivers start activities and build Status objects through it.
     */
    public static Activity sHomeActivity = null;
    /**
     * Static so that the static logoff can reach it; it is replaced with a new instance each time
     * the main menu is rebuilt.
     */
    private static Fragment mUserLauncherFragment;
    private Fragment mLoginFragment;
    private FragmentTransaction mFragmentTransaction;
    private ComponentEnabelOp mComponentOp = null;
    private UserAccountDBOp mDbOp = null;
    private Status mStatus;
    private Menu mOptionMenu;
    private InputMethodManager mInputMan;
    /**
     * Set only by requireAdminPassword, so it stays null until the admin password dialog has been
     * shown; onSaveInstanceState saves its text and onCreate restores it.
     */
    EditText mPasswordView;
    /**
     * Last intent delivered to mReceiver, saved into the instance state so that a recreated
     * activity can replay it.
     */
    private Intent mTempIntent = null;
    /**
     * True while an SSO error dialog or the admin password dialog is up; onResume skips launching
     * the credential plugin while it is set, so a second request is not raised over the dialog.
     */
    private boolean mShowErrorMsg = false;
    private Handler mHandler = new Handler();
    private static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_FINE_LOCATION
            };
    
    /**
     * Starts true in onCreate and is set again when a refresh-causing preference changes; onResume
     * consumes it and clears it after rebuilding the fragment.
     */
    private boolean mNeedRefresh;
    private ISystemOperation mService = null;
    
    /**
     * Tracks whether mReceiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean mBeRegistered = false;
    private BroadcastReceiver broadcast_receiver_finish_default_user;
    private BroadcastReceiver broadcast_receiver_log_out_user;
    /**
     * One receiver serves both filters registered in onCreate; it stores the intent before
     * dispatching so the intent survives recreation.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stored before the action is handled, so that a state save during the resulting
            // dialog still holds this intent.
            mTempIntent = intent;
            receiverAction(context, intent);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.disableAutoFill(getWindow());
        setContentView(R.layout.home_activity);
        sHomeActivity = this;
        // On Android M and above, all five permissions are requested together in one call.
        if (Utils.aboveAndroidM())
        {
            requestPermissions(RUNTIME_PERMISSIONS, HWVERIFY_PERMISSION_REQUEST);
        }
        Log.d(TAG, "onCreate");
        mService = HoneywellLauncher.getSystemOpService();
        mStatus = new Status(this);
        mDbOp = new UserAccountDBOp(this);
        
        // Saves the current user's profile, or the "admin" profile when no user is set, then
        // clears the user, turns on multiple user mode, finishes the activity and broadcasts
        // login_admin_ready.
        broadcast_receiver_finish_default_user = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action != null && action.equals("finish_default_user")){
                    Log.i("br_finish_default_user", "finish_default_user");
                    Status status = new Status(sHomeActivity);
                    UserProfileManager userProfile = new UserProfileManager(sHomeActivity);
                    // When no user is recorded, the profile is written under "admin".
                    if(status.getCurrentUser() == null){
                        userProfile.writeProfileXMLFileSerializer("admin");
                    }else{
                        userProfile.writeProfileXMLFileSerializer(status.getCurrentUser());
                    }
                    status.clearCurrentUser();
                    status.setMultipleUserModeState(true);
                    mComponentOp.enableHoneywellLauncherReceiver();
                    mComponentOp.clearRecentTask();
                    // The static reference is cleared right after finish so that later callers do
                    // not act on a finished activity.
                    sHomeActivity.finish();
                    sHomeActivity = null;
                    Intent loginAdminReady = new Intent();
                    loginAdminReady.setAction("login_admin_ready");
                    Utils.sendExplicitBroadcast(context, loginAdminReady);
                }
                
            }
        };
        // Registered with Const.PERMISSION_BROADCAST, so only senders holding that permission can
        // deliver this action.
        registerReceiver(broadcast_receiver_finish_default_user, new IntentFilter("finish_default_user"),
                Const.PERMISSION_BROADCAST, null);
        
        // Logs the current user out: sets the UI status to "login", re-enables the login activity
        // and receiver, brings up the HOME screen, saves the user's profile and then finishes this
        // activity.
        broadcast_receiver_log_out_user = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action != null && action.equals("log_out_user")){
                    Log.i("br_log_out_user", "log_out_user");
                    Status status = new Status(sHomeActivity);
                    status.setLauncherUIStatus("login");
                    mComponentOp.enableLoginActivity();
                    mComponentOp.clearRecentTask();
                    mComponentOp.enableHoneywellLauncherReceiver();
                    // The HOME intent is started before this activity finishes, so the newly
                    // enabled login activity takes over the home screen.
                    Intent mHomeIntent = new Intent("android.intent.action.MAIN");
                    mHomeIntent.addCategory("android.intent.category.HOME");
                    mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    sHomeActivity.startActivity(mHomeIntent);
                    
                    UserProfileManager userProfile = new UserProfileManager(sHomeActivity);
                    String user = status.getCurrentUser();
                    if(user == null){
                        user = "admin";
                    }
                    // Wi-Fi and mobile data state are saved only for the admin user; a null user
                    // counts as admin here.
                    if("admin".equals(user)){
                        Utils.saveWifiState(sHomeActivity);
                        Utils.saveCurrentMobileDataState(sHomeActivity);
                    }
                    userProfile.writeProfileXMLFileSerializer(user);
                    status.clearCurrentUser();
                    status.setMultipleUserModeState(true);                  
                    sHomeActivity.finish();
                    sHomeActivity = null;
                }
            }
        };
        registerReceiver(broadcast_receiver_log_out_user, new IntentFilter("log_out_user"));
        
        mInputMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != savedInstanceState)
        {
            mShowErrorMsg = savedInstanceState.getBoolean("mShowErrorMsg", false);
            Parcelable par = savedInstanceState.getParcelable("mTempIntent");
            String launcherState = savedInstanceState.getString("mStatus.getLauncherState()");
            // Saved state is replayed only when the saved launcher state is empty or anything
            // other than "main_menu".
            if(TextUtils.isEmpty(launcherState) || !"main_menu".equals(launcherState))
            {
                if (par != null && par instanceof Intent)
                {
                    mTempIntent = (Intent) par;
                    // Replaying an authentication response that named the admin job code rebuilds
                    // the admin password dialog, which assigns mPasswordView; without that,
                    // mPasswordView is still null and the saved password text below is not
                    // restored.
                    receiverAction(this, mTempIntent);
                }
                String str = savedInstanceState.getString("mPasswordView");
                if (!TextUtils.isEmpty(str) && mPasswordView != null)
                {
                    mPasswordView.setText(str);
                    mPasswordView.setSelection(str.length());
                    // The flag comes from InputMethodManager.isActive() as recorded in
                    // onSaveInstanceState.
                    boolean inputOn = savedInstanceState.getBoolean("mInputManActive");
                    if (inputOn)
                    {
                        mPasswordView.setFocusable(true);
                        mPasswordView.requestFocus();
                        // The keyboard is shown one second later, after onCreate has returned and
                        // the dialog's window exists.
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mInputMan.showSoftInput(mPasswordView, 0);
                            }
                        }, 1000);
                    }
                }
            }
        }
        
        // Created after the receivers above are registered; they use mComponentOp only when a
        // broadcast arrives.
        mComponentOp = new ComponentEnabelOp(this);
        mLoginFragment = new LoginFragment();
        mUserLauncherFragment = new UserLauncherFragment();
        // Listens on the same "Status" preferences file; onSharedPreferenceChanged marks a refresh
        // for the next onResume.
        SharedPreferences preferences = this.getSharedPreferences("Status", MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Forces the first onResume to build the fragment.
        mNeedRefresh = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.honeywell.tools.honeywelllauncher.exportxmlfinished");
        // The SSO actions are added only if SSO is enabled when the activity is created; the
        // filter is not updated if the setting changes later.
        if(SSOConfig.isSSOEnabled(this)){
            filter.addAction("honeywell.intent.action.authentication_response");
            filter.addAction("honeywell.intent.action.blocklogoff");
        }
        registerReceiver(mReceiver, filter);
        // Package broadcasts carry package: data URIs, so the filter needs the "package" scheme to
        // match them.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(mReceiver, packageFilter);
        // One flag covers both registrations of mReceiver, since a single unregisterReceiver
        // removes every filter registered for that receiver.
        mBeRegistered = true;
        
        // Display mode is applied only on devices with software navigation, and navigation button
        // status is applied only on Phoenix devices.
        if (Utils.isDeviceWithSoftwareNavigation())
        {
            Log.d(TAG, "Display Mode");
            if(mComponentOp != null){
                mComponentOp.setDisplayMode(Utils.getDisplayModeStateFromXML(this));
                if(Utils.isPhoenixDevice()){
                    mComponentOp.setNavigationButtonStatus(Utils.getNavigationBarStatusFromXML(this));
                }
            }
            
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("mShowErrorMsg", mShowErrorMsg);
        outState.putParcelable("mTempIntent", mTempIntent);
        if (null != mStatus)
        {
            // The key is the literal text "mStatus.getLauncherState()", which must match the key
            // read in onCreate.
            outState.putString("mStatus.getLauncherState()", mStatus.getLauncherState());
        }
        // The text is saved trimmed, and whitespace-only input is not saved at all.
        if (mPasswordView != null && !TextUtils.isEmpty(mPasswordView.getText().toString().trim()))
        {
            outState.putString("mPasswordView", mPasswordView.getText().toString().trim());
        }
        outState.putBoolean("mInputManActive", mInputMan.isActive());
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Handles the actions registered for mReceiver, and is also called from onCreate to replay a
     * saved intent. Unrecognised actions are only logged.
     */
    private void receiverAction(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.d(TAG, "Receive:" + action);
        if ("honeywell.intent.action.authentication_response".equals(action))
        {
            // A missing result code reads as -1, which falls to the default branch and is ignored.
            int code = intent.getIntExtra("authentication_result_code", -1);
            switch(code)
            {
                case SSOConst.AUTHENTICATION_RESULT_VALID_USER:
                    // For a valid user the job code serves as the user name: a retired user gets
                    // an error, "admin" gets the password dialog, an unknown name falls back to
                    // the default profile, and a known name is logged in.
                    SSOUserInfo userInfo = (SSOUserInfo)intent.getParcelableExtra("user_info");
                    if(userInfo != null){
                        String jobCode = userInfo.getUserJobCode();
                        if(userInfo.isRetired()){
                            showErrorMessage(getString(R.string.sso_retired_user));
                        }else if("admin".equals(jobCode)){
                            requireAdminPassword();
                        }else if(!mDbOp.isUserNameExist(jobCode)){
                            loadDefaultProfile(context, true, jobCode);

                        }else{
                            LoginFragment.login(jobCode, context);
                        }
                    }else{
                        showErrorMessage(getString(R.string.sso_invalid_user_data));
                    }
                    break;
                
                case SSOConst.AUTHENTICATION_RESULT_INVALID_USER_ID:
                    // An unknown user ID is accepted only when guest users are enabled. It logs in
                    // the guest profile if that profile exists in the database; otherwise it falls
                    // back to the default profile, with bValidUser false.
                    if(SSOConfig.isGuestUserEnabled(context)){
                        String guestProfileName = SSOConfig.getGuestProfileName(context);
                        if(guestProfileName != null && guestProfileName.length() > 0)
                        {
                            UserAccountDBOp dpOp =new UserAccountDBOp(context);
                            if(!dpOp.isUserNameExist(guestProfileName)){
                                loadDefaultProfile(context, false, null);
                            }else{
                                LoginFragment.login(guestProfileName, context);
                            }
                        }else{
                            loadDefaultProfile(context, false, null);
                        }
                    }else{
                        showErrorMessage(getString(R.string.sso_invalid_user));
                    }
                    break;

                default:
                    break;
            }
        }
        else if("honeywell.intent.action.blocklogoff".equals(action))
        {
            // A missing "block" extra counts as false, so the component is removed from the block
            // list.
            boolean bBlock = intent.getBooleanExtra("block", false);
            String componentName = intent.getStringExtra("component");
            Log.d(TAG, "Block logoff:" + bBlock);
            if(bBlock)
                SSOConfig.addBlockApp(componentName);
            else
                SSOConfig.removeBlockApp(componentName);
        }
        else if ("com.honeywell.tools.honeywelllauncher.exportxmlfinished".equals(action))
        {
            boolean bOK = intent.getBooleanExtra("export_result", false);
            if (bOK)
            {
                Toast.makeText(context, R.string.export_success, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context, R.string.export_failed, Toast.LENGTH_SHORT).show();
            }
        }
        else if(isPackageChangeBroadcast(action)){
            try{
                // The launcher fragment is rebuilt after an install or removal only while on the
                // main menu. commitAllowingStateLoss is used because the broadcast can arrive
                // after the state has been saved, when commit would throw IllegalStateException.
                if("main_menu".equals(mStatus.getLauncherState()))
                {
                    mFragmentTransaction = getFragmentManager().beginTransaction();
                    mUserLauncherFragment = new UserLauncherFragment();
                    mFragmentTransaction.replace(R.id.simple_fragment, mUserLauncherFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commitAllowingStateLoss();
                }
            }catch(Exception ex){
                Log.d(TAG, action);
                Log.d(TAG, ex.getMessage());
            }

        }
        else
        {
            Log.e(TAG, "Wrong action!");
        }
    }
    
    /**
     * True only for ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED; a null action gives false.
     */
    private boolean isPackageChangeBroadcast(String action){
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)){
           return true;
        }else{
                return false;
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Nothing is done on resume until HoneywellLauncher has a system operation service.
        if(HoneywellLauncher.getSystemOpService() != null ){
            if (mNeedRefresh)
            {
                // Rebuilt here so the component operations act on this activity's current state
                // after a preference-driven refresh.
                mComponentOp = new ComponentEnabelOp(this);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                View view = getCurrentFocus();  
                if(imm != null && view != null){
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
                }
                
                mFragmentTransaction = getFragmentManager().beginTransaction();
                // The login fragment is removed first, so the transaction is correct whichever
                // fragment the branches below put in the container.
                mFragmentTransaction.remove(mLoginFragment);
                mStatus = new Status(this);
                if(mOptionMenu != null){
                    Log.d(TAG, "clear option menu");
                    mOptionMenu.clear();
                }
                if ("main_menu".equals(mStatus.getLauncherState()))
                {
                    mUserLauncherFragment = new UserLauncherFragment();
                    mFragmentTransaction.replace(R.id.simple_fragment, mUserLauncherFragment);
                }
                else
                {
                    // Outside the main menu with SSO disabled, the credentials are cleared,
                    // restricted components are turned off and the login fragment is shown. With
                    // SSO enabled the container is left empty, and sign-in goes through the
                    // credential plugin below.
                    if(!SSOConfig.isSSOEnabled(this)){
                        SSOConfig.removeCredentialInfo(this);
                        mComponentOp.setAdminOnlyComponentStatus(false);
                        mComponentOp.setZelloStatus(false);
                        mComponentOp.setLoggedInOnlyAppStatus(false);
                        mComponentOp.setRecentAndHomeStatus(false);
                        mFragmentTransaction.replace(R.id.simple_fragment, mLoginFragment);
                    }
                }
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
                mNeedRefresh = false;
            }
            // Unlike the refresh above, this runs on every resume in the SSO login state unless a
            // dialog has set mShowErrorMsg. For example, after dismissing an error dialog the
            // plugin is launched again by the dismiss listener rather than here.
            if("login".equals(mStatus.getLauncherState()) && SSOConfig.isSSOEnabled(this) && !mShowErrorMsg)
            {
                mComponentOp.setAdminOnlyComponentStatus(false);
                mComponentOp.setZelloStatus(false);
                mComponentOp.setLoggedInOnlyAppStatus(false);
                new CheckLicense(this).checkLicense();
                startCredentialPlugin();
            }
        }
    }
    
    
    /**
     * Clears stored credential info and then sends an implicit authentication request; if no
     * activity handles it, ActivityNotFoundException is caught and only printed.
     */
    private void startCredentialPlugin(){
        SSOConfig.removeCredentialInfo(this);
        try{
            Intent intent = new Intent();
            intent.setAction("honeywell.intent.action.authentication_req");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG, "onCreateOptionsMenu");
        // Kept so that onResume can clear the menu when the home screen is refreshed.
        mOptionMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back key is ignored on the home screen
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        destoryAction();
    }

    /**
     * Public, and can be called more than once: each user receiver is unregistered at most once,
     * because its field is set to null, and mReceiver is guarded by mBeRegistered.
     */
    public void destoryAction()
    {
        if (mBeRegistered)
        {
            mBeRegistered = false;
            unregisterReceiver(mReceiver);
        }
        if(broadcast_receiver_finish_default_user != null){
            unregisterReceiver(broadcast_receiver_finish_default_user);
            broadcast_receiver_finish_default_user = null;
        }
        if(broadcast_receiver_log_out_user != null){
            unregisterReceiver(broadcast_receiver_log_out_user);
            broadcast_receiver_log_out_user = null;
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only keys that Status.causeHomeRefresh accepts mark a refresh; the fragment is rebuilt
        // in onResume, not here.
        if (Status.causeHomeRefresh(key))
        {
            mNeedRefresh = true;
        }
    }
    
    /**
     * Shows an authentication error as a system alert window and then starts HOME. Dismissing the
     * dialog, whether by OK or otherwise, clears mShowErrorMsg and launches the credential plugin
     * again.
     */
    private void showErrorMessage(String errMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sso_authentication_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
           });
        builder.setMessage(errMessage);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mShowErrorMsg = false;
                startCredentialPlugin();
            }
        });
        // TYPE_SYSTEM_ALERT lets the dialog appear above other apps' windows; this relies on
        // SYSTEM_ALERT_WINDOW from RUNTIME_PERMISSIONS.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Set after show so that the onResume caused by the HOME intent below does not start the
        // credential plugin over the dialog.
        mShowErrorMsg = true;
        Intent mHomeIntent = new Intent("android.intent.action.MAIN");
        mHomeIntent.addCategory("android.intent.category.HOME");
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mHomeIntent);
    }
    
    /**
     * Asks for the admin password before an SSO "admin" job code is logged in. Cancelling, by back
     * key or the negative button, restarts the credential plugin; a wrong password clears the
     * field and keeps the dialog open.
     */
    private void requireAdminPassword(){
        View view = getLayoutInflater().inflate(R.layout.admin_password_input, null);
        mPasswordView = (EditText) view.findViewById(R.id.admin_pwd_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Input is capped at Const.PASSWORD_MAX_LENGTH characters.
        mPasswordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Const.PASSWORD_MAX_LENGTH)});
        builder.setTitle(R.string.admin_password);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
           });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mShowErrorMsg = false;
                startCredentialPlugin();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mShowErrorMsg = false;
                startCredentialPlugin();
            }
        });
        final AlertDialog dialog = builder.create();
        
        // A touch outside does not cancel the dialog, so only the back key or the Cancel button
        // reaches the restart path.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Replace the default listener so a wrong password keeps the dialog open
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String password = mPasswordView.getText().toString();
                // On success the admin is logged in and the dialog is dismissed; dismiss() does
                // not fire the cancel listener, so the credential plugin is not restarted.
                if (mDbOp.verifyUser("admin", password))
                {
                    LoginFragment.login("admin", HomeActivity.this);                        
                    dialog.dismiss();
                }
                else
                {
                    Toast t = Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.admin_password_wrong), Toast.LENGTH_SHORT);
                    t.show();
                    mPasswordView.setText("");
                }
            }
            
        });
        // Set after the dialog is shown so that onResume does not launch the credential plugin
        // while the password is being typed.
        mShowErrorMsg = true;
    }
    
    /**
     * Falls back to the configured default profile. Example: with the default profile set to
     * "store" and present in the database, "store" is logged in; if "store" is absent, the error
     * names "store". With no default configured, a valid SSO user gets a not-exist error naming
     * the job code, and a guest gets the invalid user error.
     */
    private void loadDefaultProfile(Context context, boolean bValidUser, String jobcode)
    {
        String defaultProfileName = SSOConfig.getDefaultProfileName(context);
        if(defaultProfileName != null && defaultProfileName.length() > 0)
        {
            UserAccountDBOp dpOp =new UserAccountDBOp(context);
            if(!dpOp.isUserNameExist(defaultProfileName)){
                showErrorMessage(getString(R.string.sso_profile_not_exist, defaultProfileName));
            }else{
                LoginFragment.login(defaultProfileName, context);
            }
        }else{
            if(!bValidUser){
                showErrorMessage(getString(R.string.sso_invalid_user));
            }else{
                showErrorMessage(getString(R.string.sso_profile_not_exist, jobcode));
            }
        }
    }
    
    /**
     * Returns true when no launcher fragment exists or the state is already "login". While the
     * screen is blanking, the log-off is deferred and false is returned. Otherwise
     * attemptToLogoff(false) runs, and the result is true only if the state has already turned to
     * "login" by the time it returns.
     */
    public static boolean logoff(Context context){
        Log.d(TAG, "logoff");
        boolean ret = false;
        Status status = new Status(context);
        if(mUserLauncherFragment != null && !"login".equals(status.getLauncherState())){
            if(BlankingViewService.isBlanking()){
                BlankingViewService.setLogoffAfterBlanking();
                Log.d(TAG, "screen is blanking, wait for un-blanking.");
            }else if(mUserLauncherFragment != null){
                ((UserLauncherFragment)mUserLauncherFragment).attemptToLogoff(false);
                Log.d(TAG, "attemptToLogoff");
                Log.d(TAG, "status.getLauncherState() : " + status.getLauncherState());
                if("login".equals(status.getLauncherState())){
                    ret = true;
                }
            }
        }else{
            ret = true;
            Log.d(TAG, "already log off");
         }
        return ret;
    }
}
