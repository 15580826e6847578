/*
 * Tests the status-bar overlay and the notification list of the current user. One test turns on
 * multiple-user mode, builds the overlay service it finds started, and sends drag gestures to the
 * view that service added to the window manager. The other tests seed a user's white list, build
 * the notification listener service and register its binder, so that the list activity's bind
 * request reaches it. Notifications are added to the service's shadow and announced through
 * onNotificationPosted and onNotificationRemoved. The list's rows are then checked by id, by title
 * and against the ids still active in the service, and only white-listed packages may show up as
 * rows.
 */
package com.honeywell.tools.honeywelllauncher.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.user.UserWhiteListDBOp;
import com.honeywell.tools.honeywelllauncher.util.AppListItem;
import com.honeywell.tools.honeywelllauncher.util.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/** Status bar overlay, drag down, notification list of the user's white-listed apps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only a down at y 0 and an up at toY are sent, with no move events, so the overlay must judge
     * the drag from these two points.
     */
    private static void drag(View bar, float toY) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void theLauncherStartShowsTheBarAndADragOpensTheListOnlyInTheMainMenu() {
        // Multiple-user mode is expected to start the overlay service; the loop skips any other
        // started services until it finds that one.
        new Status(app).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (started != null && !StatusBarViewService.class.getName().equals(started.getComponent().getClassName()));
        org.robolectric.android.controller.ServiceController<StatusBarViewService> bs =
                Robolectric.buildService(StatusBarViewService.class, started).create();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The bar is taken as the last view in the window manager, since create() has just added
        // it.
        View bar = wm.getViews().get(wm.getViews().size() - 1);
        assertTrue(bar instanceof UserStatusBarView);

        // Activities started earlier are cleared so that the null check sees only what the drag
        // starts.
        shadowOf(app).clearNextStartedActivities();
        drag(bar, 40); // at the login screen: ignored
        assertNull(shadowOf(app).getNextStartedActivity());
        new Status(app).setLauncherUIStatus("main_menu");
        shadowOf(app).clearNextStartedActivities();
        // A 10 px drag must not open the list while a 40 px one does, so the threshold lies
        // between the two.
        drag(bar, 10); // too short
        assertNull(shadowOf(app).getNextStartedActivity());
        drag(bar, 40);
        assertEquals(NotificationExpandActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bs.destroy(); // the status bar switched back on removes the overlay
        assertTrue(!wm.getViews().contains(bar));
    }

    /**
     * The title is "t" plus the priority, which titles() reads back. The priority also serves as
     * the PendingIntent request code, so each notification gets its own intent.
     */
    private Notification notification(int priority, boolean withIntent) {
        Notification.Builder b = new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle("t" + priority).setPriority(priority);
        if (withIntent) b.setContentIntent(PendingIntent.getActivity(app, priority,
                new Intent(Intent.ACTION_VIEW).setClassName("com.example.mail", "com.example.mail.Inbox"), 0));
        return b.build();
    }

    @Test
    public void theListShowsWhiteListedNotificationsFollowsUpdatesAndATapSendsTheIntent() {
        // Ids 1 and 2 come from white-listed packages but id 3 does not, so two rows are expected.
        NotificationService service = listOfBob();
        shadowOf(service).addActiveNotification("com.example.mail", 1, notification(0, true));
        shadowOf(service).addActiveNotification("com.example.chat", 2, notification(1, false));
        shadowOf(service).addActiveNotification("com.example.games", 3, notification(2, true)); // not white-listed

        NotificationExpandActivity activity =
                Robolectric.buildActivity(NotificationExpandActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pile = activity.findViewById(R.id.latestItems);
        assertEquals(2, pile.getChildCount());
        // Id 2, with priority 1, comes before id 1, with priority 0.
        assertEquals("[2, 1]", tags(pile)); // higher priority first
        assertEquals(View.VISIBLE, pile.getChildAt(0).findViewById(R.id.veto).getVisibility());
        // The veto of the first row cancels id 2 in the service, leaving ids 1 and 3 active.
        pile.getChildAt(0).findViewById(R.id.veto).performClick();
        assertEquals("[1, 3]", ids(service));

        String key = shadowOf(service).addActiveNotification("com.example.chat", 4, notification(-1, false));
        shadowOf(service).addActiveNotification("com.example.games", 5, notification(0, false));
        // Every active notification is posted again, including ones already shown, so the list
        // must neither duplicate rows nor show id 5. That leaves 2, 1, then 4, which has the
        // lowest priority.
        for (StatusBarNotification n : service.getActiveNotifications()) service.onNotificationPosted(n);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2, 1, 4]", tags(pile));
        // Fetched before the cancel, since after it the key no longer finds the notification among
        // the active ones.
        StatusBarNotification four = service.getActiveNotifications(new String[] {key})[0];
        service.cancelNotification(key);
        service.onNotificationRemoved(four);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2, 1]", tags(pile));

        shadowOf(app).clearNextStartedActivities();
        // Row 1 is id 1, the only row left with a content intent; tapping it is expected to send
        // that intent and finish the activity.
        pile.getChildAt(1).findViewById(R.id.content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.mail.Inbox",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("[3, 5]", ids(service)); // the tapped clearable row is cancelled too
    }

    @Test
    public void rowsOfTwoPackagesWithTheSameIdAreUpdatedAndRemovedApart() {
        // Both notifications use id 1, so the list must tell the rows apart by package as well.
        NotificationService service = listOfBob();
        shadowOf(service).addActiveNotification("com.example.mail", 1, notification(1, false));
        String chat = shadowOf(service).addActiveNotification("com.example.chat", 1, notification(0, false));
        NotificationExpandActivity activity =
                Robolectric.buildActivity(NotificationExpandActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pile = activity.findViewById(R.id.latestItems);
        assertEquals("[t1, t0]", titles(pile));

        // An update is modelled as a cancel and then a re-add with the same package and id, which
        // keeps the key the same; only the chat row may change.
        service.cancelNotification(chat); // chat updates its notification 1
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification(-1, false));
        service.onNotificationPosted(service.getActiveNotifications(new String[] {chat})[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[t1, t-1]", titles(pile));

        StatusBarNotification removed = service.getActiveNotifications(new String[] {chat})[0];
        service.cancelNotification(chat);
        service.onNotificationRemoved(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[t1]", titles(pile));
    }

    @Test
    public void aRemovalBeforeTheServiceConnectsLeavesTheActivityRunning() {
        NotificationService service = listOfBob();
        String key = shadowOf(service).addActiveNotification("com.example.mail", 1, notification(0, false));
        // With the service never connected, the removal reaching it must not finish or destroy the
        // activity.
        shadowOf(app).declareActionUnbindable("user_notification_service_action"); // not connected yet
        NotificationExpandActivity activity =
                Robolectric.buildActivity(NotificationExpandActivity.class).setup().get();
        StatusBarNotification removed = service.getActiveNotifications()[0];
        service.cancelNotification(key);
        service.onNotificationRemoved(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing() && !activity.isDestroyed());
    }

    /**
     * Makes a fixture user current and writes that user's white-list table with the mail and chat
     * packages. It then builds the listener service with the bind action and registers its binder,
     * so that any bind to that component returns this binder.
     */
    private NotificationService listOfBob() {
        new Status(app).setCurrentUser("bob");
        UserWhiteListDBOp op = new UserWhiteListDBOp(app, "bob");
        op.createTable();
        ArrayList<AppListItem> white = new ArrayList<>();
        white.add(new AppListItem("Mail", "com.example.mail", "com.example.mail.Inbox"));
        white.add(new AppListItem("Chat", "com.example.chat", "com.example.chat.Main"));
        op.setUserWhiteList(white);
        Intent bind = new Intent(app, NotificationService.class).setAction("user_notification_service_action");
        NotificationService service = Robolectric.buildService(NotificationService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(bind));
        return service;
    }

    /**
     * Reads each row's title text in display order.
     */
    private static String titles(ViewGroup pile) {
        ArrayList<Object> t = new ArrayList<>();
        for (int i = 0; i < pile.getChildCount(); i++)
            t.add(((TextView) pile.getChildAt(i).findViewById(android.R.id.title)).getText());
        return t.toString();
    }

    private static String ids(NotificationService service) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (StatusBarNotification n : service.getActiveNotifications()) ids.add(n.getId());
        return ids.toString();
    }

    private static String tags(ViewGroup pile) {
        ArrayList<Object> t = new ArrayList<>();
        // Each row's tag is its notification key, so index 2 after splitting on "|" gives the id
        // as text.
        for (int i = 0; i < pile.getChildCount(); i++) t.add(((String) pile.getChildAt(i).getTag()).split("\\|")[2]); // key: user|package|id|tag|uid
        return t.toString();
    }
}
