/*
 * Runs the single test in Screen through JUnitCore, because Robolectric needs its own test runner
 * to build an Android environment. main then prints each failure's trace and exits with 0 on
 * success or 1 otherwise. Screen resolves the launcher activity, starts it and walks its view
 * tree, printing one line per TextView.
 */
package com.fenroren.mozcalti.parkapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the manifest's launcher entry, as Android does, and prints
 * the text of each TextView on the screen. Not a test: run it with `mvn -q test-compile exec:java`.
 */
public class Launcher {

    public static void main(String[] args) {
        // Screen carries the Robolectric runner annotation, so running it through JUnitCore gives
        // launch an application, resources and a main Looper.
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The activity comes from the manifest's launcher entry rather than a named class, so
            // the printout follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so its layout is
            // inflated before it is printed.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Started " + launcher.getSimpleName());
            print(activity.findViewById(android.R.id.content));
        }

        /**
         * Walks the tree depth-first: each TextView, including subclasses such as buttons and
         * EditTexts, prints one line, and views of other kinds print nothing.
         */
        private static void print(View view) {
            if (view instanceof TextView) {
                // Views without an id print an empty name, since getResourceEntryName needs a real
                // resource id.
                String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                System.out.println(name + "\t" + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
