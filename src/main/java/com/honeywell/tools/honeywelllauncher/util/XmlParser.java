/*
 * Imports launcher settings from an XML document of named Section elements that hold Key elements,
 * and writes the sound, display and sensor settings of a profile back out as XML. importXmlFile
 * and importXmlData each run a new XMLContentHandler over the input. The handler gathers each
 * Key's text in a buffer and acts on it when the Key closes: it stores the value in the
 * ProfileXML, UserInfo or WhiteAppInfo singletons, in a per-user permission manager, in shared
 * preferences, or in device state. Some work waits for a Section to close: account checks at the
 * end of Login, the white-list database write after the last app, and profile export at the end of
 * the sensor section. The singletons carry values from one section to the next, so key order
 * matters; USER_NAME must come before any section that uses the profile file name.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.usercreation.UserInfo;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XmlParser {
	private static final String TAG = "XmlParser";
	
	/**
	 * Used for resources, notifications, preferences, databases and starting the home activity.
	 * The inner handler reads it through the enclosing instance.
	 */
	private final Context mContext;
	
	@SuppressWarnings("unused")
	public XmlParser(Context mContext){
		this.mContext=mContext; 
	}
	
	/**
	 * One handler serves one parse. It is a non-static inner class, so it needs an enclosing
	 * XmlParser to reach mContext.
	 */
	public class XMLContentHandler extends DefaultHandler {
		/**
		 * Holds the name attribute of the most recently opened Section. It is not restored when a
		 * nested Section closes, so an enclosing Section's end tag is handled under the name of
		 * the last Section opened inside it.
		 */
		private String xmlSectionName = null;
		/**
		 * Name and desc attributes of the latest Key. desc is null when the attribute is absent
		 * and is stored as it is.
		 */
		private String xmlKeyName = null;
		private String xmlKeyDesc = null;
		
		private UserProfileManager userProfile;
		
		/**
		 * Stays null until a UserPermissionManager section opens after a profile file name is
		 * known. Once set, it is kept for the rest of the parse.
		 */
		private UserPermissionManager mPM;
		
		/**
		 * Null until a White Apps List section opens. Each such opening replaces it with a new
		 * empty list and resets the count.
		 */
		private ArrayList<AppListItem> whiteAppList;
		
		/**
		 * Declared count from the White Apps Num key. It is zero when the key is missing or does
		 * not parse.
		 */
		private int whiteAppsNum;
		
		/**
		 * Text buffer for the current element. Each Section or Key start clears it, so a Key's
		 * value is the text read after its start tag. The flag is set at the first such start and
		 * no shown code clears it.
		 */
		private StringBuilder sb = new StringBuilder();
		private boolean bGetCharaters = false;
		
		/**
		 * Nothing to reset here, because each import builds a new handler.
		 */
		@Override
		public void startDocument() throws SAXException {
		}
	    
	    @Override
	    public void startElement(String namespaceURI, String localName,
	        String qName, Attributes atts) throws SAXException {
	    	
	    	if (localName.equals("Section")){	    		
	    		sb.setLength(0);
	    		bGetCharaters = true;
				
	    		// When the attribute is missing, the name is null and only the buffer reset above
	    		// takes effect.
	    		xmlSectionName = atts.getValue("name");
	    		if(xmlSectionName != null){
	    			Log.d(TAG, "XML section name=" + xmlSectionName);
	    			
	    			if(xmlSectionName.equals("White Apps List")){	
	    				whiteAppList = new ArrayList<AppListItem>();
	    				whiteAppsNum = 0;
	    			}
	    			else if(xmlSectionName.equals("UserPermissionManager")){
	    				// The profile file name is the value last read from USER_NAME, so this
	    				// section only gets a permission manager if that key came first.
	    				String userName = ProfileXML.getInstance().getXmlFileName();
						if(userName != null){
							mPM = new UserPermissionManager(mContext, userName);
						}
						// Compares the list size minus one with the declared count, and only when
						// this section opens. For example, a count of 3 passes with 4 collected
						// items and raises a notification with 3.
						if(whiteAppList != null && whiteAppList.size() > 0 && (whiteAppList.size() - 1)!= whiteAppsNum){
							/*************Error***********/
							Log.d(TAG, "White App List Size=" + (whiteAppList.size()-1) + ", White Apps Num=" + whiteAppsNum);
							// The same resource string is used for both the notification's title
							// and its text.
							Utils.showNotification(mContext, mContext.getString(R.string.white_app_num_error),
									mContext.getString(R.string.white_app_num_error));
						}
	    			}
	    			
	    		}
	    	}else if(localName.equals("Key")){
	    		sb.setLength(0);
	    		bGetCharaters = true;
	    		
				xmlKeyName = atts.getValue("name");
				xmlKeyDesc = atts.getValue("desc");
			}
	    }
	    
	    @Override
	    public void characters(char[] ch, int start, int length) throws SAXException {
	    	// A chunk is appended unless it is empty or starts with a newline. SAX may deliver one
	    	// text node in several chunks, and the buffer joins them.
	    	if(bGetCharaters && length > 0 && ch[start] != '\n'){
				sb.append(ch, start, length);
	    	}
	    }
	    
	    @Override
	    public void endElement(String uri, String localName, String name) throws SAXException {
	    	if (localName.equals("Section")){
	    		if(xmlSectionName != null){
	    			if(xmlSectionName.equals("Login")){
	    				String userName = UserInfo.getInstance().getName();
 						String password = UserInfo.getInstance().getPassword();
						// Login is handled at section end so that the USER_NAME and PASSWORD keys
						// inside it have been read. If either key is missing, whatever the UserInfo
						// singleton holds is used.
						if(userName != null && password != null){
							Log.e(TAG, "User name=" + userName);
							
							// A user name over the limit never reaches the database; only a
							// notification is shown.
							if(userName.length() > Const.USERNAME_MAX_LENGTH){
								showNotification(userName, password);
							}else{
								UserAccountDBOp userAccountDBOp = new UserAccountDBOp(mContext);
								// For an existing user, nothing is written when the stored
								// password equals the one in the XML.
								if(userAccountDBOp.isUserNameExist(userName)){
									String pwdInDb = userAccountDBOp.getUserPassword(userName);
									if(pwdInDb != null && password.equals(pwdInDb)){
										Log.d(TAG, "Password in db matches");
									}else{
										// A length inside the plain range takes this branch even
										// if it also equals PASSWORD_DIGEST_LENGTH. The flag is
										// true for plain length and false for digest length, the
										// reverse of the addUser calls below.
										if(password.length() >= Const.PASSWORD_MINIMUM_LENGTH && password.length() <= Const.PASSWORD_MAX_LENGTH){
											userAccountDBOp.updateUserPassword(userName, password, true);
										}else if(password.length() == Const.PASSWORD_DIGEST_LENGTH){
											userAccountDBOp.updateUserPassword(userName, password, false);
										}else{
											// Any other length leaves the stored password
											// unchanged and explains why in a notification.
											showNotification(userName, password);
										}
									}
								}else{
									// A new user is added with false for a plain-length password
									// and true for a digest-length one.
									if(password.length() >= Const.PASSWORD_MINIMUM_LENGTH && password.length() <= Const.PASSWORD_MAX_LENGTH){
										userAccountDBOp.addUser(userName, password, false);
									}else if(password.length() == Const.PASSWORD_DIGEST_LENGTH){
										userAccountDBOp.addUser(userName, password, true);
									}else{
										showNotification(userName, password);
									}
								}
							}
						}
	    			}else if(xmlSectionName.equals("Honeywell Smart Sensors")){
	    				// Export user profile settings to a new xml file
	    				String fileName = ProfileXML.getInstance().getXmlFileName();
	    				// Runs when the sensor section closes, using the name taken from
	    				// USER_NAME. With no USER_NAME read, nothing is exported.
	    				if(fileName != null){
	    					Log.e(TAG, "Export profile name=" + fileName);
	    					// The file goes in a fixed directory under the app's data folder,
	    					// named after the user with .xml added.
	    					writeProfileXML("/data/data/com.honeywell.tools.honeywelllauncher/Profile/", fileName + ".xml");
	    					// A new UserProfileManager gets the same name right after the write,
	    					// and is closed once the call returns.
	    					userProfile = new UserProfileManager(mContext);
	    					userProfile.readProfileXMLResotreSAX(fileName);
	    					userProfile.close();
	    				}
	    			}else if(xmlSectionName.equals("White App Info")){
	    				
	    				// WhiteAppInfo is a singleton that is never cleared here. A field missing
	    				// from this app's keys keeps the value from the previous app.
	    				if(WhiteAppInfo.getInstance().getPackage_name() != null &&
	    						WhiteAppInfo.getInstance().getApp_name() != null &&
	    						WhiteAppInfo.getInstance().getClass_name() != null){
	    					
	    					AppListItem appListItem = new AppListItem(WhiteAppInfo.getInstance().getApp_name(),
	    							WhiteAppInfo.getInstance().getPackage_name(),
	    							WhiteAppInfo.getInstance().getClass_name());
	    					
	    					appListItem.setImageid(WhiteAppInfo.getInstance().getIcon_id());
	    					appListItem.setAutoRun(WhiteAppInfo.getInstance().getStatus());	
	    					appListItem.setIsMotionRun(WhiteAppInfo.getInstance().isMotionRun());
	    					
	    					// Apps read before a White Apps List section opens are built but not
	    					// kept.
	    					if(whiteAppList != null){
	    						whiteAppList.add(appListItem);
	    					}
	    				}
	    				
	    				if(whiteAppList != null && whiteAppList.size() > 0){
	    					// The database write happens once, at the moment the list size equals
	    					// the declared count. With a count of 2, it happens after the second
	    					// app. A count of 0 never writes, and later apps that push the size
	    					// past the count do not trigger it again.
	    					if(whiteAppList.size() == whiteAppsNum){
		    					// Write white list into db when all white apps are read from xml
		    					String tableName = ProfileXML.getInstance().getXmlFileName();
		    					// The profile file name doubles as the white-list table name.
		    					if(tableName != null){
		    						UserWhiteListDBOp userWhiteListDBOp = new UserWhiteListDBOp(mContext, tableName);
		    						// The table is created when missing, and
		    						// createMotionRunIfNotExist runs before the list is stored, so
		    						// both a first import and a repeat import reach
		    						// setUserWhiteList.
		    						if(!userWhiteListDBOp.isTableExists(tableName)){
		    							userWhiteListDBOp.createTable();
		    						}
		    						userWhiteListDBOp.createMotionRunIfNotExist();
		    						userWhiteListDBOp.setUserWhiteList(whiteAppList);
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}else if(localName.equals("Key")){
	    		// The buffered text is never null here, but it can be empty.
	    		String value = sb.toString();//characters
	    		
	    		if(value != null && xmlKeyName != null){
		    		// USER_NAME sets both the login name and the profile file name that later
		    		// sections depend on.
		    		if(xmlKeyName.equals("USER_NAME")){
		    			UserInfo.getInstance().setName(value);
		    			ProfileXML.getInstance().setXmlFileName(value);
		    		}else if(xmlKeyName.equals("PASSWORD")){
		    			UserInfo.getInstance().setPassword(value);
		    		}else if(xmlKeyName.equals("volume_music")){
		    			// Each profile setting stores its key name, desc and value.
		    			// exportProfileXml writes a setting only when the stored key name is
		    			// non-null, and uses that name as the name attribute, so only keys that
		    			// were read get exported.
		    			ProfileXML.getInstance().setVolume_music(xmlKeyName);
		    			ProfileXML.getInstance().setVolume_music_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setVolume_music_value(value);
		    		}else if(xmlKeyName.equals("volume_ring")){
		    			// volume_ring is kept in the notification fields and exported under its
		    			// own key name.
		    			ProfileXML.getInstance().setVolume_notification(xmlKeyName);
		    			ProfileXML.getInstance().setVolume_notification_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setVolume_notification_value(value);
		    		}else if(xmlKeyName.equals("volume_alarm")){
		    			ProfileXML.getInstance().setVolume_alarm(xmlKeyName);
		    			ProfileXML.getInstance().setVolume_alarm_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setVolume_alarm_value(value);
		    		}else if(xmlKeyName.equals("silent_mode")){
		    			ProfileXML.getInstance().setSilent_mode(xmlKeyName);
		    			ProfileXML.getInstance().setSilent_mode_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setSilent_mode_value(value);
		    		}else if(xmlKeyName.equals("notification_sound")){
		    			ProfileXML.getInstance().setDefault_notification(xmlKeyName);
		    			ProfileXML.getInstance().setDefault_notification_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setDefault_notification_value(value);
		    		}else if(xmlKeyName.equals("vibrate_on")){
		    			ProfileXML.getInstance().setVibrate_and_ring(xmlKeyName);
		    			ProfileXML.getInstance().setVibrate_and_ring_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setVibrate_and_ring_value(value);
		    		}else if(xmlKeyName.equals("dtmf_tone")){
		    			ProfileXML.getInstance().setDial_pad_touch_tones(xmlKeyName);
		    			ProfileXML.getInstance().setDial_pad_touch_tones_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setDial_pad_touch_tones_value(value);
		    		}else if(xmlKeyName.equals("sound_effects_enabled")){
		    			ProfileXML.getInstance().setTouch_sounds(xmlKeyName);
		    			ProfileXML.getInstance().setTouch_sounds_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setTouch_sounds_value(value);
		    		}else if(xmlKeyName.equals("lockscreen_sounds_enabled")){
		    			ProfileXML.getInstance().setScreen_lock_sound(xmlKeyName);
		    			ProfileXML.getInstance().setScreen_lock_sound_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setScreen_lock_sound_value(value);
		    		}else if(xmlKeyName.equals("haptic_feedback_enabled")){
		    			ProfileXML.getInstance().setVibrate_on_touch(xmlKeyName);
		    			ProfileXML.getInstance().setVibrate_on_touch_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setVibrate_on_touch_value(value);
		    		}else if(xmlKeyName.equals("screen_brightness_mode")){
		    			ProfileXML.getInstance().setScreen_brightness_mode(xmlKeyName);
		    			ProfileXML.getInstance().setScreen_brightness_mode_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setScreen_brightness_mode_value(value);
		    		}else if(xmlKeyName.equals("screen_brightness")){
		    			ProfileXML.getInstance().setScreen_brightness(xmlKeyName);
		    			ProfileXML.getInstance().setScreen_brightness_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setScreen_brightness_value(value);
		    		}else if(xmlKeyName.equals("screen_off_timeout")){
		    			ProfileXML.getInstance().setScreen_off_timeout(xmlKeyName);
		    			ProfileXML.getInstance().setScreen_off_timeout_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setScreen_off_timeout_value(value);
		    		}else if(xmlKeyName.equals("font_scale")){
		    			ProfileXML.getInstance().setFont_scale(xmlKeyName);
		    			ProfileXML.getInstance().setFont_scale_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setFont_scale_value(value);
		    		}else if(xmlKeyName.equals("wallpaper_user")){
		    			ProfileXML.getInstance().setWallpaper_user(xmlKeyName);
		    			ProfileXML.getInstance().setWallpaper_user_desc(xmlKeyDesc);
		    			// Any value that contains this text is reduced to exactly that text. For
		    			// example, "Normal wallpaper (default)" becomes "Normal wallpaper".
		    			if(value.contains("Normal wallpaper")){
		    				value="Normal wallpaper";
		    			}
		    			ProfileXML.getInstance().setWallpaper_user_value(value);
		    		}else if(xmlKeyName.equals("accelerometer_rotation")){
		    			ProfileXML.getInstance().setAccelerometer_rotation(xmlKeyName);
		    			ProfileXML.getInstance().setAccelerometer_rotation_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setAccelerometer_rotation_value(value);
		    		}else if(xmlKeyName.equals("show_system_dialog_in_lock")){
		    			ProfileXML.getInstance().setShow_system_dialog_in_lock(xmlKeyName);
		    			ProfileXML.getInstance().setShow_system_dialog_in_lock_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setShow_system_dialog_in_lock_value(value);
		    		}else if(xmlKeyName.equals("short_pw_key")){
		    			ProfileXML.getInstance().setShort_pw_key(xmlKeyName);
		    			ProfileXML.getInstance().setShort_pw_key_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setShort_pw_key_value(value);
		    		}else if(xmlKeyName.equals("unattended_mode")){
		    			ProfileXML.getInstance().setUnattended_mode(xmlKeyName);
		    			ProfileXML.getInstance().setUnattended_mode_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setUnattended_mode_value(value);
		    		}else if(xmlKeyName.equals(Utils.XML_KEEP_AWAKE_ON_MOTION)){
		    			ProfileXML.getInstance().setKeep_awake_on_motion(xmlKeyName);
		    			ProfileXML.getInstance().setKeep_awake_on_motion_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setKeep_awake_on_motion_value(value);
		    		}else if(xmlKeyName.equals(Utils.XML_WAKE_ON_MOTION)){
		    			ProfileXML.getInstance().setWake_on_motion(xmlKeyName);
		    			ProfileXML.getInstance().setWake_on_motion_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setWake_on_motion_value(value);
		    		}else if(xmlKeyName.equals(Utils.XML_FACE_DOWN_SUSPEND)){
		    			ProfileXML.getInstance().setFace_down_suspend(xmlKeyName);
		    			ProfileXML.getInstance().setFace_down_suspend_desc(xmlKeyDesc);
		    			ProfileXML.getInstance().setFace_down_suspend_value(value);
		    		}
		    		else if(xmlKeyName.equals("White Apps Num")){
		    			
		    			try{
		    				// A value that is not a number is printed and counts as 0, which stops
		    				// the white-list database write.
		    				whiteAppsNum = Integer.parseInt(value);
		    			}catch(Exception e){
		    				e.printStackTrace();
		    				whiteAppsNum = 0;
		    			}
		    			
		    		}
		    		else if(xmlKeyName.equals("PACKAGE_NAME")){
		    			WhiteAppInfo.getInstance().setPackage_name(value);
		    		}else if(xmlKeyName.equals("APP_NAME")){
		    			WhiteAppInfo.getInstance().setApp_name(value);
		    		}else if(xmlKeyName.equals("CLASS_NAME")){
		    			WhiteAppInfo.getInstance().setClass_name(value);
		    		}else if(xmlKeyName.equals("ICON_ID")){
		    			// A non-numeric ICON_ID throws out of the handler. That ends the parse,
		    			// and the import method returns false.
		    			WhiteAppInfo.getInstance().setIcon_id(Integer.parseInt(value));
		    		}else if(xmlKeyName.equals("STATUS")){
		    			// Boolean.parseBoolean returns true only for "true", ignoring case. Any
		    			// other text, including empty, gives false.
		    			WhiteAppInfo.getInstance().setStatus(Boolean.parseBoolean(value));
		    		}else if(xmlKeyName.equals("MOTION_RUN")){
		    			WhiteAppInfo.getInstance().setMotionRun(Boolean.parseBoolean(value));
		    		}
					
					// From here on, every key also passes through the permission, preference, SSO
					// and status chains, including keys already handled above. These are separate
					// if chains, not one else-if.
					Log.e(TAG, "UserPermissionManager.xml key name=" + xmlKeyName + ", value="
							+ (xmlKeyName.equals("PASSWORD") ? "***" : value));
					
					if(mPM == null){
						// The permission keys rely on mPM, which is created only when a
						// UserPermissionManager section opens after USER_NAME has been read.
						// Before that there is no user to give them to.
					}else if(xmlKeyName.equals("_MobileNetwork")){
						mPM.setAccessMobileNetworkPermission(Boolean.parseBoolean(value));
					}else if(xmlKeyName.equals("_WifiNetwork")){
						mPM.setAccessWifiNetworkPermission(Boolean.parseBoolean(value));
					}else if(xmlKeyName.equals("_SDCard")){
						mPM.setAccessSDCardPermission(Boolean.parseBoolean(value));
					}else if(xmlKeyName.equals("_Password")){
						mPM.setChangePasswordPermission(Boolean.parseBoolean(value));
					}else if(xmlKeyName.equals("_AutoRun")){
						mPM.setConfigAutoRunPermission(Boolean.parseBoolean(value));
					}else if(xmlKeyName.equals("_ChangeProfile")){
						mPM.setChangeProfilePermission(Boolean.parseBoolean(value));
					}
					
					// An editor is opened and committed for every key. Only the two mode keys put
					// anything into it, and the previous value they read is used only for logging.
					SharedPreferences prefs =
			                PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor mEditor = prefs.edit();
					if(xmlKeyName.equals("pref_key_app_mode")) {
						Log.d(TAG, "key name= "+xmlKeyName+", value="+value);
			        	String KEY_APP_MODE = "pref_key_app_mode";
			        	String appMode = prefs.getString(KEY_APP_MODE, "1");
			        	Log.i(TAG, "Previous App Mode: "+appMode);
			        	appMode=value;
			        	Log.i(TAG, "New App Mode: "+ appMode);
			        	mEditor.putString(KEY_APP_MODE, appMode);
			        }
			        if(xmlKeyName.equals("pref_key_user_mode")) {
			        	Log.d(TAG, "key name= "+xmlKeyName+", value="+value);
			        	String KEY_USER_MODE = "pref_key_user_mode";
			        	String userMode = prefs.getString(KEY_USER_MODE, "1");
			        	Log.i(TAG, "Previous User Mode: "+userMode);
			        	userMode=value;
			   		 	Log.i(TAG, "New User Mode: "+ userMode);
			   		 	mEditor.putString(KEY_USER_MODE, userMode);
			        }
					mEditor.commit();
					
					if(xmlKeyName.equals("sso_signout_timeout")){
						// A non-numeric timeout throws, ending the parse with a false result.
						SSOConfig.setSSOSignoutTimeout(mContext, Integer.parseInt(value));
						Log.d(TAG, "SSO Signout Time: "+value);
					}
					
					// A new Status object is built for every key that reaches this point.
					Status status = new Status(mContext);
					
					if(xmlKeyName.equals("Honeywell_Launcher_Status")){
						// The mode state is updated first. When the launcher is enabled, the
						// current Wi-Fi and mobile data states are saved before components change.
						boolean isHoneywellLauncerEnabled = Boolean.parseBoolean(value);
						
						// update in launcher mode 
						status.setMultipleUserModeState(isHoneywellLauncerEnabled);
						
						if(isHoneywellLauncerEnabled){
							Utils.saveWifiState(mContext);
							Utils.saveCurrentMobileDataState(mContext);
						}
						
						// update in disable launcher or enable launcher 
						ComponentEnabelOp comOp = new ComponentEnabelOp(mContext);
						// Enabling turns on the login activity and the receiver. Disabling turns
						// off the login and user launcher activities and then every component
						// through disableAllComponent.
						if(isHoneywellLauncerEnabled){
							comOp.enableLoginActivity();
							comOp.enableHoneywellLauncherReceiver();
						}else{
							Log.e(TAG,"isHoneywellLauncerEnabled : " +  isHoneywellLauncerEnabled);
							comOp.disableLoginActivity(true);
							comOp.disableUserLauncherActivity();
							comOp.disableAllComponent();
						}
						// After either change, the UI status is set to login and the home screen
						// is started. FLAG_ACTIVITY_NEW_TASK lets the start work from a context
						// that is not an Activity.
						status.setLauncherUIStatus("login");
						Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			          	mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			          	mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			          			Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						mContext.startActivity(mHomeIntent);
					}else if(xmlKeyName.equals("Current_User")){
						status.setCurrentUser(value);
					}else if("key_wifi_enable".equals(xmlKeyName)){
						// These keys change device state directly from the parsed boolean or
						// number.
						boolean isWifiEnabled = Boolean.parseBoolean(value);
						Utils.setWifiStateFromXML(mContext, isWifiEnabled);
					}else if("key_screen_lock_enable".equals(xmlKeyName)){
						boolean isScreenLockEnabled = Boolean.parseBoolean(value);
						Utils.setScreenLockState(mContext, isScreenLockEnabled);
					}else if("key_mobile_data_enable".equals(xmlKeyName)){
						boolean isMobileDataEnabled = Boolean.parseBoolean(value);
						Utils.saveMobileDataState(mContext, isMobileDataEnabled);
					}else if("key_display_mode".equals(xmlKeyName)){
						// A non-numeric display mode throws, ending the parse with a false result.
						int mode = Integer.parseInt(value);
						Utils.saveDisplayModeState(mContext, mode);
					}else{
						/*********General Setting***********/
						writeGeneralSetting(xmlKeyName, value);
					}
		    		
	    		}
	    	}
	    }
	}
	
	/**
	 * Parses the file at this path with a fresh handler. It returns false when opening or parsing
	 * fails; errors are only printed. Keys handled before a failure keep their effects.
	 */
	public boolean importXmlFile(String xmlFileName){
		// A new factory and parser are made on each call, so calls share no parser state.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser;
		InputStream inStream= null;
		try {
			// Do not resolve external entities from the imported file
			try {
				// When a feature cannot be set, the error is printed and parsing goes ahead with
				// the factory defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			saxParser = spf.newSAXParser();

			File xmlFile = new File(xmlFileName);
			inStream = new FileInputStream(xmlFile);
			XMLContentHandler xmlContentHandler = new XMLContentHandler();
			
			saxParser.parse(inStream, xmlContentHandler);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// The stream is closed in finally whether the parse succeeded or threw.
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when the parse ran to the end without an exception.
		return true;
	}
	
	/**
	 * Same as importXmlFile, but for XML held in a string. getBytes uses the platform
	 * default charset.
	 */
	public boolean importXmlData(String xmldata){
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser;
		InputStream inStream= null;
		try {
			// Do not resolve external entities from the imported data
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			saxParser = spf.newSAXParser();
			// A null string throws here. The exception is caught below, and the method returns
			// false.
			inStream =new ByteArrayInputStream(xmldata.getBytes());
			XMLContentHandler xmlContentHandler = new XMLContentHandler();
			saxParser.parse(inStream, xmlContentHandler);	
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		return true;
	}
	
	/**
	 * Looks up name among the rows of LAUNCHER_GENERAL_SETTINGS, where column 0 is the key and
	 * column 1 is a type of boolean, string or int. It writes to the private "launcher"
	 * preferences, not the default ones. Every key that none of the handler's chains consumed
	 * arrives here, and names without a matching row are ignored.
	 */
	private void writeGeneralSetting(String name, String value){
		SharedPreferences pref=mContext.getSharedPreferences("launcher",Context.MODE_PRIVATE );
		
        // The loop does not stop at the first match, so each row with this name is written.
        for(int i = 0; i < Const.LAUNCHER_GENERAL_SETTINGS.length; i ++){
        	if(Const.LAUNCHER_GENERAL_SETTINGS[i][0].equals(name)){
        		String type = Const.LAUNCHER_GENERAL_SETTINGS[i][1];
        		if("boolean".equals(type)){
        			pref.edit().putBoolean(name, Boolean.parseBoolean(value)).commit();
        		}else if("string".equals(type)){
        			pref.edit().putString(name, value).commit();
        		}else if("int".equals(type)){
        			try{
						// A non-numeric int value is printed and skipped, so the stored value
						// stays as it was.
						pref.edit().putInt(name, Integer.parseInt(value)).commit();
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
        		}
        	}
        }
	}
	
	/**
	 * Writes the stored profile as a file in fileDir, inside a root Section named User Profile.
	 * Export names that resolve outside the directory are refused, and errors are logged rather
	 * than thrown.
	 */
	public void writeProfileXML(String fileDir,String exportFileName) {
		File dir = new File(fileDir);
		  if(!dir.exists())
              dir.mkdirs();
		  File xmlFile = new File( dir,exportFileName);
		  try {
			  String dirPath = dir.getCanonicalPath();
			  // The trailing separator makes the prefix test match whole directory names. With a
			  // dir of /a/Profile, the name ../Profile2/x.xml resolves to /a/Profile2/x.xml, which
			  // does not start with /a/Profile/ and is refused.
			  if(!dirPath.endsWith(File.separator)) {
				  dirPath = dirPath + File.separator;
			  }
			  if(!xmlFile.getCanonicalPath().startsWith(dirPath)) {
				  Log.e(TAG, "Export file is outside the profile directory: " + exportFileName);
				  return ;
			  }
		  } catch (IOException e) {
			  Log.e("IOException", "Exception in resolve file path");
			  return ;
		  }
		  // Any existing file is deleted and recreated, so the export always starts from an empty
		  // file.
		  if(xmlFile.exists()) {
			  xmlFile.delete();
		  }
		  try {
			  xmlFile.createNewFile();
		  } catch (IOException e) {
			  Log.e("IOException", "Exception in create new file");
			  return ;
		  }
		  FileOutputStream fileos= null;
		  XmlSerializer serializer = Xml.newSerializer();
		  try {
			  fileos = new FileOutputStream(xmlFile);
			  serializer.setOutput(fileos, "UTF-8");
			  // The XML declaration is written with standalone set to true. Indented output is
			  // switched on before the first tag.
			  serializer.startDocument(null, Boolean.valueOf(true));
			  serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			  serializer.startTag( null, "Section");
			  serializer.attribute(null, "name", "User Profile");
			  // Writes the nested sections inside the root Section opened just above.
			  exportProfileXml(serializer);
			  serializer.endTag(null, "Section");
			  serializer.endDocument();
			  serializer.flush();
			  fileos.flush();
		  } catch (IOException e) {
			  // Write errors are only printed, so a partly written file can be left in place.
			  e.printStackTrace();
		     } finally {
		    	 if(fileos != null){
		    		 try {
						fileos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	 }
		     }
	}
	
	/**
	 * Writes three nested Sections in a fixed order: Sound, Display, then the sensor section. Any
	 * exception stops the export where it happened and is only printed.
	 */
	private void exportProfileXml(XmlSerializer serializer) {
		try{
			// tag "sound"
			Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Sound");
				
			// Arguments are the element name, its text value, the attribute name, the attribute
			// value, and the desc read at import.
			if(ProfileXML.getInstance().getVolume_music() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getVolume_music_value(),
						"name", ProfileXML.getInstance().getVolume_music(),
						ProfileXML.getInstance().getVolume_music_desc()
				);
			}
			if(ProfileXML.getInstance().getVolume_notification() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getVolume_notification_value(),
						"name", ProfileXML.getInstance().getVolume_notification(),
						ProfileXML.getInstance().getVolume_notification_desc()
				);
					}
			if(ProfileXML.getInstance().getVolume_alarm() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getVolume_alarm_value(),
						"name", ProfileXML.getInstance().getVolume_alarm(),
						ProfileXML.getInstance().getVolume_alarm_desc()
				);
			}
			if(ProfileXML.getInstance().getSilent_mode() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getSilent_mode_value(),
						"name", ProfileXML.getInstance().getSilent_mode(),
						ProfileXML.getInstance().getSilent_mode_desc()
				);
			}
			if(ProfileXML.getInstance().getDefault_notification() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getDefault_notification_value(),
						"name", ProfileXML.getInstance().getDefault_notification(),
						ProfileXML.getInstance().getDefault_notification_desc()
				);
			}
			if(ProfileXML.getInstance().getVibrate_and_ring() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getVibrate_and_ring_value(),
						"name", ProfileXML.getInstance().getVibrate_and_ring(),
						ProfileXML.getInstance().getVibrate_and_ring_desc()
				);
			}
			if(ProfileXML.getInstance().getTouch_sounds() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getTouch_sounds_value(),
						"name", ProfileXML.getInstance().getTouch_sounds(),
						ProfileXML.getInstance().getTouch_sounds_desc()
				);
			}
			if(ProfileXML.getInstance().getDial_pad_touch_tones() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getDial_pad_touch_tones_value(),
						"name", ProfileXML.getInstance().getDial_pad_touch_tones(),
						ProfileXML.getInstance().getDial_pad_touch_tones_desc()
				);
			}
			if(ProfileXML.getInstance().getScreen_lock_sound() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getScreen_lock_sound_value(),
						"name", ProfileXML.getInstance().getScreen_lock_sound(),
						ProfileXML.getInstance().getScreen_lock_sound_desc()
				);
			}
			if(ProfileXML.getInstance().getVibrate_on_touch() != null){
				Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
						ProfileXML.getInstance().getVibrate_on_touch_value(),
						"name", ProfileXML.getInstance().getVibrate_on_touch(),
						ProfileXML.getInstance().getVibrate_on_touch_desc()
				);
			}
				// Closes the Sound section that the Utils helper opened.
				serializer.endTag(null, "Section");
				
				// tag "display"
				Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Display");
				
				if(ProfileXML.getInstance().getScreen_brightness_mode() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getScreen_brightness_mode_value(),
							"name", ProfileXML.getInstance().getScreen_brightness_mode(),
							ProfileXML.getInstance().getScreen_brightness_mode_desc());
				}
				if(ProfileXML.getInstance().getScreen_brightness() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getScreen_brightness_value(),
							"name", ProfileXML.getInstance().getScreen_brightness(),
							ProfileXML.getInstance().getScreen_brightness_desc()
					);
				}
				if(ProfileXML.getInstance().getScreen_off_timeout() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getScreen_off_timeout_value(),
							"name", ProfileXML.getInstance().getScreen_off_timeout(),
							ProfileXML.getInstance().getScreen_off_timeout_desc()
					);
				}
				if(ProfileXML.getInstance().getFont_scale() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getFont_scale_value(),
							"name", ProfileXML.getInstance().getFont_scale(),
							ProfileXML.getInstance().getFont_scale_desc()
					);
				}
				if(ProfileXML.getInstance().getWallpaper_user() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getWallpaper_user_value(),
						 	"name", ProfileXML.getInstance().getWallpaper_user(),
						  	ProfileXML.getInstance().getWallpaper_user_desc()
					);
				}
				if(ProfileXML.getInstance().getAccelerometer_rotation() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getAccelerometer_rotation_value(),
							"name", ProfileXML.getInstance().getAccelerometer_rotation(),
							ProfileXML.getInstance().getAccelerometer_rotation_desc()
					);
				}
				if(ProfileXML.getInstance().getShow_system_dialog_in_lock() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getShow_system_dialog_in_lock_value(),
							"name", ProfileXML.getInstance().getShow_system_dialog_in_lock(),
							ProfileXML.getInstance().getShow_system_dialog_in_lock_desc()
					);
				}
				if(ProfileXML.getInstance().getShort_pw_key() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getShort_pw_key_value(),
							"name", ProfileXML.getInstance().getShort_pw_key(),
							ProfileXML.getInstance().getShort_pw_key_desc()
					);
				}
				if(ProfileXML.getInstance().getUnattended_mode() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getUnattended_mode_value(),
							"name", ProfileXML.getInstance().getUnattended_mode(),
							ProfileXML.getInstance().getUnattended_mode_desc()
					);
				}
				serializer.endTag(null, "Section");
				
				// The handler acts on this section name at its end tag, so importing an exported
				// file runs the export branch again.
				Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Honeywell Smart Sensors");
				if(ProfileXML.getInstance().getKeep_awake_on_motion() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getKeep_awake_on_motion_value(),
							"name", ProfileXML.getInstance().getKeep_awake_on_motion(),
							ProfileXML.getInstance().getKeep_awake_on_motion_desc()
					);
				}
				if(ProfileXML.getInstance().getWake_on_motion() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getWake_on_motion_value(),
							"name", ProfileXML.getInstance().getWake_on_motion(),
							ProfileXML.getInstance().getWake_on_motion_desc()
					);
				}
				if(ProfileXML.getInstance().getFace_down_suspend() != null){
					Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
							ProfileXML.getInstance().getFace_down_suspend_value(),
							"name", ProfileXML.getInstance().getFace_down_suspend(),
							ProfileXML.getInstance().getFace_down_suspend_desc()
					);
				}
				serializer.endTag(null, "Section");
			}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Builds the failure notification for a rejected account. The first failed check picks the
	 * text: user name too long, password too short, or password too long. If none applies, the
	 * text stays empty.
	 */
	private void showNotification(String userName, String password){
		CharSequence tickerText = mContext.getString(R.string.ezconfig_pwd_fail);
		CharSequence contentText = "";
		
		if(userName.length() > Const.USERNAME_MAX_LENGTH){
			contentText = "Username of " + userName + " is too long.";
		}else if(password.length() < Const.PASSWORD_MINIMUM_LENGTH){
			contentText = "Password of " + userName + " is too simple.";
		}else if(password.length() > Const.PASSWORD_MAX_LENGTH){
			contentText = "Password of " + userName + " is too long.";
		}
		
		if(contentText != null){
			Utils.showNotification(mContext, tickerText.toString(), contentText.toString());
		}else{
			Utils.showNotification(mContext, tickerText.toString(), null);
		}
		
		// The ticker and content text are logged together without a separator.
		Log.e(TAG, tickerText.toString() + contentText);
	}
	
}
