/*
 * Lists every user account from the database and opens UserDetailEdit for the name tapped. The
 * list is reloaded in each onResume and passed to the inner adapter through the shared mUsers
 * field. When the stored user mode is "0" and the "Default" user exists, the list is skipped:
 * UserDetailEdit is opened for "Default" and this activity finishes. onActivityResult closes this
 * screen unless the returned extras carry "back" under the key "back".
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;

import java.util.ArrayList;

/**
 * Represents User Management Activity.
 */
public class UserManagerActivity extends ListActivity implements
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UserManagerActivity";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int CLOSE_CODE = 1;
 
    /**
     * Filled in onResume before the adapter is attached; the adapter's count, text and click
     * lookups all index into it.
     */
    private ArrayList<String> mUsers = null;
    private UserAdapter mAdapter;
    private UserAccountDBOp mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_list);
 
        getListView().setOnItemClickListener(this);
        getListView().setOnLongClickListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().isInTouchMode();
        // The list padding is widened at the top and bottom by fixed offsets from Const, on top of
        // the padding the layout already sets.
        getListView().setPadding(getListView().getPaddingLeft(), getListView().getPaddingTop() + Const.LISTVIEW_PADDING_TOP_ADJUST,
                getListView().getPaddingRight(), getListView().getPaddingBottom() + Const.LISTVIEW_PADDING_BOTTOM_ADJUST);
        // Setup the action bar.
        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setIcon(R.drawable.ic_launcher);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume makes additions and deletions made in UserDetailEdit show when
        // the user returns.
        UserAccountDBOp userDB = new UserAccountDBOp(this);
        mUsers = userDB.getAllUserList();
        mAdapter = new UserAdapter(this);
        String KEY_USER_MODE = "pref_key_user_mode";
        String userMode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userMode = sharedPreferences.getString(KEY_USER_MODE, "1");
        Log.i(TAG, "Current User Mode: " + userMode);
        mUser = new UserAccountDBOp(this);
        // In mode "0", an existing "Default" user bypasses the list: its edit screen is started
        // with "user_name" set to "Default", and this activity finishes.
        if (userMode.equalsIgnoreCase("0"))
        {
            boolean found =  mUser.isUserNameExist("Default");
            if(found) {
                Log.i(TAG, "Default User Already Exists... " +
                        "Send to Manage the User");
                Intent intent=new Intent();
                intent.setClassName(
                        "com.honeywell.tools.honeywelllauncher",
                        "com.honeywell.tools.honeywelllauncher.user.UserDetailEdit");
                Bundle bundle = new Bundle();
                bundle.putString("user_name", "Default");
                intent.putExtras(bundle);
                startActivityForResult(intent, CLOSE_CODE);
                finish();
            }else {
                Log.i(TAG, "Default user doesn't exist... " +
                        "Do Nothing");
            }
        }
        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The adapter is rebuilt and set before super.onResume runs, so the list already reflects
        // the fresh database read.
        super.onResume();
    }
 

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
 
        switch (requestCode) {
        // Any CLOSE_CODE result finishes this activity unless the extras hold "back" under the key
        // "back"; a missing intent or missing extras also finish it. The case then runs on into
        // default, which only breaks.
        case CLOSE_CODE:
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String back = bundle.getString("back");

                    if (!"back".equals(back)) {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        default:
            break;
        }
    }

    // Adapter that supplies the user names to the list view
    private class UserAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public UserAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // return the item count of the list.
            return mUsers.size();
        }

        /**
         * The position stands in for both the item and its id, so callers get an index into mUsers
         * rather than the name.
         */
        @Override
        public Object getItem(int position) {

            // return the position of the item.
            return position;
        }

        @Override
        public long getItemId(int position) {

            // return the Id of the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // get layout of the list item.
            TextView itemView = null;

            // A recycled row is reused as is; only new rows are inflated, and either way the icon,
            // text and tag are set again below.
            if (convertView == null) {
                itemView = (TextView) mInflater.inflate(R.layout.user_list_item,
                        parent, false);
            } else {
                itemView = (TextView) convertView;
            }

            itemView.setCompoundDrawablePadding(30);
            itemView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.icon_users), null, null, null);

            itemView.setText(mUsers.get(position));
            // The tag keeps the row's index into mUsers.
            itemView.setTag(Integer.valueOf(position));

            return itemView;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
 
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent=new Intent();
        intent.setClassName(
                "com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.user.UserDetailEdit");
        Bundle bundle = new Bundle();
        // The tapped position indexes mUsers, which holds names in the order returned by
        // getAllUserList.
        bundle.putString("user_name", mUsers.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events for ENTER and DPAD_CENTER are consumed; every other key and all
        // key-up events return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:

                return true;

            default:
                break;
            }
        }
        return false;
    }
 
    /**
     * Called back when an option item on the options menu is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {

            // This ID represents the Home or Up button.

            // Finish current activity and return.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
