/*
 * Backs a list of permission checkboxes for a new user: rows show the "appName" text from each
 * data map, and getView matches that label against string resources to wire the checkbox to the
 * matching setter on UserPermissionSettingsActivity. Each listener also records the state in
 * checkedStates, so getView can restore it when a row view is recycled. The wifi row's checkbox
 * enables or disables the wifi-button row, through checkbox and label references held in shared
 * fields. Which checkedStates slot a row writes depends on mode.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionListAdapter extends BaseAdapter {
	private TextView wifiButtonLabel;
	private CheckBox wifiButtonSwitch;
	private CheckBox wifiSwitch;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Rows in display order; position indexes both this list and checkedStates.
	 */
	ArrayList<HashMap<String, Object>> data;
	private UserPermissionSettingsActivity activity;
	private String mode;
	
	/**
	 * Sized from data at construction and all false at first, so every box starts unchecked.
	 * Listeners write fixed slots chosen by label, not by position.
	 */
	private boolean[] checkedStates;

	/**
	 * resource, from and to are accepted but not stored; the row layout is fixed in getView.
	 */
	public PermissionListAdapter(Context context, UserPermissionSettingsActivity activity, ArrayList<HashMap<String, Object>> data,
			int resource, String[] from, int[] to, String mode) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.data = data;
		this.activity = activity;

		checkedStates = new boolean[this.data.size()];
		this.mode = mode;
	}

	public List<? extends Map<String, ?>> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate only when there is no recycled view; the holder is stored as the tag so later
		// binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_permission_listitem, null);
			ViewHolder holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.user_permission_listitem_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.user_permission_listitem_switch);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// When a row has no appName, the label keeps whatever text the view already held.
		if(getData() != null && getData().get(position) != null &&  ((Map<String, Object>)getData().get(position)).get("appName") != null){
			Object o = ((Map<String, Object>)getData().get(position)).get("appName");
			if(o != null)
				holder.label.setText(o.toString());
		}

		PackageManager pm = context.getPackageManager();
		// Without telephony the third row is greyed out. The else branch re-enables views
		// explicitly because a recycled view may have been disabled for that row.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && position == 2) { // set disable for network switch
			holder.checkBox.setEnabled(false);
			holder.label.setEnabled(false);
		} else {
			holder.checkBox.setEnabled(true);
			holder.label.setEnabled(true);
		}


		String label = (String) holder.label.getText();


		//dependency between wifi and wifibutton switchs
		if (label.equals(context.getString(R.string.preferences_user_wifi))) {
			// Kept so the wifi-button row and the wifi listener can reach the wifi checkbox.
			wifiSwitch = holder.checkBox;
		} else if (label.equals(context.getString(R.string.preferences_user_wifi_button))) {
			wifiButtonSwitch = holder.checkBox;
			wifiButtonLabel = holder.label;
			// The wifi-button row is enabled only while wifi is checked; this reads wifiSwitch, so
			// the wifi row must already have been bound.
			wifiButtonSwitch.setEnabled(wifiSwitch.isChecked());
			wifiButtonLabel.setEnabled(wifiSwitch.isChecked());
		}

		if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_wifi))) {
			// The listener is replaced on every bind, so a recycled checkbox reports to the setter
			// and slot of the row it now shows.
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setWifi(isChecked);
							wifiButtonSwitch.setEnabled(isChecked);
							wifiButtonLabel.setEnabled(isChecked);
							// Besides storing the value, unchecking wifi immediately disables the
							// wifi-button checkbox and label.
							checkedStates[0] = isChecked;
						}
					});
		} else if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_network))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setNetwork(isChecked);
							checkedStates[2] = isChecked;
						}
					});
		} else if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_bluetooth))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setBluetooth(isChecked);
							checkedStates[3] = isChecked;
						}
					});
		} else if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_wifi_button))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setWifiButton(isChecked);
							checkedStates[1] = isChecked;
						}
					});
		} else if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_sdcard))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setSdcard(isChecked);
							checkedStates[4] = isChecked;
						}
					});
		} else if (label.equalsIgnoreCase(context.getString(R.string.preferences_user_password))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setPassword(isChecked);
							checkedStates[5] = isChecked;
						}
					});
		} else if (label
				.equalsIgnoreCase(context.getString(R.string.preferences_user_autorun))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setAutorun(isChecked);
							// In "Default" mode autorun, settings and ezconfig each use a slot one
							// lower, e.g. autorun writes slot 5 instead of 6.
							if (mode.equals("Default")) {
								checkedStates[5] = isChecked;
							} else {
								checkedStates[6] = isChecked;
							}
						}
					});
		} else if (label
				.equalsIgnoreCase(context.getString(R.string.preferences_user_settings))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setSettings(isChecked);
							if (mode.equals("Default")) {
								checkedStates[6] = isChecked;
							} else {
								checkedStates[7] = isChecked;
							}
						}
					});
		} else if (label
				.equalsIgnoreCase(context.getString(R.string.preferences_user_ezconfg))) {
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							activity.setEzconfig(isChecked);
							if (mode.equals("Default")) {
								checkedStates[7] = isChecked;
							} else {
								checkedStates[8] = isChecked;
							}
						}
					});
		}

		// Restores the stored state after the new listener is set: if a recycled box is checked
		// but checkedStates[position] is false, the change fires the listener, which passes false
		// to the activity setter.
		holder.checkBox.setChecked(checkedStates[position]);

		return convertView;
	}

	/**
	 * Caches the two child views of a row.
	 */
	static class ViewHolder {
		TextView label;
		CheckBox checkBox;
	}


}
