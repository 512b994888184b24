/*
 * Checks the managers' report drill-down, starting from each manager's home tab. The first list
 * shows the level below the logged-in account, each tap opens the next level down, and the last
 * level lists one MR's doctors, whose tap opens the chart report. rows and texts flatten every
 * laid-out row into its visible texts, so a whole list is compared as one string such as "Name
 * Area 3/5 4;\n". reportButton logs in through Backend, so the account decides which filter screen
 * opens first. Chart checks reuse ReportTest's chooseType and charts helpers.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyASM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyMR;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityFilterSurveyRSM;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerSurveyReport;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerSurveyReportDr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The managers' survey drill-down down to one doctor's report. */
@RunWith(RobolectricTestRunner.class)
public class ManagerSurveyTest {

    @Rule
    public final Backend backend = new Backend();

    /** Each shown row of the list as its texts joined by " ". */
    static String rows(Activity screen, int list) {
        RecyclerView recycler = screen.findViewById(list);
        StringBuilder out = new StringBuilder();
        // Only rows currently laid out as children are read. Each row's texts are trimmed and
        // ended with ";\n".
        for (int i = 0; i < recycler.getChildCount(); i++) {
            out.append(texts(recycler.getChildAt(i)).trim()).append(";\n");
        }
        return out.toString();
    }

    static String texts(View view) {
        // Recurses depth-first: a TextView gives its text plus a space, and a ViewGroup joins its
        // children in order. Any other view gives "". A row holding TextViews "A" and "B" becomes
        // "A B ", which rows trims to "A B;\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static <T extends Activity> T tapRow(Activity screen, int list, int row, Class<T> next) {
        ((RecyclerView) screen.findViewById(list)).getChildAt(row).performClick();
        return Backend.next(screen, next);
    }

    /** The report button of the manager's home tab. */
    static Activity reportButton(String mobile, String password, Class<? extends Activity> expected) throws Exception {
        // Logging in first matters, because the account's level decides which filter screen the
        // report button opens.
        Backend.login(mobile, password);
        ActivityManagerDashboard dashboard = Backend.open(ActivityManagerDashboard.class);
        dashboard.findViewById(R.id.btnReport).performClick();
        return Backend.next(dashboard, expected);
    }

    @Test
    public void zsmDrillsDownToADoctorsCharts() throws Exception {
        // The ZSM account opens the RSM list. Each tap on row 0 goes one level down, ending at the
        // doctor report.
        Activity rsm = reportButton("9000000001", "zsm123", ActivityFilterSurveyRSM.class);
        assertEquals("Sunil Rao Maharashtra 3/5 4;\nAnita Desai Gujarat 1/1 2;\n", rows(rsm, R.id.rvRSM));
        Activity asm = tapRow(rsm, R.id.rvRSM, 0, ActivityFilterSurveyASM.class);
        assertEquals("Vikram Singh Mumbai 3/4 4;\nPriya Nair Pune 0/1 0;\n", rows(asm, R.id.rvASM));
        Activity mr = tapRow(asm, R.id.rvASM, 0, ActivityFilterSurveyMR.class);
        assertEquals("Amit Kumar Andheri 2/3 3;\nNeha Sharma Thane 1/1 1;\n", rows(mr, R.id.rvMR));
        Activity doctors = tapRow(mr, R.id.rvMR, 0, ActivityManagerSurveyReportDr.class);
        assertEquals("Dr. Arjun Rao Completed 3;\nDr. Meera Iyer Completed 0;\nDr. Farhan Ali Pending 0;\n", rows(doctors, R.id.rvDoctors));

        Activity report = tapRow(doctors, R.id.rvDoctors, 0, ActivityManagerSurveyReport.class);
        // Type 1 shows the doctor's own answer with counts and percentages. Type 3 labels it as
        // the doctor's answer against the others.
        ReportTest.chooseType(report, 1);
        assertTrue(ReportTest.charts(report), ReportTest.charts(report).startsWith("Which skin condition do you treat most often? | Your answer : Acne\n"
                + "  Acne 50 50%;\n  Eczema 25 25%;\n"));
        ReportTest.chooseType(report, 3);
        assertTrue(ReportTest.charts(report), ReportTest.charts(report).startsWith("Which first treatment for mild acne is preferred? | Doctor answer : Topical retinoid\n"
                + "  Topical retinoid 67 67%;\n"));
    }

