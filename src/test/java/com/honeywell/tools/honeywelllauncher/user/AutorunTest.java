/*
 * Checks per-user autorun. After login, the apps marked for autorun start one after another, but
 * only when the user has the autorun permission. The config grid toggles each app's flag, and an
 * older white-list table keeps its flag when it is rewritten. Helpers from other test classes
 * install packages, add users and log in. Because the login path starts the autorun activity from
 * a worker thread, nextStarted polls for it, and the autorun activity is then built from that
 * intent, with each launched app's result fed back to start the next one.
 */
package com.honeywell.tools.honeywelllauncher.user;

import static com.honeywell.tools.honeywelllauncher.app.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.app.HomeActivity;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Const;
import com.honeywell.tools.honeywelllauncher.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutorunTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 250 times, sleeping 20 ms only when nothing has started, so it gives up after
     * about 5 s and returns null. Intents for other classes are consumed and skipped.
     */
    Intent nextStarted(String className) throws InterruptedException {
        for (int i = 0; i < 250; i++) { // LoginFragment starts it from a thread
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
            else if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void atLoginTheAutorunAppsOfTheUserStartOneAfterAnother() throws Exception {
        ComponentName a = HomeGridTest.install("pkg.a", "A"), b = HomeGridTest.install("pkg.b", "B"),
                c = HomeGridTest.install("pkg.c", "C");
        // A component of a package that is not installed is included, so the run must skip it and
        // delete its row.
        HomeGridTest.addUser("bob", new ComponentName[] {a, b, new ComponentName("pkg.gone", "pkg.gone.Main"), c},
                true, false, true, true);
        new UserPermissionManager(app, "bob").setConfigAutoRunPermission(true);
        login(start(), "bob", "secret1");
        Intent autorun = nextStarted(UserAutorunStarts.class.getName());
        ActivityController<UserAutorunStarts> run = Robolectric.buildActivity(UserAutorunStarts.class, autorun).setup();
        // Each app is started for a result, and returning RESULT_OK is what moves the run on to
        // the next app.
        Intent first = shadowOf(run.get()).getNextStartedActivityForResult().intent;
        assertEquals("pkg.a.Main", first.getComponent().getClassName());
        shadowOf(run.get()).receiveResult(first, Activity.RESULT_OK, null);
        Intent second = shadowOf(run.get()).getNextStartedActivityForResult().intent;
        assertEquals("pkg.c.Main", second.getComponent().getClassName());
        shadowOf(run.get()).receiveResult(second, Activity.RESULT_OK, null);
        assertTrue(run.get().isFinishing());
        // The missing package's row is gone.
        Cursor rows = new UserWhiteListDBOp(app, "bob").query(Const.AutoProject, null, null, null);
        // Four components were added, so 3 rows means that exactly one row was deleted.
        assertEquals(3, rows.getCount());
        rows.close();
    }

    @Test
    public void withoutThePermissionNothingAutoruns() throws Exception {
        HomeGridTest.addUser("bob", new ComponentName[] {HomeGridTest.install("pkg.a", "A")}, true);
        login(start(), "bob", "secret1");
        // Without setConfigAutoRunPermission the poll runs its full time and finds nothing.
        assertNull(nextStarted(UserAutorunStarts.class.getName()));
    }

    @Test
    public void theConfigGridTogglesTheAutorunOfEachApp() {
        ComponentName a = HomeGridTest.install("pkg.a", "A"), b = HomeGridTest.install("pkg.b", "B");
        HomeGridTest.addUser("bob", new ComponentName[] {a, b}, true, false);
        login(start(), "bob", "secret1");
        // Built after login, so the grid works on the logged-in user's list.
        UserAutoRunConfig config = Robolectric.buildActivity(UserAutoRunConfig.class).setup().get();
        // Another user made meanwhile (e.g. by an import) keeps his own choices.
        HomeGridTest.addUser("ann", new ComponentName[] {a, b}, true, false);
        GridView page = (GridView) ((android.view.ViewGroup) config.findViewById(R.id.gridpage)).getChildAt(0);
        assertEquals(2, page.getAdapter().getCount());
        // The two clicks are expected to leave the first app off and the second on. The other
        // user's table was built with the same arguments and must still read first on and second
        // off, so only the logged-in user's flags may change.
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        assertFalse(new UserWhiteListDBOp(app, "bob").getUserAppWhiteList().get(0).isAutoRun());
        assertTrue(new UserWhiteListDBOp(app, "bob").getUserAppWhiteList().get(1).isAutoRun());
        assertTrue(new UserWhiteListDBOp(app, "ann").getUserAppWhiteList().get(0).isAutoRun());
        assertFalse(new UserWhiteListDBOp(app, "ann").getUserAppWhiteList().get(1).isAutoRun());
    }

    @Test
    public void aWhiteListTableWithoutMotionRunKeepsItsAutorunChoiceWhenRewritten() {
        // Creates the user's table by hand with only the listed columns, none of them a motion-run
        // column, plus one row whose STATUS is 'true'. Rewriting the list through setUserWhiteList
        // must keep that app's autorun on.
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("CREATE TABLE \"bob\" (PACKAGE_NAME TEXT,"
                + " APP_NAME TEXT, CLASS_NAME TEXT, ICON_ID TEXT, STATUS TEXT, USER_PROFILE TEXT, USER_ID TEXT)");
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO \"bob\" VALUES"
                + " ('pkg.a', 'A', 'pkg.a.Main', '0', 'true', '-1', '-1')");
        ArrayList<AppListItem> list = new ArrayList<>();
        list.add(new AppListItem("A", "pkg.a", "pkg.a.Main"));
        new UserWhiteListDBOp(app, "bob").setUserWhiteList(list);
        assertTrue(new UserWhiteListDBOp(app, "bob").getUserAppWhiteList().get(0).isAutoRun());
    }
}
