package com.honeywell.tools.honeywelllauncher.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.honeywell.tools.honeywelllauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeStartedAsTheSystemDoesShowsTheLoginForm() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.user_name_edit).isShown());
        assertTrue(activity.findViewById(R.id.other_user_pwd_edit).isShown());
        assertTrue(activity.findViewById(R.id.loginBtn).isShown());
    }
}
