/*
 * Feeds launcher configuration XML through the import broadcasts and checks what it produces:
 * accounts, per-user app white lists with auto-run marks, permissions, profile files, the
 * "launcher" preferences, and notifications for refused users or wrong app counts. user() and
 * doc() build the XML in the exporter's shape. deliver() sends a broadcast and then runs the
 * XmlImportExportService start it produced. whiteList() and notifications() turn stored results
 * into strings for the assertions.
 */
package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.honeywell.tools.honeywelllauncher.HoneywellLauncher;
import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserPermissionManager;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Status;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;

/** EZConfig import broadcasts -> XmlImportExportService -> XmlParser. */
@RunWith(RobolectricTestRunner.class)
public class XmlImportTest {
    Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Lets the application's startup work finish before a test sends anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user block as XmlExporter writes it; appsNum is the declared "White Apps Num". */
    static String user(String name, String pwd, int appsNum, String... apps) {
        // The declared count is written as given, so it may differ from the number of app sections
        // that follow.
        StringBuilder s = new StringBuilder("<Section name=\"" + name + "\"><Section name=\"Login\">"
                + "<Key name=\"USER_NAME\">" + name + "</Key><Key name=\"PASSWORD\">" + pwd + "</Key></Section>"
                + "<Section name=\"White Apps List\"><Section name=\"Total Num\"><Key name=\"White Apps Num\">"
                + appsNum + "</Key></Section>");
        // Each app gets package p.<name> and class p.<name>.Main, with fixed icon, status and
        // motion values.
        for (String a : apps) {
            s.append("<Section name=\"White App Info\"><Key name=\"PACKAGE_NAME\">p." + a + "</Key><Key name=\"APP_NAME\">"
                    + a + "</Key><Key name=\"CLASS_NAME\">p." + a + ".Main</Key><Key name=\"ICON_ID\">0</Key>"
                    + "<Key name=\"STATUS\">true</Key><Key name=\"MOTION_RUN\">false</Key></Section>");
        }
        // Adds SD card and auto-run permissions, both true, then closes the user section; that
        // closing tag is the last 10 characters, which one test cuts to insert a profile.
        return s.append("</Section><Section name=\"UserPermissionManager\"><Key name=\"_SDCard\">true</Key>"
                + "<Key name=\"_AutoRun\">true</Key></Section></Section>").toString();
    }

    static String doc(String body) {
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ConfigDoc name=\"HoneywellLauncher\">"
                + "<Section name=\"Users Settings\">" + body + "</Section></ConfigDoc>";
    }

