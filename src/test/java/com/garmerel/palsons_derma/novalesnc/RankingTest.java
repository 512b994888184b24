/*
 * Robolectric tests for the managers' ranking screens. The level shown first depends on the
 * account: 9000000001 lands on the RSM ranking, 9000000002 on the ASM ranking and 9000000006 on
 * the MR ranking, and a row tap drills down one level. ManagerSurveyTest.rows gives each list as
 * text, one "rank name area count unit;" line per row. The spinners txtAreaType and txtReportType
 * reload the figures, and choose waits for that reload. The ranking report screen is opened
 * directly with an explicit intent.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankASM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankMR;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterRankRSM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerRankingReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The managers' rankings. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Logs in, opens the manager dashboard, taps the rank button and returns the screen started,
     * typed as the level expected for that account.
     */
    static Activity rankButton(String mobile, String password, Class<? extends Activity> expected) throws Exception {
        Backend.login(mobile, password);
        ActivityManagerDashboard dashboard = Backend.open(ActivityManagerDashboard.class);
        dashboard.findViewById(R.id.btnRankReport).performClick();
        return Backend.next(dashboard, expected);
    }

    static void choose(Activity screen, int spinner, int position) {
        ((AppCompatSpinner) screen.findViewById(spinner)).setSelection(position);
        Backend.await();
    }

    @Test
    public void zsmSeesItsRsmRankingAndDrillsDown() throws Exception {
        Activity rsm = rankButton("9000000001", "zsm123", ActivityFilterRankRSM.class);
        assertEquals("1 Sunil Rao Maharashtra 3 Doctors;\n2 Anita Desai Gujarat 1 Doctors;\n", ManagerSurveyTest.rows(rsm, R.id.rvRSM));
        // Tapping row 0 (Sunil Rao) opens the ASM ranking.
        Activity asm = ManagerSurveyTest.tapRow(rsm, R.id.rvRSM, 0, ActivityFilterRankASM.class);
        assertEquals("1 Vikram Singh Mumbai 3 Doctors;\n3 Priya Nair Pune 0 Doctors;\n", ManagerSurveyTest.rows(asm, R.id.rvASM));
        Activity mr = ManagerSurveyTest.tapRow(asm, R.id.rvASM, 0, ActivityFilterRankMR.class);
        assertEquals("1 Amit Kumar Andheri 2 Doctors;\n2 Neha Sharma Thane 1 Doctors;\n", ManagerSurveyTest.rows(mr, R.id.rvMR));
        ((RecyclerView) mr.findViewById(R.id.rvMR)).getChildAt(0).performClick();
        assertNull(shadowOf(mr).getNextStartedActivity());
    }

    @Test
    public void typeAndAreaFiltersChangeTheFigures() throws Exception {
        Activity asm = rankButton("9000000002", "rsm123", ActivityFilterRankASM.class);
        assertEquals("1 Vikram Singh Mumbai 3 Doctors;\n3 Priya Nair Pune 0 Doctors;\n", ManagerSurveyTest.rows(asm, R.id.rvASM));
        choose(asm, R.id.txtAreaType, 1);
        // With area type 1, Priya Nair's rank changes from 3 to 2 while the doctor counts stay the
        // same.
        assertEquals("1 Vikram Singh Mumbai 3 Doctors;\n2 Priya Nair Pune 0 Doctors;\n", ManagerSurveyTest.rows(asm, R.id.rvASM));
        choose(asm, R.id.txtReportType, 1);
        // Report type 1 ranks by patients instead of doctors.
        assertEquals("1 Vikram Singh Mumbai 4 Patients;\n2 Priya Nair Pune 0 Patients;\n", ManagerSurveyTest.rows(asm, R.id.rvASM));
    }

    @Test
    public void asmStartsAtItsMrRanking() throws Exception {
        Activity mr = rankButton("9000000006", "asm123", ActivityFilterRankMR.class);
        // Sneha Shah keeps rank 2 though she is the only row listed.
        assertEquals("2 Sneha Shah Navrangpura 1 Doctors;\n", ManagerSurveyTest.rows(mr, R.id.rvMR));
    }

    @Test
    public void rsmsRankingReportKeepsToItsOwnMrs() throws Exception {
        Backend.login("9000000002", "rsm123");
        Activity report = Backend.open(ActivityManagerRankingReport.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManagerRankingReport.class));
        choose(report, R.id.txtReportType, 1);
        // The RSM's report lists its three MRs, while the same report for 9000000001 below also
        // includes Sneha Shah.
        assertEquals("1 Amit Kumar Andheri;\n2 Neha Sharma Thane;\n3 Rahul Joshi Kothrud;\n", ManagerSurveyTest.rows(report, R.id.rvRankingReport));
    }

    @Test
    public void rankingReportListsMrsByDoctorsOrByPatients() throws Exception {
        Backend.login("9000000001", "zsm123");
        Activity report = Backend.open(ActivityManagerRankingReport.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityManagerRankingReport.class));
        // The list is empty until a report type is chosen.
        assertEquals("", ManagerSurveyTest.rows(report, R.id.rvRankingReport));
        choose(report, R.id.txtReportType, 1);
        // Neha Sharma and Sneha Shah share rank 2, and the next MR is ranked 4. Type 2 below gives
        // ranks 1 to 4 in a different order.
        assertEquals("1 Amit Kumar Andheri;\n2 Neha Sharma Thane;\n2 Sneha Shah Navrangpura;\n4 Rahul Joshi Kothrud;\n",
                ManagerSurveyTest.rows(report, R.id.rvRankingReport));
        choose(report, R.id.txtReportType, 2);
        assertEquals("1 Amit Kumar Andheri;\n2 Sneha Shah Navrangpura;\n3 Neha Sharma Thane;\n4 Rahul Joshi Kothrud;\n",
                ManagerSurveyTest.rows(report, R.id.rvRankingReport));
    }
}
