/*
 * Converts launcher settings between the LauncherSettings2 singleton and an XML profile of nested
 * Section and Key elements. exportProfile writes the Sound, Display and smart-sensor settings
 * inside an outer User Profile section. importProfile runs SettingsSaxHandler over an XML string,
 * and each Key is applied as soon as its end tag is read: to LauncherSettings2, UserAccount,
 * UserSessionState, a per-user permission manager, default SharedPreferences or LauncherUtils and
 * policy calls. Handler fields carry state between elements, so the order of keys and sections
 * matters. The three launcher fields live on the manager and survive across imports on the same
 * instance.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.connect.ConnectHelper;
import com.honeywell.tools.honeywelllauncher.sso.SsoPreferences;
import com.honeywell.tools.honeywelllauncher.user.AppEntryTable;
import com.honeywell.tools.honeywelllauncher.user.UserAccount;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * ProfileXmlManager manages parsing and writing LauncherSettings in XML format
 *
 */

public class ProfileXmlManager {
    /**
     * Used for every preference, database, string resource and notification call made by both
     * export and import.
     */
    private final Context appContext;
    /**
     * Filled by the Allowed_Launcher_Packages key and passed to setAllowedPackages when
     * Honeywell_Launcher_Status is handled, so it only takes effect when it appears before that
     * key; otherwise the empty string or an earlier import's value is passed.
     */
    private String allowedLauncherPackages = "";
    /**
     * Starts true, so enabling the launcher resets and restarts it unless
     * launcher_reset_after_config_update=false was read earlier in this or a previous import on
     * this instance.
     */
    private boolean resetAfterUpdate = true;
    /**
     * Set true only when the status key enables the launcher with reset disabled while
     * HomeActivity.isActive holds; a later pref_key_user_mode change then triggers the reset.
     */
    private boolean launcherAlreadyRunning = false;

    /**
     * The context is kept for the manager's whole life and is also reached by the inner handler
     * through the outer instance.
     */
    public ProfileXmlManager (Context context) {
        appContext = context;
    }

