/*
 * Hosts the motion settings fragment and stores the file path of a picture the user picks.
 * onCreate opens the "launcher" preferences and places MotionSettingFragment in the content area.
 * When a pick made with request code PICTURE_NAME_CODE returns, onActivityResult turns its Uri
 * into a path and commits it as "image_path". On KitKat and later the conversion goes through
 * Utils.getImagePath. Earlier versions use getImagePath for media-store image Uris and getFilePath
 * for everything else. A null path leaves the stored value unchanged.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.honeywell.tools.honeywelllauncher.util.Utils;

public class MotionSetting extends PreferenceActivity {

    public static final String TAG = MotionSetting.class.getSimpleName();

    private static final String URI_SCHEME_FILE = "file";
    private static final String URI_SCHEME_CONTENT = "content";

    /** Constant for picking a picture */
    public static final int PICTURE_NAME_CODE = 0x1234;
    /** Pre string of the external storage*/
    private static final String EXTERNAL_PRE = Environment.getExternalStorageDirectory().toString();

    private SharedPreferences mPref;
    private MotionSettingFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPref = getSharedPreferences("launcher", Context.MODE_PRIVATE);
        mFragment = new MotionSettingFragment();
        // The fragment replaces the activity's own content view, so no layout file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            // response to home
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, but returning true still lets the menu be displayed.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICTURE_NAME_CODE:
                // A cancelled pick, a null Intent or a null Uri all leave "image_path" as it was.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Log.d(TAG, "Image Uri=" + uri);
                            String filePath;
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                filePath = Utils.getImagePath(this, uri);
                            } else {
                                if (uri.toString().contains("content://media/external/images/media")) {
                                    filePath = getImagePath(uri);
                                } else {
                                    filePath = getFilePath(uri);
                                }
                            }
                            Log.d(TAG, "Selected file path=" + filePath);
                            if (filePath != null) {
                                // commit writes synchronously; its boolean result is not checked.
                                mPref.edit().putString("image_path", filePath).commit();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The method is used to get the full path of a image file with the Uri.
     *
     * @param imgUri The Uri object of this image file.
     * @return The full path of this image file.
     */
    private String getImagePath(Uri imgUri) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested, since that column holds the file path in the media
        // store.
        Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);

        if (cursor != null) {
            int column_index = 0;
            try {
                // If the result has no DATA column, the cursor is closed and null is returned.
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                cursor.close();
                return path;
            }
            cursor.moveToFirst();
            // Reads the path from the first row.
            path = cursor.getString(column_index);
            cursor.close();
        }

        return path;
    }

    /**
     * The method is used to get the full path of a file with the Uri.
     * Content URIs are resolved through the content resolver, file URIs are
     * converted directly. A content path is prefixed with the external storage path if needed.
     *
     * @param fileUri The Uri object of a file.
     * @return The full path of this file.
     */
    private String getFilePath(Uri fileUri) {
        String path = null;
        if (fileUri != null) {
            if (fileUri.getScheme().equals(URI_SCHEME_CONTENT)) {
                // Any content provider is queried with all columns, and only the first row is
                // read.
                Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = 0;
                    try {
                        column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        cursor.close();
                        return path;
                    }
                    path = cursor.getString(column_index);
                    // For example, a DATA value of "/Pictures/a.jpg" becomes EXTERNAL_PRE +
                    // "/Pictures/a.jpg", while a value that already starts with EXTERNAL_PRE is
                    // kept as it is.
                    if (path != null && !path.startsWith(EXTERNAL_PRE)) {
                        path = EXTERNAL_PRE + path;
                    }
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            } else if (fileUri.getScheme().equals(URI_SCHEME_FILE)) {
                // A file Uri's own path is used directly; any other scheme yields null.
                path = fileUri.getPath();
            }
        }
        return path;
    }

}
