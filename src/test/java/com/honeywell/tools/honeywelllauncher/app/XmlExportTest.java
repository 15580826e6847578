/*
 * Checks the export round trip. Two users are imported, given a permission and a profile file,
 * exported by broadcast, then deleted and imported again from the exported text. The accounts,
 * white lists and permissions are expected back unchanged. The last part starts
 * XmlImportExportService directly with the type and path extras and expects a failure toast and a
 * self-stop when the path is a file or is missing. Broadcast delivery and import reuse
 * XmlImportTest's helpers.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Export broadcast / menu -> XmlImportExportService -> XmlExporter -> toast on HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class XmlExportTest {

    @Test
    public void exportWritesTheFileAndAnImportOfItGivesBackTheUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Status(app).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();
        // HOME is opened from the intent the launcher started, before any import or export runs.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // anna declares 2 white apps and lists mail and scan; bob declares 1 and lists cam, so no
        // count is wrong.
        XmlImportTest.importXml(app, XmlImportTest.doc(XmlImportTest.user("anna", "secret1", 2, "mail", "scan")
                + XmlImportTest.user("bob", "pw12345", 1, "cam")));
        // Only bob gets change-password, so after the reimport anna must lack it and bob must have
        // it; this shows the flag survives the round trip.
        new UserPermissionManager(app, "bob").setChangePasswordPermission(true);
        // The directories are made first, since Files.write does not create missing parent
        // directories.
        Utils.getUserProfileFile("anna").getParentFile().mkdirs(); // a profile file with line feeds
        Files.write(Utils.getUserProfileFile("anna").toPath(), ("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
                + "<Section name=\"User Profile\">\n  <Section name=\"Sound\">\n"
                + "    <Key name=\"dtmf_tone\">0</Key>\n  </Section>\n</Section>\n").getBytes());

        XmlImportTest.deliver(app, new Intent("com.honeywell.tools.honeywelllauncher.exportxml"));
        File file = new File(Utils.getExportPath(), "HoneywellLauncher.xml");
        assertTrue(file.exists());
        assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        String exported = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The profile file's key must reach the export even though the file spans several lines.
        assertTrue(exported, exported.contains("name=\"dtmf_tone\">0</Key>")); // the profile's values

        UserAccountDBOp db = new UserAccountDBOp(app);
        for (String u : new String[] {"anna", "bob"}) {
            // Drops each user's table and account so the reimport starts with neither user.
            db.deleteUserTable(u);
            db.deleteUser(u);
        }
        assertFalse(db.isUserNameExist("anna"));
        // Clearing this preference file also drops the stored permissions, so any permission read
        // later comes from the reimported XML.
        app.getSharedPreferences("UserPermissionManager", 0).edit().clear().commit(); // a fresh app
        XmlImportTest.importXml(app, exported);
        assertTrue(db.verifyUser("anna", "secret1") && db.verifyUser("bob", "pw12345"));
        // Both of anna's apps return marked auto-run, shown by the "+" that whiteList appends.
        assertEquals("p.mail.Main+ p.scan.Main+ ", XmlImportTest.whiteList(app, "anna"));
        assertEquals("p.cam.Main+ ", XmlImportTest.whiteList(app, "bob"));
        UserPermissionManager anna = new UserPermissionManager(app, "anna");
        assertTrue(anna.canAccessSDCard() && anna.canConfigAutoRun() && !anna.canChangePassword());
        assertTrue(new UserPermissionManager(app, "bob").canChangePassword());

        // the menu's form, with a path that is a file: nothing can be written
        Intent menu = new Intent(app, XmlImportExportService.class).putExtra("type", "export")
                .putExtra("exportpath", file.getPath());
        ServiceController<XmlImportExportService> service =
                Robolectric.buildService(XmlImportExportService.class, menu).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // The failing export still ends the service through stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf()); // done: the service and its notification go

        // with no path nothing is written: a failure, not a success
        ShadowToast.reset();
        // Without an exportpath extra the test expects the failure toast, not a success.
        Intent noPath = new Intent(app, XmlImportExportService.class).putExtra("type", "export");
        service = Robolectric.buildService(XmlImportExportService.class, noPath).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
