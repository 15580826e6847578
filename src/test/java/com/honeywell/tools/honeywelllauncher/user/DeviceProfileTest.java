package com.honeywell.tools.honeywelllauncher.user;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.LoginTest;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The profile lives under the device path /data/data/<package>/Profile, made here on the host. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {
    static final File APP_DIR = new File("/data/data/com.honeywell.tools.honeywelllauncher");
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver settings = app.getContentResolver();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() throws Exception {
        new LoginTest().clearStatics();
        new File(APP_DIR, "Profile").mkdirs();
    }

    @After
    public void tearDown() {
        for (String d : new String[] {"Profile", "Wallpaper"}) {
            File[] files = new File(APP_DIR, d).listFiles();
            for (File f : files == null ? new File[0] : files) f.delete();
            new File(APP_DIR, d).delete();
        }
        APP_DIR.delete(); // other tests' profile writes fail as before
    }

    /**
     * Saving needs the device's settings provider (Robolectric's answers no query) and the
     * WallpaperManager (its class fails to load on this host), so the profile is written here.
     */
    @Test
    public void theSavedProfileIsRestoredAtLoginAndUnknownKeysAreLeft() throws Exception {
        HomeGridTest.addUser("bob", new ComponentName[0]);
        HomeGridTest.addUser("amy", new ComponentName[0]);
        Files.write(Utils.getUserProfileFile("bob").toPath(), ("<Section name=\"User Profile\"><Section name=\"Sound\">"
                + "<Key name=\"volume_music\">3</Key><Key name=\"dtmf_tone\">0</Key>"
                + "<Key name=\"haptic_feedback_enabled\">0</Key><Key name=\"bogus\">5</Key>"
                + "</Section></Section>").getBytes());
        Settings.System.putInt(settings, "dtmf_tone", 1);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        HomeActivity a = start();
        login(a, "amy", "secret1"); // no profile: the settings stay
        assertEquals(1, Settings.System.getInt(settings, "dtmf_tone", -1));
        HomeActivity.logoff(home());

        login(home(), "bob", "secret1");
        assertEquals(0, Settings.System.getInt(settings, "dtmf_tone", -1));
        assertEquals(0, Settings.System.getInt(settings, "haptic_feedback_enabled", -1));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(-1, Settings.System.getInt(settings, "bogus", -1));
    }
}
