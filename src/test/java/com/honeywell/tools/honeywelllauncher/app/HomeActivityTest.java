package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void withTheLauncherOnTheAppStartShowsTheLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        new Status(app).setMultipleUserModeState(true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.user_name_edit).isShown());
        assertTrue(activity.findViewById(R.id.other_user_pwd_edit).isShown());
        assertTrue(activity.findViewById(R.id.loginBtn).isShown());
    }
}
