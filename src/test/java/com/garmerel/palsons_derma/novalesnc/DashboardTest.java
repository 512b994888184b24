/*
 * Robolectric tests of both dashboards, the version check and update screen, the notification
 * badge and list, the shared request queue, the no-survey message and the no-network screen. Each
 * test runs against a fresh ApiServer set up by the Backend rule. Tests log in with Backend.login,
 * which sets the saved session and the App fields. They open screens with Backend.open, which
 * waits until no progress dialog is showing, and follow screen changes with
 * shadowOf(...).getNextStartedActivity().
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNoNetworkError;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNotification;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityNotificationDetails;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityUpdate;
import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both dashboards, the version check and the update screen, notifications, no network. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * As an ExternalResource rule, Backend restarts the server and clears the App static fields
     * before each test, and stops the server afterwards.
     */
    @Rule
    public final Backend backend = new Backend();

    /** The tab is raised and coloured exactly when it is the selected one. */
    static void assertTab(Activity dashboard, int tabId, boolean selected) {
        // The tab is looked up by the given id; the Home tab has no such id, so it is checked by
        // its index instead.
        CardView tab = dashboard.findViewById(tabId);
        TextView label = tab.findViewById(R.id.txtTabLabel);
        // A raised tab has a negative top margin and a white label. Both checks must agree with
        // the expected state, so a tab that is raised but not coloured fails.
        assertEquals(selected, ((ViewGroup.MarginLayoutParams) tab.getLayoutParams()).topMargin < 0);
        assertEquals(selected, label.getCurrentTextColor() == dashboard.getResources().getColor(R.color.white));
    }

    @Test
    public void mrDashboardOpensOnHomeAndSwitchesTabs() throws Exception {
        Backend.login("9000000007", "mr123");
        // An MR login; Backend.open returns once the dashboard's first answers have arrived.
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        ViewGroup tabs = dashboard.findViewById(R.id.layoutTab);
        // The Home tab is child 0 of the tab row because ActivityDashboard inserts it at index 0.
        assertEquals("Home", ((TextView) tabs.getChildAt(0).findViewById(R.id.txtTabLabel)).getText().toString());
        // btnDrSurvey exists only in the Home fragment, so finding it shows that Home opened
        // first.
        assertNotNull(dashboard.findViewById(R.id.btnDrSurvey));
        assertTab(dashboard, R.id.tabReport, false);
        // canSurvey is filled from the server's answer during the dashboard's startup calls.
        assertEquals("yes", App.canSurvey);

        // Each pair is a tab id and a view found only in that tab's fragment.
        int[][] switches = {{R.id.tabReport, R.id.rvPatients}, {R.id.tabProfile, R.id.txtLogout}, {R.id.tabContact, R.id.btnSubmitFeedback}};
        for (int[] tabAndView : switches) {
            dashboard.findViewById(tabAndView[0]).performClick();
            Backend.await();
            assertNotNull(dashboard.findViewById(tabAndView[1]));
            // The Home button disappearing shows that the fragment was replaced rather than
            // stacked.
            assertNull(dashboard.findViewById(R.id.btnDrSurvey));
            for (int[] other : switches) {
                // `other == tabAndView` compares array references, so exactly the clicked tab is
                // expected to be selected.
                assertTab(dashboard, other[0], other == tabAndView);
            }
        }
        // The Home tab is clicked by its index because it has no id.
        tabs.getChildAt(0).performClick();
        Backend.await();
        assertNotNull(dashboard.findViewById(R.id.btnDrSurvey));
        // Contact was the last tab selected, so this checks that selecting Home cleared it.
        assertTab(dashboard, R.id.tabContact, false);
    }

    @Test
    public void managerDashboardOpensOnReportAndSwitchesTabs() throws Exception {
        Backend.login("9000000001", "zsm123");
        // A manager login opens the parent dashboard, which starts on the Report tab.
        ActivityManagerDashboard dashboard = Backend.open(ActivityManagerDashboard.class);
        assertNotNull(dashboard.findViewById(R.id.btnRankReport));
        assertTab(dashboard, R.id.tabReport, true);
        assertTab(dashboard, R.id.tabProfile, false);
        // Nothing was started, so with matching versions the update screen does not appear.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        dashboard.findViewById(R.id.tabProfile).performClick();
        Backend.await();
        assertNotNull(dashboard.findViewById(R.id.txtLogout));
        assertTab(dashboard, R.id.tabProfile, true);
        assertTab(dashboard, R.id.tabReport, false);
        dashboard.findViewById(R.id.tabContact).performClick();
        Backend.await();
        assertNotNull(dashboard.findViewById(R.id.btnSubmitFeedback));
        assertTab(dashboard, R.id.tabContact, true);
    }

    @Test
    public void anotherServerVersionOpensTheUpdateScreen() throws Exception {
        // The server reports a different app version, so the dashboard starts ActivityUpdate.
        Backend.start("0.0.8");
        Backend.login("9000000004", "asm123");
        ActivityManagerDashboard dashboard = Backend.open(ActivityManagerDashboard.class);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityUpdate.class.getName(), next.getComponent().getClassName());

        ActivityUpdate update = Backend.open(ActivityUpdate.class, next);
        update.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page for this package through a view intent.
        assertEquals("https://play.google.com/store/apps/details?id=com.garmerel.palsons_derma.novalesnc", store.getDataString());
        update.onBackPressed();
        // Back closes the update screen.
        assertTrue(update.isFinishing());
    }

    @Test
    public void notificationBadgeListAndDetails() throws Exception {
        Backend.login("9000000007", "mr123");
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        TextView badge = dashboard.findViewById(R.id.txtCount);
        // The badge shows the server's count of two notifications.
        assertEquals("2", badge.getText().toString());
        dashboard.findViewById(R.id.layoutNotification).performClick();
        // The click resets the badge to "0" at once, before the list opens.
        assertEquals("0", badge.getText().toString());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityNotification.class.getName(), next.getComponent().getClassName());

        ActivityNotification list = Backend.open(ActivityNotification.class, next);
        RecyclerView rows = list.findViewById(R.id.rvNotification);
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView firstText = rows.getChildAt(0).findViewById(R.id.txtNotification);
        assertEquals("The acne care survey is open. Add your doctors and start today.", firstText.getText().toString());
        rows.getChildAt(0).performClick();
        // Tapping the first row opens its details with the same text and the row's date.
        ActivityNotificationDetails details = Backend.open(ActivityNotificationDetails.class, shadowOf(list).getNextStartedActivity());
        assertEquals(firstText.getText().toString(), ((TextView) details.findViewById(R.id.txtNotification)).getText().toString());
        assertEquals("2026-12-01", ((TextView) details.findViewById(R.id.txtDate)).getText().toString());

        // A fresh dashboard still shows 0, so the seen count was saved.
        ActivityManagerDashboard again = Backend.open(ActivityDashboard.class);
        assertEquals("0", ((TextView) again.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void badgeKeepsTheSeenCountWhenTheServerRefusesTheCheck() throws Exception {
        Backend.login("9000000007", "mr123");
        // The session marks two notifications as seen and holds a token the server refuses.
        LoginTest.session().edit().putString("count_notification", "2").putString("token", "expired").commit();
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        assertEquals("0", ((TextView) dashboard.findViewById(R.id.txtCount)).getText().toString());
        // A refused check must not overwrite the stored seen count.
        assertEquals("2", LoginTest.session().getString("count_notification", ""));
    }

    @Test
    public void allCallsShareOneRequestQueue() throws Exception {
        Backend.login("9000000001", "zsm123");
        ActivityManagerDashboard dashboard = Backend.open(ActivityManagerDashboard.class);
        // Three more tab switches, each making its own calls.
        for (int tab : new int[]{R.id.tabProfile, R.id.tabReport, R.id.tabReport}) {
            dashboard.findViewById(tab).performClick();
            Backend.await();
        }
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
        // A Volley RequestQueue starts four NetworkDispatcher threads by default, so a count of
        // four means every call reused one queue.
        assertEquals(4, dispatchers);
    }

    @Test
    public void surveyButtonsShowTheServersMessageWhenTheUserMayNotSurvey() throws Exception {
        // This user's server answer disallows surveys and carries a message for that case.
        Backend.login("9000000009", "mr123");
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        for (int button : new int[]{R.id.btnDrSurvey, R.id.btnPatientSurvey}) {
            dashboard.findViewById(button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Surveys are closed for your area till further notice.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // Both survey buttons only show the message; no screen is started.
            assertNull(shadowOf(dashboard).getNextStartedActivity());
        }
    }

    @Test
    public void aServerThatNeverAnswersOpensTheNoNetworkScreen() throws Exception {
        Backend.login("9000000007", "mr123");
        // The server is stopped and a bare socket takes its port. The socket accepts connections
        // but never replies, so the request can only time out.
        Backend.stop();
        try (ServerSocket silent = new ServerSocket(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_login)).getPort())) {
            ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
            // A timed-out request leads to the no-network screen.
            assertEquals(ActivityNoNetworkError.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noNetworkScreenClosesOnlyWhenTheNetworkIsBack() throws Exception {
        Backend.login("9000000007", "mr123");
        // Here nothing listens on the port, so the connection is refused rather than timing out.
        Backend.stop();
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityNoNetworkError.class.getName(), next.getComponent().getClassName());

        ActivityNoNetworkError error = Backend.open(ActivityNoNetworkError.class, next);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the device look offline to the retry check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        error.findViewById(R.id.btnTryAgain).performClick();
        Backend.await();
        TextView snackbar = error.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No internet connection", snackbar.getText().toString());
        error.onBackPressed();
        // While offline, Back does not close the error screen.
        assertFalse(error.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.findViewById(R.id.btnTryAgain).performClick();
        // With the network restored, Try again closes the screen at once, without waiting for a
        // request.
        assertTrue(error.isFinishing());
    }
}