    @Test
    public void eachLevelStartsBelowItself() throws Exception {
        // Each login replaces the session, so one test can check that the RSM account starts at
        // the ASM list and the ASM account at the MR list.
        Activity asm = reportButton("9000000003", "rsm123", ActivityFilterSurveyASM.class);
        assertEquals("Kiran Patel Ahmedabad 1/1 2;\n", rows(asm, R.id.rvASM));
        Activity mr = reportButton("9000000005", "asm123", ActivityFilterSurveyMR.class);
        assertEquals("Rahul Joshi Kothrud 0/1 0;\n", rows(mr, R.id.rvMR));
    }

    @Test
    public void searchFiltersEachListByName() throws Exception {
        Activity rsm = reportButton("9000000001", "zsm123", ActivityFilterSurveyRSM.class);
        Activity asm = tapRow(rsm, R.id.rvRSM, 0, ActivityFilterSurveyASM.class);
        // Each search narrows a list to one row. The RSM list is searched last, after the lower
        // screens have been opened from it.
        Backend.search(asm.findViewById(R.id.txtSearch), asm.findViewById(R.id.rvASM), "vikram", 1);
        Activity mr = tapRow(asm, R.id.rvASM, 0, ActivityFilterSurveyMR.class);
        Backend.search(mr.findViewById(R.id.txtSearch), mr.findViewById(R.id.rvMR), "neha", 1);
        assertEquals("Neha Sharma Thane 1/1 1;\n", rows(mr, R.id.rvMR));
        Backend.search(rsm.findViewById(R.id.txtSearch), rsm.findViewById(R.id.rvRSM), "anita", 1);
        assertEquals("Anita Desai Gujarat 1/1 2;\n", rows(rsm, R.id.rvRSM));

        // The doctor list is opened directly with mr_id "7". The upper-case "ALI" must still match
        // a mixed-case name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityManagerSurveyReportDr.class).putExtra("mr_id", "7");
        Activity doctors = Backend.open(ActivityManagerSurveyReportDr.class, intent);
        Backend.search(doctors.findViewById(R.id.txtSearch), doctors.findViewById(R.id.rvDoctors), "ALI", 1);
        assertEquals("Dr. Farhan Ali Pending 0;\n", rows(doctors, R.id.rvDoctors));
    }

    @Test
    public void reportAsksForATypeAndNeedsPatientsForDoctorVsPatients() throws Exception {
        Backend.login("9000000001", "zsm123");
        // patient_count "0" lets the doctor-versus-patients type be refused without asking the
        // server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityManagerSurveyReport.class).putExtra("dr_id", "2").putExtra("patient_count", "0");
        Activity report = Backend.open(ActivityManagerSurveyReport.class, intent);
        assertEquals("Select report type", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((android.view.ViewGroup) report.findViewById(R.id.layoutChart)).getChildCount());

        // The dialog count is taken before choosing the type and compared after, so no new dialog
        // may appear when the type is refused.
        int requests = ShadowDialog.getShownDialogs().size();
        ReportTest.chooseType(report, 3);
        assertEquals("No Patient Available", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((android.view.ViewGroup) report.findViewById(R.id.layoutChart)).getChildCount());
        assertEquals(requests, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serversErrorClosesTheList() throws Exception {
        Backend.login("9000000001", "zsm123");
        // rsm_id "99" gets an error reply from the server. Answering the dialog must close the
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFilterSurveyASM.class).putExtra("rsm_id", "99");
        Activity asm = Backend.open(ActivityFilterSurveyASM.class, intent);
        assertEquals("User not found", Backend.dialogMessage());
        Backend.answerDialog();
        assertTrue(asm.isFinishing());
    }
}
