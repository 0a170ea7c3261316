/*
 * Runs the app headless under Robolectric against a seed database file. It resolves the launcher
 * activity from the manifest, starts it, then starts the one activity it asked for, if any, and
 * prints the visible text of the final window. Only one hop is followed: activities started by the
 * second screen are not opened.
 */
package com.evvinor.edutech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the sample database, as the launcher would, and prints what
 * the first screen shows. Not a test (the normal run skips it):
 * mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        // A seed path passed on the command line takes precedence over the sample file.
        if (System.getProperty("edutech.database.seed") == null) {
            System.setProperty("edutech.database.seed", "stubs/sample-database.json");
        }
        // The database instance is obtained only after the seed property is set.
        FirebaseDatabase.getInstance();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity looks up the manifest's launcher activity, so the run starts wherever
        // the app declares it should.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = start(launcher);
        System.out.println("Launched " + activity.getClass().getSimpleName());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            activity = start(next);
            System.out.println("It opened " + activity.getClass().getSimpleName() + ", which shows:");
        }
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Idling the main looper runs posted work, such as database callbacks, so any activity the
        // launcher starts from a callback is already requested.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button is tested first because a Button is also a TextView. A focusable view with a
            // non-zero input type counts as a field, and anything else is plain text.
            String kind = view instanceof Button ? "button" : view.isFocusable() && text.getInputType() != 0 ? "field" : "text";
            // Shown text is printed if present, otherwise the hint; a view with neither prints
            // nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + kind + ": " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  " + kind + " (hint): " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
