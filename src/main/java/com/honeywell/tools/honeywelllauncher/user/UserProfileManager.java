/*
 * Captures a set of sound, display and sensor settings into a per-user XML profile, and later
 * replays that profile onto the device. Writing looks up each key in the key table for the running
 * Android level, reads its live value from AudioManager, RingtoneManager, WallpaperManager or
 * Settings.System, and writes one Key element per key. Restoring parses the same file with
 * XMLContentHandler, which inserts each value into Settings.System and then applies it through the
 * matching platform API or the system-operation service. The Settings.System cursor opened in the
 * constructor is shared by both paths and stays open until close() is called. mUserName names the
 * saved wallpaper image, so writing and reading each set it before that image is touched.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Log;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.util.Utils;
import com.honeywell.tools.launchersystemservice.ISystemOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class UserProfileManager {

   private static final String TAG = "UserProfileManager";
   private Context mContext = null;
   Cursor mSystemCursor = null;
   /**
    * Name used for the saved wallpaper image; it is replaced by whichever user name was last
    * passed to the write or restore method.
    */
   String mUserName = "admin";

   /**
    * Each row is {setting name, value type tag, description}. The shown code reads only column 0,
    * for lookup, and column 2, written as the "desc" attribute.
    */
   private final String[][] SYSTEM_CONFIG = {
         {"volume_music", "INT_0_10", "Music volume"},
         {"volume_ring", "INT_0_10", "Notification volume"},
         {"volume_alarm", "INT_0_10", "Alarm volume"},
         {"ringtone", "STRING", "Phone ringtone"},
         {"vibrate_when_ringing", "BOOLEAN", "Vibrate when ring"},
         {"silent_mode", "BOOLEAN", "silent_mode"},
         {"notification_sound", "STRING", "notification_sound"},
         {"vibrate_on", "BOOLEAN", "vibrate_and_ring"},
         {"dtmf_tone", "BOOLEAN", "Dial pad touch tones"},
         {"sound_effects_enabled", "BOOLEAN", "Touch sounds"},
         {"lockscreen_sounds_enabled","BOOLEAN","Screen lock sound"},

         {"haptic_feedback_enabled","BOOLEAN","Vibrate on touch"},
         {"screen_off_timeout","INT_SCREEN_OFF","Adjust the delay before the screen automatically turns off, 15000, 30000, 60000, 120000, 600000, 1800000, -1 (Nerver timeout)"},
         {"screen_brightness", "INT_30_255", "Adjust screen display brightness, form 30 to 255."},
         {"wallpaper_user", "STRING", "Wallpaper"},
         {"screen_brightness_mode", "BOOLEAN", "Adjust screen display brightness control, 1 for auto, 0 is default."},
         {"font_scale", "FLOAT", "Font scale."},
         
         {"accelerometer_rotation", "BOOLEAN", "auto-rotate screen, 0 or 1. "},
         {"show_system_dialog_in_lock", "BOOLEAN", "Show when long pressing power key, 0 or 1. "},
         {"short_pw_key", "BOOLEAN", "Enable short press Power key, 0 or 1. "},
         {"unattended_mode", "BOOLEAN", "Enable unattended mode, 0 or 1. "},
         
         {Utils.XML_KEEP_AWAKE_ON_MOTION, "BOOLEAN", "Wake up device when motion is detected, 0 or 1. "},
         {Utils.XML_WAKE_ON_MOTION, "BOOLEAN", "Keep device on when motion is detected, 0 or 1. "},
         {Utils.XML_FACE_DOWN_SUSPEND, "BOOLEAN", "Face down suspend, 0 or 1. "},
   };
   
   /**
    * Key table used above Android M. It lacks vibrate_on, so that key is not written to profiles
    * on those devices and is not inserted into Settings.System on restore.
    */
   private final String[][] SYSTEM_CONFIG_M = {
         {"screen_brightness", "INT_30_255", "Adjust screen display brightness, form 30 to 255."},
         {"screen_brightness_mode", "BOOLEAN", "Adjust screen display brightness control, 1 for auto, 0 is default."},
         {"wallpaper_user", "STRING", "Wallpaper"},
         {"screen_off_timeout","INT_SCREEN_OFF","Adjust the delay before the screen automatically turns off, 15000, 30000, 60000, 120000, 600000, 1800000, -1 (Nerver timeout)"},
         {"font_scale", "FLOAT", "Scaling factor for fonts, value are float. 0.85 = Small, 1.0 = Normal, 1.15 = Large, 1.3 = Huge"},
         {"volume_music", "INT_0_10", "Music volume"},
         {"volume_ring", "INT_0_10", "Notification volume"},
         {"volume_alarm", "INT_0_10", "Alarm volume"},
         {"vibrate_when_ringing", "BOOLEAN", "Vibrate when ring"},
         {"ringtone", "STRING", "Phone ringtone"},
         {"silent_mode", "BOOLEAN", "silent_mode"},
         {"notification_sound", "STRING", "notification_sound"},
         {"dtmf_tone", "BOOLEAN", "Dial pad touch tones"},
         {"sound_effects_enabled", "BOOLEAN", "Touch sounds"},
         {"lockscreen_sounds_enabled","BOOLEAN","Screen lock sound"},
         {"haptic_feedback_enabled","BOOLEAN","Vibrate on touch"},
         
         {"accelerometer_rotation", "BOOLEAN", "auto-rotate screen, 0 or 1. "},
         {"show_system_dialog_in_lock", "BOOLEAN", "Show when long pressing power key, 0 or 1. "},
         {"short_pw_key", "BOOLEAN", "Enable short press Power key, 0 or 1. "},
         {"unattended_mode", "BOOLEAN", "Enable unattended mode, 0 or 1. "},
         
         {Utils.XML_KEEP_AWAKE_ON_MOTION, "BOOLEAN", "Wake up device when motion is detected, 0 or 1. "},
         {Utils.XML_WAKE_ON_MOTION, "BOOLEAN", "Keep device on when motion is detected, 0 or 1. "},
         {Utils.XML_FACE_DOWN_SUSPEND, "BOOLEAN", "Face down suspend, 0 or 1. "},
   };

   /**
    * Column indices into PROJECTION, whose order is _ID, NAME, VALUE.
    */
   private static final int COLUMN_NAME = 1;

   private static final int COLUMN_VALUE = 2;

   /**
    * The cursor built from this projection is sorted by NAME.
    */
   private final String[] PROJECTION = new String[] { Secure._ID,
         Secure.NAME, Secure.VALUE };

   /**
    * Removes the profile XML and both possible wallpaper images (.png and .jpg) for the user.
    * Files that do not exist are skipped, the result of each delete is ignored, and 0 is returned
    * in every case.
    */
   public int deleteUserProfile(String userName) {
      // Delete xml file and wallpaper image files
      {
         File path = Utils.getUserProfileFile(userName);
         if (path.exists()) {
            path.delete();
         }
      }
      {
         File path = new File("/data/data/com.honeywell.tools.honeywelllauncher/Wallpaper/", userName+".png");
         if (path.exists()) {
            path.delete();
         }
      }
      {
         File path = new File("/data/data/com.honeywell.tools.honeywelllauncher/Wallpaper/", userName+".jpg");
         if (path.exists()) {
            path.delete();
         }
      }
      return 0;
   }
   
   /**
    * The system-operation service may be null; each later use checks for that first. The
    * Settings.System cursor opened here is held until close() is called.
    */
   public UserProfileManager(Context c) {
      mContext = c;     
      mService = HoneywellLauncher.getSystemOpService();
      mSystemCursor = mContext.getContentResolver().query(
            Settings.System.CONTENT_URI, PROJECTION, null, null, Secure.NAME);
      // mkdir creates only the last directory level, so the parent directory must already exist
      // for this to succeed.
      File path = new File("/data/data/com.honeywell.tools.honeywelllauncher/Wallpaper/");
      if (!path.exists()) {
         path.mkdir();
      }
      
      File path2 = new File("/data/data/com.honeywell.tools.honeywelllauncher/Profile/");
      if (!path2.exists()) {
         path2.mkdir();
      }
   }

   /**
    * Lookup by checkKeyInSystemSetting and the "desc" lookup by index both go through this method,
    * so an index found by one is valid for the other.
    */
   private String[][] getSystemConfig() {
      return Utils.aboveAndroidM()? SYSTEM_CONFIG_M : SYSTEM_CONFIG;
   }
   
   public void close() {
      if (mSystemCursor != null) {
         mSystemCursor.close();
      }  
   }
   
   /**
    * The profile is always written as an outer "User Profile" Section holding three inner Sections
    * (sound, display, sensors). A key missing from the active key table is skipped with no
    * placeholder.
    */
   public void writeProfileXMLFileSerializer(String userName) {
      File profileFile = Utils.getUserProfileFile(userName);
      // Must be set before the keys are written, because reading wallpaper_user saves the current
      // wallpaper as a PNG named after mUserName.
      mUserName = userName;
      
      try {
         profileFile.createNewFile();
      } catch (IOException e) {
         Log.e("IOException", "Exception in create new File(");
      }

      // If opening fails, fileos stays null and the writing block below is still entered; any
      // exception raised there is logged and not rethrown.
      FileOutputStream fileos = null;
      try {
         fileos = new FileOutputStream(profileFile);
      } catch (FileNotFoundException e) {
         Log.e("FileNotFoundException", e.toString());
      }

      XmlSerializer serializer = Xml.newSerializer();
      try {
         serializer.setOutput(fileos, "UTF-8");
         serializer.startDocument(null, Boolean.valueOf(true));
         serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
         this.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "User Profile");
         
         this.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Sound");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "volume_music");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "volume_ring");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "volume_alarm");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "silent_mode");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "ringtone");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "notification_sound");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "vibrate_on");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "vibrate_when_ringing");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "dtmf_tone");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "sound_effects_enabled");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "lockscreen_sounds_enabled");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "haptic_feedback_enabled");

         // Closes the sound Section; each inner Section is closed before the next one opens.
         serializer.endTag(null,"Section");
         
         this.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Display");        
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "screen_brightness_mode");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "screen_brightness");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "wallpaper_user");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "screen_off_timeout");         
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "font_scale");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "accelerometer_rotation");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "show_system_dialog_in_lock");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "short_pw_key");
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", "unattended_mode");
         serializer.endTag(null,"Section");
         
         this.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Honeywell Smart Sensors");        
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", Utils.XML_KEEP_AWAKE_ON_MOTION);
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", Utils.XML_WAKE_ON_MOTION);
         this.addXMLFileKeyWithSystemConfigAttribute(serializer, "Key", "name", Utils.XML_FACE_DOWN_SUSPEND);
         serializer.endTag(null,"Section");
         // Second endTag closes the outer "User Profile" Section opened first.
         serializer.endTag(null,"Section");
         serializer.endDocument();
         serializer.flush();
      } catch (Exception e) {
         Log.e("Exception","==> Exception occured in wroting"+e);
      } finally {
         if (fileos != null) {
            try {
               fileos.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      
   }

   /**
    * Leaves the tag open; the caller must issue the matching endTag.
    */
   private void addXMLFileStartTagWithAttribute(XmlSerializer serializer, String key,String attribute, String value) 
                           throws IllegalArgumentException, IllegalStateException, IOException {
      serializer.startTag(null, key);
      serializer.attribute(null, attribute, value);
   }
   
   /**
    * Writes a complete Key element only when the key is in the active key table. Text is added
    * only when a value was found, so a key with no value appears as an empty element. On restore,
    * an empty element clears ringtone or notification_sound and is ignored for every other key.
    */
   private void addXMLFileKeyWithSystemConfigAttribute(XmlSerializer serializer, String key,String attribute, String value) 
                            throws IllegalArgumentException, IllegalStateException, IOException {
       //check that if the key is in the system config list
       int index = checkKeyInSystemSetting(value);
       if(index >=0) {
          serializer.startTag(null, key);
          serializer.attribute(null, "desc",  getSystemConfig()[index][2]);
          serializer.attribute(null, attribute, value);
          String realValue = extractRelevantValues(value, mSystemCursor);
          if (realValue != null) {
             serializer.text(realValue);
          }
          serializer.endTag(null, key);
       }
   }
   
   /**
    * Returns the current value of one setting as a string, or null when none can be found. Named
    * keys are read from their own APIs. Any other key is first looked for by name in the cursor
    * and then read fresh from Settings.System: font_scale as a float, ringtone or
    * notification_sound as a string, and everything else as an int defaulting to 0.
    */
   private String extractRelevantValues(String value, Cursor cursor) {     
      String retStr  = null;
      if("volume_music".equals(value)) {
         retStr = (""+
               ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
         
      } else if("volume_ring".equals(value)) {
         retStr = (""+
               ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION));
         
      } else if("volume_alarm".equals(value)) {
         retStr = (""+
               ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
      
      } else if("silent_mode".equals(value)) {
         // Stores the AudioManager ringer mode integer (silent, vibrate or normal), which the
         // restore path feeds back to setRingerMode.
         retStr = (""+
               ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
      
      } else if("notification_sound".equals(value)) {
         // A null default URI leaves retStr null, so the Key is written empty and the setting is
         // cleared on restore.
         Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
         if (uri != null)
            retStr = uri.toString();
      
      } else if("ringtone".equals(value)) {
         Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
         if (uri != null)
            retStr = uri.toString();
      
      } else if("vibrate_on".equals(value)) {
         retStr = (""+
               ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
         
      } else if("dtmf_tone".equals(value)) {
         // Absent touch and tone settings are reported as 1, while the three sensor keys further
         // down default to 0.
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               "dtmf_tone", 1));
         
      } else if("sound_effects_enabled".equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               "sound_effects_enabled", 1));
         
      } else if("lockscreen_sounds_enabled".equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               "lockscreen_sounds_enabled", 1));
         
      } else if("haptic_feedback_enabled".equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               "haptic_feedback_enabled", 1));
         
      } else if("vibrate_when_ringing".equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               "vibrate_when_ringing", 1));
         
      } else if("wallpaper_user".equals(value)) {    
         // A live wallpaper is stored as "package/class" and is restored through the service. A
         // static wallpaper is saved to a PNG and stored as the marker "Normal wallpaper", which
         // the restore path tests for.
         WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
         WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
         if (wallpaperInfo != null) {
            retStr = wallpaperInfo.getComponent().getPackageName()
                  + "/" + wallpaperInfo.getComponent().getClassName();
            Log.i(TAG, retStr);
         } else {
            // get user's wall paper
            Drawable userWallpaper = wallpaperManager.getDrawable();        
            Utils.drawableToPngFile(userWallpaper, mUserName);
            retStr = "Normal wallpaper";
         }
      } else if(Utils.XML_KEEP_AWAKE_ON_MOTION.equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               Utils.XML_KEEP_AWAKE_ON_MOTION, 0));  
      } else if(Utils.XML_WAKE_ON_MOTION.equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               Utils.XML_WAKE_ON_MOTION, 0));
      } else if(Utils.XML_FACE_DOWN_SUSPEND.equals(value)) {
         retStr = (""+Settings.System.getInt(mContext.getContentResolver(), 
               Utils.XML_FACE_DOWN_SUSPEND, 0));
      } else {
         //go through the cursor to get the settings.
         if (!cursor.moveToFirst()) {
            Log.d(TAG, "Couldn't read from the cursor");
            return retStr;
         }
         String val = null;
         // Walks from the first row. The cursor only decides whether the name exists; the value
         // itself comes from Settings.System.
         while (!cursor.isAfterLast()) {
            val = cursor.getString(COLUMN_NAME);
            if (val.equals(value)) {
               if(val.equals("wallpaper_user")) {
                  break;
               }
               if("font_scale".equals(value)) {
                  retStr = ("" + Settings.System.getFloat(mContext.getContentResolver(), value, 1));
               }               
               else if("notification_sound".equals(value)
                     || "ringtone".equals(value)) {
                  retStr = (Settings.System.getString(mContext.getContentResolver(), value));
               } else {
                  retStr = ("" + Settings.System.getInt(mContext.getContentResolver(), value, 0));
               }             
               break;
            }
            cursor.moveToNext();
         }
      }
      return retStr;
   }
   
   
   /**
    * Linear search that returns the row index of the key in the active table, or -1. For example,
    * volume_music gives 5 above Android M and 0 below it. compareTo throws on a null key.
    */
   private int checkKeyInSystemSetting(String key) {
      for(int i=0;i < getSystemConfig().length;i++) {
         int n = getSystemConfig()[i][0].compareTo(key);
         if( n == 0) {
            return i;
         }
      }
      return -1;
   }
   
   
   /**
    * SAX handler that gathers the text of each Key element and, when the element closes, writes
    * that value back to the device. Uses the enclosing manager's context, service and mUserName.
    */
   public class XMLContentHandler extends DefaultHandler {
      
      /**
       * Name attribute of the Key being read; it stays set after the element ends until the next
       * Key starts.
       */
      private String currentConfig = null;    
      private StringBuilder sb = new StringBuilder();
      private boolean bGetCharaters = false;
      
      @Override
      public void startDocument() throws SAXException {     
      }

      @Override
      public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
         // Section elements are passed over; only Key starts reset the buffer and begin collecting
         // text.
         if (localName.equals("Key")) {
            sb.setLength(0);
            bGetCharaters = true;
            currentConfig = atts.getValue("name");
         }
      }

      @Override
      public void characters(char ch[], int start, int length)
            throws SAXException {
         // Text is kept only between a Key start and its end. A chunk is dropped when its first
         // character is a newline, so the indentation written by the serializer is not added
         // to a value.
         if (bGetCharaters && (length > 0) && ch[start] != '\n') {
            sb.append(ch, start, length); 
         }
      }
      
      @Override
      public void endElement(String uri, String localName, String name)
            throws SAXException {
         // An empty value clears ringtone or notification_sound and is otherwise ignored. A
         // non-empty value is first inserted as a name/value row into Settings.System when the key
         // is in the active table, then applied through the matching branch below.
         if (localName.equals("Key")) {        
            bGetCharaters = false;       
            String value = sb.toString(); 
            if (value != null && value.length() == 0 && "notification_sound".equals(currentConfig)) {
               Settings.System.putString(mContext.getContentResolver(), "notification_sound", null);
            } else if (value != null && value.length() == 0 && "ringtone".equals(currentConfig)) {
               Settings.System.putString(mContext.getContentResolver(), "ringtone", null);
            } else if(value != null && value.length() > 0) {
               Log.d(TAG, "System Key=" + currentConfig + ", Value=" + value);

               int index = checkKeyInSystemSetting(currentConfig);
               if (index >= 0) {
                  ContentValues cv = new ContentValues(2);
                  cv.clear();
                  cv.put("name", currentConfig);
                  cv.put("value", value);
                  mContext.getContentResolver().insert(
                        Settings.System.CONTENT_URI, cv);
               }
               //No matter what, also try set the value
               if (isSystemInt(currentConfig)) {
                  Settings.System.putInt(mContext.getContentResolver(), currentConfig,convertStringToPositiveInt(value));
               } else if ("volume_music".equals(currentConfig)) {
                  ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
                        AudioManager.STREAM_MUSIC, convertStringToPositiveInt(value), 0);
               } else if ("volume_ring".equals(currentConfig)) {
                  ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
                        AudioManager.STREAM_NOTIFICATION, convertStringToPositiveInt(value), 0);
               } else if ("volume_alarm".equals(currentConfig)) {
                  ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
                        AudioManager.STREAM_ALARM, convertStringToPositiveInt(value), 0);
               } else if ("silent_mode".equals(currentConfig)) {
                  ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(
                        convertStringToPositiveInt(value));
               } else if ("ringtone".equals(currentConfig)) {
                  RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, Uri.parse(value));
               } else if ("notification_sound".equals(currentConfig)) {
                  RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, Uri.parse(value));    
               } else if ("vibrate_on".equals(currentConfig)) {
                  ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setVibrateSetting(
                        AudioManager.VIBRATE_TYPE_RINGER, convertStringToPositiveInt(value));
               } else if ("font_scale".equals(currentConfig)) {
                  // The value is parsed twice, once for Settings.System and once for the service
                  // call; for example "1.15" gives 1.15f both times.
                  Settings.System.putFloat(mContext.getContentResolver(), "font_scale", convertStringToPositiveFloat(value));
                  if (mService != null) {
                     try {
                        mService.setFontSize(convertStringToPositiveFloat(value));
                     } catch (RemoteException e) {
                        e.printStackTrace();
                     }
                  }               
               }
               else if ("screen_brightness".equals(currentConfig)) {
                  try {
                     // Applies brightness only to this window and needs the context to be an
                     // Activity; any other context throws ClassCastException, which is caught and
                     // logged.
                     Window localWindow = ((Activity)mContext).getWindow();
                     if (localWindow != null) {
                        WindowManager.LayoutParams localLayoutParams = localWindow
                              .getAttributes();
                        // Maps 0–255 onto the 0–1 window brightness range: for example, 128 gives
                        // 128 / 255 ≈ 0.502. An unparseable value becomes -1, giving about
                        // -0.0039.
                        float f = (convertStringToPositiveInt(value)) / 255.0F;
                        localLayoutParams.screenBrightness = f;
                        localWindow.setAttributes(localLayoutParams);
                     }
                  } catch (Exception localException) {
                     Log.d(TAG, "URI: " + uri);
                     Log.d(TAG, "localName: " + localName);
                     Log.d(TAG, "name: " + name);
                     localException.printStackTrace();
                  }
               } else if ("wallpaper_user".equals(currentConfig)) {
                  Log.d(TAG, "Wallpaper!!!!!");               
                  // Matches the marker written by extractRelevantValues for a static wallpaper,
                  // and loads the PNG saved under the current mUserName.
                  if ("Normal wallpaper".equals(value)) {
                     WallpaperManager localPaperManager = WallpaperManager
                           .getInstance(mContext);
               FileInputStream bis = null;
                     try {
                bis = new FileInputStream("/data/data/com.honeywell.tools.honeywelllauncher/Wallpaper/"
                           + mUserName + ".png");
                  localPaperManager.setStream(bis);
                     } catch (Exception localException) {
                        localException.printStackTrace();
                     } finally {
               if (bis != null) {
                  try {
                     bis.close();
            } catch (IOException e) {
                     e.printStackTrace();
            }
               }
            }
                  } else {
                     if (mService != null) {
                        try {
                           // Any value other than the marker is taken to be the "package/class"
                           // text of a live wallpaper.
                           mService.setLiveWallpaper(value);
                        } catch (RemoteException e) {
                           e.printStackTrace();
                        }
                     }                  
                  }
               }
            } 
         } 
      }      
   }
   
   /**
    * This reads Profile/<userName>.xml and applies each Key through XMLContentHandler. It returns
    * false when the file cannot be opened. Other exceptions are logged, and false is returned too.
    */
   public boolean readProfileXMLResotreSAX(String userName) {
      // Both stream-opening failures and parse failures end in false. A parse error can come after
      // some keys were already applied, so the device may be left partly restored.
      try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // profile files must not pull in external entities
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser sp = spf.newSAXParser();
         File profileFile = new File("/data/data/com.honeywell.tools.honeywelllauncher/Profile/", userName + ".xml");
         // Set before parsing because the wallpaper branch of the handler opens the PNG named
         // after mUserName.
         mUserName = userName;
         InputStream inStream = null;
         {
            try {
               inStream = new FileInputStream(profileFile);
               XMLContentHandler xmlHandler = new XMLContentHandler();
               sp.parse(inStream, xmlHandler);
            } catch (FileNotFoundException e) {
               e.printStackTrace();
               return false;
            } finally {
               // Closes the stream on every path, including a parse exception, which is then
               // caught by the outer handler.
               if (inStream != null) {
                  inStream.close();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      return true;
   }
 
   
   /**
    * Exact, case-sensitive membership test against SYSTEM_INT_SETTINGS.
    */
   private boolean isSystemInt(String value) {
      for (int i = 0; i < SYSTEM_INT_SETTINGS.length; i++) {
         if (SYSTEM_INT_SETTINGS[i].equals(value)) {
            return true;
         }
      }
      return false;
   }
   /**
    * Keys restored with Settings.System.putInt. All of them are on/off style settings that the
    * writer also reads as ints.
    */
   private String[] SYSTEM_INT_SETTINGS = {          
         "vibrate_when_ringing",
         "dtmf_tone",
         "sound_effects_enabled",
         "lockscreen_sounds_enabled",
         "haptic_feedback_enabled",        
         "accelerometer_rotation",
         "show_system_dialog_in_lock",
         "short_pw_key",
         "unattended_mode",
         Utils.XML_KEEP_AWAKE_ON_MOTION,
         Utils.XML_WAKE_ON_MOTION,
         Utils.XML_FACE_DOWN_SUSPEND
   };
   
   private final ISystemOperation mService;
 
   /**
    * Returns the parsed int, or -1 when the text is not an integer: "7" gives 7, and "7.5" or ""
    * gives -1. Negative input such as "-3" is returned unchanged.
    */
   private int convertStringToPositiveInt(String strValue) {
      int value = -1;
      try {
         value = Integer.valueOf(strValue);
      }catch(NumberFormatException e) {
         
      }
      return value;
   }
   
   /**
    * Returns the parsed float, or -1 when parsing fails: "1.3" gives 1.3f, and "big" gives -1.
    */
   private float convertStringToPositiveFloat(String strValue) {
      float value = -1;
      try {
         value = Float.parseFloat(strValue);
      }catch(NumberFormatException e) {
         
      }
      return value;
   }
   
}
