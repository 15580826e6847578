/*
 * Stores launcher user accounts in a USERS table through a shared SQLite helper, and handles
 * passwords, login counts and per-user cleanup. Passwords are stored as an uppercase hex digest of
 * the username followed by the password, which hashPassword builds using toHex and hexDigit.
 * checkPassword accepts either an MD5 or a SHA-256 digest, and on an MD5 match it rewrites the row
 * through resetPassword so later checks match SHA-256. Each method asks the helper for a database
 * handle on every call. deleteUser chains the row delete with removal of the user's app entry
 * table, permissions, profile files and any table with the same name.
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
import com.honeywell.tools.honeywelllauncher.user.AppEntryTable;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserProfileManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * This class delivers multiple user functions.
 */
public class UserAccountDatabase {

    /**
     * Shared helper from UserDatabaseHelper.getInstance; every method asks it for a readable or
     * writable database rather than holding one open.
     */
    private UserDatabaseHelper dbHelper;

    /* Logging tag for this class. */
    private String logTag = "UserAccountDBOp";

    /**
     * Kept for the launcher prefs, toasts, string resources and the per-user helpers built in
     * createUser and deleteUser.
     */
    Context context = null;

    /**
     * constructor.
     * @param context The context.
     */
    public UserAccountDatabase(Context context) {
        this.context = context;
        dbHelper = UserDatabaseHelper.getInstance(this.context);
    }

    /**
     * Convert a byte to String.
     * @param b byte
     * @return two hex chars
     */
    public static String toHex(byte b) {
        // Splits the byte into its high and low four bits, high first. Example: 0x3C gives (0xF0 &
        // 0x3C) >> 4 = 3 and 0x0C = 12, which hexDigit turns into "3C".
        return new StringBuffer().append(hexDigit((byte) ((0xF0 & b) >> 4)))
                .append(hexDigit((byte) (0x0F & b))).toString();
    }

    /**
     * Hash the password together with the username.
     * @param username The username.
     * @param password The password.
     * @param algorithm The digest algorithm.
     * @return The hex digest, or null on failure.
     */
    public static String hashPassword(String username, String password, String algorithm) {
        String strResult = null;
        MessageDigest messageDigest;
        try {
            // The digest covers the username followed by the password, so two users with the same
            // password get different stored values, and a different username changes the expected
            // digest.
            String passWithUserName = username + password;
            messageDigest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so for non-ASCII input the stored
            // digests depend on it.
            byte[] block = passWithUserName.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(block);
            int read = 0;
            // For an empty username and password the array is empty, read returns 0, and the
            // digest is taken over no input.
            while ((read = bais.read(block)) > 0) {
                messageDigest.update(block, 0, read);
            }
            // MD5 gives 16 bytes and SHA-256 gives 32, so the hex string is 32 or 64 characters
            // long.
            byte[] digest = messageDigest.digest();
            StringBuffer hexStrings = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                hexStrings.append(toHex(digest[i]));
            }
            strResult = hexStrings.toString();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Convert byte to hex char.
     * @param x byte
     * @return hex char
     */
    private static char hexDigit(byte x) {
        char c;
        int temp = 0;
        temp = new Byte(x).intValue();
        if (temp < 0) {
            temp = temp + 16;
        }
        // Values 0 to 9 map to the characters '0' to '9' (48 is the char code of '0'), and 10 to
        // 15 map to 'A' to 'F', so output is upper case; for 12, (12 - 10) + 65 gives 'C'.
        if ((temp >= 0) && (temp <= 9)) {
            c = (char) (temp + 48);
        } else {
            c = (char) ((temp - 10) + 65);
        }
        return c;
    }

    /**
     * Change the password of a given user.
     * @param username The username.
     * @param password The password.
     * @return 0 if the operation is success.
     */
    public int resetPassword(String username, String password) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        String encodepassword = hashPassword(username, password, "SHA-256");

        values.put("USER_NAME", username);
        values.put("PASSWORD", encodepassword);

        String[] whereArgs = new String[] {
            username
        };
        // Only the row whose USER_NAME equals the argument changes; TIMES and WALLPAPER are not in
        // values, so they keep their stored contents, and 0 is returned even when no row matched.
        db.update("USERS", values, "USER_NAME=?", whereArgs);
        db.close();
        return 0;
    }

