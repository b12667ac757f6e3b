/*
 * Runs either as a plain Java program or as a helper class for the tests. main runs the Screen
 * test through JUnit, so Robolectric hosts the activity, then prints each failure's trace and
 * exits with 0 or 1. install registers apps with the shadow package manager. start builds
 * MainActivity on a paused executor and then runs everything queued. rows and count read back the
 * listView, txt, open_info and textView views.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the real MainActivity under Robolectric, the host here, with a few installed
 * launchable apps made in this run, and prints what the screen shows. The tests use its helpers.
 */
public class Start {

    /**
     * The exit status is 1 when any test fails, so a calling script can check the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            install("Calculator", "org.example.calculator");
            install("Calendar", "org.example.calendar");
            install("Camera", "org.example.camera");
            install("Mail", "org.example.mail");
            MainActivity activity = start().get();
            for (String row : rows(activity)) {
                System.out.println(row);
            }
            System.out.println("count: " + count(activity));
        }
    }

    /**
     * Installs a launchable app: its package and a MAIN/LAUNCHER activity.
     */
    static void install(String appname, String pname) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pname;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pname;
        // The label used as the app's name in rows; the tests expect it to equal appname.
        packageInfo.applicationInfo.nonLocalizedLabel = appname;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        // The class is pname plus ".Main". MainActivityTest expects exactly this component when a
        // row is tapped.
        ComponentName launcher = new ComponentName(pname, pname + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is registered before its filter so the filter has a component to attach to.
        // An activity already present is not added twice.
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Starts MainActivity as Android does, with its background tasks run to their end.
     */
    static ActivityController<MainActivity> start() {
        PausedExecutorService executor = new PausedExecutorService();
        // Set before setup, so tasks started during creation are queued rather than run at once;
        // finishTasks below then runs them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks(executor);
        return controller;
    }

    /**
     * runAll runs the background parts, which post their results to the main looper. Idling the
     * looper afterwards delivers those results; in the reverse order the results would stay
     * undelivered.
     */
    static void finishTasks(PausedExecutorService executor) {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row shown in the list as "name | open info".
     */
    static List<String> rows(MainActivity activity) {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // off screen are read too.
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.txt)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.open_info)).getText());
        }
        return rows;
    }

    static String count(MainActivity activity) {
        // Holds the number of listed rows as text, for example "4" for four apps.
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }
}
