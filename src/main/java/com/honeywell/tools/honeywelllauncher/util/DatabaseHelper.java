package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    
    private static String DATABASE_NAME = "MultipleUser.db";
    private static DatabaseHelper mSingleHelper = null;
    private static SQLiteDatabase database = null;
    
    /**
     * Synchronized so concurrent first calls build only one helper. Later calls ignore their
     * context and get the first helper.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
    	if ( mSingleHelper == null ) {
    		mSingleHelper = new DatabaseHelper(context);
    	}
    	return mSingleHelper;
    }
    
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS USERS (USER_NAME TEXT PRIMARY KEY,PASSWORD TEXT, TIMES INTEGER, WALLPAPER TEXT);");
        // Kept so addDefaultAdmin can reuse the handle that created the table.
        database = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops USERS and every stored user with it. onCreate then recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS USERS");
        onCreate(db);
    }
   
    /**
     * USER_NAME is the primary key, so a second call finds the admin row already there and execSQL
     * throws.
     */
    public void addDefaultAdmin() {
        String admin_pw = UserAccountDBOp.getPasswordDigestByUsernamePassword(Const.ADMIN_USER_NAME, Const.ADMIN_USER_NAME);
        // Null when the table existed before this process started, since onCreate did not run;
        // closed when a caller closed the database since.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        database.execSQL("INSERT INTO " + Const.USER_TABLE_NAME  + " (" + Const.COLUMN_USERNAME + ","
                + Const.COLUMN_PASSWORD + "," + Const.COLUMN_TIMES + "," + Const.COLUMN_WALLPAPER + ")" +
                " values('" + Const.ADMIN_USER_NAME + "', '" + admin_pw + "', '0', '')");
    }
}
