package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the API stand-in in-process on the port the app's strings name, with fresh data for
 * each test (as a rule); a wait that idles the main looper until the app's answers have arrived; a
 * saved session; the screens the app opens and the dialogs it shows.
 */
public class Backend extends ExternalResource {
    /**
     * Static, so the rule and AppStart's direct start()/stop() calls share one server.
     */
    static ApiServer server;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static void start() throws Exception {
        start(ApiServer.DEFAULT_ANDROID_VERSION);
    }

    public static void start(String androidVersion) throws Exception {
        // Stops any running server first. A test that calls start() again under the rule would
        // otherwise find the port taken.
        stop();
        // App's static session fields outlive each test in the same process. They are cleared so
        // no test sees an earlier login or selection.
        App.token = App.userId = App.userType = App.canSurvey = App.canSurveyMessage = "";
        App.selectedSurveyDr = null;
        App.selectedSurveyPatient = null;
        // The port comes from the api_login string, so the app's own requests reach this server.
        server = new ApiServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_login)).getPort(), androidVersion);
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Idles the main looper until no request of the app waits for its answer. */
    public static void await() {
        // Treats a showing ProgressDialog as a request still waiting for its answer.
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    public static void await(BooleanSupplier done) {
        // Gives up after 20 seconds. The 10 ms sleeps let network threads deliver answers between
        // looper idles.
        long deadline = System.currentTimeMillis() + 20000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The stand-in's questions of the type ("Doctor" or "Patient"), which a test may change. */
    public static JSONArray questions(String type) throws Exception {
        // Reaches ApiServer's private "questions" field by reflection. The returned array is the
        // one the server answers from, so edits change later answers.
        Field questions = ApiServer.class.getDeclaredField("questions");
        questions.setAccessible(true);
        return ((JSONObject) questions.get(server)).getJSONArray(type);
    }

    /**
     * Types the query into the list's search box (a SearchView or an EditText) and waits for the
     * matching rows. The filtering itself, which the phone runs on a worker thread (Robolectric runs
     * it in line), must leave the shown rows alone: only publishing them on the main thread may.
     */
    public static void search(View box, RecyclerView list, String query, int matching) throws Exception {
        // Runs the filtering step by hand, outside the publish step. The shown row count must not
        // change.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        int shown = list.getAdapter().getItemCount();
        filtering.invoke(((Filterable) list.getAdapter()).getFilter(), query);
        assertEquals(shown, list.getAdapter().getItemCount());
        if (box instanceof SearchView) {
            ((SearchView) box).setQuery(query, false);
        } else {
            ((TextView) box).setText(query);
        }
        // Waits until both the adapter and the laid-out list show exactly the matching rows.
        await(() -> list.getAdapter().getItemCount() == matching && list.getChildCount() == matching);
    }

    /** Calls the stand-in directly, as the app does, and returns its whole answer. */
    public static JSONObject call(String api, JSONObject body, String token) throws Exception {
        // Other endpoints are addressed by replacing "login" in the api_login URL with the
        // endpoint's name.
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_login).replace("login", api)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The session token goes in a "token" header. Login sends an empty one.
        connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the user in at the stand-in and saves the session as ActivityLogin does. */
    public static JSONObject login(String mobile, String password) throws Exception {
        JSONObject data = call("login", new JSONObject().put("employee_id", mobile).put("password", password), "").getJSONObject("data");
        // Clears the old session first, so no keys from an earlier login remain. commit() writes
        // synchronously, so the next screen reads the new values.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().clear()
                .putString("token", data.getString("token")).putString("user_id", data.getString("user_id"))
                .putString("user_name", data.getString("user_name")).putString("user_type", data.getString("user_type"))
                .putString("user_photo", data.getString("user_photo")).putString("count_notification", "0").commit();
        App.token = data.getString("token");
        App.userId = data.getString("user_id");
        App.userType = data.getString("user_type");
        return data;
    }

    /** Starts the screen as the app does and waits for its first answers. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before the wait.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        await();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that the activity started last, which must be the expected one. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity() consumes the intent, so a second next() on the same activity
        // sees the one after it.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    public static AlertDialog dialog() {
        // Only valid when the latest dialog is an android.support.v7 AlertDialog; any other type
        // fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the dialog's button ("Yes" or OK) and waits for what it starts. */
    public static void answerDialog(int button) {
        dialog().getButton(button).performClick();
        await();
    }

    public static void answerDialog() {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }
}
