/*
 * Stores a per-user list of launcher app entries in one SQLite table per user, reached through the
 * shared database from UserDatabaseHelper. saveEntries is the main write path: it reads the
 * current rows with readEntries, clears the table, inserts each new entry through insertEntry,
 * then copies the old STATUS and MOTION_RUN flags back onto rows with a matching class name
 * through update. readEntries and insertEntry both call addMotionRunColumn first, so tables
 * created before that column existed are widened before use. Database errors are logged and
 * swallowed, so callers get -1, null, false or a shorter list instead of an exception.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.AppEntry;
import com.honeywell.tools.honeywelllauncher.util.LauncherSettings;
import com.honeywell.tools.honeywelllauncher.util.UserDatabaseHelper;

import java.util.ArrayList;

/**
 * Reads and writes one SQLite table per user in the database from UserDatabaseHelper. Every column
 * is TEXT, so flags are stored as "true" or "false" and numbers as decimal strings.
 */
public class AppEntryTable {
    /**
     * Used only to reach the UserDatabaseHelper singleton for each database operation.
     */
    Context context = null;

    private String tableName = null;
    ArrayList<AppEntry> entries = new ArrayList<AppEntry>();

    public AppEntryTable(Context context, String userName){
        this.context = context;
        // Quoted as an SQLite identifier so any user name, including one with spaces or quotes,
        // gives a valid table name: embedded double quotes are doubled, so a"b becomes "a""b". A
        // null user name gives a table named null.
        this.tableName = '\"' + String.valueOf(userName).replace("\"", "\"\"") + '\"';
    }

    /**
     * Returns the number of rows changed, or -1 when SQLite throws. The whereArgs fill the ? marks
     * in whereClause, as saveEntries does with CLASS_NAME=? to restore flags.
     */
    public int update(ContentValues cv, String whereClause, String[] whereArgs){
        int updateCount = -1;

        if (tableName != null) {
            SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
            try {
                updateCount = db.update(tableName, cv, whereClause, whereArgs);
            } catch (SQLException sqE) {
                Log.e("ERROR", sqE.toString());
            }
        }

        return updateCount;
    }

    /**
     * Returns the number of rows deleted, or -1 on SQLException. With SQLiteDatabase.delete, a
     * null whereClause removes every row.
     */
    public int delete(String whereClause, String[] whereArgs){
        int delCount = -1;

        if (tableName != null) {
            SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
            try {
                delCount = db.delete(tableName, whereClause, whereArgs);
            } catch (SQLException sqE) {
                Log.e("ERROR", sqE.toString());
            }
        }

        return delCount;
    }

