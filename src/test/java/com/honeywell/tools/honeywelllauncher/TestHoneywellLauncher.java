package com.honeywell.tools.honeywelllauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.motioncontrol.BlankingViewService;
import com.honeywell.tools.honeywelllauncher.sso.SSOConfig;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.ComponentEnabelOp;
import com.honeywell.tools.honeywelllauncher.util.DatabaseHelper;
import com.honeywell.tools.launchersystemservice.SystemOperationService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The application as the tests and the start run it: the real HoneywellLauncher, whose bind of the
 * device's system service is first connected to the stand-in from stubs/, whose XML parsing
 * runs through Android's kind of SAX parser, and whose data directory is /data/data/<package> as on
 * a device (the host's part).
 */
public class TestHoneywellLauncher extends HoneywellLauncher {
    public static SystemOperationService sSystemService;

    @Override
    public void onCreate() {
        AndroidSaxParserFactory.install();
        linkDeviceDataDirectory();
        // A new process: no service, database helper, grid, licence result, HOME, pending display
        // mode, SSO block list or blanking overlay is left from an earlier test.
        ReflectionHelpers.setStaticField(HoneywellLauncher.class, "mService", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mSingleHelper", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "database", null);
        ReflectionHelpers.setStaticField(HomeActivity.class, "mUserLauncherFragment", null);
        ReflectionHelpers.setStaticField(CheckLicense.class, "mSupportInternalAppsOnly", false);
        ReflectionHelpers.setStaticField(CheckLicense.class, "sCurrentLicense", null);
        ReflectionHelpers.setStaticField(HomeActivity.class, "sHomeActivity", null);
        ReflectionHelpers.setStaticField(ComponentEnabelOp.class, "displayModeExePending", false);
        ReflectionHelpers.setStaticField(ComponentEnabelOp.class, "loginStateFail", false);
        ReflectionHelpers.setStaticField(SSOConfig.class, "mBlockLogOffList", new ArrayList<String>());
        ReflectionHelpers.setStaticField(BlankingViewService.class, "mFloatLayout", null);
        ReflectionHelpers.setStaticField(BlankingViewService.class, "bLogoffAfterBlanking", false);
        sSystemService = Robolectric.setupService(SystemOperationService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName("com.honeywell.tools.launchersystemservice",
                        "com.honeywell.tools.launchersystemservice.SystemOperationService"),
                sSystemService.onBind(null));
        super.onCreate();
    }

    /** Makes /data/data/<package> (the path the program names) a link to this process's data directory. */
    private void linkDeviceDataDirectory() {
        Path device = Paths.get("/data/data", getPackageName());
        try {
            if (Files.exists(device, LinkOption.NOFOLLOW_LINKS)) {
                try (Stream<Path> old = Files.walk(device)) {
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(device.getParent());
            Files.createSymbolicLink(device, getDataDir().toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot link " + device + " (it needs root)", e);
        }
    }
}
