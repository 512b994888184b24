package com.garmerel.palsons_derma.novalesnc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.garmerel.palsons_derma.novalesnc.helper.App;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Test helper: the API stand-in in-process on the port the app's strings name, with fresh data;
 * a wait that idles the main looper until the app's answers have arrived; and a saved session.
 */
public class Backend {
    static ApiServer server;

    public static void start() throws Exception {
        start(ApiServer.DEFAULT_ANDROID_VERSION);
    }

    public static void start(String androidVersion) throws Exception {
        stop();
        App.token = App.userId = App.userType = App.canSurvey = App.canSurveyMessage = "";
        App.selectedSurveyDr = null;
        App.selectedSurveyPatient = null;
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

    /** Calls the stand-in directly, as the app does, and returns its whole answer. */
    public static JSONObject call(String api, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_login).replace("login", api)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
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
        RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE).edit().clear()
                .putString("token", data.getString("token")).putString("user_id", data.getString("user_id"))
                .putString("user_name", data.getString("user_name")).putString("user_type", data.getString("user_type"))
                .putString("user_photo", data.getString("user_photo")).putString("count_notification", "0").commit();
        App.token = data.getString("token");
        App.userId = data.getString("user_id");
        App.userType = data.getString("user_type");
        return data;
    }
}
