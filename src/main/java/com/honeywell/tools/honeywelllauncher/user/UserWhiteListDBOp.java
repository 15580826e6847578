/*
 * Keeps one SQLite table per user, named after the user, holding that user's white-listed apps as
 * rows of eight text columns, all through the DatabaseHelper singleton. createTable must run
 * before the other operations touch the table. setUserWhiteList replaces the whole table with a
 * new list, then carries over the autorun and motion-run flags of earlier rows matched by class
 * name. Inserts and list reads first call createMotionRunIfNotExist so tables lacking MOTION_RUN
 * gain it. SQLExceptions are logged rather than thrown, so failures surface as -1, null, an empty
 * list or no change.
 */
package com.honeywell.tools.honeywelllauncher.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.DatabaseHelper;

import java.util.ArrayList;

public class UserWhiteListDBOp{
    private String mTableName;
    private String mRawTableName;
    ArrayList<AppListItem> mUserWhiteList = new ArrayList<AppListItem>();
    
    Context mContext = null;

    public UserWhiteListDBOp(Context context, String username) {
        mContext = context;
        // String.valueOf turns a null user name into "null". The raw name is compared as a value
        // against sqlite_master, while the quoted form is used wherever the name appears in SQL
        // text.
        mRawTableName = String.valueOf(username);
        mTableName = quoteIdentifier(mRawTableName);
    }

