/*
 * Shows a list of permission switches, one row per map in mData, with the label stored under the
 * key "appName". Each bind matches the row's label against localized permission names, wires the
 * checkbox to the matching setter on the owning UserPermissionSettingsActivity, and then sets the
 * box from the matching getter, so that activity holds the actual permission state. The row at
 * position 1 is greyed out on devices without telephony. The removal methods change the shared
 * list and refresh the view, while setData only swaps the reference.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPermissionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor or setData, so romove and removeAll mutate the
     * caller's list.
     */
    ArrayList<HashMap<String, Object>> mData;
    private UserPermissionSettingsActivity mUserPermissionSettings;

    public UserPermissionAdapter(Context context, UserPermissionSettingsActivity userPermissionSettings, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mUserPermissionSettings = userPermissionSettings;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A view is inflated and its children cached in a ViewHolder only when no recycled view is
        // given.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_permission_listitem, null);
            holder = new ViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.user_permission_listitem_name);
            holder.enable = (CheckBox) convertView.findViewById(R.id.user_permission_listitem_switch);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each level is checked for null; when the label is missing, a recycled row keeps its
        // previous text, and the checkbox is then bound by that old label.
        if (getData() != null && getData().get(position) != null && getData().get(position).get("appName") != null) {
            Object textData = getData().get(position).get("appName");
            if (textData != null) {
                holder.appName.setText(textData.toString());
            }
        }

        // Both branches set the enabled state because a recycled view may carry the disabled state
        // from position 1. Only position 1 is affected, whatever its label, so the list order
        // decides which permission is greyed out.
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY) && position == 1) {
            holder.enable.setEnabled(false);
            holder.appName.setEnabled(false);
        } else {
            holder.enable.setEnabled(true);
            holder.appName.setEnabled(true);
        }

        String mAppName = (String) holder.appName.getText();
        // Labels are compared case-insensitively with the localized strings. A label matching none
        // of them keeps the listener and the checked state left on the recycled checkbox. The
        // state is set after the row's own listener, so the old row's listener does not see it.
        if (mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_wifi))) {
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setWifiEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isWifiEnable());
        }else if(mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_network))){
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setNetworkEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isNetworkEnable());
        } else if (mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_sdcard))) {
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setSDCardEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isSDCardEnable());
        } else if (mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_password))) {
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setChangePWDEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isChangePWDEnable());
        } else if (mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_autorun))) {
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setConfigAutoRunEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isConfigAutoRunEnable());
        } else if (mAppName.equalsIgnoreCase(mContext.getString(R.string.preferences_user_settings))) {
            holder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mUserPermissionSettings.setChangeProfileEnable(isChecked);
                }
            });
            holder.enable.setChecked(mUserPermissionSettings.isChangeProfileEnable());
        }

        return convertView;
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewImage(ImageView v, Bitmap bm) {
        v.setImageBitmap(bm);
    }

    /**
     * The list size is the row count, so rows added to or removed from mData show after the next
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Negative positions are ignored; a position at or past the end throws from ArrayList.remove.
     * The list view is refreshed right away.
     */
    public void romove(int position) {
        if (position >= 0) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too, then refreshes the
     * view.
     */
    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without calling notifyDataSetChanged; the caller has to call it for the list
     * view to show the new rows.
     */
    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.mData = data;
    }

    /**
     * Returns the live list under a wider type; getView reads its rows through this method.
     */
    public List<? extends Map<String, ?>> getData() {
        return mData;
    }

    static class ViewHolder {
        TextView appName;
        CheckBox enable;
    }

}
