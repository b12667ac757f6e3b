/*
 * Exercises AppsDataSource inside a Robolectric application. The @Before method opens a fresh
 * source and the @After method closes it, so every test works on one opened handle. Rows are built
 * with SettingsTest.pInfo, saved, then read back through getAllAppInfos to compare names,
 * counters, read order and icons. The last test sorts an in-memory list with the three comparators
 * and never touches the database.
 */
package de.zalvitor.benjamin.speedappselector;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static de.zalvitor.benjamin.speedappselector.SettingsTest.pInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppsDataSourceTest {

    private AppsDataSource datasource;

    @Before
    public void open() {
        datasource = new AppsDataSource(RuntimeEnvironment.getApplication());
        datasource.open();
    }

    @After
    public void close() {
        datasource.close();
    }

    /**
     * Joins name and counter into one string per row, so a single equals check covers which rows
     * exist, their counters and their read order.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (PInfo appInfo : datasource.getAllAppInfos()) {
            names.add(appInfo.getAppname() + " " + appInfo.getOpenCounter());
        }
        return names;
    }

    @Test
    public void saveReplacesByPackageAndDeleteRemovesByPackage() {
        datasource.saveAppInfos(Arrays.asList(pInfo("Alpha", 1, 10), pInfo("Beta", 2, 20)));
        PInfo renamed = pInfo("Beta", 5, 30);
        renamed.setAppname("Beta Two");
        // Beta keeps the package org.example.beta, so this save replaces its row instead of adding
        // one. With no app_sorting stored, rows come back highest counter first, which puts Beta
        // Two 5 before Alpha 1.
        datasource.saveAppInfos(Collections.singletonList(renamed));
        assertEquals(Arrays.asList("Beta Two 5", "Alpha 1"), storedNames());

        // Counter 0 and id 99 match nothing in the stored Alpha row, yet the delete removes it, so
        // only the pname decides.
        PInfo samePackage = pInfo("Alpha", 0, 0);
        samePackage.setId(99);
        datasource.deleteAppInfos(Collections.singletonList(samePackage));
        assertEquals(Collections.singletonList("Beta Two 5"), storedNames());
    }

    @Test
    public void openAddsOneAndSetsTheDate() {
        datasource.saveAppInfos(Collections.singletonList(pInfo("Alpha", 4, 10)));
        // Taken before the update, so the stored date must be at or after it. The counter 0 passed
        // in is not used: the stored 4 gets one added, giving 5.
        long before = System.currentTimeMillis();
        datasource.updateOnOpenApp(pInfo("Alpha", 0, 0));
        PInfo stored = datasource.getAllAppInfos().get(0);
        assertEquals(5, stored.getOpenCounter());
        assertTrue(stored.getOpenDate().getTime() >= before);
    }

    @Test
    public void readOrderFollowsAppSorting() {
        datasource.saveAppInfos(Arrays.asList(pInfo("Alpha", 1, 300), pInfo("Beta", 3, 100), pInfo("Gamma", 2, 200)));
        assertEquals(Arrays.asList("Beta 3", "Gamma 2", "Alpha 1"), storedNames());
        // commit writes synchronously before the next read. The new sorting applies on the
        // following getAllAppInfos without reopening the source.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_sorting", "1").commit();
        // With "1" the order is by open date, newest first: Alpha 300, Gamma 200, Beta 100.
        assertEquals(Arrays.asList("Alpha 1", "Gamma 2", "Beta 3"), storedNames());
    }

    @Test
    public void iconComesBackAsDrawableAndNoIconAsNull() {
        PInfo withIcon = pInfo("Alpha", 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        withIcon.setIcon(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));
        datasource.saveAppInfos(Arrays.asList(withIcon, pInfo("Beta", 0, 0)));
        List<PInfo> stored = datasource.getAllAppInfos();
        // Both counters are 0, so the read order is left to name ties. Sorting by name fixes Alpha
        // at index 0 before checking the icons.
        Collections.sort(stored, new AppNameComparator());
        assertEquals(4, ((BitmapDrawable) stored.get(0).getIcon()).getBitmap().getWidth());
        assertNull(stored.get(1).getIcon());
    }

    @Test
    public void comparatorsOrderByCountDateOrNameWithTiesByName() {
        // Count order: Alpha 2 and beta 2 tie and are put in name order, then Gamma 1, then delta
        // 0. Date order: delta 200, then beta and Gamma tie at 100, and beta comes first only if
        // case is ignored, since 'G' sorts before 'b' by code. The name order Alpha, beta, delta,
        // Gamma likewise shows that case is ignored.
        List<PInfo> appInfos = Arrays.asList(pInfo("beta", 2, 100), pInfo("Gamma", 1, 100),
                pInfo("Alpha", 2, 50), pInfo("delta", 0, 200));
        Collections.sort(appInfos, new PackageInfoCountComparator());
        assertEquals("[Alpha, beta, Gamma, delta]", names(appInfos));
        Collections.sort(appInfos, new PackageInfoOpenDateComparator());
        assertEquals("[delta, beta, Gamma, Alpha]", names(appInfos));
        Collections.sort(appInfos, new AppNameComparator());
        assertEquals("[Alpha, beta, delta, Gamma]", names(appInfos));
    }

    /**
     * Returns List.toString form, for example "[Alpha, beta]", so a whole order can be compared as
     * one string.
     */
    private static String names(List<PInfo> appInfos) {
        List<String> names = new ArrayList<>();
        for (PInfo appInfo : appInfos) {
            names.add(appInfo.getAppname());
        }
        return names.toString();
    }
}