    /**
     * Doubles each embedded double quote and wraps the result in quotes, e.g. my"list becomes
     * "my""list", so the name stays one identifier even with spaces or quotes.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
    /**
     * Returns the number of deleted rows, or -1 when the delete throws an SQLException.
     */
    public int delete(String where, String[] whereArgs){
        int ret = -1;
        if(null != mTableName){
            DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                ret = db.delete(mTableName, where, whereArgs);
            } catch (SQLException e) {
                Log.e("ERROR", e.toString());
            }
        }
        return ret;
    }
    
    /**
     * A null list leaves the table as it is; the result is true in every case, even when the
     * delete or an insert fails and is only logged.
     */
    public boolean setUserWhiteList(ArrayList<AppListItem> list){
        if(list == null){
            return true;
        }
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // Snapshot taken before the table is cleared, because the old flags can only be read back
        // while the rows still exist.
        ArrayList<AppListItem> existingItems = getUserAppWhiteList();
        
        //clear db
        try {
            db.delete(mTableName, null, null);
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        // add list to profile
        for(AppListItem whiteItem : list){
            ContentValues value = new ContentValues();
            value.put("PACKAGE_NAME", whiteItem.getPackageName());
            value.put("APP_NAME", whiteItem.getAppName());
            value.put("CLASS_NAME", whiteItem.getClassName());
            // Numbers and booleans are stored as text, e.g. true becomes "true" and 3 becomes "3";
            // getUserAppWhiteList turns them back with "true".equals and Integer.parseInt.
            value.put("ICON_ID", String.valueOf(whiteItem.getIconId()));
            value.put("STATUS", String.valueOf(whiteItem.isAutoRun()));
            value.put("MOTION_RUN", String.valueOf(whiteItem.isMotionRun()));
            //profile userid
            value.put("USER_PROFILE", String.valueOf(whiteItem.mProfile));
            value.put("USER_ID", String.valueOf(whiteItem.mUserId));
            insert(value);
        }
        
        // restore saved autorun and motion run states
        if(existingItems != null){
            // Each old row's flags overwrite every new row with the same CLASS_NAME, so an app
            // that stays listed keeps its earlier autorun and motion-run state, e.g. old STATUS
            // "true" with incoming false ends as "true". Old classes no longer present match
            // nothing, new classes keep their incoming values, and with duplicate class names the
            // last old row applied wins.
            for(AppListItem existingItem : existingItems){
                String[] WhereParams = {existingItem.getClassName()};
                // Set new Values
                ContentValues cv = new ContentValues();
                cv.put("STATUS", String.valueOf(existingItem.isAutoRun()));
                cv.put("MOTION_RUN", String.valueOf(existingItem.isMotionRun()));
                update(cv, "CLASS_NAME" + "=?", WhereParams);
            }
        }
        return true;
    }
    
    /**
     * All eight keys must be present: a missing key makes get return null and toString throw a
     * NullPointerException before any SQL runs.
     */
    public void insert(ContentValues initialValues) {
        String PACKAGE_NAME = initialValues.get("PACKAGE_NAME").toString();
        String APP_NAME = initialValues.get("APP_NAME").toString();
        String CLASS_NAME = initialValues.get("CLASS_NAME").toString();
        String ICON_ID = initialValues.get("ICON_ID").toString();
        String STATUS = initialValues.get("STATUS").toString();
        String MOTION_RUN = initialValues.get("MOTION_RUN").toString();
        //profile userid
        String USER_PROFILE = initialValues.get("USER_PROFILE").toString();
        String USER_ID = initialValues.get("USER_ID").toString();
        // Runs before the statement is built because the insert names MOTION_RUN, which older
        // tables do not have.
        createMotionRunIfNotExist();
        
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        StringBuilder tmp1 = new StringBuilder(128);
        tmp1.append("insert into ");
        tmp1.append(mTableName);
        tmp1.append(" (");
        tmp1.append("PACKAGE_NAME").append(", ");
        tmp1.append("APP_NAME").append(", ");
        tmp1.append("CLASS_NAME").append(", ");
        tmp1.append("ICON_ID").append(", ");
        tmp1.append("STATUS").append(", ");
        tmp1.append("MOTION_RUN");
        tmp1.append(", ").append("USER_PROFILE");
        tmp1.append(", ").append("USER_ID").append(") values(?, ?, ?, ?, ?, ?, ?, ? );");
        try {
            // values are bound so that quotes in app names cannot break the statement
            db.execSQL(tmp1.toString(), new Object[] {PACKAGE_NAME, APP_NAME, CLASS_NAME, ICON_ID, STATUS,
                    MOTION_RUN, USER_PROFILE, USER_ID});
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }
    
    /**
     * Returns the cursor for the caller to close, or null when the query throws an SQLException.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        if(null != mTableName){
            DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            try{
                cursor = db.query(mTableName, projection, selection, selectionArgs, null, null, sortOrder);
            }catch (SQLException e) {
                cursor = null;
                Log.e("ERROR", e.toString());
            }
        }
        return cursor;
    }
    
    /**
     * Builds the list from Const.AutoProject, reading some fields through Const indexes and
     * MOTION_RUN, USER_PROFILE and USER_ID at fixed positions 5, 6 and 7, so that projection must
     * keep those columns in that order. An empty table or an SQLException gives an empty list,
     * never null.
     */
    public ArrayList<AppListItem> getUserAppWhiteList(){
        String[] columns = Const.AutoProject;
        ArrayList<AppListItem> whiteList = new ArrayList<AppListItem>();
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cur = null;
        // A table created without MOTION_RUN gains it first, since the columns above name it.
        createMotionRunIfNotExist();
        try {
            cur = db.query(mTableName, columns, null, null, null, null, null);
            if (cur != null && cur.getCount()>0) {
                cur.moveToFirst();
                do {
                    AppListItem appItem = new AppListItem(cur.getString(Const.APN_INDEX), cur.getString(Const.PN_INDEX), cur.getString(Const.CLASS_INDEX));
                    // Text that is not a decimal integer makes parseInt throw a
                    // NumberFormatException, which the SQLException catch does not handle.
                    appItem.mProfile = Integer.parseInt(cur.getString(6));
                    appItem.mUserId = Integer.parseInt(cur.getString(7));
                    // Only the exact text "true" counts as set; "TRUE", null or any other value
                    // reads as false.
                    appItem.setAutoRun("true".equals((cur.getString(Const.STATUS_INDEX))));
                    appItem.setIsMotionRun("true".equals((cur.getString(5))));
                    whiteList.add(appItem);
                } while (cur.moveToNext());
            }
            if(null != cur){
                cur.close();
            }
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        return whiteList;
    }
    
    /**
     * Returns the number of changed rows, or -1 when the update throws an SQLException.
     */
    public int update(ContentValues values, String where, String[] whereArgs){
        int ret = -1;
        if(null != mTableName){
            DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                ret = db.update(mTableName, values, where, whereArgs);
            } catch (SQLException e) {
                Log.e("ERROR", e.toString());
            }
        }
        return ret;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless; every column is TEXT, matching the string
     * values insert binds.
     */
    public void createTable(){
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            StringBuilder tmp1 = new StringBuilder(128);
            tmp1.append("CREATE TABLE IF NOT EXISTS ");
            tmp1.append(mTableName);
            tmp1.append(" (");
            tmp1.append("PACKAGE_NAME").append(" TEXT,");
            tmp1.append("APP_NAME").append(" TEXT,");
            tmp1.append("CLASS_NAME").append(" TEXT,");
            tmp1.append("ICON_ID").append(" TEXT,");
            tmp1.append("STATUS").append(" TEXT,");
            tmp1.append("MOTION_RUN").append(" TEXT,");
            tmp1.append("USER_PROFILE").append(" TEXT,");
            tmp1.append("USER_ID").append(" TEXT");
            tmp1.append(");");
            db.execSQL(tmp1.toString());
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }
    
    public void dropTable(){
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try{
            // Deletes this user's table and all its rows; IF EXISTS keeps the call harmless when
            // the table is already gone.
            db.execSQL("DROP TABLE IF EXISTS " + mTableName + ";");
        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }
    
    /**
     * Checks the name passed in, not this instance's table, and compares it unquoted against
     * tbl_name; the cursor is closed on both branches before returning.
     */
    public boolean isTableExists(String tableName){
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try{
            Cursor cursor=db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[] {String.valueOf(tableName)});
            if(cursor!=null){
                if(cursor.getCount()>0)  {
                    cursor.close();
                    return true;
                }else{
                    cursor.close();
                }
            }
        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        return false;
    }
    
    /**
     * Reads the stored CREATE statement for this user's table and adds MOTION_RUN only when that
     * text lacks the substring "MOTION_RUN". A table that does not exist yields no rows, so
     * nothing is altered.
     */
    public void createMotionRunIfNotExist(){
        DatabaseHelper mOpenHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try{
            Cursor cursor=db.rawQuery("select sql from sqlite_master where tbl_name = ?",
                    new String[] {mRawTableName});
            if(cursor!=null){
                if(cursor.getCount()>0)  {
                    // A fresh cursor sits before the first row, so moveToNext lands on the first
                    // result.
                    cursor.moveToNext();
                    String sql = cursor.getString(cursor.getColumnIndex("sql"));
                    // older tables were created without the MOTION_RUN column
                    if(TextUtils.isEmpty(sql) == false && sql.contains("MOTION_RUN") == false){
                        db.beginTransaction();
                        db.execSQL("ALTER TABLE " + mTableName 
                                + " ADD " + "MOTION_RUN" + " TEXT 'false' ");
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
                cursor.close();
            }
        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
    }
    
    /**
     * Builds a new list of ten fixed activities on each call, so callers may change the result
     * without affecting later calls.
     */
    public static ArrayList<AppListItem> getPresetBlackList(){
        ArrayList<AppListItem> blackList = new ArrayList<AppListItem>();
        AppListItem app = new AppListItem("Settings", "com.android.settings", "com.android.settings.Settings");
        blackList.add(app);
        app = new AppListItem("AdminPreferences", "com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.AdminPreferences");
        blackList.add(app);
        app = new AppListItem("Power Tools", "com.honeywell.tools.ezmenu", "com.honeywell.tools.ezmenu.ToolsLaunchActivity");
        blackList.add(app);
        app = new AppListItem("Demos", "com.honeywell.tools.ezmenu", "com.honeywell.tools.ezmenu.Demos3DActivity");
        blackList.add(app);
        app = new AppListItem("Configure Autorun", "com.honeywell.tools.autorun", "com.honeywell.tools.autorun.AutorunConfigure");
        blackList.add(app);
        app = new AppListItem("Configure Autorun", "com.honeywell.tools.appsconfig", "com.honeywell.tools.appsconfig.AppsConfigureMainActivity");
        blackList.add(app);
        app = new AppListItem("Settings", "com.honeywell.tools.honeywelllauncher", "com.honeywell.tools.honeywelllauncher.app.AdminPreferences");
        blackList.add(app);
        app = new AppListItem("Google", "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
        blackList.add(app);
        app = new AppListItem("EZConfig", "com.honeywell.tools.ezconfig","com.honeywell.tools.ezconfig.EZConfigMainActivity");
        blackList.add(app);
        app = new AppListItem("Chrome","com.android.chrome", "com.google.android.apps.chrome.Main");
        blackList.add(app);
        return blackList;
    }
    
    /**
     * Returns a new empty list on each call.
     */
    public static ArrayList<AppListItem> getPresetWhiteList(){
        ArrayList<AppListItem> whiteList = new ArrayList<AppListItem>();
        return whiteList;
    }
}
