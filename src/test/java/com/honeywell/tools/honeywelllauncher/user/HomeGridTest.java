/*
 * Tests the home screen's app grid and its options menu. Static helpers install fake launcher apps
 * in the shadow package manager and create users whose white list names the apps;
 * DeviceProfileTest and LogoffTest use these helpers too. The tests log in through LoginTest's
 * start, login and home, then read tiles from the GridView page inside UserGridFlipper. They also
 * tap tiles and flings, and check which activities and services get started. The admin sees every
 * launcher app sorted by label, while a user sees only the white-listed apps that resolve, in
 * white-list order.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.app.LicensesInfoActivity;
import com.honeywell.tools.honeywelllauncher.app.XmlImportExportService;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.UserAccountDBOp;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.view.UserGridFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {


    /** Installs a launcher app "pkg.n/pkg.n.Main" with the given label. */
    public static ComponentName install(String pkg, String label) {
        // The activity class is always the package name plus ".Main", for example
        // pkg.b/pkg.b.Main.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo ai = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        // The tiles show this label as the app's name.
        ai.nonLocalizedLabel = label;
        // A MAIN plus LAUNCHER filter makes the activity show up in launcher queries; without it
        // the app would not appear in the grid.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
        return cn;
    }

    /** Creates a user whose white list holds the given apps; autorun marks which are to run. */
    public static void addUser(String name, ComponentName[] apps, boolean... autorun) {
        Application app = RuntimeEnvironment.getApplication();
        // Every user made here gets the password "secret1", which the tests pass to login.
        new UserAccountDBOp(app).addUser(name, "secret1", false);
        ArrayList<AppListItem> list = new ArrayList<>();
        for (int i = 0; i < apps.length; i++) {
            // White-list items are named "W" plus their index, and a user's tiles show these
            // names.
            AppListItem item = new AppListItem("W" + i, apps[i].getPackageName(), apps[i].getClassName());
            // A shorter autorun array, or none, leaves the remaining items not set to autorun.
            item.setAutoRun(i < autorun.length && autorun[i]);
            list.add(item);
        }
        new UserWhiteListDBOp(app, name).setUserWhiteList(list);
    }

    static UserGridFlipper flipper(HomeActivity a) {
        return (UserGridFlipper) a.findViewById(R.id.gridpage);
    }

    static SlideGridItem tile(HomeActivity a, int page, int i) {
        // Each child of the flipper is one page's GridView, and the adapter item is the tile.
        return (SlideGridItem) ((GridView) flipper(a).getChildAt(page)).getAdapter().getItem(i);
    }

    static void tap(HomeActivity a, int page, int i) {
        GridView g = (GridView) flipper(a).getChildAt(page);
        g.performItemClick(null, i, i);
        // Idling runs whatever the click posted, such as starting an activity, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAdminSeesEveryAppSortedOnPagesAndATapStartsOnlyInternalApps() {
        Application app = RuntimeEnvironment.getApplication();
        // Labels run from "App Z" (i = 0) down to "App J" (i = 16). With "Browser" that makes 18
        // apps. Sorted by label, "App J" comes first, "App Y" sits at index 15, and "App Z" and
        // "Browser" spill onto the second page. So a page holds 16 tiles and there are 2 pages.
        for (int i = 0; i < 17; i++) install("pkg.a" + i, "App " + (char) ('Z' - i));
        install("com.honeywell.enterprisebrowser", "Browser");
        HomeActivity a = start();
        login(a, "admin", "admin");
        a = home();
        UserGridFlipper g = flipper(a);
        assertEquals(2, g.getTotalPageNum());
        assertEquals("App J", tile(a, 0, 0).getItemName());
        assertEquals("App Y", tile(a, 0, 15).getItemName());
        long t = SystemClock.uptimeMillis();
        // A swipe from x = 200 to x = 50 with a velocity of -2000 moves forward one page.
        MotionEvent e1 = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0);
        MotionEvent e2 = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0);
        assertTrue(g.onFling(e1, e2, -2000, 0));
        assertEquals(1, g.getCurrentPageIndex());
        // A second fling on the last page is refused and the page stays at 1.
        assertFalse(g.onFling(e1, e2, -2000, 0));
        assertEquals("App Z", tile(a, 1, 0).getItemName());
        assertEquals("Browser", tile(a, 1, 1).getItemName());
        // The licence is refused: an outside app does not start, the browser does.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tap(a, 1, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(a, 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.honeywell.enterprisebrowser.Main", started.getComponent().getClassName());
        // The browser is started with isAdminLoggedIn set to true.
        assertTrue(started.getBooleanExtra("isAdminLoggedIn", false));
        // A new page size while the second page shows: the first page shows again, and a tap redraws it.
        g.setGridNum(18);
        assertEquals(0, g.getCurrentPageIndex());
        final boolean[] redrawn = {false};
        ((GridView) g.getChildAt(0)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        tap(a, 0, 0);
        assertTrue(redrawn[0]);
    }

    @Test
    public void aUserSeesHisWhiteListAppsThatResolveInItsOrder() {
        ComponentName b = install("pkg.b", "Bee"), c = install("pkg.c", "Cee");
        // pkg.gone is never installed, so its entry W1 does not resolve and is skipped. Cee (W0)
        // then comes before Bee (W2), following the white list and not the labels.
        addUser("bob", new ComponentName[] {c, new ComponentName("pkg.gone", "pkg.gone.Main"), b});
        HomeActivity a = start();
        login(a, "bob", "secret1");
        a = home();
        assertEquals("W0", tile(a, 0, 0).getItemName());
        assertEquals("W2", tile(a, 0, 1).getItemName());
        assertEquals(2, ((GridView) flipper(a).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void theHomeMenuOffersItsItemsByUserAndMode() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity a = start();
        login(a, "admin", "admin");
        a = home();
        Menu menu = new RoboMenu(a);
        // The activity and the fragment both fill the same menu, so the check sees every item.
        a.onCreateOptionsMenu(menu);
        a.getFragmentManager().findFragmentById(R.id.simple_fragment).onCreateOptionsMenu(menu, a.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_export).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        // For the admin, export and logout are offered and switch user is hidden.
        assertFalse(menu.findItem(R.id.action_switch_user).isVisible());
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Preferences opens AdminPreferences for the admin.
        a.onMenuItemSelected(0, menu.findItem(R.id.action_preferences));
        assertEquals("com.honeywell.tools.honeywelllauncher.app.AdminPreferences",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        a.onMenuItemSelected(0, menu.findItem(R.id.action_show_about));
        assertTrue(((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString()
                .startsWith("1.0\n\n" + app.getString(R.string.copyright)));
        // The dialog's positive button opens LicensesInfoActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LicensesInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // External storage is marked mounted so export goes ahead to its confirmation dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.onMenuItemSelected(0, menu.findItem(R.id.action_export));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming export starts XmlImportExportService with the extra type set to "export".
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> "export".equals(i.getStringExtra("type"))
                && XmlImportExportService.class.getName().equals(i.getComponent().getClassName())));
    }

    @Test
    public void inSingleUserModeDefaultsMenuSwitchesUser() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores "0" under pref_key_user_mode, the value this test uses for single-user mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_user_mode", "0").commit();
        addUser("Default", new ComponentName[0]);
        new UserAccountDBOp(app).updateUserPassword("Default", "Default");
        // No login is done; home() is expected to be reached straight from start() in this mode.
        start();
        HomeActivity a = home();
        Menu menu = new RoboMenu(a);
        // Only the fragment's items are inflated. Export and logout are hidden and switch user is
        // shown.
        a.getFragmentManager().findFragmentById(R.id.simple_fragment).onCreateOptionsMenu(menu, a.getMenuInflater());
        assertFalse(menu.findItem(R.id.action_export).isVisible());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        assertTrue(menu.findItem(R.id.action_switch_user).isVisible());
        while (shadowOf(app).getNextStartedActivity() != null) { }
        a.onMenuItemSelected(0, menu.findItem(R.id.action_switch_user));
        assertEquals("com.honeywell.tools.honeywelllauncher.app.SwitchUserActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        a.onMenuItemSelected(0, menu.findItem(R.id.action_preferences));
        // In this mode, preferences opens UserLauncherPreferences instead of AdminPreferences.
        assertEquals("com.honeywell.tools.honeywelllauncher.user.UserLauncherPreferences",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
