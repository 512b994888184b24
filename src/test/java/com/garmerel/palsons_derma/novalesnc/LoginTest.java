/*
 * Checks login through ActivityLogin against the Backend rule, and the session kept in the
 * "AppData" shared preferences that decides where ActivitySplash goes next. splashOpens builds the
 * splash screen, idles three seconds and returns the intent it started. typeLogin builds a fresh
 * login screen with both fields filled in. The tests compare the saved user_id, user_name,
 * user_type and token, and check that logout empties the preferences so the splash returns to
 * login.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityLogin;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySplash;
import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, keep the session, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final Backend backend = new Backend();

    static SharedPreferences session() {
        // Reads the same private "AppData" preferences file on every call, so values written by
        // the app are visible here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE);
    }

    /** The screen that ActivitySplash opens after its three seconds. */
    static Intent splashOpens() {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Three seconds of idling lets the splash's delayed step run. getNextStartedActivity
        // returns null if nothing was started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    static ActivityLogin typeLogin(String mobile, String password) {
        // A new activity is built on every call, so each case in fieldChecksStopTheRequest starts
        // from a clean screen.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        return login;
    }

    @Test
    public void mrLogsInAndTheSessionOpensTheDashboardNextTime() {
        // With nothing saved yet, the splash sends the user to login.
        assertEquals(ActivityLogin.class.getName(), splashOpens().getComponent().getClassName());
        ActivityLogin login = typeLogin("9000000007", "mr123");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await();

        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The MR account is stored as id "7", with its name and type "MR", plus a non-empty token.
        assertEquals("7", session().getString("user_id", ""));
        assertEquals("Amit Kumar", session().getString("user_name", ""));
        assertEquals("MR", session().getString("user_type", ""));
        assertFalse(session().getString("token", "").isEmpty());

        // Building the dashboard from the intent that login sent must load the saved token into
        // App.token.
        Robolectric.buildActivity(ActivityDashboard.class, dashboard).setup();
        assertEquals(session().getString("token", ""), App.token);
        // With the session saved, the splash now skips login.
        assertEquals(ActivityDashboard.class.getName(), splashOpens().getComponent().getClassName());
    }

    @Test
    public void managerLogsInWithDoneOnThePassword() {
        ActivityLogin login = typeLogin("9000000004", "asm123");
        ((TextView) login.findViewById(R.id.txtPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.await();
        assertEquals(ActivityManagerDashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ASM", session().getString("user_type", ""));
    }

    @Test
    public void fieldChecksStopTheRequest() {
        // Cases: empty mobile, a nine-digit mobile, and empty password. Each row gives the
        // expected error message.
        String[][] cases = {{"", "mr123", "Enter mobile number"}, {"900000000", "mr123", "Check mobile number"}, {"9000000007", "", "Enter password"}};
        for (String[] c : cases) {
            ActivityLogin login = typeLogin(c[0], c[1]);
            login.findViewById(R.id.btnLogin).performClick();
            // Only the password message is shown on the password field. Both mobile messages
            // appear on the username field.
            EditText field = login.findViewById(c[2].equals("Enter password") ? R.id.txtPassword : R.id.txtUsername);
            assertEquals(c[2], String.valueOf(field.getError()));
            // No dialog appears, unlike the server reply shown in the wrong-password test.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        ActivityLogin login = typeLogin("9000000007", "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.await();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid mobile number or password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A rejected login must leave no token saved.
        assertEquals("", session().getString("token", ""));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        Backend.login("9000000007", "mr123");
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        Backend.await();
        dashboard.findViewById(R.id.tabProfile).performClick();
        Backend.await();
        // The profile tab is opened and its load awaited before Logout is found, since txtLogout
        // is looked up only after that tab is shown.
        dashboard.findViewById(R.id.txtLogout).performClick();

        assertEquals(ActivityLogin.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Logout must clear every key, so the splash goes back to login afterwards.
        assertTrue(session().getAll().isEmpty());
        assertEquals(ActivityLogin.class.getName(), splashOpens().getComponent().getClassName());
    }
}
