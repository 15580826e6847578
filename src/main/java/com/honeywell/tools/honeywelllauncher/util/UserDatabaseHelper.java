/*
 * Opens the multiple-user SQLite database (schema version 2) through one shared helper instance,
 * creates a USERS table keyed by user name and inserts a default admin row on request.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * UserDatabaseHelper is a subclass of SQLiteOpenHelper which is
 * instantiated for creating the multiple user database.
 */

public class UserDatabaseHelper extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "MultipleUser.db";

    private static UserDatabaseHelper instance = null;

    private static SQLiteDatabase database = null;

    UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 2);
    }

    /**
     * The first Context passed is the one kept; later calls return that same helper whatever their
     * argument.
     */
    public static synchronized UserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabaseHelper(context);
        }
        return instance;
    }

    public void insertDefaultAdmin() {
        String password = UserAccountDatabase.hashPassword("admin", "admin", "SHA-256");
        if (database == null) {
            database = getWritableDatabase();
        }
        // USER_NAME is the primary key, so calling this when an admin row already exists makes
        // execSQL throw a constraint exception.
        database.execSQL("INSERT INTO USERS (USER_NAME,PASSWORD,TIMES,WALLPAPER) values('admin', '" + password + "', '0', '')");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS USERS (USER_NAME TEXT PRIMARY KEY,PASSWORD TEXT, TIMES INTEGER, WALLPAPER TEXT);");
        database = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops USERS and rebuilds it empty, so all stored users are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS USERS");
        onCreate(db);
    }
}
