/*
 * Launches the app as the device launcher would, with the test backend running, and opens whatever
 * screen the launched activity starts. It then prints that screen's class name followed by the
 * texts of its visible views. It is one test method used as a runner, and it asserts nothing.
 */
package com.lanberel.official_matka;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README, "Run"), kept out of the test suite: starts the backend stand-in, launches the app
 * from the manifest's launcher under Robolectric and prints the texts of the screen that it opens.
 */
public class AppRun extends BackendTest {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity screen = open(waitForStarted());
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, skipping a hidden or gone view together with its whole
     * subtree. EditTexts and Buttons count as TextViews and print their text, and an empty one
     * prints its hint in brackets; for example, an empty field hinted Mobile prints [Mobile].
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
