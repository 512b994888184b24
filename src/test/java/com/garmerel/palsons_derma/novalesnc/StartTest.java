/*
 * Checks under Robolectric which activity the splash screen starts for each saved session: an
 * empty token and user type lead to the login screen, MR to the dashboard and ASM to the manager
 * dashboard. Each case stores the session, builds a fresh splash and advances the main looper by
 * hand.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityLogin;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen waits three seconds, then opens the screen for the saved session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startFrom(String token, String userType) {
        // commit() writes synchronously, so the session is stored before the splash activity is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("user_type", userType).commit();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Stepping 2900 ms and then 100 ms checks that nothing starts before the 3000 ms mark and
        // that an activity starts by it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensTheScreenForTheSavedSession() {
        // Every case overwrites both keys, so a session saved by one case can't carry over into
        // the next.
        assertEquals(ActivityLogin.class.getName(), startFrom("", "").getComponent().getClassName());
        assertEquals(ActivityDashboard.class.getName(), startFrom("t1", "MR").getComponent().getClassName());
        assertEquals(ActivityManagerDashboard.class.getName(), startFrom("t2", "ASM").getComponent().getClassName());
    }
}