    // =====================================================================
    // Export settings to xml file.
    // =====================================================================
    private void writeSettings(XmlSerializer xmlSerializer) {
        // Exceptions are caught here rather than passed up, so exportProfile still closes the
        // outer section and the document even if a section stops part-way.
        try {

            // A setting is written only when its name is non-null, which keeps a null name
            // attribute out of the file; each Key carries the value as text, the name and the
            // description.
            LauncherUtils.writeStartTagWithAttribute(xmlSerializer, "Section", "name", "Sound");
            if (LauncherSettings2.getInstance().getVolumeMusicName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getVolumeMusicValue(), "name", LauncherSettings2.getInstance().getVolumeMusicName(), LauncherSettings2.getInstance().getVolumeMusicDesc());
            if (LauncherSettings2.getInstance().getVolumeRingName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getVolumeRingValue(), "name", LauncherSettings2.getInstance().getVolumeRingName(), LauncherSettings2.getInstance().getVolumeRingDesc());
            if (LauncherSettings2.getInstance().getVolumeAlarmName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getVolumeAlarmValue(), "name", LauncherSettings2.getInstance().getVolumeAlarmName(), LauncherSettings2.getInstance().getVolumeAlarmDesc());
            if (LauncherSettings2.getInstance().getSilentModeName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getSilentModeValue(), "name", LauncherSettings2.getInstance().getSilentModeName(), LauncherSettings2.getInstance().getSilentModeDesc());
            if (LauncherSettings2.getInstance().getNotificationSoundName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getNotificationSoundValue(), "name", LauncherSettings2.getInstance().getNotificationSoundName(), LauncherSettings2.getInstance().getNotificationSoundDesc());
            if (LauncherSettings2.getInstance().getVibrateName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getVibrateValue(), "name", LauncherSettings2.getInstance().getVibrateName(), LauncherSettings2.getInstance().getVibrateDesc());
            if (LauncherSettings2.getInstance().getSoundEffectsName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getSoundEffectsValue(), "name", LauncherSettings2.getInstance().getSoundEffectsName(), LauncherSettings2.getInstance().getSoundEffectsDesc());
            if (LauncherSettings2.getInstance().getDtmfToneName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getDtmfToneValue(), "name", LauncherSettings2.getInstance().getDtmfToneName(), LauncherSettings2.getInstance().getDtmfToneDesc());
            if (LauncherSettings2.getInstance().getLockscreenSoundsName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getLockscreenSoundsValue(), "name", LauncherSettings2.getInstance().getLockscreenSoundsName(), LauncherSettings2.getInstance().getLockscreenSoundsDesc());
            if (LauncherSettings2.getInstance().getHapticFeedbackName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getHapticFeedbackValue(), "name", LauncherSettings2.getInstance().getHapticFeedbackName(), LauncherSettings2.getInstance().getHapticFeedbackDesc());
            // Each section must be closed before the next opens, so the import handler sees three
            // sibling sections inside the outer one.
            xmlSerializer.endTag(null, "Section");


            // These section names are plain labels; on import only Login, the smart-sensor
            // section, White App Info, White Apps List and UserPermissionManager trigger
            // section-level work.
            LauncherUtils.writeStartTagWithAttribute(xmlSerializer, "Section", "name", "Display");
            if (LauncherSettings2.getInstance().getBrightnessModeName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getBrightnessModeValue(), "name", LauncherSettings2.getInstance().getBrightnessModeName(), LauncherSettings2.getInstance().getBrightnessModeDesc());
            if (LauncherSettings2.getInstance().getBrightnessName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getBrightnessValue(), "name", LauncherSettings2.getInstance().getBrightnessName(), LauncherSettings2.getInstance().getBrightnessDesc());
            if (LauncherSettings2.getInstance().getScreenOffTimeoutName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getScreenOffTimeoutValue(), "name", LauncherSettings2.getInstance().getScreenOffTimeoutName(), LauncherSettings2.getInstance().getScreenOffTimeoutDesc());
            if (LauncherSettings2.getInstance().getFontScaleName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getFontScaleValue(), "name", LauncherSettings2.getInstance().getFontScaleName(), LauncherSettings2.getInstance().getFontScaleDesc());
            if (LauncherSettings2.getInstance().getWallpaperName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getWallpaperValue(), "name", LauncherSettings2.getInstance().getWallpaperName(), LauncherSettings2.getInstance().getWallpaperDesc());
            if (LauncherSettings2.getInstance().getAccelerometerRotationName()  != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getAccelerometerRotationValue(), "name", LauncherSettings2.getInstance().getAccelerometerRotationName(), LauncherSettings2.getInstance().getAccelerometerRotationDesc());
            xmlSerializer.endTag(null, "Section");


            // The section name must stay identical to the one endElement checks, because closing
            // this section during import is what triggers writing the profile file.
            LauncherUtils.writeStartTagWithAttribute(xmlSerializer, "Section", "name", "Honeywell Smart Sensors");
            if (LauncherSettings2.getInstance().getKeepAwakeOnMotionName()     != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getKeepAwakeOnMotionValue(), "name", LauncherSettings2.getInstance().getKeepAwakeOnMotionName(), LauncherSettings2.getInstance().getKeepAwakeOnMotionDesc());
            if (LauncherSettings2.getInstance().getWakeOnMotionName()     != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getWakeOnMotionValue(), "name", LauncherSettings2.getInstance().getWakeOnMotionName(), LauncherSettings2.getInstance().getWakeOnMotionDesc());
            if (LauncherSettings2.getInstance().getFaceDownSuspendName()     != null) LauncherUtils.writeXmlEntry(xmlSerializer, "Key", LauncherSettings2.getInstance().getFaceDownSuspendValue(), "name", LauncherSettings2.getInstance().getFaceDownSuspendName(), LauncherSettings2.getInstance().getFaceDownSuspendDesc());
            xmlSerializer.endTag(null, "Section");

        }catch(Exception e) {
            // The stack trace is the only sign of a failure, since the method returns nothing.
            e.printStackTrace();
        }
    }


