/*
 * Checks that each setting on the settings screen changes what MainActivity or
 * SharedPreferencesManager reports: sorting, theme, and whether a row shows its open count and
 * date. Apps are written straight into the database with store, so MainActivity reads them instead
 * of scanning the package manager. Every preference is committed before a start or resume, so the
 * activity reads the new value at that point. pInfo builds the sample apps here and is also used
 * by AppsDataSourceTest.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static de.zalvitor.benjamin.speedappselector.Start.rows;
import static de.zalvitor.benjamin.speedappselector.Start.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The pname is "org.example." plus the lower-cased name. versionCode stays 0 and icon stays
     * null. openDate is in milliseconds since the epoch, so 0 is the never-opened date.
     */
    static PInfo pInfo(String appname, int openCounter, long openDate) {
        PInfo appInfo = new PInfo();
        appInfo.setAppname(appname);
        appInfo.setPname("org.example." + appname.toLowerCase());
        appInfo.setVersionName("1.0");
        appInfo.setOpenCounter(openCounter);
        appInfo.setOpenDate(new Date(openDate));
        return appInfo;
    }

    /**
     * Stores the apps as an earlier start would have, so MainActivity reads them from the database.
     */
    private static void store(PInfo... appInfos) {
        AppsDataSource datasource = new AppsDataSource(RuntimeEnvironment.getApplication());
        datasource.open();
        datasource.saveAppInfos(Arrays.asList(appInfos));
        datasource.close();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsItemOpensSettingsWhoseChoicesTheAppReads() {
        MainActivity main = start().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Four preferences: sorting, theme, show open count and show open date.
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        ListPreference sorting = (ListPreference) settings.findPreference("app_sorting");
        // Before any change the sorting shows "Last open date". After the changes below, the
        // manager reports count sorting for "0", the dark theme for "2", the count hidden and the
        // date still shown.
        assertEquals("Last open date", sorting.getEntry());
        sorting.setValue("0");
        ((ListPreference) settings.findPreference("theme_selection")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("pref_key_show_open_count")).setChecked(false);
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_key_show_open_date")).isChecked());

        // Created after the changes; readSharedPreferences loads the values as they are at that
        // call.
        SharedPreferencesManager manager = new SharedPreferencesManager(main);
        manager.readSharedPreferences();
        assertTrue(manager.isSortingOpenCount());
        assertTrue(manager.isAppThemeDark());
        assertFalse(manager.isShow_open_count());
        assertTrue(manager.isShow_open_date());
    }

    @Test
    public void listIsSortedAsSetWhenTheScreenResumes() {
        // With "0": counter first, highest on top, ties by name, so Beta 3, Delta 3, Gamma 2,
        // Alpha 1. With "1": newest date first, so Alpha 300, Gamma 200, Beta 100, Delta 50.
        preferences().edit().putString("app_sorting", "0").commit();
        store(pInfo("Alpha", 1, 300), pInfo("Beta", 3, 100), pInfo("Gamma", 2, 200), pInfo("Delta", 3, 50));
        ActivityController<MainActivity> controller = start();
        assertEquals(Arrays.asList("Beta", "Delta", "Gamma", "Alpha"), names(controller.get()));

        // The same activity is stopped, the setting is changed, and then it is restarted and
        // resumed. The new order appears without recreating the activity.
        controller.pause().stop();
        preferences().edit().putString("app_sorting", "1").commit();
        controller.restart().resume();
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Delta"), names(controller.get()));
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (String row : rows(activity)) {
            // Keeps the text before the first " |", which is the app name in each row.
            names.add(row.substring(0, row.indexOf(" |")));
        }
        return names;
    }

    @Test
    public void themeSetIsTheOneTheScreenIsCreatedWith() {
        // Index i matches the stored theme_selection value i: "0" gives AppTheme, "1"
        // AppThemeLight, "2" AppThemeDark.
        int[] themes = {R.style.AppTheme, R.style.AppThemeLight, R.style.AppThemeDark};
        for (int i = 0; i < themes.length; i++) {
            // The index is stored as a string, because the list preference keeps string values.
            preferences().edit().putString("theme_selection", "" + i).commit();
            assertEquals(themes[i], start().get().getThemeResId());
        }
    }

    @Test
    public void rowsShowCountAndDateAsSet() {
        // Alpha has counter 2 and date 1000000000000. Beta has date 0, so its row shows no date
        // line, only "Beta | 0". The expected date uses the SHORT date and time format of the
        // default locale.
        store(pInfo("Alpha", 2, 1000000000000L), pInfo("Beta", 0, 0));
        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(1000000000000L));
        assertEquals(Arrays.asList("Alpha | 2\n" + date, "Beta | 0"), rows(start().get()));

        // Each start() makes a new activity that reads the flags again. With the count off, only
        // Alpha's date remains and Beta's info is empty; with both off, every info text is empty.
        preferences().edit().putBoolean("pref_key_show_open_count", false).commit();
        assertEquals(Arrays.asList("Alpha | " + date, "Beta | "), rows(start().get()));

        preferences().edit().putBoolean("pref_key_show_open_date", false).commit();
        assertEquals(Arrays.asList("Alpha | ", "Beta | "), rows(start().get()));
    }
}
