/*
 * Reads and writes user accounts in the USERS table of the database that the shared DatabaseHelper
 * instance opens, and hashes passwords with an MD5 routine. Callers read rows by column position:
 * 0 is the user name, 1 the stored password digest, 2 the TIMES counter and 3 the wallpaper path.
 * verifyUser hashes the supplied user name plus password and compares the result with column 1;
 * updateUserPassword and addUser store digests built the same way. Write methods close the
 * database when they finish, while read methods leave it open. deleteUser also removes the user's
 * white-list table, permissions, profile and any table named after the user.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class UserAccountDBOp {
    private String TAG = UserAccountDBOp.class.getSimpleName();
    /**
     * Obtained from DatabaseHelper.getInstance, so every UserAccountDBOp in the process can share
     * one helper and its open database.
     */
    private DatabaseHelper mOpenHelper;
    Context mContext = null;

    public UserAccountDBOp(Context context) {
        mContext = context;
        mOpenHelper = DatabaseHelper.getInstance(mContext);
    }

    public Cursor queryUsers() {
        // Open Database for Read
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The caller receives a cursor over every row and every column and must close it.
        Cursor c = db.query("USERS", null, null, null, null, null, null);
        return c;
    }

    public ArrayList<String> getRecentlyUserList() {

        ArrayList<String> recentlyUserList = new ArrayList<String>();
        Cursor cur = null;

        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Only users logged in at least once qualify, and the list is sorted by TIMES in ascending
        // order, so the least-used user comes first.
        cur =
                db.query("USERS", null,
                        "TIMES>0", null, null, null, "TIMES");
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                recentlyUserList.add(cur.getString(0));
            } while (cur.moveToNext());
        }

        if (cur != null) {
            cur.close();
        }

        return recentlyUserList;
    }

    public ArrayList<String> getAllUserList() {

        ArrayList<String> recentlyUserList = new ArrayList<String>();
        Cursor cur = null;

        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        cur = db.query("USERS", null,
                null, null, null, null, null);

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                // The admin account is left out of the list, but its row is still logged below.
                if (!cur.getString(0).equals("admin")) {
                    recentlyUserList.add(cur.getString(0));
                }
                Log.d(TAG, cur.getColumnName(0) + " ====> " + cur.getString(0));
                Log.d(TAG, cur.getColumnName(2) + " ====> " + cur.getInt(2) + "#########" +
                        cur.getColumnName(3) + " ====> " + cur.getString(3));
            } while (cur.moveToNext());
        }

        if (cur != null) {
            cur.close();
        }

        return recentlyUserList;
    }

    /**
     * With digestFlag true the password is hashed together with the user name. With it false the
     * value is stored as given, so it must already be a digest. The method returns 0 whether or
     * not a row matched.
     */
    public int updateUserPassword(String username, String password, boolean digestFlag) {
        // Open Database for RW
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        String password_digest;
        if (digestFlag)
            password_digest = getPasswordDigestByUsernamePassword(username, password);
        else
            password_digest = password;


        // USER_NAME is written back with the same value that the WHERE clause matches on, so the
        // name itself does not change.
        cv.put("USER_NAME", username);
        cv.put("PASSWORD", password_digest);

        String[] ss = {username};
        db.update("USERS", cv, "USER_NAME=?", ss);

        // Close Database
        db.close();
        return 0;
    }

    /**
     * Same as the three-argument overload with digestFlag set to true.
     */
    public int updateUserPassword(String username, String password) {
        // Open Database for RW
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        String password_digest = getPasswordDigestByUsernamePassword(username, password);

        cv.put("USER_NAME", username);
        cv.put("PASSWORD", password_digest);

        String[] ss = {username};
        db.update("USERS", cv, "USER_NAME=?", ss);

        // Close Database
        db.close();

        return 0;
    }


    public boolean updateUserRecentlyValue(String username) {
        String[] conditions = {username};
        Status status = new Status(mContext);
        // The current user is recorded in Status before the row is checked, so this happens even
        // when the method returns false.
        status.setCurrentUser(username);

        // Open Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c =
                db.query("USERS", null,
                        "USER_NAME=?", conditions, null, null, null);

        // Exactly one matching row is required; no match or duplicate names take the false branch.
        if (null != c && c.getCount() == 1) {
            c.moveToFirst();
            int times = c.getInt(2);
            db = mOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("USER_NAME", username);
            cv.put("PASSWORD", c.getString(1));
            // Every column is rewritten, with PASSWORD and WALLPAPER copied from the row, so only
            // the counter changes: a stored TIMES of 3 becomes 4.
            cv.put("TIMES", times + 1);
            cv.put("WALLPAPER", c.getString(3));

            db.update("USERS", cv,
                    "USER_NAME=?", conditions);
            c.close();
            db.close();
            return true;
        } else {
            if (c != null) c.close();

            Log.d(TAG, "updateUserRecentlyValue No such user : " + username);
            return false;
        }
    }

    public boolean setUserWallpaper(String username, String path) {
        String[] conditions = {username};

        // Open Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c =
                db.query("USERS", null,
                        "USER_NAME=?", conditions, null, null, null);

        // As in updateUserRecentlyValue, the row is rewritten whole, keeping the password and
        // TIMES and replacing only WALLPAPER.
        if (null != c && c.getCount() == 1) {
            c.moveToFirst();
            db = mOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("USER_NAME", username);
            cv.put("PASSWORD", c.getString(1));
            cv.put("TIMES", c.getInt(2));
            cv.put("WALLPAPER", path);

            db.update("USERS", cv,
                    "USER_NAME=?", conditions);
            db.close();
            c.close();
            return true;
        } else {
            if (c != null) c.close();
            Log.d(TAG, "setUserWallpaper No such user : " + username);
            return false;
        }
    }

    public String getUserWallpaper(String username) {
        String[] conditions = {username};

        // Open Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c =
                db.query("USERS", null,
                        "USER_NAME=?", conditions, null, null, null);

        // Returns null when there is no unique row for the name, and also when the WALLPAPER
        // column itself is null.
        if (null != c && c.getCount() == 1) {
            c.moveToFirst();
            String wallpaper = c.getString(3);
            c.close();
            return wallpaper;
        } else {
            if (c != null) c.close();
            Log.d(TAG, "getUserWallpaper No such user : " + username);
            return null;
        }
    }

    /**
     * Appends the stored digest, not a plain password, to the caller's buffer without clearing it
     * first, so the buffer needs to start empty.
     */
    public boolean getUserPassword(String username, StringBuffer password) {
        String[] conditions = {username};

        // Open Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c =
                db.query("USERS", null,
                        "USER_NAME=?", conditions, null, null, null);

        if (null != c && c.getCount() == 1) {
            c.moveToFirst();
            password.append(c.getString(1));
            c.close();
            return true;
        } else {
            Log.d(TAG, "No such user : " + username);
            if (c != null) c.close();
            return false;
        }
    }

    public String getUserPassword(String username) {
        String[] conditions = {username};

        // Open Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c =
                db.query("USERS", null,
                        "USER_NAME=?", conditions, null, null, null);

        String ret = null;
        if (null != c && c.getCount() == 1) {
            c.moveToFirst();
            ret = c.getString(1);
            c.close();
        } else {
            Log.d(TAG, "No such user : " + username);
            if (c != null) c.close();
        }
        return ret;
    }

    /**
     * Order matters: the USERS row is deleted and the database closed first, then the white-list
     * table, permissions, profile and per-user table are removed. The method always returns 0.
     */
    public int deleteUser(String username) {
        // Open Database for RW
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String[] ss = {username};
        db.delete("USERS", "USER_NAME=?", ss);
        // Close the Database
        db.close();

        // Delete the white list from the database
        UserWhiteListDBOp whiltelist = new UserWhiteListDBOp(mContext, username);
        whiltelist.dropTable();

        UserPermissionManager permissionManager = new UserPermissionManager(mContext, username);
        permissionManager.destory();

        UserProfileManager userProfile = new UserProfileManager(mContext);
        userProfile.deleteUserProfile(username);
        userProfile.close();

        //Delete the user table
        deleteUserTable(username);

        return 0;
    }

    /**
     * Walks every entry in sqlite_master, which lists indexes as well as tables, and drops the one
     * whose name equals the user name exactly.
     */
    public void deleteUserTable(String username) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "select * from sqlite_master";
        Cursor c = db.rawQuery(sql, new String[0]);
        if (c.moveToFirst()) {
            do {
                String tableName = c.getString(c.getColumnIndex("name"));
                Log.d(TAG, "table name " + tableName);
                // System tables and names with the index prefixes listed here are skipped, so they
                // can never be matched against a user name.
                if (tableName.equals("android_metadata") ||
                        tableName.equals("sqlite_sequence") ||
                        tableName.startsWith("uidx") ||
                        tableName.startsWith("idx_") ||
                        tableName.startsWith("_idx"))
                    continue;

                if (tableName.equals(username)) {
                    try {
                        db.execSQL("DROP TABLE " + username);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // A failed DROP is printed and ends the scan, and the cursor and database
                        // are still closed below.
                        break;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        // Close the Database
        db.close();
    }

    /**
     * When isDigest is true, psswd is taken as an existing digest and stored unchanged; otherwise
     * the digest of username + psswd is stored.
     */
    public boolean addUser(String username, String psswd, boolean isDigest) {
        //Insert it to database
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String password_digest = getPasswordDigestByUsernamePassword(username, psswd);

        if (isDigest)
            password_digest = psswd;

        // Only USER_NAME and PASSWORD are inserted, so TIMES and WALLPAPER get whatever defaults
        // the table defines.
        String sql_1 = "insert into USERS (USER_NAME, PASSWORD) values(?, ?);";
        try {
            db.execSQL(sql_1, new Object[]{username, password_digest});
            db.close();

            // Create a new table for the white list
            UserWhiteListDBOp whiltelist = new UserWhiteListDBOp(mContext, username);
            // The white-list table is created and filled with the preset list only after the USERS
            // insert has succeeded.
            whiltelist.createTable();
            //Update the user in the preset white list
            whiltelist.setUserWhiteList(UserWhiteListDBOp.getPresetWhiteList());

            return true;
        } catch (SQLiteConstraintException constraintE) {
            Log.e(TAG, constraintE.toString());
            Utils.showToast(mContext, mContext.getString(R.string.user_create_failed));
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    public boolean verifyUser(String username, String psswd) {
        String[] columns = {"PASSWORD"};
        String selection = "USER_NAME=?";
        String[] conditions = {username};

        // The stored value is the digest of the user name plus the password, so the same password
        // gives a different digest for each user.
        String password_digest = getPasswordDigestByUsernamePassword(username, psswd);

        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor cur =
                db.query("USERS", columns, selection, conditions, null,
                        null, null);

        // When the admin row is missing, DatabaseHelper recreates the default admin and the lookup
        // runs again, so an admin login can succeed even after the row was removed.
        if (cur != null && cur.getCount() == 0 && "admin".equals(username)) {
            mOpenHelper.addDefaultAdmin();
            cur.close();
            cur =
                    db.query("USERS", columns, selection, conditions, null,
                            null, null);
        }

        if (cur != null && cur.getCount() == 1) {
            cur.moveToFirst();

            Log.d(TAG, "Got password from DB");

            // A null digest, which happens when MD5 is unavailable, never matches and makes the
            // login fail.
            if (null != password_digest && password_digest.equals(cur.getString(0))) {
                cur.close();
                return true;
            } else {
                cur.close();
                Log.d(TAG, "Password not crrect.");
                return false;
            }
        } else {
            if (cur != null)
                cur.close();

            Log.d(TAG, "No such user");
            return false;
        }
    }

    public boolean isUserNameExist(String username) {
        String[] columns = {"USER_NAME"};
        String selection = "USER_NAME=?";
        String[] conditions = {username};

        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor cur =
                db.query("USERS", columns, selection, conditions, null,
                        null, null);

        // The name counts as existing only when exactly one row matches.
        if (cur != null && cur.getCount() == 1) {
            cur.close();
            return true;
        } else {
            if (cur != null)
                cur.close();

            Log.d(TAG, "No such user");
            return false;
        }
    }

    public void dumpUserTable() {
        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cur =
                db.query("USERS", null, null, null, null,
                        null, null);
        // Debug dump: the first row logs three columns and every later row logs two.
        Log.d(TAG, "Total user count: " + cur.getCount());
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            Log.d(TAG, cur.getColumnName(0) + " ====> " + cur.getString(0) + "#########" +
                    cur.getColumnName(1) + " ====> " + cur.getString(1) + "#########" +
                    cur.getColumnName(2) + " ====> " + cur.getString(2));
            while (cur.moveToNext()) {
                Log.d(TAG, cur.getColumnName(0) + " ====> " + cur.getString(0) + "#########" +
                        cur.getColumnName(1) + " ====> " + cur.getString(1));
            }
        }
        cur.close();
    }

    public void dumpTable(String tableName) {
        // Open the Database for Read Operation
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The table must have at least five columns, because each row logs columns 0 to 4.
        Cursor cur =
                db.query(tableName, null, null, null, null,
                        null, null);
        Log.d(TAG, "Dump table, total count: " + cur.getCount());
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            Log.d(TAG, " == " + cur.getString(0) + " == " +
                    cur.getString(1) + " == " +
                    cur.getString(2) + " == " +
                    cur.getString(3) + " == " +
                    cur.getString(4));
            while (cur.moveToNext()) {
                Log.d(TAG, " == " + cur.getString(0) + " == " +
                        cur.getString(1) + " == " +
                        cur.getString(2) + " == " +
                        cur.getString(3) + " == " +
                        cur.getString(4));
            }
        }
        cur.close();
    }

    // MD5 of username + password, as upper-case hex
    public static String getPasswordDigestByUsernamePassword(String username, String password) {
        MessageDigest digester;
        String digest = null;
        try {
            digester = MessageDigest.getInstance("MD5");
            // The bytes come from the platform default charset. Because the buffer is as long as
            // the stream, the first read fills it completely (for 10 bytes, read returns 10 and
            // then -1). Empty input gives a read of 0, so nothing is fed to the digester and the
            // digest of empty input is returned.
            byte[] buffer = (username + password).getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            int count = bais.read(buffer);
            while (count > 0) {
                digester.update(buffer, 0, count);
                count = bais.read(buffer);
            }
            byte[] out = digester.digest();
            StringBuffer sbout = new StringBuffer();
            for (byte b : out) {
                sbout.append(byteToString(b));
            }
            digest = sbout.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Splits the byte into two nibbles and turns each into one upper-case hex digit. For 0x3C,
     * high is 0x30 >> 4 = 3 and low is 12, which gives "3C".
     */
    public static String byteToString(byte b) {
        byte high, low;
        byte maskHigh = (byte) 0xf0;
        byte maskLow = 0x0f;

        // The mask is a negative byte and b is sign-extended, so a byte of 0xA7 becomes -6 after
        // the arithmetic shift; findHex corrects this.
        high = (byte) ((b & maskHigh) >> 4);
        low = (byte) (b & maskLow);

        StringBuffer buffer = new StringBuffer();
        buffer.append(findHex(high));
        buffer.append(findHex(low));

        return buffer.toString();
    }

    private static char findHex(byte b) {
        int t = new Byte(b).intValue();
        // Adds 16 to undo sign extension from byteToString, so -6 becomes 10.
        t = t < 0 ? t + 16 : t;

        if (t >= 0 && t <= 9) {
            return (char) (t + '0');
        }

        // Values 10 to 15 map to 'A' to 'F'.
        return (char) (t - 10 + 'A');
    }

}
