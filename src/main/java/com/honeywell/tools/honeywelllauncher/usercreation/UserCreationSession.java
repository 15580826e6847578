/*
 * Holds the user name, mode and app list for user creation in one lazily created instance, so
 * separate screens can share them through getInstance.
 */
package com.honeywell.tools.honeywelllauncher.usercreation;

import com.honeywell.tools.honeywelllauncher.util.AppEntry;

import java.util.ArrayList;

public class UserCreationSession {
	private static UserCreationSession instance = null;

	private String userName;
	private String mode;
	private ArrayList<AppEntry> appList;

	/**
	 * Private so getInstance is the only way to obtain the object.
	 */
	private UserCreationSession() {

	}

	public static UserCreationSession getInstance() {
		if (instance == null) {
			instance = new UserCreationSession();
		}
		return instance;
	}

	public void setUserName(String name) {
		userName = name;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list are seen through
	 * getAppList.
	 */
	public void setAppList(ArrayList<AppEntry> appList) {
		this.appList = appList;
	}

	public String getUserName() {
		return userName;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}

	public ArrayList<AppEntry> getAppList() {
		return appList;
	}
}
