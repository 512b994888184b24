/*
 * Robolectric tests of the patient survey: choosing a doctor, adding a patient through the consent
 * form, answering the four survey questions and searching the patient list. The static helpers
 * chain screens: doctorList opens the dashboard and taps the survey button, patientsOf also taps a
 * doctor row, and agree fills and submits the consent form. setUp logs in before any screen is
 * opened. The chosen doctor and patient travel between screens in App.selectedSurveyDr and
 * App.selectedSurveyPatient, which the tests read and set directly.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityConsentPatient;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveyPatient;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveySelectDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveySelectPatient;
import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The patient survey. */
@RunWith(RobolectricTestRunner.class)
public class PatientSurveyTest {

    /**
     * JUnit builds a new test instance for each test method, so each test runs inside a fresh
     * Backend rule.
     */
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen the helpers open works with the session of
        // account 9000000007.
        Backend.login("9000000007", "mr123");
    }

    static ActivitySurveySelectDoctor doctorList() {
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        dashboard.findViewById(R.id.btnPatientSurvey).performClick();
        // Backend.next is given the screen that fired the click and the expected class, and its
        // result is typed as that class.
        return Backend.next(dashboard, ActivitySurveySelectDoctor.class);
    }

    static ActivitySurveySelectPatient patientsOf(String doctor) {
        ActivitySurveySelectDoctor doctors = doctorList();
        // DoctorSurveyTest.row picks the row showing the doctor's name out of rvDoctors.
        DoctorSurveyTest.row(doctors.findViewById(R.id.rvDoctors), doctor).performClick();
        return Backend.next(doctors, ActivitySurveySelectPatient.class);
    }

    /**
     * Joins each laid-out child's txtPatientName text with a trailing ';', so three patients give
     * "A;B;C;" and an empty list gives "". Only children currently attached to the RecyclerView
     * are read, not the adapter's full count.
     */
    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.txtPatientName)).getText()).append(';');
        }
        return names.toString();
    }

    static View question(ActivitySurveyPatient survey, int index) {
        RecyclerView questions = survey.findViewById(R.id.rvQuestions);
        // The answer view is the second child of the first child of layoutQuestion in the holder
        // at that position. findViewHolderForAdapterPosition returns null for an item that is not
        // bound yet, and this line would then throw NullPointerException.
        return ((ViewGroup) ((ViewGroup) questions.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layoutQuestion)).getChildAt(0)).getChildAt(1);
    }

    static ActivityConsentPatient consent(String name, String mobile) {
        // Opens the consent screen on its own, without the patient list, so the survey doctor must
        // already be set in App.
        return agree(Backend.open(ActivityConsentPatient.class), name, mobile);
    }

    static ActivityConsentPatient agree(ActivityConsentPatient consent, String name, String mobile) {
        ((EditText) consent.findViewById(R.id.txtPatientName)).setText(name);
        ((EditText) consent.findViewById(R.id.txtPatientMobile)).setText(mobile);
        consent.findViewById(R.id.btnAgree).performClick();
        // Waits for the consent request to finish before handing the same activity back for
        // chaining.
        Backend.await();
        return consent;
    }

    @Test
    public void newPatientIsSurveyedAndListed() {
        ActivitySurveySelectDoctor doctors = doctorList();
        // The add-doctor button stays hidden on the survey's doctor list.
        assertEquals(View.GONE, doctors.findViewById(R.id.fabAddDoctor).getVisibility());
        DoctorSurveyTest.row(doctors.findViewById(R.id.rvDoctors), "Dr. Arjun Rao").performClick();
        ActivitySurveySelectPatient patients = Backend.next(doctors, ActivitySurveySelectPatient.class);
        assertEquals("Ravi Verma;Pooja Gupta;Sanjay Das;", names(patients.findViewById(R.id.rvPatients)));

        patients.findViewById(R.id.fabAddPatient).performClick();
        ActivityConsentPatient consent = Backend.next(patients, ActivityConsentPatient.class);
        agree(consent, "Leela Menon", "9822222222");
        // The patient is stored in App as soon as consent succeeds, before the survey screen is
        // checked.
        assertEquals("Leela Menon", App.selectedSurveyPatient.getName());
        ActivitySurveyPatient survey = Backend.next(consent, ActivitySurveyPatient.class);

        assertEquals("Dr. Arjun Rao", ((TextView) survey.findViewById(R.id.txtDoctorName)).getText().toString());
        // Four questions: the loop below answers indexes 0 to 2 by tapping the first option, and
        // index 3 is a free-text field.
        assertEquals("Question 1 of 4", ((TextView) survey.findViewById(R.id.txtQuestionCount)).getText().toString());
        // Idling the main looper for two seconds after each Next lets posted, delayed work run, so
        // the next question's holder is bound before question() reads it.
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) question(survey, i)).getChildAt(0).performClick();
            survey.findViewById(R.id.txtNext).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        ((EditText) question(survey, 3)).setText("Itching after sweating.");
        // Next on the last question submits the answers. await holds until the request completes
        // and the dialog appears.
        survey.findViewById(R.id.txtNext).performClick();
        Backend.await();
        assertEquals("Survey submitted successfully", Backend.dialogMessage());
        Backend.answerDialog();
        // Dismissing the success dialog returns to the patient list, which now ends with the new
        // patient.
        ActivitySurveySelectPatient listed = Backend.next(survey, ActivitySurveySelectPatient.class);
        assertEquals("Ravi Verma;Pooja Gupta;Sanjay Das;Leela Menon;", names(listed.findViewById(R.id.rvPatients)));
    }

    @Test
    public void pendingDoctorAsksForItsSurveyFirst() {
        ActivitySurveySelectDoctor doctors = doctorList();
        // Dr. Farhan Ali's status is "Pending", so tapping the row shows a dialog and starts no
        // screen.
        DoctorSurveyTest.row(doctors.findViewById(R.id.rvDoctors), "Dr. Farhan Ali").performClick();
        assertEquals("Please complete the survey of doctor", Backend.dialogMessage());
        assertNull(shadowOf(doctors).getNextStartedActivity());
    }

    @Test
    public void consentChecksItsFieldsAndShowsTheServersError() {
        // Sets the pending doctor directly because consent() skips the doctor list. The valid case
        // at the end therefore reaches the server and gets its refusal.
        App.selectedSurveyDr = new ListDoctor("3", "SVL1003", "http://localhost:8765/files/none.jpg", "Dr. Farhan Ali", "9810000003", "Pending", "Dermatologist");
        // Each case is {name, mobile, expected error}. "98222" has only five digits.
        String[][] cases = {{"", "9822222222", "Enter patient name"}, {"Leela Menon", "", "Enter mobile number"}, {"Leela Menon", "98222", "Check mobile number"}};
        for (String[] c : cases) {
            ActivityConsentPatient consent = consent(c[0], c[1]);
            // The error is read from the name field when the name is empty, otherwise from the
            // mobile field, so the second and third cases both check the mobile field.
            EditText field = consent.findViewById(c[0].isEmpty() ? R.id.txtPatientName : R.id.txtPatientMobile);
            // String.valueOf turns a missing error into "null", so the comparison fails with a
            // readable value instead of a NullPointerException.
            assertEquals(c[2], String.valueOf(field.getError()));
            assertNull(shadowOf(consent).getNextStartedActivity());
        }
        ActivityConsentPatient consent = consent("Leela Menon", "9822222222");
        assertEquals("Please complete the survey of doctor", Backend.dialogMessage());
        // After the server's refusal the consent screen stays open and no patient is selected.
        assertFalse(consent.isFinishing());
        assertNull(App.selectedSurveyPatient);
    }

    @Test
    public void submitWithAQuestionUnansweredAsksForAllAnswers() {
        ActivitySurveySelectPatient patients = patientsOf("Dr. Arjun Rao");
        patients.findViewById(R.id.fabAddPatient).performClick();
        ActivityConsentPatient consent = Backend.next(patients, ActivityConsentPatient.class);
        agree(consent, "Leela Menon", "9822222222");
        ActivitySurveyPatient survey = Backend.next(consent, ActivitySurveyPatient.class);
        for (int i = 0; i < 3; i++) {
            // Nothing is tapped before Next here, so the first three questions are left
            // unanswered.
            survey.findViewById(R.id.txtNext).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        ((EditText) question(survey, 3)).setText("Itching after sweating.");
        survey.findViewById(R.id.txtNext).performClick();
        // The submission is refused on the screen with a dialog, and no next screen is started.
        assertEquals("Answer all questions", Backend.dialogMessage());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void searchFiltersThePatientsByName() throws Exception {
        ActivitySurveySelectPatient patients = patientsOf("Dr. Arjun Rao");
        RecyclerView list = patients.findViewById(R.id.rvPatients);
        // The upper-case query "GUPTA" still matches "Pooja Gupta", so the filter ignores case.
        Backend.search(patients.findViewById(R.id.txtSearch), list, "GUPTA", 1);
        assertEquals("Pooja Gupta;", names(list));
    }
}
