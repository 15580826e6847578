/*
 * Drives the motion-control pop-up activity with broadcasts under Robolectric and checks which of
 * its two views, the web page or the message, is showing. Each request sends a broadcast carrying
 * a type, a URL and a display time, then advances the main looper's fake clock so that posted
 * timers can fire. Elapsed time therefore adds up across calls. The blanking mode in the
 * "launcher" preferences must be written before the activity is built, since the second test
 * expects requests to be ignored when that mode is not 3.
 */
package com.honeywell.tools.honeywelllauncher.motioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.honeywell.tools.honeywelllauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MotionPopUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling for idleSeconds of fake time, not real waiting, is what lets a display timer run out.
     */
    private void request(int type, String url, int seconds, int idleSeconds) {
        app.sendBroadcast(new Intent("launcher_popup_motioncontrol").putExtra("requestType", type)
                .putExtra("content", url).putExtra("timeToDisplay", seconds));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(idleSeconds));
    }

    @Test
    public void requestsShowTheWebPageForTheirTimeThenTheMessageAndCloseIt() {
        // Committed before setup so the activity finds mode 3 when it is created.
        app.getSharedPreferences("launcher", 0).edit().putInt("key_blanking_mode", 3).commit();
        MotionPopUpActivity popUp = Robolectric.buildActivity(MotionPopUpActivity.class).setup().get();
        WebView web = popUp.findViewById(R.id.wv_main);
        View msg = popUp.findViewById(R.id.tv_msg);

        request(1, "https://example.com/a", 5, 3);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, msg.getVisibility());
        // 3 s plus 4 s is 7 s since the first request, so the new 10 s request is expected to
        // restart the timer rather than let the old one close the page.
        request(1, "https://example.com/b", 10, 4); // the first one's 5 s are past: still shown
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // 4 s of the second request have passed, and 6 more reach its 10 s, so the page is
        // expected to give way to the message view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, msg.getVisibility());

        // With a time of 0 the page is still showing after 1 s, so zero is expected not to switch
        // back to the message at once.
        request(1, "https://example.com/c", 0, 1);
        assertEquals("https://example.com/c", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, msg.getVisibility());
        // Type 0 brings back the message, and type -1 is expected to finish the activity.
        request(0, null, 0, 1);
        assertEquals(View.VISIBLE, msg.getVisibility());
        request(-1, null, 0, 1);
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void outsideBlankingModeThreeRequestsAreIgnored() {
        app.getSharedPreferences("launcher", 0).edit().putInt("key_blanking_mode", 0).commit();
        MotionPopUpActivity popUp = Robolectric.buildActivity(MotionPopUpActivity.class).setup().get();
        // In mode 0 even a close request must leave the activity running and the web view hidden.
        request(1, "https://example.com/a", 0, 1);
        request(-1, null, 0, 1);
        assertEquals(View.GONE, popUp.findViewById(R.id.wv_main).getVisibility());
        assertTrue(!popUp.isFinishing());
    }
}
