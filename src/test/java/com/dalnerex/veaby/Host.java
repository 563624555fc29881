/*
 * Static helpers shared by the Robolectric tests. Waiting works by polling. Each step sleeps 25 ms
 * of real time so background threads can progress, then advances the paused main looper by 10 ms
 * so the results they posted run. waitFor repeats this up to 400 times, about 10 s, before
 * failing. The alert helpers read the latest AlertDialog through its shadow. standInHas scans the
 * file named by the standin.log system property for one line that contains every given part.
 */
package com.dalnerex.veaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Test helpers: waiting for the app's background work, and reading what it shows.
class Host {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
            step();
        // The condition is checked once more after the loop, so a timeout fails an assertion
        // instead of returning silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    // Lets background work and the main looper run on for about a second.
    static void runOn() throws InterruptedException {
        for (int i = 0; i < 40; i++)
            step();
    }

    private static void step() throws InterruptedException {
        Thread.sleep(25);
        // Delayed messages that fall due inside these 10 ms also run, so the 40 steps of runOn
        // move the looper clock 400 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever shown and when the latest one has been
        // dismissed. That is why dismissing an old alert lets waitForAlert see only a new one.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void dismissAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null)
            dialog.dismiss();
    }

    static String waitForAlert() throws InterruptedException {
        waitFor(() -> alertMessage() != null);
        return alertMessage();
    }

    static void pressAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs whatever the button's handler posted, such as starting the next activity.
        shadowOf(getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // If no activity was started, the expected class name is compared against null and the
        // test fails. getNextStartedActivity also removes the intent, so each start can be checked
        // once.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    // Waits until the stand-in has written a line holding every part.
    static void standInSaw(String... parts) throws InterruptedException {
        waitFor(() -> standInHas(parts));
    }

    static boolean standInHas(String... parts) {
        try {
            // The whole file is read on every poll. A missing or unreadable file counts as not
            // seen yet.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.log")), StandardCharsets.UTF_8)) {
                boolean all = true;
                for (String part : parts)
                    all &= line.contains(part);
                if (all)
                    return true;
            }
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    static boolean shows(ImageView view, int drawable) {
        // Constant states match when both drawables were loaded from the same resource, so this
        // tells which icon a view currently shows.
        return view.getDrawable().getConstantState() == view.getContext().getResources().getDrawable(drawable).getConstantState();
    }
}
