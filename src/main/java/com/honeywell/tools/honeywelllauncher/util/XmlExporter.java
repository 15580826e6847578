/*
 * Writes the launcher's configuration as one indented UTF-8 XML file, but only when the database's
 * sqlite_master lists an object named USERS. writeToFile opens a ConfigDoc root containing a Users
 * Settings section and a HHPReserved tool-version block. For each USERS row, exportUsersTable
 * writes the row's columns and then, through exportProfileXml, the user's profile data. For
 * non-admin users it also writes the user's white-app table and permission entries. The general
 * shared-preference settings follow inside the same Users Settings section. Utils helpers open the
 * sections and this class closes them with endTag, so every open must be closed on each branch to
 * keep the nesting right.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.honeywell.tools.honeywelllauncher.motioncontrol.MotionSettingFragment;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlExporter {
    private static final String TAG = "XmlExporter";
    private final Context mContext;
    /**
     * The private "launcher" preferences file, read only by exportGeneralSettings.
     */
    private final SharedPreferences mPref;

    private final SQLiteDatabase mDb;

    public XmlExporter(SQLiteDatabase database, Context context) {
        super();
        mDb = database;
        mContext = context;
        mPref = mContext.getSharedPreferences("launcher", Context.MODE_PRIVATE);
    }

    /**
     * Export the database to an xml file in the output dir if it has a USERS table.
     *
     * @param dbName database name.
     * @param outputDir directory of the output xml file.
     * @param exportFileNamePrefix the name of the output file without the ".xml" extension.
     */
    public boolean export(String dbName, String outputDir, String exportFileNamePrefix) {
        //get all table info.
        String sql = "select * from sqlite_master";
        // Stays false unless some sqlite_master row is named exactly USERS; the comparison is
        // case-sensitive.
        boolean isExportSuccess = false;
        // sqlite_master lists indexes, views and triggers as well as tables, so the name check
        // runs over every schema object.
        Cursor cursor = mDb.rawQuery(sql, new String[] {});
        if (cursor.moveToFirst()) {
            do {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                Log.d(TAG, "table name=" + tableName);
                if (tableName.equals("USERS")) {
                    // The extension is added here, so prefix "config" produces "config.xml" inside
                    // outputDir.
                    isExportSuccess = writeXMLFileSerializer(outputDir, exportFileNamePrefix + ".xml");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return isExportSuccess;
    }


    /**
     * Export specific table by table name.
     * @param serializer serializer
     * @param tbName  table name.
     */
    public void exportTableByName(XmlSerializer serializer, String dbName, String tbName) {
        // exportProfileXml calls this with a user name as tbName, so each non-admin user's
        // white-app list is the table that carries that user's name.
        Log.d(TAG, "exportByTableName: name=" + tbName);
        //get all table info.
        String sql = "select * from sqlite_master";

        Cursor c = mDb.rawQuery(sql, new String[] {});
        if (c.moveToFirst()) {
            do {
                String tableName = c.getString(c.getColumnIndex("name"));
                // SQLite and Android bookkeeping tables and index-style names are skipped, so a
                // user table named for example "idx_a" would produce no section even when tbName
                // matches.
                if (!tableName.equals("android_metadata")
                        && !tableName.equals("sqlite_sequence")
                        && !tableName.startsWith("uidx")
                        && !tableName.startsWith("idx_")
                        && !tableName.startsWith("_idx")) {
                    if (tableName.equals(tbName)) {
                        // The section title is always "White Apps List", whatever the table name.
                        exportUserTableToXml(serializer, tbName, "White Apps List");
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Write database to xml file using serializer method.
     */
    public boolean writeXMLFileSerializer(String outputDir, String exportFileName) {
        boolean ret = false;
        // If the directories cannot be created, the failure is not reported here; it surfaces
        // later when writeToFile fails to create or open the file and returns false.
        File dir = new File(outputDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File xmlFile = new File(dir, exportFileName);
        // An existing file is deleted so that writeToFile starts from a freshly created file.
        if (xmlFile.exists()) {
            xmlFile.delete();
        }
        ret = writeToFile(xmlFile);
        //scan the file.
        MediaScannerConnection.scanFile(mContext, new String[]{xmlFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "Scanned " + path + ":");
                Log.i(TAG, "-> uri=" + uri);
            }
        });

        return ret;
    }

    private boolean writeToFile(File xmlFile) {
        // Opening failures return false straight away; after the stream is open, only an exception
        // while serializing turns this false.
        boolean result = true;
        try {
            // A false return, meaning the file already exists, is not treated as an error; only an
            // IOException stops the export.
            xmlFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(xmlFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {

            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // The indentation feature is set after startDocument but before the first tag, so
            // every element is written indented.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            //start <ConfigDoc></ConfigDoc>
            serializer.startTag(null, "ConfigDoc");
            serializer.attribute(null, "name", "HoneywellLauncher");

            // export db info.
            Utils.addXMLFileStartTagWithAttributeAndDesc(serializer, "Section", "name", "Users Settings", "Settings of all users.");
            exportUsersTable(serializer);

            //export shared preference info.
            exportGeneralSettings(serializer);
            serializer.endTag(null, "Section");

            //add the tool version in <HHPReserved>.
            addEZConfigTag(serializer);

            //end
            serializer.endTag(null, "ConfigDoc");
            serializer.endDocument();
            serializer.flush();
            fileos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                // fileos cannot be null here, because a failed open has already returned.
                fileos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Export users table in database to xml file.
     * @param serializer xml serializer.
     */
    private void exportUsersTable(XmlSerializer serializer) throws IOException {
        String sql = "select * from USERS";
        Cursor c = mDb.rawQuery(sql, new String[] {});
        // Each row becomes a user-name Section holding a Login Section with one Key per column.
        // Columns are walked in cursor order, so any column that comes before USER_NAME is written
        // before the user's sections are opened.
        if (c != null && c.moveToFirst()) {
            int cols = c.getColumnCount();
            String userName = null;
            try {
                do {
                    for (int i = 0; i < cols; i++) {
                        if (c.getColumnName(i).equals("USER_NAME")) {
                            Utils.addXMLFileStartTagWithAttributeAndDesc(serializer, "Section", "name", c.getString(i), "User settings.");
                            Utils.addXMLFileStartTagWithAttributeAndDesc(serializer, "Section", "name", "Login", "User login settings.");
                            userName = c.getString(i);
                        }
                        if (c.getColumnName(i).equals("TIMES") || c.getColumnName(i).equals("WALLPAPER")) {
                            // This break ends only the column loop, so a TIMES or WALLPAPER column
                            // also drops every column after it, but the row's sections are still
                            // closed below.
                            break;
                        } else {
                            if (c.getColumnName(i).equals("USER_NAME")) {
                                Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
                                        c.getString(i), "name",  c.getColumnName(i), "Username length must be less than 50.");
                            } else if (c.getColumnName(i).equals("PASSWORD")) {
                                Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
                                        c.getString(i), "name",  c.getColumnName(i), "Password length must be more than 6 and less than 20.");
                            } else {
                                Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
                                        c.getString(i), "name",  c.getColumnName(i), null);
                            }
                        }
                    }
                    //start another user.
                    Log.d(TAG, "Export user name=" + userName);
                    // Sections are closed only when a USER_NAME column was seen, which matches the
                    // two sections opened for it.
                    if (userName != null) {
                        // Login is closed first, so the profile, app list and permission sections
                        // sit directly under the user's section.
                        serializer.endTag(null, "Section");//Login
                        exportProfileXml(serializer, userName);

                        //end user.
                        serializer.endTag(null, "Section");//User name
                        // Reset so that a later row without a user name does not close sections
                        // for the previous user.
                        userName = null;
                    }
                } while (c.moveToNext());
            } catch (IOException e) {
                Log.e("ERROR", e.toString());
                throw e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * export user table to xml file.
     */
    private void exportUserTableToXml(XmlSerializer serializer, String tableName, String tableDesc) {
        // quotes in the table name are doubled so it stays one quoted identifier
        String sql = "select * from '" + tableName.replace("'", "''") + "'";
        // The caller's table name is placed inside single quotes in the SQL, with any embedded
        // quote doubled.
        Cursor c = mDb.rawQuery(sql, new String[] {});
        int cols = c.getColumnCount();
        // The row count becomes the Total Num value; for example, a table with 3 rows writes "3".
        int row = c.getCount();
        Log.d(TAG, "White apps num=" + row);
        try {
            Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", tableDesc);

            //add white list num.
            Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "Total Num");
            Utils.addXMLFileKeyWithAttributeText(serializer, "Key", String.valueOf(row), "name", "White Apps Num", "Total white apps number of this user, it must be right.");
            serializer.endTag(null, "Section");

            //add whites apps infos.
            boolean apName = false;
            // apName becomes true only when the table has an APP_NAME column. In that case each
            // row is wrapped in its own White App Info section; otherwise the row's Keys go
            // straight into the description section.
            if (c.moveToFirst()) {
                do {
                    for (int i = 0; i < cols; i++) {
                        if (c.getColumnName(i).equals("APP_NAME")) {
                            Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "White App Info");
                            apName = true;
                        }
                    }

                    for (int i = 0; i < cols; i++) {
                        // The STATUS column's Key gets a description; every other column's Key has
                        // none.
                        if (c.getColumnName(i).equals("STATUS")) {//app status
                            Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
                                    c.getString(i), "name",  c.getColumnName(i), "Whether auto run app, false or true.");
                        } else {
                            Utils.addXMLFileKeyWithAttributeText(serializer, "Key",
                                    c.getString(i), "name",  c.getColumnName(i), null);
                        }
                    }
                    if (apName) {
                        serializer.endTag(null, "Section");
                        apName = false;
                    }

                } while (c.moveToNext());
            }

            // Closes the tableDesc section opened before Total Num.
            serializer.endTag(null, "Section");
        } catch (IllegalArgumentException e) {
            // Serializer errors are only printed and not rethrown, so the export continues in
            // exportProfileXml.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            c.close();
        }
    }

    private void exportProfileXml(XmlSerializer serializer, String userName) throws IOException {
        // If the user has no profile file yet, UserProfileManager writes one first, so the parser
        // below always receives a path for this user.
        File profileFile = Utils.getUserProfileFile(userName);
        if (!profileFile.exists()) {
            Log.d(TAG, "Profile does not have xml file, export user in db.");
            UserProfileManager userProfile = new UserProfileManager(mContext);
            userProfile.writeProfileXMLFileSerializer(userName);
        }
        ParserProfileXmlFile parserFile = new ParserProfileXmlFile(serializer);
        parserFile.parseProfileFile(profileFile.getPath());
        // The check ignores case, so "Admin" and "ADMIN" also get only their profile and no app
        // list or permissions.
        if (!userName.equalsIgnoreCase("admin")) {
            exportTableByName(serializer, "MultipleUser.db", userName);
            exportUserPermissionManagerXml(serializer, userName);
        }
    }

    /**
     * Export general app settings to xml.
     * @param serializer xml serializer.
     */
    private void exportGeneralSettings(XmlSerializer serializer) {
        try {
            Utils.addXMLFileStartTagWithAttributeAndDesc(serializer, "Section", "name", "shared_prefs", "Settings in shared preference.");
            Utils.addXMLFileStartTagWithAttribute(serializer, "Section", "name", "launcher");
            // Each row of LAUNCHER_GENERAL_SETTINGS is read as key, type, default and description.
            // The value comes from preferences, or from the default when the key is absent; for
            // example, a missing boolean with default "false" exports "false". An unknown type
            // exports an empty value.
            for(int i = 0; i< Const.LAUNCHER_GENERAL_SETTINGS.length; i++) {
                String key = Const.LAUNCHER_GENERAL_SETTINGS[i][0];
                String type = Const.LAUNCHER_GENERAL_SETTINGS[i][1];
                String defaultValue = Const.LAUNCHER_GENERAL_SETTINGS[i][2];
                String description = Const.LAUNCHER_GENERAL_SETTINGS[i][3];
                String value = "";
                Log.i(TAG,"export setting:"+key);
                if ("string".equals(type)) {
                    value = mPref.getString(key, defaultValue);
                } else if ("int".equals(type)) {
                    // A non-numeric default throws NumberFormatException, which the
                    // IllegalArgumentException handler below catches, ending the loop for all
                    // remaining settings.
                    value = "" + mPref.getInt(key, Integer.parseInt(defaultValue));
                    // For the two motion speed keys, the stored int is replaced by the display
                    // value from MotionSettingFragment.
                    if (key.equals("key_disable_motion_speed")||key.equals("key_enable_motion_speed"))
                        value = ""+MotionSettingFragment.getSpeedDisplayValue(mPref, key);
                } else if ("boolean".equals(type)) {
                    value = "" + mPref.getBoolean(key, Boolean.parseBoolean(defaultValue));
                }
                Utils.addXMLFileKeyWithAttributeText(serializer, "Key", value, "name", key, description);
            }
            serializer.endTag(null, "Section");//launcher
            serializer.endTag(null, "Section");//shared_prefs
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void exportUserPermissionManagerXml(XmlSerializer serializer, String userName) throws IOException {
        File prefsDir = new File(Utils.SHARED_PREFS_XML_PATH);
        File[] files = prefsDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read; the else branch
        // logs that case as well as an empty directory.
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                // contains is used rather than endsWith, and the base name ends at the last
                // ".xml". For example, ".../UserPermissionManager.xml" gives start just after the
                // last '/' and the name "UserPermissionManager".
                if (files[i].getPath().contains(".xml")) {
                    int end = files[i].getPath().lastIndexOf(".xml");
                    int start = files[i].getPath().lastIndexOf('/') + 1;
                    String fileName = files[i].getPath().substring(start, end);
                    if (fileName != null && fileName.equals("UserPermissionManager")) {
                        Utils.addXMLFileStartTagWithAttributeAndDesc(serializer, "Section", "name", fileName, "User permission settings.");
                        // The parser receives the user name along with the shared serializer, and
                        // its output is wrapped in a section named after the file.
                        ParserUserPermission parser = new ParserUserPermission(serializer, userName);
                        parser.parseUserPermissionFile(files[i].getPath());
                        serializer.endTag(null, "Section");
                    }
                }
            }
        } else {
            Log.d(TAG, "Shared_prefs does not have xml file");
        }

    }

    private void addEZConfigTag(XmlSerializer serializer) throws IOException {
        // The block sits directly under ConfigDoc after Users Settings closes, and it always
        // records version "1.0.1" under EXMVersion.
        Utils.addXMLFileStartTagWithAttribute(serializer, "HHPReserved", "name", "Tool Version");
        Utils.addXMLFileKeyWithAttributeText(serializer, "Key", "1.0.1", "name", "EXMVersion", null);
        serializer.endTag(null, "HHPReserved");//HHPReserved
    }
}
