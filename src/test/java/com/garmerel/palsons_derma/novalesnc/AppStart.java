/*
 * Robolectric entry that starts the test API server and builds ActivitySplash. It advances the
 * main looper so the splash's pending start runs, then builds whichever activity the splash
 * launched, using the same intent. It waits until no progress dialog is showing and prints every
 * visible text view of the reached screen. print walks the view tree depth-first.
 */
package com.garmerel.palsons_derma.novalesnc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not one of the tests: brings up the API stand-in, starts the app from
 * its launcher ActivitySplash under Robolectric, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Backend.start also clears the App session fields, so the app starts with no user logged
        // in.
        Backend.start();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Runs main-looper tasks due within the next three seconds, so a delayed start posted by
        // the splash fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The launched intent is passed on so its extras reach the new activity.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        Backend.await();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        Backend.stop();
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            // An EditText with no text shows its hint instead; a plain TextView with no text
            // prints as "".
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? "\"" + text.getText() + "\"" : "hint \"" + text.getHint() + "\"";
            System.out.println("  " + view.getClass().getSimpleName() + id + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
