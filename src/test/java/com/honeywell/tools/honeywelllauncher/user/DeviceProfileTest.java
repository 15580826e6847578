/*
 * Checks that a user's system settings are saved as an XML profile at logoff and put back at that
 * user's next login. Robolectric has no settings provider, so the nested SettingsProvider stands
 * in for one. It answers queries with the names held by Robolectric's Settings.System shadow and
 * their current values, and turns inserts into putString calls. The tests log users in and out
 * with start, login and home from LoginTest. They change settings between sessions, then read the
 * written file or check the restored values.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Settings;

import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import com.google.common.collect.Table;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

/** The profile lives under the device path /data/data/<package>/Profile. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {
    /**
     * The application, its content resolver and AudioManager are shared by both tests to set and
     * read system settings and stream volume.
     */
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver settings = app.getContentResolver();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Host part: the device's settings provider, which Robolectric has not (a query of
     * Settings.System.CONTENT_URI gives null). It lists the names and values Robolectric's
     * Settings.System holds (its defaults and what was put), and an insert puts the row.
     */
    public static class SettingsProvider extends ContentProvider {
        /**
         * There is nothing to create; returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }

        @Override @SuppressWarnings("unchecked")
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A TreeSet sorts the names and drops any that appear both among the defaults and
            // among the values a test put.
            TreeSet<String> names = new TreeSet<>();
            try {
                // Reads the shadow's private static DEFAULTS map and its per-user settings table
                // by reflection. Both need setAccessible because they are not public.
                Field defaults = ShadowSettings.ShadowSystem.class.getDeclaredField("DEFAULTS");
                Field byUser = ShadowSettings.ShadowSystem.class.getDeclaredField("settingsByUser");
                defaults.setAccessible(true);
                byUser.setAccessible(true);
                names.addAll(((Map<String, ?>) defaults.get(null)).keySet());
                // Only the row for the current user id is taken from the table, so values put for
                // other users are not listed.
                names.addAll(((Table<Integer, String, ?>) byUser.get(null)).row(UserHandle.myUserId()).keySet());
            } catch (ReflectiveOperationException e) {
                // A missing field is turned into an unchecked exception, so the query fails loudly
                // instead of returning an empty cursor.
                throw new IllegalStateException(e);
            }
            // Each row is (id, name, value), so the caller's projection must name three columns in
            // that order.
            MatrixCursor c = new MatrixCursor(projection);
            long id = 0;
            for (String n : names) {
                // Ids start at 1 because id is incremented before use. Each value is read back
                // through Settings.System at the time of the query.
                c.addRow(new Object[] {++id, n, Settings.System.getString(getContext().getContentResolver(), n)});
            }
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            // An insert only needs the "name" and "value" entries; the row's Uri is the table Uri
            // with the name appended.
            Settings.System.putString(getContext().getContentResolver(), v.getAsString("name"), v.getAsString("value"));
            return Uri.withAppendedPath(uri, v.getAsString("name"));
        }

        /**
         * Type lookups, deletes and updates are not supported: they return null or report zero
         * rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void logOffWritesTheUsersProfileAndTheNextLoginRestoresIt() throws Exception {
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        HomeGridTest.addUser("bob", new ComponentName[0]);
        HomeGridTest.addUser("amy", new ComponentName[0]);
        login(start(), "bob", "secret1");
        Settings.System.putInt(settings, "dtmf_tone", 0);
        Settings.System.putInt(settings, "screen_off_timeout", 60000);
        // logoff must return true and have written bob's profile by the time it returns, because
        // the file is read right after.
        assertTrue(HomeActivity.logoff(home()));
        String xml = new String(Files.readAllBytes(Utils.getUserProfileFile("bob").toPath()));
        // Each setting is stored as a Key element whose name attribute is the setting name and
        // whose text is the value.
        assertTrue(xml, xml.contains("name=\"dtmf_tone\">0</Key>"));
        assertTrue(xml, xml.contains("name=\"screen_off_timeout\">60000</Key>"));

        login(home(), "amy", "secret1"); // amy changes the settings
        Settings.System.putInt(settings, "dtmf_tone", 1);
        Settings.System.putInt(settings, "screen_off_timeout", 15000);
        assertTrue(HomeActivity.logoff(home()));
        // bob's login must overwrite amy's values 1 and 15000 with his saved 0 and 60000.
        login(home(), "bob", "secret1");
        assertEquals(0, Settings.System.getInt(settings, "dtmf_tone", -1));
        assertEquals(60000, Settings.System.getInt(settings, "screen_off_timeout", -1));
    }

    /** The profile is written here by hand, with a key the code does not know. */
    @Test
    public void theSavedProfileIsRestoredAtLoginAndUnknownKeysAreLeft() throws Exception {
        HomeGridTest.addUser("bob", new ComponentName[0]);
        HomeGridTest.addUser("amy", new ComponentName[0]);
        // The parent folder is created first so the hand-written file can be put where the code
        // looks for bob's profile.
        Utils.getUserProfileFile("bob").getParentFile().mkdirs();
        Files.write(Utils.getUserProfileFile("bob").toPath(), ("<Section name=\"User Profile\"><Section name=\"Sound\">"
                + "<Key name=\"volume_music\">3</Key><Key name=\"dtmf_tone\">0</Key>"
                + "<Key name=\"haptic_feedback_enabled\">0</Key><Key name=\"bogus\">5</Key>"
                + "</Section></Section>").getBytes());
        Settings.System.putInt(settings, "dtmf_tone", 1);
        // The start values (dtmf_tone 1, music volume 7) differ from the profile's, so a restore
        // is visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        HomeActivity a = start();
        login(a, "amy", "secret1"); // no profile: the settings stay
        assertEquals(1, Settings.System.getInt(settings, "dtmf_tone", -1));
        HomeActivity.logoff(home());

        login(home(), "bob", "secret1");
        assertEquals(0, Settings.System.getInt(settings, "dtmf_tone", -1));
        assertEquals(0, Settings.System.getInt(settings, "haptic_feedback_enabled", -1));
        // The volume_music key sets the music stream volume, not a system setting, so the volume
        // goes from 7 to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The unknown key "bogus" is not written, so the lookup falls back to its default of -1.
        assertEquals(-1, Settings.System.getInt(settings, "bogus", -1));
    }
}
