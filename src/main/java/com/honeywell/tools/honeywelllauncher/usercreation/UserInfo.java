/*
 * Holds the new user's details for the process: getInstance creates the one object on its first
 * call and returns it afterwards, so values set on one screen stay readable on later ones until
 * overwritten, and fields read before being set are null.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import com.honeywell.tools.honeywelllauncher.util.AppListItem;

import java.util.ArrayList;

/**
 * One instance per process, carrying the new user's name, password and white list from
 * UserCreationActivity through WhiteListSettingActivity to UserPermissionSettingsActivity.
 */
public class UserInfo {
	private static UserInfo instance = null;

	private String name;
	private String password;
	private ArrayList<AppListItem> whiteList;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private UserInfo() {

	}

	public static UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to it show through getWhiteList.
	 */
	public void setWhiteList(ArrayList<AppListItem> whiteList) {
		this.whiteList = whiteList;
	}

	public ArrayList<AppListItem> getWhiteList() {
		return whiteList;
	}
}