    /**
     * Works like resetPassword, but when isEncode is false the password is stored exactly as
     * given, for a value that is already a digest; it also always returns 0.
     */
    public int savePassword(String username, String password, boolean isEncode){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        String encodepassword = password;

        if ( isEncode ){
        	encodepassword = hashPassword(username, password, "SHA-256");
        }
        values.put("USER_NAME", username);
        values.put("PASSWORD", encodepassword);

        String[] whereArgs = new String[] {
            username
        };
        db.update("USERS", values, "USER_NAME=?", whereArgs);
        db.close();
        return 0;
    }

    /**
     * Get all the usernames order by logging in times.
     * @return usernames.
     */
    public ArrayList<String> getUserNames() {

        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only users with TIMES above zero are returned, in ascending TIMES order, so the least
        // used comes first; column 0 is taken as the user name.
        Cursor cursor = db.query("USERS", null, "TIMES>0", null, null, null,
                "TIMES");
        // getCount is checked first because the do-while reads a row before testing moveToNext,
        // which would fail on an empty cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Update the recent user.
     * @param name The username.
     * @return true if the operation is success.
     */
    public boolean updateRecentUser(String name) {
        String[] whereArgs = new String[] {
            name
        };
        // The current user is recorded in the launcher prefs before the lookup, so it changes even
        // when the name is not found and false is returned.
        new LauncherStatePrefs(context).setCurrentUser(name);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("USERS", null, "USER_NAME=?", whereArgs, null, null, null);
        // Exactly one matching row is required; zero rows or duplicates take the false branch.
        if (c != null && c.getCount() == 1) {
            c.moveToFirst();

            // Column indices assume the USERS order name, password, times, wallpaper, as the puts
            // below also do.
            int lastCount = c.getInt(2);

            SQLiteDatabase db2 = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("USER_NAME", name);
            values.put("PASSWORD", c.getString(1));
            // Example: a stored TIMES of 3 is written back as 4, which moves the user later in the
            // ordering used by getUserNames.
            values.put("TIMES", lastCount + 1);
            values.put("WALLPAPER", c.getString(3));
            // All four columns are rewritten from the cursor row, so only TIMES actually changes;
            // the cursor is closed only after this update.
            db2.update("USERS", values, "USER_NAME=?", whereArgs);
            c.close();
            db2.close();
        } else {
            if (c != null) {
                c.close();
            }
            Log.d(logTag, "updateUserRecentlyValue No such user : " + name);
            return false;
        }
        return true;
    }

    /**
     * Get the password of a given user.
     * @param name The username.
     * @return the password if the operation is success;otherwise null.
     */
    public String getUserPassword(String name) {
        String resultPassword = null;
        String[] whereArgs = new String[] {
            name
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("USERS", null, "USER_NAME=?", whereArgs, null, null, null);
        if (c != null && c.getCount() == 1) {
            c.moveToFirst();
            // The stored digest is returned, not the plain password; the result is null when the
            // name matches zero or several rows.
            resultPassword = c.getString(1);
            c.close();
        } else {
            Log.d(logTag, "No such user : " + name);
            if (c != null) {
                c.close();
            }
        }

        return resultPassword;
    }

    /**
     * Get all users.
     * @return usernames.
     */
    public ArrayList<String> getAllUsers() {
        ArrayList<String> result = new ArrayList<String>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("USERS", null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // The admin account is left out of the result but still logged below, with the
                // password column masked in the log.
                if (!cursor.getString(0).equals("admin")) {
                    result.add(cursor.getString(0));
                }

                Log.d(logTag, cursor.getColumnName(0) + " ====> " + cursor.getString(0)
                        + "#########" + cursor.getColumnName(1) + " ====> " + "******");
                Log.d(logTag, cursor.getColumnName(2) + " ====> " + cursor.getInt(2) + "#########"
                        + cursor.getColumnName(3) + " ====> " + cursor.getString(3));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Validate password.
     * @param user The username.
     * @param password The password.
     * @return true if the validation is successful.
     */
    public boolean checkPassword(String user, String password) {
        String[] columns = new String[] {
            "PASSWORD"
        };
        String[] whereArgs = new String[] {
            user
        };
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("USERS", columns, "USER_NAME=?", whereArgs, null, null, null);

        // A missing admin row is recreated through insertDefaultAdmin and the query is repeated;
        // other missing users simply fail.
        if (cursor != null && cursor.getCount() == 0 && "admin".equals(user)) {
            dbHelper.insertDefaultAdmin();
            cursor.close();
            cursor = db.query("USERS", columns, "USER_NAME=?", whereArgs, null, null, null);
        }

        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Both digests are computed so a row stored under either algorithm can match.
            String md5Password = hashPassword(user, password, "MD5");
            String sha256password = hashPassword(user, password, "SHA-256");
            Log.d(logTag, "Got password from DB");

            // An MD5 match upgrades the stored value: the cursor is closed first, then
            // resetPassword writes the SHA-256 digest, so the next check of this user takes the
            // second branch.
            if (md5Password != null && md5Password.equals(cursor.getString(0))) {
                cursor.close();
                resetPassword(user, password);
                Log.d(logTag, "Password in MD5");
               return true;
            } else if (sha256password != null && sha256password.equals(cursor.getString(0))) {
                cursor.close();
                Log.d(logTag, "Password in SHA-256");
                return true;
            } else {
                cursor.close();
                Log.d(logTag, "Password not crrect.");
                return false;
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.d(logTag, "No such user");
            return false;
        }
    }

    /**
     * Create a user.
     * @param name The username.
     * @param password The password.
     * @param isEncrypted Whether the password is already hashed.
     * @return true if the operation is successful.
     */
    public boolean createUser(String name, String password, boolean isEncrypted) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The SHA-256 digest is computed even when isEncrypted is true, in which case the given
        // password is stored unchanged.
        String encodepassword = hashPassword(name, password, "SHA-256");
        // Only name and password are inserted; the other columns are left to the table definition.
        String sqlStr = "insert into USERS (USER_NAME, PASSWORD) values(?, ?);";
        try {
            db.execSQL(sqlStr, new Object[] {
                name, isEncrypted?password:encodepassword
            });
            db.close();
            // The user's app entry table is created and filled with empty entries only after the
            // row insert succeeds and the handle is closed.
            AppEntryTable table = new AppEntryTable(this.context, name);
            table.createTable();
            table.saveEntries(AppEntryTable.getEmptyEntries());
        } catch (SQLiteConstraintException e1) {

            Log.e(logTag, e1.toString());

            LauncherUtils.showToast(context, context.getString(R.string.user_create_failed));
            return false;
        } catch (SQLException e) {
            Log.e(logTag, e.toString());
            return false;
        }

        return true;
    }

    /**
     * Delete a user from users data base.
     * @param username The username.
     * @return 0 if the operation is success.
     */
    public int deleteUser(String username){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = new String[] {
            username
        };
        // Deleting a missing name removes no row, but the cleanup below still runs and 0 is still
        // returned.
        db.delete("USERS", "USER_NAME=?", whereArgs);
        db.close();

        /* Delete users white aps list table. */
        AppEntryTable table = new AppEntryTable(context, username);
        table.dropTable();

        /* Delete user permissions. */
        UserPermissionManager userPermissionManager = new UserPermissionManager(context, username);
        userPermissionManager.removeUserPermissions();

        UserProfileManager userProflieManager = new UserProfileManager(context);
        userProflieManager.deleteProfileFiles(username);
        userProflieManager.closeCursor();
        // Finally drops any table named exactly as the user, through the sqlite_master scan in
        // dropUserTable.
        dropUserTable(username);

        return 0;
    }

    /**
     * Drop the table with the given name, if it exists.
     * @param tableName The table name.
     */
    public void dropUserTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Scanning sqlite_master means DROP TABLE only runs for a name present in the schema.
        Cursor cursor = db.rawQuery("select * from sqlite_master", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                Log.d(logTag, "table name " + name);
                // Android metadata, the sequence table and names with the index prefixes are
                // skipped before the comparison.
                if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")
                        && !name.startsWith("uidx") && !name.startsWith("idx_")
                        && !name.startsWith("_idx")) {

                    if (name.equals(tableName)) {
                        try {
                            db.execSQL("DROP TABLE " + tableName);
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                            // A failed drop ends the scan; the cursor and database are still
                            // closed below.
                            break;
                        }
                    }
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
    }

    /**
     * Check if a user exists.
     * @param username The username.
     * @return true if the user exists.
     */
    public boolean userExists(String username) {
        String[] columns = new String[] {
            "USER_NAME"
        };

        String[] whereArgs = new String[] {
            username
        };

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("USERS", columns, "USER_NAME=?", whereArgs, null, null, null);

        // True only for exactly one matching row, so a duplicated name would report false.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.d(logTag, "No such user");
            return false;
        }
    }
}
