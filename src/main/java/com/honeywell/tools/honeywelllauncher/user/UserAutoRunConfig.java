/*
 * Shows the current user's whitelisted apps as a paged grid of toggles for starting each app
 * automatically. `onCreate` names the action bar after the user and loads the whitelist from
 * `UserWhiteListDBOp`. `initWhiteAppList` resolves each entry with the package manager, reads its
 * saved status from the `Const.AutoProject` table and fills the `GridViewFlipper`. Tapping a grid
 * item calls `onSlideGridItemClick`, which writes the new status back to the database by class
 * name. The handler keeps sort and filter choices, and its pending messages are dropped in
 * `onStop`.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.AppDataBean;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.honeywelllauncher.view.GridViewFlipper;
import com.honeywell.tools.honeywelllauncher.view.OnClickSlideGridItemListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserAutoRunConfig extends Activity implements DialogInterface.OnCancelListener,OnClickSlideGridItemListener{
    private static final String TAG = "UserAutoRunConfig";

    /**
     * The message codes count up from the base, so `INIT_PKG_INFO` is 1 through `REORDER_LIST` at
     * 4.
     */
    private static final int HANDLER_MESSAGE_BASE = 0;
    private static final int INIT_PKG_INFO = HANDLER_MESSAGE_BASE + 1;
    private static final int CONT_CHECK_INFO = HANDLER_MESSAGE_BASE + 2;
    private static final int UPDATE_LIST_NOLY = HANDLER_MESSAGE_BASE + 3;
    private static final int REORDER_LIST = HANDLER_MESSAGE_BASE + 4;

    private static final int DLG_BASE = 0;
    private static final int DLG_LOADING = DLG_BASE + 1;

    private static final int MENU_OPTIONS_BASE = 0;

    public static final int FILTER_APPS_ALL = MENU_OPTIONS_BASE + 0;
    public static final int FILTER_APPS_AUTOSTOP = MENU_OPTIONS_BASE + 1;
    public static final int FILTER_APPS_AUTORUN =MENU_OPTIONS_BASE + 2;
    /**
     * `onCreate` sets the sort order to this value. A later `REORDER_LIST` message carrying
     * `SORT_ORDER_ALPHA` (4) therefore differs and is stored.
     */
    private final int SORT_DEFAULT = -1;
    public static final int SORT_ORDER_ALPHA = MENU_OPTIONS_BASE+4;

    private int mSortOrder = SORT_ORDER_ALPHA;
    private int mFilterApps = FILTER_APPS_AUTOSTOP;

    static final String TAB_AUTORUN = "Autorunning";
    static final String TAB_AUTOSTOP = "Autostop";

    List<AppDataBean> mLocalInfoList = new ArrayList<AppDataBean>();

    private GridViewFlipper mGridFlipper;

    private AutoRunConfigHandler mHandler = new AutoRunConfigHandler(this);

    private PackageManager mPm;

    private UserWhiteListDBOp mWhiteListOp;
    private ArrayList<AppListItem> mWhiteList;

    /**
     * Reads and writes the activity's sort and filter fields through `mUserAutoRunConfig`, which
     * is set once in the constructor.
     */
    static class AutoRunConfigHandler extends Handler {
        UserAutoRunConfig mUserAutoRunConfig;
        AutoRunConfigHandler(UserAutoRunConfig activity) {
            WeakReference<UserAutoRunConfig> mWeakListContent = new WeakReference<UserAutoRunConfig>(activity);
            mUserAutoRunConfig = mWeakListContent.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Forwards to `CONT_CHECK_INFO` on the same handler; this switch sends that code
                // to the default branch.
                case INIT_PKG_INFO: {
                    // Call continue check installed packages info.
                    mUserAutoRunConfig.mHandler.sendEmptyMessage(CONT_CHECK_INFO);
                    break;
                }

                case REORDER_LIST: {
                    Log.i(TAG, "Message REORDER_LIST");
                    // `arg1` carries the chosen option. `SORT_ORDER_ALPHA` updates the sort order,
                    // and any other value is treated as a filter. For example, arg1 = 2
                    // (`FILTER_APPS_AUTORUN`) with the filter at 1 stores 2.
                    int menuOption = msg.arg1;
                    // need to reorder, save last selection
                    if (menuOption == SORT_ORDER_ALPHA) {
                        if (menuOption != mUserAutoRunConfig.mSortOrder) {
                            mUserAutoRunConfig.mSortOrder = menuOption;
                            Log.i(TAG, "Changing sort order to " + mUserAutoRunConfig.mSortOrder);
                        }
                    } else if (menuOption != mUserAutoRunConfig.mFilterApps) {
                        mUserAutoRunConfig.mFilterApps = menuOption;
                    }
                    break;
                }

                default:
                    break;
            }
        }

    }


    /**
     * Run from `onStop` so that queued init and reorder messages do not act on an activity that is
     * no longer visible.
     */
    private void clearMessagesInHandler() {
        mHandler.removeMessages(INIT_PKG_INFO);
        mHandler.removeMessages(REORDER_LIST);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_autorun_config);

        // The current user name set here is used both in the title and to pick that user's
        // whitelist database.
        Status mCurrentStatus = new Status(this);

        ActionBar ab = getActionBar();
        if (null != ab) {
            ab.setIcon(R.drawable.icon_users);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            String actionBarTitle = (String) getTitle();
            // The title is the user name, a space, then the activity's own title.
            ab.setTitle(mCurrentStatus.getCurrentUser() + " " + actionBarTitle);
        }
        mSortOrder = SORT_DEFAULT;

        mWhiteListOp = new UserWhiteListDBOp(this, mCurrentStatus.getCurrentUser());
        mWhiteList = mWhiteListOp.getUserAppWhiteList();
        mPm = getPackageManager();
        // Builds the grid synchronously on the UI thread during `onCreate`.
        initWhiteAppList();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        ProgressDialog dialog = null;
        if (id == DLG_LOADING) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getText(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(this);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearMessagesInHandler();
    }

    /**
     * The grid is set up after the loop even when the whitelist is null or empty, so the view then
     * shows no items.
     */
    private void initWhiteAppList() {
        ArrayList<SlideGridItem> mAppViews = new ArrayList<SlideGridItem>();
        if (null != mWhiteList && mWhiteList.size() > 0) {
            Log.d(TAG, "Apps count=" + mWhiteList.size());
            Iterator<AppListItem> literator = mWhiteList.iterator();
            while (literator.hasNext()) {
                AppListItem item = literator.next();

                Intent intent = new Intent();
                ComponentName comp = new ComponentName(item.getPackageName(), item.getClassName());
                intent.setComponent(comp);
                // Entries whose component no longer resolves to an activity are skipped for
                // display, but they stay in the database.
                ResolveInfo appInfo = mPm.resolveActivity(intent, 0);
                if (appInfo != null) {
                    String appName = item.getAppName();
                    AppDataBean localAppData = new AppDataBean();
                    localAppData.setAppName(appName);

                    String className = item.getClassName();
                    localAppData.setClassName(className);

                    // The toggle state is read from the database by class name, not taken from the
                    // whitelist item.
                    boolean isAutorun = getWhiteAppAutorunStatus(className);
                    localAppData.setEnable(isAutorun);

                    int resid = appInfo.getIconResource();
                    Drawable icon = Utils.getAppIcon(this,appInfo);

                    localAppData.setIcon(icon);
                    localAppData.setIconId(resid);
                    localAppData.setPackageName(item.getPackageName());

                    SlideGridItem mGridAppData = new SlideGridItem(localAppData.getAppName(), localAppData.getClassName(),
                            localAppData.getIcon(), localAppData.isEnable());
                    // Profile and user id are copied from the bean so they travel with the grid
                    // item to the click callback.
                    mGridAppData.mProfile = localAppData.mProfile;
                    mGridAppData.mUserId = localAppData.mUserId;
                    mAppViews.add(mGridAppData);
                }

            }
        }

        mGridFlipper = (GridViewFlipper) findViewById(R.id.user_autorun_config_grid);
        mGridFlipper.setGridList(mAppViews);
        mGridFlipper.setTextColor(Color.BLACK);
        // Phoenix devices use their own per-page item count from resources.
        if (Utils.isPhoenixDevice()) {
            mGridFlipper.setGridNum(getResources().getInteger(R.integer.app_num_per_page_phoenix));
        } else {
            mGridFlipper.setGridNum(getResources().getInteger(R.integer.app_num_per_page));
        }

        mGridFlipper.setonSlideGridItemClickListener(this);
    }

    /**
     * Queries `Const.AutoProject` for rows whose `CLASS_NAME` matches and reads the status column
     * of the first row. `Boolean.parseBoolean` yields true only for the text "true" in any letter
     * case, so null or any other text counts as not autorun.
     */
    private boolean getWhiteAppAutorunStatus(String className) {
        boolean isAutorun = false;

        Log.d(TAG, "White app class name=" + className);

        String[] WhereParams = new String[1];
        WhereParams[0] = className;
        Cursor cur = mWhiteListOp.query(Const.AutoProject, "CLASS_NAME=?", WhereParams, null);
        if (cur != null) {
            cur.moveToFirst();
            // column 4 holds the autorun status
            String status = cur.getString(Const.STATUS_INDEX);
            Log.d(TAG, "White app class status=" + status);
            try {
                isAutorun = Boolean.parseBoolean(status);
            } catch (Exception e) {
                cur.close();
                e.printStackTrace();
                return isAutorun;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return isAutorun;
    }

    @Override
    public void onSlideGridItemClick(String appName, String className, boolean status, int profile, int userId) {
        Iterator<AppListItem> literator = null;
        if (null != mWhiteList) {
            literator = mWhiteList.iterator();
            while (literator.hasNext()) {
                AppListItem whitelistitem = literator.next();
                if (whitelistitem.getClassName().equals(className)) {
                    String[] WhereParams = new String[1];
                    WhereParams[0] = className;
                    ContentValues cv = new ContentValues();
                    cv.put("STATUS", String.valueOf(status));
                    mWhiteListOp.update(cv, "CLASS_NAME=?", WhereParams);
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }

        return true;
    }
}