    /** Sends the broadcast to the manifest receiver and runs the service it starts. */
    static void deliver(Context app, Intent broadcast) {
        // Sending only queues the broadcast; the idle runs the receiver. Robolectric records the
        // receiver's service start but does not run it, so the service is built by hand below.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Skips other recorded service starts; the loop expects the import service to be among
        // them.
        do {
            service = shadowOf((Application) app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(XmlImportExportService.class.getName()));
        // startCommand runs the import on the recorded intent, and the idle after it lets posted
        // work and notifications finish.
        Robolectric.buildService(XmlImportExportService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void importXml(Context app, String xml) {
        deliver(app, new Intent("com.honeywell.tools.ezconfig.honeywelllauncher").putExtra("xmldata", xml));
    }

    static String whiteList(Context app, String user) {
        StringBuilder s = new StringBuilder();
        ArrayList<AppListItem> list = new UserWhiteListDBOp(app, user).getUserAppWhiteList();
        for (AppListItem i : list) {
            // Class name plus "+ " when auto-run, else " "; two auto-run apps give "p.mail.Main+
            // p.scan.Main+ ".
            s.append(i.getClassName()).append(i.isAutoRun() ? "+ " : " ");
        }
        return s.toString();
    }

    ArrayList<String> notifications() {
        ArrayList<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Each entry reads "title: text", the form the assertions compare against.
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void anIndentedFileWithLineFeedsFillsUsersWhiteListsPermissionsProfilesAndPrefs() throws Exception {
        // Empty Sound and sensor sections around one Display key that also carries a desc
        // attribute.
        String profile = "<Section name=\"User Profile\"><Section name=\"Sound\"></Section><Section name=\"Display\">"
                + "<Key name=\"unattended_mode\" desc=\"Enable unattended mode, 0 or 1. \">1</Key></Section>"
                + "<Section name=\"Honeywell Smart Sensors\"></Section></Section>";
        String anna = user("anna", "secret1", 2, "mail", "scan");
        // Cutting anna's last 10 characters, her closing </Section>, places the profile inside her
        // user section before it is closed again. The replace then puts a line feed and
        // indentation between every pair of tags, so the parser must cope with whitespace between
        // elements.
        importXml(app, doc(anna.substring(0, anna.length() - 10) + profile + "</Section>"
                + user("bob", "pw12345", 1, "cam") + user("carl", "abc", 0)
                + "<Section name=\"shared_prefs\"><Section name=\"launcher\">"
                + "<Key name=\"key_speed_unit\">mph</Key><Key name=\"key_enable_motion_speed\">10</Key>"
                + "<Key name=\"key_logoff_timeout\">7</Key></Section></Section>").replace("><", ">\n    <"));

        UserAccountDBOp db = new UserAccountDBOp(app);
        assertTrue(db.verifyUser("bob", "pw12345"));
        // carl's three-character password is refused, so carl is never created.
        assertFalse(db.isUserNameExist("carl"));
        assertEquals("p.mail.Main+ p.scan.Main+ ", whiteList(app, "anna"));
        assertEquals("p.cam.Main+ ", whiteList(app, "bob"));
        UserPermissionManager bob = new UserPermissionManager(app, "bob");
        assertTrue(bob.canAccessSDCard() && bob.canConfigAutoRun());
        SharedPreferences launcher = app.getSharedPreferences("launcher", 0);
        assertEquals(7, launcher.getInt("key_logoff_timeout", 0));
        // The stored speed is in km/h, as MotionControlTest's 18 km/h shows; 10 mph is about 16.09
        // km/h, kept as 16.
        assertEquals(16, launcher.getInt("key_enable_motion_speed", 0)); // 10 mph
        ArrayList<String> n = notifications();
        assertTrue(n.toString(), n.contains("Imported user is not valid: Password of carl is too simple."));
        // Every user here lists as many apps as it declares, so no count notification may appear.
        assertFalse(n.toString(), n.toString().contains(app.getString(R.string.white_app_num_error)));
        String annaProfile = new String(Files.readAllBytes(Utils.getUserProfileFile("anna").toPath()));
        assertTrue(annaProfile, annaProfile.contains("name=\"unattended_mode\""));

        // Reset to 0, so a 1 after login can only come from anna's imported profile.
        Settings.System.putInt(app.getContentResolver(), "unattended_mode", 0);
        LoginTest.login(LoginTest.start(), "anna", "secret1");
        assertEquals("anna", new Status(app).getCurrentUser());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "unattended_mode", -1));
    }

    @Test
    public void switchingTheLauncherOffWhileTheSystemServiceIsGoneImportsTheRest() {
        // The system service's process dies: the launcher's bind reports it disconnected.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            // Every connection the application bound is told that the system-service component is
            // gone, as a dead process would report it.
            c.onServiceDisconnected(new ComponentName("com.honeywell.tools.launchersystemservice",
                    "com.honeywell.tools.launchersystemservice.SystemOperationService"));
        }
        assertNull(HoneywellLauncher.getSystemOpService());
        // Starts from the main menu so the drop to the login state can be seen.
        new Status(app).setLauncherUIStatus("main_menu");
        // The status key turns the launcher off, and the key after it in the same section must
        // still be applied.
        importXml(app, doc("<Section name=\"shared_prefs\"><Section name=\"launcher\">"
                + "<Key name=\"Honeywell_Launcher_Status\">false</Key><Key name=\"key_logoff_timeout\">7</Key>"
                + "</Section></Section>"));
        assertEquals("login", new Status(app).getLauncherState());
        assertEquals(7, app.getSharedPreferences("launcher", 0).getInt("key_logoff_timeout", 0));
    }

    @Test
    public void badUsersAndWrongCountsGiveTheirNotifications() {
        // 51 characters: five "n123456789" groups and an "x".
        String longName = "n123456789n123456789n123456789n123456789n123456789x";
        Bundle persist = new Bundle();
        // carl has a three-character password, dora declares 3 apps but lists 2, one name is 51
        // characters long, and emil has a 21-character password; only dora should be created, with
        // a wrong-count notice.
        persist.putString("PersistXmlData", doc(user("carl", "abc", 0) + user("dora", "pw12345", 3, "mail", "cam")
                + user(longName, "pw12345", 0) + user("emil", "123456789012345678901", 0)));
        // This broadcast carries the XML in a Bundle under PersistXmlData, not as a plain string
        // extra.
        deliver(app, new Intent("com.honeywell.ezprovider.persit.honeywelllauncher.end").putExtra("PersistXml", persist));

        assertTrue(new UserAccountDBOp(app).isUserNameExist("dora"));
        // The long-named user is checked only through its notification.
        assertFalse(new UserAccountDBOp(app).isUserNameExist("carl") || new UserAccountDBOp(app).isUserNameExist("emil"));
        ArrayList<String> n = notifications();
        assertTrue(n.toString(), n.contains("Imported user is not valid: Password of carl is too simple."));
        assertTrue(n.toString(), n.contains("Imported user is not valid: Password of emil is too long."));
        assertTrue(n.toString(), n.contains("Imported user is not valid: Username of " + longName + " is too long."));
        assertTrue(n.toString(), n.toString().contains(app.getString(R.string.white_app_num_error)));
    }
}