    /**
     * Returns a cursor that the caller must close, or null if the query fails.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        if (tableName != null) {
            SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getReadableDatabase();
            try {
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            } catch (SQLException sqE) {
                Log.e("ERROR", sqE.toString());
                cursor = null;
            }
        }

        return cursor;
    }


    /**
     * Builds an AppEntry from every row, reading columns by position: 0 package, 1 app name, 2
     * class name, 4 status, 5 motion run, 6 profile, 7 user id. LauncherSettings.USER_COLUMNS must
     * list them in that order, and position 3 is not read.
     */
    public ArrayList<AppEntry> readEntries() {
        ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;

        // A table created without MOTION_RUN gains it first, since the query below names it.
        addMotionRunColumn();

        try {
            cursor = db.query(tableName, LauncherSettings.USER_COLUMNS, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                String appName;
                String pkgName;
                String className;
                AppEntry entry;
                String status;
                String motionRun;

                cursor.moveToFirst();

                do {
                    pkgName = cursor.getString(0);
                    appName = cursor.getString(1);
                    className = cursor.getString(2);

                    entry = new AppEntry(appName, pkgName, className);

                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // value, and the SQLException handler below does not catch it.
                    entry.profile = Integer.parseInt(cursor.getString(6));
                    entry.userId = Integer.parseInt(cursor.getString(7));

                    status = cursor.getString(4);
                    // Any stored value other than exactly "true", including null, reads as false.
                    entry.setStatus("true".equals(status));

                    motionRun = cursor.getString(5);
                    entry.setMotionRun("true".equals(motionRun));

                    entries.add(entry);
                } while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        } catch (SQLException e) {
            // If SQLite throws partway through the rows, the entries read so far are still
            // returned.
            Log.e("ERROR", e.toString());
        }

        return entries;
    }

    /**
     * All eight keys must be present, because get returns null for a missing key and toString then
     * throws NullPointerException. Each value is stored in its string form, which matches the
     * all-TEXT columns.
     */
    public void insertEntry(ContentValues values) {

        String pkg_name_str = values.get("PACKAGE_NAME").toString();
        String app_name_str = values.get("APP_NAME").toString();
        String clsname_str = values.get("CLASS_NAME").toString();
        String iconid_str = values.get("ICON_ID").toString();
        String status_str = values.get("STATUS").toString();
        String motion_run_str = values.get("MOTION_RUN").toString();
        String userprofile_str = values.get("USER_PROFILE").toString();
        String userid_str = values.get("USER_ID").toString();

        addMotionRunColumn();

        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();

        // Values are bound as arguments so quotes in app names cannot break the statement
        String insertSql = "insert into " + tableName + " (" +
                "PACKAGE_NAME, " +
                "APP_NAME, " +
                "CLASS_NAME, " +
                "ICON_ID, " +
                "STATUS, " +
                "MOTION_RUN, " +
                "USER_PROFILE, " +
                "USER_ID) values(?, ?, ?, ?, ?, ?, ?, ? );";
        try {
            // A failed insert is logged and skipped, and saveEntries carries on with its next
            // entry.
            db.execSQL(insertSql, new Object[]{pkg_name_str, app_name_str, clsname_str,
                    iconid_str, status_str, motion_run_str, userprofile_str, userid_str});
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * tName is matched against tbl_name in sqlite_master, which holds the name without the
     * identifier quotes that tableName carries. Returns false when no row matches or the query
     * fails.
     */
    public boolean tableExists(String tName){
        Cursor cursor = null;
        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
        boolean tExists = false;

        try {
            String cmd = "select " + "DISTINCT tbl_name" + " from sqlite_master where tbl_name = ?";

            cursor = db.rawQuery(cmd , new String[]{tName});

            if(cursor != null) {
                if (cursor.getCount() > 0) {
                    tExists = true ;
                    cursor.close();
                }
                else
                    cursor.close();
            }
        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        return tExists;
    }

    /**
     * Replaces the table's rows with the given list while keeping the per-app flags stored before.
     * A null list leaves the table untouched, and the method returns true even when steps fail.
     */
    public boolean saveEntries(ArrayList<AppEntry> entries) {
        if (entries != null) {
            String name = null;
            String pkg = null;
            String path = null;
            String iconId = null;
            String status = null;
            String motion_run = null;
            String user_profile = null;
            String user_id = null;

            ArrayList<AppEntry> oldEntries = null;

            SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
            // Read before the table is cleared so that status and motion run flags set earlier can
            // be put back after the rewrite.
            oldEntries = readEntries();

            //clear table
            try {
                // Deletes every row but keeps the table and its columns for the inserts below.
                db.delete(tableName, null, null);
            } catch (SQLException sqE) {
                Log.e("ERROR", sqE.toString());
            }

            //write new entries
            for (AppEntry entry : entries) {
                pkg = entry.getPackageName();
                name = entry.getAppName();
                path = entry.getClassName();
                iconId = String.valueOf(entry.getIconId());
                // readEntries turns STATUS and MOTION_RUN back into the same flags.
                status = String.valueOf(entry.getStatus());
                motion_run = String.valueOf(entry.isMotionRun());
                // USER_PROFILE and USER_ID are parsed back into profile and userId by
                // readEntries.
                user_profile = String.valueOf(entry.profile);
                user_id = String.valueOf(entry.userId);


                ContentValues values = new ContentValues();

                values.put("PACKAGE_NAME", pkg);
                values.put("APP_NAME", name);
                values.put("CLASS_NAME", path);
                values.put("ICON_ID", iconId);
                values.put("STATUS", status);
                values.put("MOTION_RUN", motion_run);
                values.put("USER_PROFILE", user_profile);
                values.put("USER_ID", user_id);
                insertEntry(values);
            }

            //Restore STATUS and MOTION_RUN of previously stored entries with the same class name
            if (oldEntries != null) {
                // Old entries whose class name is absent from the new list update no rows. When
                // several old rows share a class name, each update rewrites all matching rows, so
                // the flags of the last such old row win. For example, if the new list holds a
                // class with status false and an old row for it had true, the row ends with STATUS
                // true.
                for (AppEntry oldentry : oldEntries) {
                        String className = oldentry.getClassName();
                        String[] tempStr = new String[]{className};
                        ContentValues cv = new ContentValues();
                        status = String.valueOf(oldentry.getStatus());
                        motion_run = String.valueOf(oldentry.isMotionRun());
                        cv.put("STATUS", status);
                        cv.put("MOTION_RUN", motion_run);
                        update(cv, "CLASS_NAME=?", tempStr);
                }
            }
        }
        return true;
    }

    /**
     * Creates the table with eight TEXT columns. IF NOT EXISTS makes repeat calls harmless but
     * leaves an existing table's columns as they were, which is why addMotionRunColumn is still
     * called before reads and inserts.
     */
    public void createTable() {
        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            String str = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "PACKAGE_NAME TEXT," +
                    "APP_NAME TEXT," +
                    "CLASS_NAME TEXT," +
                    "ICON_ID TEXT," +
                    "STATUS TEXT," +
                    "MOTION_RUN TEXT," +
                    "USER_PROFILE TEXT," +
                    "USER_ID TEXT);";
            db.execSQL(str);
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Removes the whole table and its rows; IF EXISTS makes a call for a missing table do nothing.
     */
    public void dropTable() {
        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            String str = "DROP TABLE IF EXISTS " + tableName + ";";
            db.execSQL(str);
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Adds the MOTION_RUN column to a table that was created without it.
     */
    public void addMotionRunColumn() {
        SQLiteDatabase db = UserDatabaseHelper.getInstance(context).getWritableDatabase();

        Cursor c = null;
        try {
            String strExec = "select " + "sql" +
                    " from sqlite_master where tbl_name = " + tableName;

            c = db.rawQuery(strExec, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToNext();
                    // The CREATE statement that SQLite stored for the table is searched for the
                    // column name, and a table with no stored statement is left alone.
                    String sql = c.getString(c.getColumnIndex("sql"));

                    if (!TextUtils.isEmpty(sql) && !sql.contains("MOTION_RUN")) {
                            // The ALTER runs inside a transaction that is marked successful before
                            // it ends, so the new column is committed.
                            db.beginTransaction();
                            strExec = "ALTER TABLE " + tableName + " ADD " +
                                    "MOTION_RUN" + " TEXT " + "'false' ";
                            db.execSQL(strExec);
                            db.setTransactionSuccessful();
                            db.endTransaction();
                    }
                }
                c.close();
            }
        } catch (SQLException ex){
            Log.e("ERROR", ex.toString());
        }
    }

    /**
     * Builds a new list of nine fixed entries, each given an app name, package and class, on every
     * call, so a caller may change it without affecting later calls.
     */
    public static ArrayList<AppEntry> getDefaultEntries() {
        ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
        AppEntry entry = new AppEntry("Settings",
                "com.android.settings", "com.android.settings.Settings");
        entries.add(entry);
        entry = new AppEntry("AdminPreferences",
                "com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.AdminPreferences");
        entries.add(entry);
        entry = new AppEntry("Power Tools", "com.honeywell.tools.ezmenu",
                "com.honeywell.tools.ezmenu.ToolsLaunchActivity");
        entries.add(entry);
        entry = new AppEntry("Demos", "com.honeywell.tools.ezmenu",
                "com.honeywell.tools.ezmenu.Demos3DActivity");
        entries.add(entry);
        entry = new AppEntry("Configure Autorun", "com.honeywell.tools.autorun",
                "com.honeywell.tools.autorun.AutorunConfigure");
        entries.add(entry);
        entry = new AppEntry("Configure Autorun", "com.honeywell.tools.appsconfig",
                "com.honeywell.tools.appsconfig.AppsConfigureMainActivity");
        entries.add(entry);
        entry = new AppEntry("Settings", "com.honeywell.tools.honeywelllauncher",
                "com.honeywell.tools.honeywelllauncher.app.AdminPreferences");
        entries.add(entry);
        entry = new AppEntry("Google", "com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.SearchActivity");
        entries.add(entry);
        entry = new AppEntry("Chrome", "com.android.chrome",
                "com.google.android.apps.chrome.Main");
        entries.add(entry);
        return entries;
    }

    /**
     * Returns a new, changeable empty list on each call.
     */
    public static ArrayList<AppEntry> getEmptyEntries() {
        ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
        return entries;
    }
}
