/*
 * Drives the doctor survey screens under Robolectric against the Backend rule, with each test
 * built from the static helpers below. setUp logs in with the MR account before every test, so any
 * screen a helper opens later runs with that session. The helpers walk from the dashboard through
 * consent to the doctor list, fill the add-doctor form, attach a photo and a visiting card, and
 * read or click the question cards. A full pass must follow the order the app enforces: list, add
 * form, survey, submit, then back to the dashboard. Most checks compare the message of the latest
 * dialog or a field's error text.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityAddDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityConsentDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveyDoctor;
import com.garmerel.palsons_derma.novalesnc.activity.ActivitySurveySelectDoctor;
import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor survey, from the home button to a Completed doctor. */
@RunWith(RobolectricTestRunner.class)
public class DoctorSurveyTest {

    /**
     * JUnit needs rule fields to be public, and it builds a new test instance for each test
     * method, so each test gets its own Backend.
     */
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // Tests that open the add form or the survey directly, skipping the dashboard, depend on
        // this session being in place.
        Backend.login("9000000007", "mr123");
    }

    /** Home's doctor button, then the consent, to the doctor list. */
    static ActivitySurveySelectDoctor doctorList() {
        // Each Backend.next call is given the screen that was clicked and the class expected to
        // open from it. The dashboard button must therefore be clicked before Agree.
        ActivityDashboard dashboard = Backend.open(ActivityDashboard.class);
        dashboard.findViewById(R.id.btnDrSurvey).performClick();
        ActivityConsentDoctor consent = Backend.next(dashboard, ActivityConsentDoctor.class);
        consent.findViewById(R.id.btnAgree).performClick();
        return Backend.next(consent, ActivitySurveySelectDoctor.class);
    }

    /** The row of the named doctor in the shown list. */
    static View row(RecyclerView list, String name) {
        // Only rows currently laid out as children are searched, so a doctor scrolled out of view
        // is not found. The null check skips children that have no name view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.txtDoctorName);
            if (text != null && text.getText().toString().equals(name)) {
                return row;
            }
        }
        // Throwing AssertionError makes a missing row count as a test failure rather than an
        // error.
        throw new AssertionError("no row " + name);
    }

    /**
     * The field is looked up under the given root view. The cast fails with ClassCastException if
     * the id does not belong to an EditText.
     */
    static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void chooseFromDialog(int item) {
        // Clicks the entry at this position in the list of the dialog Backend.dialog returns,
        // passing it as both position and id. addPictures uses 0 for the camera and 1 for the
        // gallery.
        Backend.dialog().getListView().performItemClick(null, item, item);
    }

    static void fill(ActivityAddDoctor add, String name, String svl, int speciality, String mobile) {
        // Text fields are found through the window's decor view. The speciality is chosen by
        // spinner position, and the first test checks that position 2 is "Cosmetologist".
        View screen = add.getWindow().getDecorView();
        type(screen, R.id.txtDrName, name);
        type(screen, R.id.txtDrSVLNo, svl);
        ((AppCompatSpinner) add.findViewById(R.id.txtDrSpeciality)).setSelection(speciality);
        type(screen, R.id.txtDrMobile, mobile);
    }

    /** Camera for the photo (asking for the permission first), gallery for the visiting card. */
    static void addPictures(ActivityAddDoctor add) throws Exception {
        // Photo path: tap the photo, choose the camera entry, and expect a CAMERA permission
        // request. The permission is then granted and reported back with request code 1 before the
        // photo is taken.
        add.findViewById(R.id.imgDrPhoto).performClick();
        chooseFromDialog(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Reading it here also removes it from the queue of started
        // activities.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // The grant is registered in the shadow application before the callback runs, so any
        // permission check made inside onRequestPermissionsResult sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.takePhoto(add);

        // READ_EXTERNAL_STORAGE is granted before the card is tapped, so no permission round trip
        // is driven for the gallery path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.findViewById(R.id.imgDrCard).performClick();
        chooseFromDialog(1);
        Phone.pickFromGallery(add);
    }

    static View question(ActivitySurveyDoctor survey, int index) {
        RecyclerView questions = survey.findViewById(R.id.rvQuestions);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers only ask for a card that is attached. Child 0 of layoutQuestion is the card's
        // own layout. Its child 1 is the answer widget: a RadioGroup for the first three questions
        // and an EditText for the fourth.
        return ((ViewGroup) questions.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layoutQuestion)).getChildAt(0);
    }

    static void move(ActivitySurveyDoctor survey, int button) {
        survey.findViewById(button).performClick();
        // Idling the main looper for two seconds runs work the click posted with a delay, so the
        // next read sees the new card.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static String text(ActivitySurveyDoctor survey, int id) {
        return ((TextView) survey.findViewById(id)).getText().toString();
    }

    @Test
    public void newDoctorIsAddedSurveyedAndCompleted() throws Exception {
        // Full pass: add a new doctor from the list, answer all four questions, go back one card
        // and forward again, submit, and see the doctor marked Completed in a freshly opened list.
        ActivitySurveySelectDoctor list = doctorList();
        list.findViewById(R.id.fabAddDoctor).performClick();
        ActivityAddDoctor add = Backend.next(list, ActivityAddDoctor.class);
        assertEquals("Cosmetologist", ((AppCompatSpinner) add.findViewById(R.id.txtDrSpeciality)).getItemAtPosition(2));
        fill(add, "Dr. Nisha Kapoor", "SVL1009", 2, "9811111111");
        addPictures(add);
        add.findViewById(R.id.btnAddDr).performClick();
        // The add request's reply has to be processed before its result dialog can be read.
        Backend.await();
        assertEquals("Doctor added successfully", Backend.dialogMessage());
        Backend.answerDialog();
        ActivitySurveyDoctor survey = Backend.next(add, ActivitySurveyDoctor.class);
        // The add form finishes when the survey opens, so Back from the survey does not return to
        // the form.
        assertTrue(add.isFinishing());

        assertEquals("Dr. Nisha Kapoor", text(survey, R.id.txtDoctorName));
        // Four children in the question counter match the four questions the loop and the "of 4"
        // labels expect.
        assertEquals(4, ((ViewGroup) survey.findViewById(R.id.layoutQuestionCount)).getChildCount());
        // Option 1 is chosen on each of the three radio cards, with the counter and the Next label
        // checked before each move.
        for (int i = 0; i < 3; i++) {
            assertEquals("Question " + (i + 1) + " of 4", text(survey, R.id.txtQuestionCount));
            assertEquals("Next", text(survey, R.id.txtNext));
            RadioGroup options = (RadioGroup) ((ViewGroup) question(survey, i)).getChildAt(1);
            options.getChildAt(1).performClick();
            move(survey, R.id.txtNext);
        }
        assertEquals("Question 4 of 4", text(survey, R.id.txtQuestionCount));
        assertEquals("Submit", text(survey, R.id.txtNext));
        ((EditText) ((ViewGroup) question(survey, 3)).getChildAt(1)).setText("Patients ask for scar care.");
        // Going back to card 3 and forward again checks that both the radio choice and the typed
        // text survive the move.
        move(survey, R.id.txtBack);
        assertEquals("Question 3 of 4", text(survey, R.id.txtQuestionCount));
        assertTrue(((RadioButton) ((ViewGroup) ((ViewGroup) question(survey, 2)).getChildAt(1)).getChildAt(1)).isChecked());
        move(survey, R.id.txtNext);
        assertEquals("Patients ask for scar care.", ((EditText) ((ViewGroup) question(survey, 3)).getChildAt(1)).getText().toString());

        // A plain click is used here instead of move, because submitting sends a request that is
        // waited on with Backend.await rather than by idling.
        survey.findViewById(R.id.txtNext).performClick();
        Backend.await();
        assertEquals("Survey submitted successfully", Backend.dialogMessage());
        Backend.answerDialog();
        Backend.next(survey, ActivityDashboard.class);

        // The list is reopened through the dashboard and the consent screen, so the row status
        // comes from a fresh load.
        RecyclerView doctors = doctorList().findViewById(R.id.rvDoctors);
        assertEquals("Completed", ((TextView) row(doctors, "Dr. Nisha Kapoor").findViewById(R.id.txtSurveyStatus)).getText().toString());
    }

    @Test
    public void addDoctorChecksEachFieldInOrder() throws Exception {
        ActivityAddDoctor add = Backend.open(ActivityAddDoctor.class);
        View screen = add.getWindow().getDecorView();
        Object[][] steps = {
                {R.id.txtDrName, "Dr. Nisha Kapoor", "Enter doctor name"},
                {R.id.txtDrSVLNo, "SVL1009", "Enter doctor SVL number"},
                {R.id.txtDrSpeciality, 1, "Select Speciality"},
                {R.id.txtDrMobile, "981111", "Enter mobile number"},
                {R.id.txtDrMobile, "9811111111", "Check mobile number"},
                {R.id.imgDrPhoto, null, "Capture doctor image"},
                {R.id.imgDrCard, null, "Capture doctor visiting card"}};
        // Each step is the field id, the value that satisfies that check, and the expected
        // message. A null value marks an image field.
        for (Object[] step : steps) {
            add.findViewById(R.id.btnAddDr).performClick();
            View field = add.findViewById((Integer) step[0]);
            // For text fields the message is the field's error, and String.valueOf turns a missing
            // error into "null" so the comparison fails instead of throwing. For other fields the
            // message comes from a dialog.
            String shown = field instanceof EditText ? String.valueOf(((EditText) field).getError()) : Backend.dialogMessage();
            assertEquals(step[2], shown);
            // A failed check must leave the Add button enabled.
            assertTrue(add.findViewById(R.id.btnAddDr).isEnabled());
            if (field instanceof EditText) {
                ((EditText) field).setText((String) step[1]);
            } else if (step[1] != null) {
                ((AppCompatSpinner) field).setSelection((Integer) step[1]);
            } else {
                // The image views are marked by setting their tag to "selected" instead of taking
                // pictures. The next pass getting past that check confirms this is enough.
                field.setTag("selected");
            }
        }
    }

    @Test
    public void pendingDoctorOpensFilledInAndCompletedOneDoesNot() {
        ActivitySurveySelectDoctor list = doctorList();
        RecyclerView doctors = list.findViewById(R.id.rvDoctors);
        row(doctors, "Dr. Arjun Rao").performClick();
        assertEquals("Survey already done for this doctor", Backend.dialogMessage());
        assertNull(shadowOf(list).getNextStartedActivity());

        row(doctors, "Dr. Farhan Ali").performClick();
        ActivityAddDoctor edit = Backend.next(list, ActivityAddDoctor.class);
        EditText svl = edit.findViewById(R.id.txtDrSVLNo);
        assertEquals("SVL1003", svl.getText().toString());
        assertFalse(svl.isEnabled());
        assertEquals("Dr. Farhan Ali", ((EditText) edit.findViewById(R.id.txtDrName)).getText().toString());
        assertEquals("9810000003", ((EditText) edit.findViewById(R.id.txtDrMobile)).getText().toString());
        assertEquals("Dermatologist", ((AppCompatSpinner) edit.findViewById(R.id.txtDrSpeciality)).getSelectedItem());
    }

    @Test
    public void svlNumberOfAnotherMrShowsTheServersError() throws Exception {
        ActivityAddDoctor add = Backend.open(ActivityAddDoctor.class);
        fill(add, "Dr. Nisha Kapoor", "SVL2001", 1, "9811111111");
        addPictures(add);
        add.findViewById(R.id.btnAddDr).performClick();
        Backend.await();
        assertEquals("SVL number SVL2001 belongs to another MR's doctor", Backend.dialogMessage());
        Backend.answerDialog();
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.btnAddDr).isEnabled());
    }

    @Test
    public void submitWithAQuestionUnansweredAsksForAllAnswers() {
        // The survey is opened directly without the list, so the doctor it shows is placed in
        // App.selectedSurveyDr first.
        App.selectedSurveyDr = new ListDoctor("3", "SVL1003", "http://localhost:8765/files/none.jpg", "Dr. Farhan Ali", "9810000003", "Pending", "Dermatologist");
        ActivitySurveyDoctor survey = Backend.open(ActivitySurveyDoctor.class);
        // Only the three radio cards are answered, and the fourth text card is left empty.
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) ((ViewGroup) question(survey, i)).getChildAt(1)).getChildAt(0).performClick();
            move(survey, R.id.txtNext);
        }
        survey.findViewById(R.id.txtNext).performClick();
        assertEquals("Answer all questions", Backend.dialogMessage());
        // The check stops the submit before anything is started.
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    @Test
    public void aOneQuestionSurveyIsSubmittedFromItsOnlyCard() throws Exception {
        JSONArray questions = Backend.questions("Doctor");
        // Trims the doctor question list held by Backend to its first entry before the screen
        // loads. The single card is then also the last, and its button must read Submit from the
        // start.
        while (questions.length() > 1) {
            questions.remove(1);
        }
        App.selectedSurveyDr = new ListDoctor("3", "SVL1003", "http://localhost:8765/files/none.jpg", "Dr. Farhan Ali", "9810000003", "Pending", "Dermatologist");
        ActivitySurveyDoctor survey = Backend.open(ActivitySurveyDoctor.class);
        assertEquals("Submit", text(survey, R.id.txtNext));
        ((ViewGroup) ((ViewGroup) question(survey, 0)).getChildAt(1)).getChildAt(0).performClick();
        survey.findViewById(R.id.txtNext).performClick();
        Backend.await();
        assertEquals("Survey submitted successfully", Backend.dialogMessage());
    }

    @Test
    public void anInterruptedPermissionRequestOpensNothing() {
        ActivityAddDoctor add = Backend.open(ActivityAddDoctor.class);
        add.findViewById(R.id.imgDrPhoto).performClick();
        chooseFromDialog(0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // Empty arrays report a request that ended without an answer. The earlier read has already
        // taken the permission request off the queue, so null here means no camera or gallery
        // screen was started.
        add.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertFalse(add.isFinishing());
    }

    @Test
    public void searchFiltersTheDoctorsByName() throws Exception {
        ActivitySurveySelectDoctor list = doctorList();
        RecyclerView doctors = list.findViewById(R.id.rvDoctors);
        // Three seeded doctors are listed before the search. The lower-case "meera" must still
        // find the capitalised name that row() then looks up.
        assertEquals(3, doctors.getAdapter().getItemCount());
        Backend.search(list.findViewById(R.id.txtSearch), doctors, "meera", 1);
        row(doctors, "Dr. Meera Iyer");
    }

    @Test
    public void backAsksBeforeLeavingTheSurvey() {
        App.selectedSurveyDr = new ListDoctor("3", "SVL1003", "http://localhost:8765/files/none.jpg", "Dr. Farhan Ali", "9810000003", "Pending", "Dermatologist");
        ActivitySurveyDoctor survey = Backend.open(ActivitySurveyDoctor.class);
        // The negative answer must keep the survey open. The plain answerDialog call that follows
        // leads to the dashboard being started and the survey finishing.
        survey.onBackPressed();
        assertEquals("Are your sure to go back ?", Backend.dialogMessage());
        Backend.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(survey).getNextStartedActivity());
        assertFalse(survey.isFinishing());
        survey.onBackPressed();
        Backend.answerDialog();
        assertEquals(ActivityDashboard.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
        assertTrue(survey.isFinishing());
    }
}
