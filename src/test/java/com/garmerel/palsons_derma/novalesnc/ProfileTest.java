/*
 * Robolectric tests for the profile tab (photo change, placeholder, password change) and the
 * contact tab's feedback form. tab logs in, opens the given dashboard class, taps a tab and waits.
 * changePassword opens a fresh change-password screen, fills its three fields, submits and waits.
 * loginCode calls the login endpoint directly, so a test can see which password the server now
 * accepts. Photos and screenshots come from Phone, which answers the screen's camera and gallery
 * requests, and session values are read through LoginTest.session().
 */
package com.garmerel.palsons_derma.novalesnc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivityChangePassword;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityDashboard;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityManagerDashboard;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (photo, password) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * screen can be ActivityDashboard or ActivityManagerDashboard itself. tab is the view id to
     * click, for example R.id.tabProfile.
     */
    static ActivityManagerDashboard tab(String mobile, String password, Class<? extends ActivityManagerDashboard> screen, int tab) throws Exception {
        Backend.login(mobile, password);
        ActivityManagerDashboard dashboard = Backend.open(screen);
        dashboard.findViewById(tab).performClick();
        Backend.await();
        return dashboard;
    }

    /**
     * Opens the screen directly instead of through the profile link, so each validation case
     * starts with empty fields.
     */
    static ActivityChangePassword changePassword(String old, String fresh, String confirm) throws Exception {
        ActivityChangePassword change = Backend.open(ActivityChangePassword.class);
        ((EditText) change.findViewById(R.id.txtOldPassword)).setText(old);
        ((EditText) change.findViewById(R.id.txtNewPassword)).setText(fresh);
        ((EditText) change.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        change.findViewById(R.id.btnChangePassword).performClick();
        Backend.await();
        return change;
    }

    static String loginCode(String password) throws Exception {
        // Goes around the app's screens: it posts employee_id and password to "login" with an
        // empty token and returns the "code" string. The tests expect "200" for an accepted
        // password and "401" for a refused one.
        return Backend.call("login", new JSONObject().put("employee_id", "9000000007").put("password", password), "").getString("code");
    }

    @Test
    public void photoIsTakenShownUploadedAndSaved() throws Exception {
        ActivityManagerDashboard dashboard = tab("9000000007", "mr123", ActivityDashboard.class, R.id.tabProfile);
        assertEquals("Amit Kumar", ((TextView) dashboard.findViewById(R.id.txtUsername)).getText().toString());
        ImageView photo = dashboard.findViewById(R.id.imgProfile);

        dashboard.findViewById(R.id.imgEdit).performClick();
        // Choice 0 of the dialog is the one the test follows with a camera permission request and
        // a capture intent.
        DoctorSurveyTest.chooseFromDialog(0);
        // The camera permission is not granted yet, so the screen asks for it. Robolectric records
        // that request as an activity started with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted first, then the screen's callback is called by hand with
        // request code 1 and a granted result, which leads to the capture request that Phone
        // answers.
        dashboard.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.takePhoto(dashboard);
        // The image view shows the new bitmap before the upload is awaited.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        Backend.await();
        assertEquals("Profile image changed successfully", Backend.dialogMessage());

        String url = LoginTest.session().getString("user_photo", "");
        // The stored URL must differ from account 9000000008's photo URL, and reading it must
        // return bytes.
        assertNotEquals(Backend.login("9000000008", "mr123").getString("user_photo"), url);
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }

    @Test
    public void withNoStoredPhotoTheProfileShowsThePlaceholder() throws Exception {
        Backend.login("9000000007", "mr123");
        // commit() writes the removal synchronously, so the dashboard opened next sees no stored
        // photo.
        LoginTest.session().edit().remove("user_photo").commit();
        ActivityManagerDashboard dashboard = Backend.open(ActivityDashboard.class);
        dashboard.findViewById(R.id.tabProfile).performClick();
        Backend.await();
        ImageView photo = dashboard.findViewById(R.id.imgProfile);
        // sameAs compares pixels, so the photo view must hold exactly the ic_user placeholder
        // bitmap.
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(((BitmapDrawable) dashboard.getResources().getDrawable(R.drawable.ic_user)).getBitmap()));
    }

    @Test
    public void passwordIsChanged() throws Exception {
        ActivityManagerDashboard dashboard = tab("9000000007", "mr123", ActivityDashboard.class, R.id.tabProfile);
        dashboard.findViewById(R.id.txtChangePassword).performClick();
        // The link starts the change screen. The test then opens its own instance through
        // changePassword.
        assertEquals(ActivityChangePassword.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        ActivityChangePassword change = changePassword("mr123", "derma2026", "derma2026");
        assertEquals("Password changed successfully", Backend.dialogMessage());
        Backend.answerDialog();
        // Answering the success dialog finishes the screen.
        assertTrue(change.isFinishing());
        // The server now accepts the new password and refuses the old one.
        assertEquals("200", loginCode("derma2026"));
        assertEquals("401", loginCode("mr123"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        Backend.login("9000000007", "mr123");
        // Each case is {old, new, confirm, expected error}, and its error is read from the field
        // at the same index in fields.
        String[][] cases = {{"", "a", "a", "Enter old password"}, {"mr123", "", "", "Enter new password"}, {"mr123", "derma2026", "derma2025", "Passwords do not match"}};
        int[] fields = {R.id.txtOldPassword, R.id.txtNewPassword, R.id.txtConfirmPassword};
        for (int i = 0; i < cases.length; i++) {
            ActivityChangePassword change = changePassword(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], String.valueOf(((EditText) change.findViewById(fields[i])).getError()));
        }
        // A wrong old password passes the screen's checks but is refused by the server. The screen
        // stays open and the old password still logs in.
        ActivityChangePassword change = changePassword("wrong", "derma2026", "derma2026");
        assertEquals("Old password is wrong", Backend.dialogMessage());
        Backend.answerDialog();
        assertFalse(change.isFinishing());
        assertEquals("200", loginCode("mr123"));
    }

    @Test
    public void feedbackIsSentWithAScreenshotAndTheFormCleared() throws Exception {
        // Granted up front, so the next request the screen starts is the gallery pick that Phone
        // expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityManagerDashboard dashboard = tab("9000000001", "zsm123", ActivityManagerDashboard.class, R.id.tabContact);
        EditText message = dashboard.findViewById(R.id.txtMessage);
        ImageView screenshot = dashboard.findViewById(R.id.imgScreenshot);
        message.setText("The report chart is hard to read.");
        dashboard.findViewById(R.id.btnUploadScreenshot).performClick();
        Phone.pickFromGallery(dashboard);
        // The photo Phone writes is 40 pixels wide, and the screen shows a bitmap 20 pixels wide.
        assertEquals(20, ((BitmapDrawable) screenshot.getDrawable()).getBitmap().getWidth());
        dashboard.findViewById(R.id.btnSubmitFeedback).performClick();
        Backend.await();
        assertEquals("Feedback added successfully", Backend.dialogMessage());
        Backend.answerDialog();

        // Index 0 is the first feedback the server received in this test.
        JSONObject sent = Backend.server.feedback().get(0);
        assertEquals("The report chart is hard to read.", sent.getString("message"));
        assertFalse(sent.getString("image").isEmpty());
        // After success the form is reset: the message is empty and the screenshot view is back to
        // ic_camera, compared by constant state.
        assertEquals("", message.getText().toString());
        assertEquals(dashboard.getResources().getDrawable(R.drawable.ic_camera).getConstantState(), screenshot.getDrawable().getConstantState());
    }

    @Test
    public void feedbackWithoutScreenshotAndWithoutMessage() throws Exception {
        ActivityManagerDashboard dashboard = tab("9000000007", "mr123", ActivityDashboard.class, R.id.tabContact);
        EditText message = dashboard.findViewById(R.id.txtMessage);
        // Counts the dialogs already shown, so an unchanged count proves the empty message is
        // caught on the screen without a request.
        int shown = ShadowDialog.getShownDialogs().size();
        dashboard.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals("Enter message", String.valueOf(message.getError()));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        message.setText("Please add a dark theme.");
        dashboard.findViewById(R.id.btnSubmitFeedback).performClick();
        Backend.await();
        assertEquals("Feedback added successfully", Backend.dialogMessage());
        // With no screenshot picked, the "image" field is sent as an empty string.
        assertEquals("", Backend.server.feedback().get(0).getString("image"));
    }
}
