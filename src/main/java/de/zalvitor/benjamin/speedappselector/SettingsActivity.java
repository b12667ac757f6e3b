/*
 * Builds its screen once in onCreate from an XML resource. The preference framework saves each
 * change itself, so the activity keeps no state of its own.
 */
package de.zalvitor.benjamin.speedappselector;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences of res/xml/preferences.xml. They are stored in the default shared
 * preferences, where SharedPreferencesManager and AppsDataSource read them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity exists before the preferences are inflated
        // into it.
        addPreferencesFromResource(R.xml.preferences);
    }
}
