/*
 * Drives MainActivity end to end. Apps are installed through Start.install, the activity is
 * started with Start.start, and then its rows, the count view and the stored database rows are
 * compared after typing, switching, tapping, pressing keys and reloading. Tests that must see the
 * screen while background work is pending install their own PausedExecutorService. Its tasks run
 * only on runAll, and finishTasks then idles the main looper.
 */
package de.zalvitor.benjamin.speedappselector;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static de.zalvitor.benjamin.speedappselector.Start.count;
import static de.zalvitor.benjamin.speedappselector.Start.finishTasks;
import static de.zalvitor.benjamin.speedappselector.Start.install;
import static de.zalvitor.benjamin.speedappselector.Start.rows;
import static de.zalvitor.benjamin.speedappselector.Start.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A row that no test installs, present in every loaded list alongside the installed apps, with
     * counter 0.
     */
    private static final String SELF = "Speed App Selector | 0";

    /**
     * Chosen for the filter cases: "cal" begins two names, "calc" one, "Mail" one. "al" begins
     * none but is contained in Calculator and Calendar.
     */
    private static void installThree() {
        install("Calculator", "org.example.calculator");
        install("Calendar", "org.example.calendar");
        install("Mail", "org.example.mail");
    }

    /**
     * The list and count update right after setText with no key event, as the assertions that
     * follow show.
     */
    private static void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
    }

    /**
     * Opens its own AppsDataSource, so it reads what the activity has written without touching the
     * activity's instance.
     */
    private static List<PInfo> stored() {
        AppsDataSource datasource = new AppsDataSource(RuntimeEnvironment.getApplication());
        datasource.open();
        List<PInfo> appInfos = datasource.getAllAppInfos();
        datasource.close();
        return appInfos;
    }

    /**
     * Returns null when no stored row has that package; the reload test uses this to prove a row
     * was deleted.
     */
    private static PInfo stored(String pname) {
        for (PInfo appInfo : stored()) {
            if (appInfo.getPname().equals(pname)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity consumes the intent, so each launch is seen once; null when nothing
     * was started since the last call.
     */
    private static String startedPackage(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getPackageName();
    }

    @Test
    public void firstStartLoadsAppsBehindProgressDialogAndLaterStartReadsDatabase() {
        installThree();
        PausedExecutorService executor = new PausedExecutorService();
        // Overridden before setup, so the load task queued during creation waits and the progress
        // dialog is still showing at the first assert.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        finishTasks(executor);
        assertFalse(progress.isShowing());
        // Compared as sets, because this test does not check the order of the first load.
        assertEquals(new HashSet<>(Arrays.asList(SELF, "Calculator | 0", "Calendar | 0", "Mail | 0")),
                new HashSet<>(rows(activity)));
        assertEquals("4", count(activity));
        assertEquals(4, stored().size());

        // Uninstalled now, but a later start reads the database and does not look again.
        shadowOf(activity.getPackageManager()).removePackage("org.example.mail");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(executor);
        // The latest dialog is still the first one, so the second start opened no progress dialog.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        // All counters are 0, so the database order falls back to names: Calculator, Calendar,
        // Mail, then SELF.
        assertEquals(Arrays.asList("Calculator | 0", "Calendar | 0", "Mail | 0", SELF), rows(later));
    }

    @Test
    public void typedTextFiltersNamesThatBeginWithItIgnoringCase() {
        installThree();
        MainActivity activity = start().get();
        // Upper case "CAL" still matches both names; Mail and SELF drop out. Clearing the text
        // brings back all 4.
        type(activity, "CAL");
        assertEquals(Arrays.asList("Calculator | 0", "Calendar | 0"), rows(activity));
        assertEquals("2", count(activity));
        type(activity, "");
        assertEquals("4", count(activity));
    }

    @Test
    public void switchTogglesContainsModeAndIsReadBackOnNextStart() {
        installThree();
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        SwitchCompat modeSwitch = (SwitchCompat) activity.findViewById(R.id.switchForActionBar);
        // Checked by default means begins-with mode, so "al" shows zero rows.
        assertTrue(modeSwitch.isChecked());
        type(activity, "al");
        assertEquals(0, rows(activity).size());

        // Each toggle toasts the mode it switched to and refilters the current text at once.
        modeSwitch.setChecked(false);
        assertEquals(activity.getString(R.string.name_contains), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Calculator | 0", "Calendar | 0"), rows(activity));
        modeSwitch.setChecked(true);
        assertEquals(activity.getString(R.string.name_begins_with), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity).size());

        modeSwitch.setChecked(false);
        // Pausing stores the unchecked switch as "0" under text_selection_behaviour. The next
        // start reads it back, comes up unchecked, and shows 2 rows for "al".
        controller.pause();
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("text_selection_behaviour", null));
        MainActivity next = start().get();
        assertFalse(((SwitchCompat) next.findViewById(R.id.switchForActionBar)).isChecked());
        type(next, "al");
        assertEquals("2", count(next));
    }

    @Test
    public void tapOnRowStartsAppAndCountsTheOpen() {
        installThree();
        MainActivity activity = start().get();
        type(activity, "Mail");
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Position 0 is Mail after the filter. The launch goes to the launcher component that
        // install registered.
        listView.performItemClick(null, 0, 0);

        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Main"), launch.getComponent());
        PInfo mail = stored("org.example.mail");
        assertEquals(1, mail.getOpenCounter());
        assertTrue(mail.getOpenDate().getTime() > 0);
        // The shown row is refreshed too: counter 1 followed by a date line after the newline.
        assertTrue(rows(activity).get(0).startsWith("Mail | 1\n"));
    }

    @Test
    public void enterOpensTheAppOnlyWhenOneIsShown() {
        installThree();
        MainActivity activity = start().get();
        EditText editText = (EditText) activity.findViewById(R.id.editText);
        type(activity, "ca");
        // "ca" leaves two rows, so Enter starts nothing. "calc" leaves one, so Enter launches it,
        // and DPAD_CENTER launches it again. The two opens give a counter of 2.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(startedPackage(activity));

        type(activity, "calc");
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("org.example.calculator", startedPackage(activity));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("org.example.calculator", startedPackage(activity));
        assertEquals(2, stored("org.example.calculator").getOpenCounter());
    }

    @Test
    public void reloadDropsUninstalledAppsAddsNewOnesAndKeepsCounts() {
        installThree();
        PausedExecutorService executor = new PausedExecutorService();
        MainActivity activity = start().get();
        // Overridden after start, so start's own tasks are already finished and only the reload
        // task waits on this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        type(activity, "Mail");
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        long openDate = stored("org.example.mail").getOpenDate().getTime();

        shadowOf(activity.getPackageManager()).removePackage("org.example.calculator");
        install("Camera", "org.example.camera");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_reload_apps));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The background work leaves the shown list to the UI thread.
        List<String> shown = rows(activity);
        // runAll has run the background part but the main looper has not been idled, so the shown
        // rows must still be the old ones.
        executor.runAll();
        assertEquals(shown, rows(activity));
        finishTasks(executor);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Mail has counter 1 and leads; the three rows after it all have counter 0. Calculator is
        // gone and Camera is added, still 4 stored rows.
        assertEquals(new HashSet<>(Arrays.asList(SELF, "Calendar | 0", "Camera | 0")),
                new HashSet<>(rows(activity).subList(1, 4)));
        assertTrue(rows(activity).get(0).startsWith("Mail | 1\n"));
        assertEquals(4, stored().size());
        assertNull(stored("org.example.calculator"));
        // The row's date is taken a moment after the database's, so they may differ by a millisecond.
        assertEquals(openDate, stored("org.example.mail").getOpenDate().getTime(), 1000);
    }

    @Test
    public void backMovesTheAppToTheBackground() {
        // Needs no installed apps, only the activity's key handling.
        MainActivity activity = start().get();
        // Both the down and up events are sent. The task must move to the back while the activity
        // is not finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
