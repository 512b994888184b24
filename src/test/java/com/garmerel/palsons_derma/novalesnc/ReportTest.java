/*
 * Robolectric tests for the doctor report: the list on the dashboard's report tab, the chart
 * screen of a doctor with status completed under three report types, download and share through
 * ActivityDownload, and percentage rounding. setUp logs in, keeps the login response for the token
 * used in a direct server call, and creates a relative "sdcard" folder. charts flattens every
 * chart card into text, so a whole screen is checked with one string. download takes the report's
 * pending request for ActivityDownload, opens it with that intent, optionally cancels, waits for
 * it to finish and returns its result to the report.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityDownload;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MR's doctor report, with download and share. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Login response from setUp. Its "token" authorises the direct download_file call.
     */
    JSONObject session;

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        session = Backend.login("9000000007", "mr123");
        // Relative to the test's working directory, and created before each test.
        new File("sdcard").mkdirs();
    }

    static RecyclerView reportList(ActivityDashboard dashboard) {
        dashboard.findViewById(R.id.tabReport).performClick();
        Backend.await();
        // The doctor list of the report tab reuses the view id rvPatients.
        return dashboard.findViewById(R.id.rvPatients);
    }

    static ActivityReport reportOf(String doctor) {
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        DoctorSurveyTest.row(reportList(dashboard), doctor).performClick();
        return Backend.next(dashboard, ActivityReport.class);
    }

    /**
     * Each chart of the screen as "question | answer line" and its bars as "label weights value;",
     * the weights being the bars' lengths out of 100.
     */
    static String charts(Activity screen) {
        // Each card yields "question | answer" or just the question, then one line per bar group.
        // A group is label, bar weights and value text, for example "  Topical retinoid 67 67
        // 67%/67%;".
        StringBuilder out = new StringBuilder();
        ViewGroup charts = screen.findViewById(R.id.layoutChart);
        for (int c = 0; c < charts.getChildCount(); c++) {
            View card = charts.getChildAt(c);
            TextView answer = card.findViewById(R.id.txtYourAnswer);
            // The " | answer" part is added only when the card has a txtYourAnswer view.
            out.append(((TextView) card.findViewById(R.id.txtQuestion)).getText()).append(answer == null ? "" : " | " + answer.getText()).append('\n');
            ViewGroup chart = card.findViewById(R.id.chart);
            // The chart's children come in pairs: the even index is the label TextView, and the
            // next index is a row whose first child holds the bars and whose second child holds
            // the value text.
            for (int i = 0; i < chart.getChildCount(); i += 2) {
                ViewGroup row = (ViewGroup) chart.getChildAt(i + 1);
                ViewGroup bars = (ViewGroup) row.getChildAt(0);
                out.append("  ").append(((TextView) chart.getChildAt(i)).getText());
                for (int b = 0; b < bars.getChildCount(); b++) {
                    // A bar may be wrapped in a ViewGroup, and then its first child carries the
                    // weight.
                    View bar = bars.getChildAt(b) instanceof ViewGroup ? ((ViewGroup) bars.getChildAt(b)).getChildAt(0) : bars.getChildAt(b);
                    // The float weight is cast to int, which truncates it.
                    out.append(' ').append((int) ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight);
                }
                // Newlines in the value text become '/', so two series read "33%/17%".
                out.append(' ').append(((TextView) row.getChildAt(1)).getText().toString().replace('\n', '/')).append(";\n");
            }
        }
        return out.toString();
    }

    static void chooseType(Activity screen, int position) {
        ((AppCompatSpinner) screen.findViewById(R.id.txtReportType)).setSelection(position);
        Backend.await();
    }

    /** Plays ActivityDownload to its end and hands its result back to the report. */
    static ActivityDownload download(Activity report, boolean cancel) {
        // Reads the ActivityDownload request the report started after the download or share tap.
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        ActivityDownload download = Backend.open(ActivityDownload.class, request.intent);
        if (cancel) {
            download.findViewById(R.id.btnCancel).performClick();
        }
        // Waits until the download screen finishes itself, whether it succeeded, failed or was
        // cancelled.
        Backend.await(download::isFinishing);
        // Passes the download's result code and intent back to the report as the reply to that
        // request.
        shadowOf(report).receiveResult(request.intent, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        return download;
    }

    @Test
    public void completedDoctorsReportShowsItsCharts() {
        ActivityReport report = reportOf("Dr. Arjun Rao");
        // The first three questions show bars that add up to 100. The free-text question has a
        // doctor answer but no bars.
        assertEquals("Which skin condition do you treat most often? | Doctor answer : Acne\n"
                + "  Acne 50 50%;\n  Eczema 25 25%;\n  Psoriasis 25 25%;\n  Fungal infection 0 0%;\n"
                + "How many patients with acne do you see in a week? | Doctor answer : 10 to 30\n"
                + "  Less than 10 25 25%;\n  10 to 30 50 50%;\n  More than 30 25 25%;\n"
                + "Which first treatment for mild acne is preferred? | Doctor answer : Topical retinoid\n"
                + "  Topical retinoid 50 50%;\n  Topical antibiotic 25 25%;\n  Benzoyl peroxide 25 25%;\n"
                + "Any other remark on acne care? | Doctor answer : Most of my patients ask about scars.\n", charts(report));
    }

    @Test
    public void theOtherTwoReportTypes() {
        ActivityReport report = reportOf("Dr. Arjun Rao");
        chooseType(report, 1);
        // Type 1 shows two bars per option. startsWith leaves out the later cards, and the first
        // argument prints the actual text on failure.
        assertTrue(charts(report), charts(report).startsWith("Which first treatment for mild acne is preferred?\n"
                + "  Topical retinoid 67 67 67%/67%;\n  Topical antibiotic 33 17 33%/17%;\n  Benzoyl peroxide 0 17 0%/17%;\n"
                + "How long have you had this skin problem?\n"));
        // Type 1 shows three chart cards.
        assertEquals(3, ((ViewGroup) report.findViewById(R.id.layoutChart)).getChildCount());
        chooseType(report, 2);
        assertTrue(charts(report), charts(report).startsWith("Which first treatment for mild acne is preferred? | Doctor answer : Topical retinoid\n"
                + "  Topical retinoid 67 67%;\n  Topical antibiotic 33 33%;\n  Benzoyl peroxide 0 0%;\n"
                + "How long have you had this skin problem? | Doctor answer : -\n  Less than 6 months 33 33%;\n"));
    }

    @Test
    public void downloadFetchesTheWholePdf() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityReport report = reportOf("Dr. Arjun Rao");
        report.findViewById(R.id.imgDownload).performClick();
        Backend.await();
        ActivityDownload download = download(report, false);
        assertEquals("File downloaded successfully", Backend.dialogMessage());

        // The result intent's "file" extra is the saved path, and the file's bytes must equal what
        // the server serves for this doctor.
        File file = new File(shadowOf(download).getResultIntent().getStringExtra("file"));
        String url = Backend.call("download_file", new JSONObject().put("type", "Doctor").put("doctor_id", "1"), session.getString("token"))
                .getJSONObject("data").getString("url");
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals("100%", ((TextView) download.findViewById(R.id.txtPercent)).getText().toString());
    }

    @Test
    public void shareOffersTheFileThroughAChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityReport report = reportOf("Dr. Arjun Rao");
        chooseType(report, 2);
        report.findViewById(R.id.imgShare).performClick();
        Backend.await();
        ActivityDownload download = download(report, false);

        // After a finished download, share starts a chooser that wraps an ACTION_SEND of a PDF
        // whose stream Uri points at the downloaded file.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(shadowOf(download).getResultIntent().getStringExtra("file")).getAbsolutePath(), new File(file.getPath()).getAbsolutePath());
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void cancelReturnsWithAbortedByUserAndStopsTheDownload() {
        // The paused executor holds AsyncTask background work until runAll, so Cancel is tapped
        // before any download work has run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityReport report = reportOf("Dr. Arjun Rao");
        report.findViewById(R.id.imgDownload).performClick();
        Backend.await();
        ActivityDownload download = download(report, true);
        assertEquals("File download aborted by user", Backend.dialogMessage());
        // The held work runs only after cancelling, and the result status must still be "cancel".
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", shadowOf(download).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void aDownloadThatFailsIsReportedAsFailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityReport report = reportOf("Dr. Arjun Rao");
        report.findViewById(R.id.imgDownload).performClick();
        Backend.await();
        // Backend.stop is called after the report's request but before download() runs the
        // download screen, and the failure dialog follows.
        Backend.stop();
        download(report, false);
        assertEquals("File download failed", Backend.dialogMessage());
    }

    @Test
    public void percentagesRoundAndZeroGivesZero() {
        ActivityReport report = reportOf("Dr. Arjun Rao");
        // Each case is {part, total, expected}: 1/3 gives 33, 2/3 rounds up to 67, 1/8 (12.5)
        // gives 13, a zero part gives 0, and a zero total also gives 0.
        int[][] cases = {{1, 3, 33}, {2, 3, 67}, {1, 8, 13}, {0, 5, 0}, {3, 0, 0}};
        for (int[] c : cases) {
            // Arrays.toString(c) names the failing case in the assertion message.
            assertEquals(Arrays.toString(c), c[2], report.getPercentage(c[0], c[1]));
        }
    }

    @Test
    public void listSearchesByNameAndAPendingDoctorOpensNothing() throws Exception {
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        RecyclerView doctors = reportList(dashboard);
        // The pending doctor's row opens no report.
        DoctorSurveyTest.row(doctors, "Dr. Farhan Ali").performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // The lower-case query "iyer" is used on the doctor list.
        Backend.search(dashboard.findViewById(R.id.txtSearch), doctors, "iyer", 1);
        // The filtered list is expected to hold the Dr. Meera Iyer row, which is looked up through
        // row.
        DoctorSurveyTest.row(doctors, "Dr. Meera Iyer");
    }
}