    /*---------------------------------------------------------------------------------
    // Export settings to xml file.
    // ------------------------------------------------------------------------------*/
    public void exportProfile(String fileDir, String exportFileName) {
        // The directory is created with any missing parents; the mkdirs result is not checked, so
        // a failure shows up as the IOException from createNewFile below.
        File dir = new File(fileDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File xmlFile = new File(dir, exportFileName);
        // A file left from an earlier export is removed so each export starts from an empty file.
        if(xmlFile.exists()) {
            xmlFile.delete();
        }
        try{
            xmlFile.createNewFile();
        }
        catch(IOException e) {
            // On failure the export stops without writing anything and the caller gets no signal
            // besides the log.
            Log.e("IOException", "Exception in create new file");
            return ;
        }
        XmlSerializer serializer = Xml.newSerializer( );
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(xmlFile);
            // The stream is written as UTF-8 and the declaration marks the document standalone;
            // the indent feature is set after startDocument and before the first tag.
            serializer.setOutput(fos,"UTF-8");
            serializer.startDocument(null,Boolean.valueOf(true));
            // Indented output puts each element on its own line; the import handler drops text
            // chunks starting with a newline, so this indentation is not taken as values.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // The outer User Profile section wraps the three settings sections that writeSettings
            // emits.
            serializer.startTag(null, "Section");
            serializer.attribute(null,"name", "User Profile");

            writeSettings(serializer);

            serializer.endTag(null,  "Section");
            serializer.endDocument();
            serializer.flush();
            // Both the serializer and the file stream are flushed before close so the last
            // buffered tags reach the file.
            fos.flush();
            return ;
        }
        catch(IOException e) {
            e.printStackTrace();
            return ;
        }
        finally  {
            // The stream is closed on both the success and the IOException paths; a close failure
            // is only printed.
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*---------------------------------------------------------------------------------
    // Import settings from XML file and restore them.
    // ------------------------------------------------------------------------------*/
    public boolean importProfile(String xmlData) {
        // Kept outside the try so the finally block can close it.
        InputStream is = null;

        try{
            // A new factory, parser and handler are made on each call, so handler state such as
            // the white-app list starts empty for every import.
            SAXParserFactory spf = SAXParserFactory.newInstance( );
            SAXParser sp = spf.newSAXParser();
            is = new ByteArrayInputStream (xmlData.getBytes());
            // Settings are applied while parsing, so a parse error part-way through leaves the
            // keys before it already applied and the method returns false.
            sp.parse(is, new SettingsSaxHandler());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /*---------------------------------------------------------------------------------
    // SAX XML parser handler
    // ------------------------------------------------------------------------------*/
    public class SettingsSaxHandler extends DefaultHandler{
        /**
         * Holds the name of the most recently opened Section, not a stack; closing an enclosing
         * Section runs with the last inner section's name, e.g. closing User Profile after the
         * smart-sensor section runs the sensor branch again.
         */
        private String sectionName = null;
        /**
         * Name and desc attributes of the last opened Key; desc is null when the attribute is
         * absent and is stored that way.
         */
        private String keyName = null;
        private String keyDesc = null;
        /**
         * Text collector, cleared at each Section and Key start so a Key's value holds only the
         * text read since its own start tag.
         */
        private StringBuilder value = new StringBuilder();
        /**
         * Set on the first Section or Key start and never cleared, so from then on text is always
         * collected and bounded only by the clearing at each start tag.
         */
        private boolean bLoadXmlEntry = false;
        /**
         * Count from the White Apps Num key; reset to 0 whenever a White Apps List section opens.
         */
        private int expectedWhiteAppsNum;
        /**
         * Null until a White Apps List section opens, so White App Info entries before it are not
         * collected.
         */
        private ArrayList<AppEntry> whiteApps;
        /**
         * Created only when a UserPermissionManager section opens with a known user name and kept
         * for the rest of the parse.
         */
        private UserPermissionManager userPermissions;

        /**
         * No reset is needed here because importProfile builds a new handler for each parse.
         */
        @Override
        public void startDocument( ) {

        }
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (localName.equals("Section")) {

                // Clearing here also drops text between a section tag and its first Key.
                value.setLength(0);
                bLoadXmlEntry = true;
                sectionName = attributes.getValue("name");

                if (sectionName != null) {
                    Log.d("XmlParser", "XML section name=" + sectionName);

                    // Opening the list section starts a fresh collection, discarding entries from
                    // an earlier list in the same file.
                    if (sectionName.equals("White Apps List")) {
                        whiteApps = new ArrayList<AppEntry>();
                        expectedWhiteAppsNum = 0;
                    } else if (sectionName.equals("UserPermissionManager")){
                        // The user name comes from LauncherSettings2, which the USER_NAME key
                        // sets, so that key must be read before this section for permissions to be
                        // stored.
                        String userid = LauncherSettings2.getInstance().getUserName();
                        if (userid != null) {
                            userPermissions = new UserPermissionManager(appContext, userid);
                        }

                        // The check compares size minus one with the count: with 5 collected
                        // entries and White Apps Num 4 no notice is shown, while with 5 entries
                        // and a count of 5 it is.
                        if (whiteApps != null && whiteApps.size() > 0 && (whiteApps.size()-1) != expectedWhiteAppsNum){
                            Log.d("XmlParser", "White App List Size=" + (whiteApps.size()-1) + ", White Apps Num=" + expectedWhiteAppsNum);

                            // The same resource string is used as both title and text.
                            LauncherUtils.showNotification(appContext, appContext.getString(R.string.white_app_num_error), appContext.getString(R.string.white_app_num_error));
                        }
                    }
                }
            } else if(localName.equals("Key")){
                // Starting a Key discards text collected since the previous start tag so only this
                // Key's text remains.
                value.setLength(0);
                bLoadXmlEntry = true;
                keyName = attributes.getValue("name");
                keyDesc = attributes.getValue("desc");
            }
        }

        @Override
        public void characters(char[ ] ch, int start, int length) {
            // SAX can split one text node over several calls, so chunks are appended; a chunk
            // whose first char is a newline is dropped whole, which skips the indentation between
            // elements.
            if(bLoadXmlEntry && length > 0 && ch[start] != '\n') {
                value.append(ch, start, length);
            }
        }


        @Override
        public void endElement(String uri, String localName, String qName) {
            // Section-level work runs at the end tag so every Key inside the section has already
            // been applied.
            if(localName.equals("Section")) {
                if (sectionName != null) {

                    // USER_NAME and PASSWORD keys inside this section fill UserAccount; closing it
                    // writes those credentials to the account database.
                    if (sectionName.equals("Login")) {
                        String user = UserAccount.getInstance().getUserName();
                        String pwd = UserAccount.getInstance().getPassword();

                        if (user != null && pwd != null) {
                            Log.e("XmlParser", "User name="+user);

                            // A user name over 50 chars is rejected before the database is opened.
                            if (user.length() > 50){
                                showPasswordError(user, pwd);
                            } else {
                                UserAccountDatabase userAccount = new UserAccountDatabase(appContext);

                                // For an existing user an unchanged password is skipped; 6 to 20
                                // chars updates with true and 32 or 64 chars with false, e.g. a
                                // 3-char password goes to the error notice.
                                if (userAccount.userExists(user)) {
                                    String exist_pwd = userAccount.getPassword(user);
                                    if (exist_pwd != null && pwd.equals(exist_pwd)) {
                                        Log.d("XmlParser", "Password in db is unchanged");
                                    } else if (pwd.length() >= 6 && pwd.length() <= 20) { // valid password
                                        userAccount.updateUser(user, pwd, true);
                                    } else if (pwd.length() == 32 || pwd.length() == 64) { // encrypted password
                                        userAccount.updateUser(user, pwd, false);
                                    } else { // error password
                                        showPasswordError(user, pwd);
                                    }
                                } else {
                                    // For a new user the same length rules apply but the flags are
                                    // the reverse of the update path: false for 6 to 20 chars,
                                    // true for 32 or 64.
                                    if (pwd.length() >= 6 && pwd.length() <= 20) { // valid password
                                        userAccount.addUser(user, pwd, false);
                                    } else if (pwd.length() == 32 || pwd.length() == 64) { // encrypted password
                                        userAccount.addUser(user, pwd, true);
                                    } else { // error password
                                        showPasswordError(user, pwd);
                                    }
                                }
                            }
                        }

                    } else if (sectionName.equals("Honeywell Smart Sensors")){
                        // Closing this section writes the profile file named after the current
                        // user, e.g. user ops gives ops.xml under the app's private Profile
                        // directory.
                        String profileName = LauncherSettings2.getInstance().getUserName();
                        if (profileName != null) {
                            Log.e("XmlParser", "Export profile name=" + profileName);
                            exportProfile("/data/data/com.honeywell.tools.honeywelllauncher/Profile/", profileName+".xml");
                        }
                    }
                     else if (sectionName.equals("White App Info")){
                        // App fields come from PACKAGE_NAME, APP_NAME, CLASS_NAME and the other
                        // keys stored in UserSessionState; nothing here clears them, so an entry
                        // missing a key reuses the previous entry's value.
                        if (UserSessionState.getInstance().getPackageName() != null && UserSessionState.getInstance().getAppName()!= null && UserSessionState.getInstance().getClassName() != null) {
                            AppEntry entry = new AppEntry(UserSessionState.getInstance().getAppName(), UserSessionState.getInstance().getPackageName(), UserSessionState.getInstance().getClassName());
                            entry.setIconId(UserSessionState.getInstance().getIconId());
                            entry.setStatus(UserSessionState.getInstance().getStatus());
                            entry.setMotionRun(UserSessionState.getInstance().getMotionRun());

                            if (whiteApps != null)
                                whiteApps.add(entry);
                        }

                        // The table is written once, when the collected size first equals the
                        // count: with a count of 3 the third entry clears the table and inserts
                        // all 3, a fourth entry no longer matches, and a count of 0 writes
                        // nothing.
                        if (whiteApps != null && whiteApps.size() > 0 && whiteApps.size() == expectedWhiteAppsNum){
                            // store the complete white list for the current user
                            String userid = LauncherSettings2.getInstance().getUserName();
                            if (userid != null) {
                                AppEntryTable appsDB = new AppEntryTable(appContext, userid);

                                // The per-user table is created on first use, then emptied so the
                                // imported list replaces the stored one instead of adding to it.
                                if (!appsDB.tableExists(userid))
                                    appsDB.createTable();

                                appsDB.clearTable();

                                appsDB.insertAppEntries(whiteApps);
                            }
                        }
                    }
                }
            } else if(localName.equals("Key")) {
                
                // The value is the raw collected text and is not trimmed.
                String keyValue = value.toString();

                // secret values are not written to the log
                String loggedValue = (keyName != null && (keyName.equals("PASSWORD") || keyName.equals("key_custom_lock_pin_or_password"))) ? "***" : keyValue;
                // Each Key is logged at error level, with secret values masked.
                Log.e("XmlParser",  "HoneywellLauncher.xml key name="+keyName+", value="+loggedValue);

                // A Key without a name attribute is ignored entirely, including the preference and
                // launcher switches.
                if (keyName != null) {

                    // USER_NAME sets both stores; later permission, white-list and profile export
                    // steps read the name from LauncherSettings2.
                    if (keyName.equals("USER_NAME")) {
                        UserAccount.getInstance().setUserName(keyValue);

                        LauncherSettings2.getInstance().setUserName(keyValue);

                    } else if (keyName.equals("PASSWORD")){
                        UserAccount.getInstance().setPassword(keyValue);
                    }     
                    else if(keyName.equals("volume_music")){
                        // Each setting stores its name, desc and value, and writeSettings later
                        // needs the name to be non-null before it writes the entry back.
                        LauncherSettings2.getInstance().setVolumeMusicName(keyName);
                        LauncherSettings2.getInstance().setVolumeMusicDesc(keyDesc);
                        LauncherSettings2.getInstance().setVolumeMusicValue(keyValue);
                    }    else if(keyName.equals("volume_ring")){
                        LauncherSettings2.getInstance().setVolumeRingName(keyName);
                        LauncherSettings2.getInstance().setVolumeRingDesc(keyDesc);
                        LauncherSettings2.getInstance().setVolumeRingValue(keyValue);
                    }    else if(keyName.equals("volume_alarm")){
                        LauncherSettings2.getInstance().setVolumeAlarmName(keyName);
                        LauncherSettings2.getInstance().setVolumeAlarmDesc(keyDesc);
                        LauncherSettings2.getInstance().setVolumeAlarmValue(keyValue);
                    }    else if(keyName.equals("silent_mode")){
                        LauncherSettings2.getInstance().setSilentModeName(keyName);
                        LauncherSettings2.getInstance().setSilentModeDesc(keyDesc);
                        LauncherSettings2.getInstance().setSilentModeValue(keyValue);
                    }    else if(keyName.equals("notification_sound")){
                        LauncherSettings2.getInstance().setNotificationSoundName(keyName);
                        LauncherSettings2.getInstance().setNotificationSoundDesc(keyDesc);
                        LauncherSettings2.getInstance().setNotificationSoundValue(keyValue);
                    }    else if(keyName.equals("vibrate_on")){
                        // vibrate_on and vibrate_when_ringing write the same vibrate fields, so
                        // whichever key comes later wins and export writes it under that key's
                        // name.
                        LauncherSettings2.getInstance().setVibrateName(keyName);
                        LauncherSettings2.getInstance().setVibrateDesc(keyDesc);
                        LauncherSettings2.getInstance().setVibrateValue(keyValue);
                    }    else if(keyName.equals("vibrate_when_ringing")){
                        LauncherSettings2.getInstance().setVibrateName(keyName);
                        LauncherSettings2.getInstance().setVibrateDesc(keyDesc);
                        LauncherSettings2.getInstance().setVibrateValue(keyValue);
                    }    else if(keyName.equals("dtmf_tone")){
                        LauncherSettings2.getInstance().setDtmfToneName(keyName);
                        LauncherSettings2.getInstance().setDtmfToneDesc(keyDesc);
                        LauncherSettings2.getInstance().setDtmfToneValue(keyValue);
                    }    else if(keyName.equals("sound_effects_enabled")){
                        LauncherSettings2.getInstance().setSoundEffectsName(keyName);
                        LauncherSettings2.getInstance().setSoundEffectsDesc(keyDesc);
                        LauncherSettings2.getInstance().setSoundEffectsValue(keyValue);
                    }    else if(keyName.equals("lockscreen_sounds_enabled")){
                        LauncherSettings2.getInstance().setLockscreenSoundsName(keyName);
                        LauncherSettings2.getInstance().setLockscreenSoundsDesc(keyDesc);
                        LauncherSettings2.getInstance().setLockscreenSoundsValue(keyValue);
                    }    else if(keyName.equals("haptic_feedback_enabled")){
                        LauncherSettings2.getInstance().setHapticFeedbackName(keyName);
                        LauncherSettings2.getInstance().setHapticFeedbackDesc(keyDesc);
                        LauncherSettings2.getInstance().setHapticFeedbackValue(keyValue);
                    }    else if(keyName.equals("screen_brightness_mode")){
                        LauncherSettings2.getInstance().setBrightnessModeName(keyName);
                        LauncherSettings2.getInstance().setBrightnessModeDesc(keyDesc);
                        LauncherSettings2.getInstance().setBrightnessModeValue(keyValue);
                    }    else if(keyName.equals("screen_brightness")){
                        LauncherSettings2.getInstance().setBrightnessName(keyName);
                        LauncherSettings2.getInstance().setBrightnessDesc(keyDesc);
                        LauncherSettings2.getInstance().setBrightnessValue(keyValue);
                    }

                    else if(keyName.equals("screen_off_timeout")){
                        LauncherSettings2.getInstance().setScreenOffTimeoutName(keyName);
                        LauncherSettings2.getInstance().setScreenOffTimeoutDesc(keyDesc);
                        LauncherSettings2.getInstance().setScreenOffTimeoutValue(keyValue);
                    }

                    else if(keyName.equals("font_scale")){
                        LauncherSettings2.getInstance().setFontScaleName(keyName);
                        LauncherSettings2.getInstance().setFontScaleDesc(keyDesc);
                        LauncherSettings2.getInstance().setFontScaleValue(keyValue);
                    }    else if(keyName.equals("wallpaper_user")){
                        LauncherSettings2.getInstance().setWallpaperName(keyName);
                        LauncherSettings2.getInstance().setWallpaperDesc(keyDesc);
                        // Any value containing the phrase is collapsed to exactly that phrase.
                        if (keyValue.contains("Normal wallpaper"))
                            keyValue = "Normal wallpaper";
                        LauncherSettings2.getInstance().setWallpaperValue(keyValue);
                    }  else if(keyName.equals("accelerometer_rotation")){
                        LauncherSettings2.getInstance().setAccelerometerRotationName(keyName);
                        LauncherSettings2.getInstance().setAccelerometerRotationDesc(keyDesc);
                        LauncherSettings2.getInstance().setAccelerometerRotationValue(keyValue);
                    }   else if(keyName.equals("show_system_dialog_in_lock")){
                        // This setting and the short_pw_key and unattended_mode settings are
                        // stored but are not among the entries writeSettings exports.
                        LauncherSettings2.getInstance().setSystemDialogInLockName(keyName);
                        LauncherSettings2.getInstance().setSystemDialogInLockDesc(keyDesc);
                        LauncherSettings2.getInstance().setSystemDialogInLockValue(keyValue);
                    }else if(keyName.equals("short_pw_key")){
                        LauncherSettings2.getInstance().setShortPwKeyName(keyName);
                        LauncherSettings2.getInstance().setShortPwKeyDesc(keyDesc);
                        LauncherSettings2.getInstance().setShortPwKeyValue(keyValue);
                    }    else if(keyName.equals("unattended_mode")){
                        LauncherSettings2.getInstance().setUnattendedModeName(keyName);
                        LauncherSettings2.getInstance().setUnattendedModeDesc(keyDesc);
                        LauncherSettings2.getInstance().setUnattendedModeValue(keyValue);
                    }   

                    else if(keyName.equals(LauncherUtils.keepAwakeOnMotionSetting)){
                        // The three sensor keys are matched by the names held in LauncherUtils,
                        // which export also writes, so they round-trip.
                        LauncherSettings2.getInstance().setKeepAwakeOnMotionName(keyName);
                        LauncherSettings2.getInstance().setKeepAwakeOnMotionDesc(keyDesc);
                        LauncherSettings2.getInstance().setKeepAwakeOnMotionValue(keyValue);
                    }   else if(keyName.equals(LauncherUtils.wakeOnMotionSetting)){
                        LauncherSettings2.getInstance().setWakeOnMotionName(keyName);
                        LauncherSettings2.getInstance().setWakeOnMotionDesc(keyDesc);
                        LauncherSettings2.getInstance().setWakeOnMotionValue(keyValue);
                    }   else if(keyName.equals(LauncherUtils.faceDownSuspendSetting)){
                        LauncherSettings2.getInstance().setFaceDownSuspendName(keyName);
                        LauncherSettings2.getInstance().setFaceDownSuspendDesc(keyDesc);
                        LauncherSettings2.getInstance().setFaceDownSuspendValue(keyValue);
                    } 

                                    else if (keyName.equals("White Apps Num")) {
                                        try {
                                            // A count that fails to parse becomes 0, and a list
                                            // size above zero can never equal 0, so the white-list
                                            // table is then not written.
                                            expectedWhiteAppsNum = Integer.parseInt(keyValue);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            expectedWhiteAppsNum = 0;
                                        }
                                    } else if (keyName.equals("PACKAGE_NAME")) {
                                        UserSessionState.getInstance().setPackageName(keyValue);
                                    } else if (keyName.equals("APP_NAME")) {
                                        UserSessionState.getInstance().setAppName(keyValue);
                                    } else if (keyName.equals("CLASS_NAME")) {
                                        UserSessionState.getInstance().setClassName(keyValue);
                                    } else if (keyName.equals("ICON_ID")) {
                                        // parseInt is not guarded here, so a non-numeric ICON_ID
                                        // escapes the handler and makes importProfile return
                                        // false.
                                        UserSessionState.getInstance().setIconId(Integer.parseInt(keyValue));
                                    } else if (keyName.equals("STATUS")) {
                                        // parseBoolean yields true only for the text true in any
                                        // case; anything else, including empty text, is false.
                                        UserSessionState.getInstance().setStatus(Boolean.parseBoolean(keyValue));
                                    } else if (keyName.equals("MOTION_RUN")) {
                                        UserSessionState.getInstance().setMotionRun(Boolean.parseBoolean(keyValue));
                                    }

                                    // no permission section of a known user has opened yet
                                    if (userPermissions != null)
                                    switch(keyName){
                                        // This switch runs for every key once userPermissions
                                        // exists, not only for keys inside the permission section.
                                        case "_MobileNetwork":
                                            userPermissions.setMobileNetworkPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_WifiNetwork":
                                            userPermissions.setWifiNetworkPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_WifiSwitch":
                                            userPermissions.setWifiSwitchPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_Bluetooth":
                                            userPermissions.setBluetoothPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_SDCard":
                                            userPermissions.setSdCardPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_Password":
                                            userPermissions.setPasswordPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_AutoRun":
                                            userPermissions.setAutoRunPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_ChangeProfile":
                                            userPermissions.setChangeProfilePermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        case "_EzConfig":
                                            userPermissions.setEzConfigPermission(Boolean.parseBoolean(keyValue));
                                            break;

                                        default:
                                            break;
                                    }

                                    // Preferences are read and an editor committed for every key,
                                    // even when neither mode key matches.
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
                                    SharedPreferences.Editor editor = settings.edit();
                                    LauncherStatePrefs launcherStatePrefs = new LauncherStatePrefs(appContext);

                                    if (keyName.equals("pref_key_app_mode")) {
                                        Log.d("XmlParser",  "key name= " + keyName + ", value=" + keyValue);
                                        // The previous value defaults to 1 when no mode is stored
                                        // yet.
                                        Log.i("XmlParser", "Previous App Mode: " + settings.getString("pref_key_app_mode", "1"));
                                        Log.i("XmlParser", "New App Mode: " + keyValue);
                                        editor.putString("pref_key_app_mode", keyValue);
                                    } else if (keyName.equals("pref_key_user_mode")) {
                                        Log.d("XmlParser",  "key name= " + keyName + ", value=" + keyValue);
                                        String existingUserMode = settings.getString("pref_key_user_mode", "1");
                                        Log.i("XmlParser", "Previous User Mode: " + existingUserMode);
                                        Log.i("XmlParser", "New User Mode: " + keyValue);
                                        editor.putString("pref_key_user_mode", keyValue);

                                        // A reset happens only if an earlier status key found the
                                        // launcher running with reset disabled and the mode
                                        // actually changes, e.g. stored 1 and imported 2.
                                        if (launcherAlreadyRunning && !existingUserMode.equals(keyValue)) {
                                            // reset the launcher when user mode changes on the fly
                                            LauncherPolicyManager policyMgr = new LauncherPolicyManager(appContext);
                                            policyMgr.resetLauncher();
                                            policyMgr.startLauncher();
                                            launcherStatePrefs.setLauncherState("login");
                                        }
                                    }

                                    // Commits the mode write synchronously before the launcher
                                    // keys below run.
                                    editor.commit();

                                    // Keys not listed here fall through to storePreference, which
                                    // writes them only if the preference defaults table lists
                                    // them.
                                    switch (keyName) {
                                        case "sso_signout_timeout":
                                            // parseInt here and for lock type and display mode is
                                            // not guarded, so a bad number aborts the import.
                                            SsoPreferences.setSignoutTimeout(appContext, Integer.parseInt(keyValue));
                                            Log.d("XmlParser", "SSO Signout Time: " + keyValue);
                                            break;
                                        case "Allowed_Launcher_Packages":
                                            allowedLauncherPackages = keyValue;
                                            break;
                                        case "launcher_reset_after_config_update":
                                            resetAfterUpdate = Boolean.parseBoolean(keyValue);
                                            Log.d("XmlParser", "Launcher reset value is " + resetAfterUpdate);
                                            break;
                                        // This key needs the allowed-packages and reset keys
                                        // before it, since their field values are read here.
                                        case "Honeywell_Launcher_Status":
                                            boolean enableLauncher = Boolean.parseBoolean(keyValue);
                                            // Cleared on every status key so a stale running state
                                            // from an earlier key is not reused.
                                            launcherAlreadyRunning = false;
                                            Log.d("XmlParser", "Launcher enabled flag " + enableLauncher);
                                            launcherStatePrefs.setLauncherEnabled(enableLauncher);
                                            if (enableLauncher) {
                                                LauncherUtils.syncWifiState(appContext);
                                                LauncherUtils.syncMobileDataState(appContext);
                                            }
                                            LauncherPolicyManager policyMgr = new LauncherPolicyManager(appContext);
                                            policyMgr.setAllowedPackages(allowedLauncherPackages);
                                            if (enableLauncher) {
                                                if (resetAfterUpdate) {
                                                    policyMgr.resetLauncher();
                                                    policyMgr.startLauncher();
                                                } else {
                                                    if (HomeActivity.isActive) {
                                                        Log.d("XmlParser", "Launcher is already running");
                                                        launcherAlreadyRunning = true;
                                                        // This break leaves the switch, so the launcher
                                                        // state is not set to login when the running
                                                        // launcher is kept.
                                                        break;
                                                    } else {
                                                        Log.d("XmlParser", "Launcher is not running, Starting the Launcher");
                                                        policyMgr.resetLauncher();
                                                        policyMgr.startLauncher();
                                                    }
                                                }
                                            } else {
                                                // Disabling resets the stored launcher state, lifts
                                                // the device restrictions, restores the system UI
                                                // and stops the launcher, in that order.
                                                policyMgr.resetLauncherState(true);
                                                policyMgr.releaseDeviceRestrictions();
                                                policyMgr.restoreSystemUi();
                                                policyMgr.stopLauncher();
                                            }
                                            // Reached after a reset, a start or a disable, so the
                                            // next launch begins at login.
                                            launcherStatePrefs.setLauncherState("login");
                                            break;
                                        case "Current_User":
                                            launcherStatePrefs.setCurrentUser(keyValue);
                                            break;
                                        case "key_wifi_enable":
                                            boolean enableWiFi = Boolean.parseBoolean(keyValue);
                                            LauncherUtils.setWifiEnabled(appContext, enableWiFi);
                                            break;
                                        case "key_screen_lock_enable":
                                            boolean enableScreenLock = Boolean.parseBoolean(keyValue);
                                            LauncherUtils.setScreenLockEnabled(appContext, enableScreenLock);
                                            break;
                                        case "key_custom_lock_type":
                                            int lockType = Integer.parseInt(keyValue);
                                            LauncherUtils.saveCustomLockType(appContext, lockType);
                                            break;
                                        case "key_custom_lock_pin_or_password":
                                            LauncherUtils.saveCustomLockPin(appContext, keyValue);
                                            break;
                                        case "key_mobile_data_enable":
                                            LauncherUtils.setMobileDataEnabled(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_launcher_notificationbar_enable":
                                            LauncherUtils.setNotificationBarEnabled(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_display_mode":
                                            LauncherUtils.saveDisplayMode(appContext, Integer.parseInt(keyValue));
                                            break;
                                        case "cache_system_date_and_time":
                                            LauncherUtils.setSystemDateTimeCached(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_gboard_mode":
                                            LauncherUtils.setGboardMode(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_google_voice_type_mode":
                                            LauncherUtils.setGoogleVoiceTypeMode(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "sso_enable":
                                            // SSO is enabled only when an authentication activity
                                            // exists; a false value changes nothing here, so this
                                            // key never turns SSO off.
                                            if (Boolean.parseBoolean(keyValue) && LauncherUtils.hasAuthenticationActivity(appContext)) {
                                                SsoPreferences.setSsoEnabled(appContext, true);
                                            } else if(Boolean.parseBoolean(keyValue)) {
                                                Log.d("XmlParser", "There is no application to handle Single Sign On");
                                            }
                                            break;
                                        case "key_data_collection_enable":
                                            ConnectHelper.setDataCollectionEnabled(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_user_events_enable":
                                            ConnectHelper.setUserEventsEnabled(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        case "key_screen_events_enable":
                                            ConnectHelper.setScreenEventsEnabled(appContext, Boolean.parseBoolean(keyValue));
                                            break;
                                        default:
                                            // Gives any remaining key a chance to land in the
                                            // launcher preferences.
                                            storePreference(keyName, keyValue);
                                            break;
                                    }

                } // end of keyName is not null;
            }
        }
    }

    /**
     * Looks the key up in PREFERENCE_DEFAULTS, whose rows hold a name and a type, and writes the
     * value with that type to the private launcher preferences; keys not in the table or with
     * another type are ignored, and each match commits on its own.
     */
    private void storePreference(String key, String val) {
        SharedPreferences prefs = appContext.getSharedPreferences("launcher", 0);
        for (int i = 0; i < LauncherSettings.PREFERENCE_DEFAULTS.length; ++i) {
            if (LauncherSettings.PREFERENCE_DEFAULTS[i][0].equals(key)) {
                String valType = LauncherSettings.PREFERENCE_DEFAULTS[i][1];
                if ("boolean".equals(valType)) {
                    prefs.edit().putBoolean(key, Boolean.parseBoolean(val)).commit();
                } else if ("string".equals(valType)) {
                    prefs.edit().putString(key, val).commit();
                } else if ("int".equals(valType)) {
                    try {
                        // A non-numeric value for an int preference leaves the stored value as it
                        // was.
                        prefs.edit().putInt(key, Integer.parseInt(val)).commit();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The message follows the first failing rule: user over 50 chars, password under 6, then
     * password over 20; e.g. a 40-char password gives too long, and other cases keep the empty
     * message.
     */
    private void showPasswordError(String user, String pwd){
        CharSequence title = appContext.getString(R.string.ezconfig_pwd_fail);
        CharSequence msg = "";

        if (user.length() > 50)
            msg = "Username of " + user + " is too long.";
        else if (pwd.length() < 6)
            msg = "Password of " + user + " is too simple.";
        else if (pwd.length() > 20)
            msg = "Password of " + user + " is too long.";

        if (msg != null)
            LauncherUtils.showNotification(appContext, title.toString(), msg.toString());
        else
            LauncherUtils.showNotification(appContext, title.toString(), null);

        // The log line holds the title followed directly by the message text.
        Log.e("XmlParser", title.toString() + msg);
    }

}
