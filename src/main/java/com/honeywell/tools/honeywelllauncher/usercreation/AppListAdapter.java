/*
 * Lists installed apps as rows with an icon, a name and a checkbox, and keeps a white list in step
 * with the checkboxes. The white list is fetched from the owning WhiteListSettingActivity once, in
 * the constructor, edited in place on each checkbox click, and handed back through setWhiteList
 * after every change. A checked box appends an AppListItem built from the row's bean, and an
 * unchecked box removes the first entry that getAppIndexInWhiteList matches. The bean's enable
 * flag mirrors the checkbox, so recycled rows show the right state.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.AppDataBean;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private static final String TAG = "AppListAdapter";
    private Context mContext;
    /**
     * Backing rows in display order; a position indexes straight into this list.
     */
    private List<AppDataBean> mApps;
    private WhiteListSettingActivity mWhiteListSetting;
    /**
     * Reference taken once in the constructor; if getWhiteList returned null, clicks change only
     * the beans and setWhiteList is handed null.
     */
    private ArrayList<AppListItem> mWhiteList;

    public AppListAdapter(Context context,WhiteListSettingActivity whiteListSetting, List<AppDataBean> apps) {
        mContext = context;
        mApps = apps;
        mWhiteListSetting = whiteListSetting;
        mWhiteList = mWhiteListSetting.getWhiteList();
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Rows are recycled: a view is inflated and its child views cached in a ViewHolder only
        // when no old view is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.white_listitem, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.status = (CheckBox) convertView.findViewById(R.id.app_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppDataBean appData = mApps.get(position);
        String packageName = appData.getPackageName();
        String className = appData.getClassName();
        final String appName = appData.getAppName();
        holder.icon.setImageDrawable(appData.getIcon());
        holder.name.setText(appName);

        holder.status.setChecked(appData.isEnable());

        // A new listener replaces the recycled row's listener on each bind, so a click always acts
        // on the bean captured for this position.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "App checked=" + holder.status.isChecked());
                // Kept in the bean so the row shows this state when it is bound again.
                appData.setEnable(holder.status.isChecked());

                if(holder.status.isChecked()){
                    if(mWhiteList != null){
                        mWhiteList.add(new AppListItem(appName, packageName, className));
                    }
                }else{
                    if(mWhiteList != null){
                        int index = getAppIndexInWhiteList(appName, packageName, className);
                        Log.d(TAG, "White app index=" + index);
                        if(index >= 0){
                            mWhiteList.remove(index);
                        }
                    }
                }

                mWhiteListSetting.setWhiteList(mWhiteList);
            }
        });

        return convertView;
    }

    /**
     * Returns the index of the first entry whose stored app name ends with appName and whose
     * package and class names are equal, or -1 when none matches or the list is null. Because of
     * endsWith, a stored name "Office Mail" matches appName "Mail" when package and class also
     * match.
     */
    private int getAppIndexInWhiteList(String appName, String packageName,
                                       String className){
        if(mWhiteList != null) {
            for (int i=0; i < mWhiteList.size(); i++) {
                if (mWhiteList.get(i).getAppName()
                        .endsWith(appName)
                        && mWhiteList.get(i)
                        .getPackageName()
                        .equals(packageName)
                        && mWhiteList.get(i)
                        .getClassName()
                        .equals(className)) {
                    return i;
                }
            }
        }

        return -1;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox status;
    }

}
