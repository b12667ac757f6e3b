/*
 * Caches app settings loaded from the default shared preferences and answers them as boolean
 * queries for sorting, theme, text matching and list display. Before readSharedPreferences runs,
 * the fields hold the same defaults that reading falls back to. saveSharedPreferences writes back
 * only the text selection value, so the two setters persist nothing until it is called.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {

    private final Context context;

    /**
     * "1" means begins-with matching and "0" means contains, as set by the two setters below.
     */
    private String text_selection_behaviour = "1";

    private String app_sorting_behaviour = "1";

    private String app_theme_selection = "0";

    private boolean show_open_count = true;
    private boolean show_open_date = true;

    public SharedPreferencesManager(Context context) {
        this.context = context;
    }

    public void readSharedPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        text_selection_behaviour = sharedPref.getString("text_selection_behaviour", "1");
        // The stored key is app_sorting, not the field name.
        app_sorting_behaviour = sharedPref.getString("app_sorting", "1");
        app_theme_selection = sharedPref.getString("theme_selection", "0");
        show_open_count = sharedPref.getBoolean("pref_key_show_open_count", true);
        show_open_date = sharedPref.getBoolean("pref_key_show_open_date", true);
    }

    public void saveSharedPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("text_selection_behaviour", text_selection_behaviour);
        // commit writes synchronously before returning; the other four settings are left as they
        // are in storage.
        editor.commit();
    }

    public boolean isSortingLastOpenDate() {
        // "1" sorts by last open date and "0" by open count; any other value makes both queries
        // false.
        return app_sorting_behaviour != null && app_sorting_behaviour.equals("1");
    }

    public boolean isSortingOpenCount() {
        return app_sorting_behaviour != null && app_sorting_behaviour.equals("0");
    }

    public boolean isAppThemeLightDarkToolbar() {
        // Theme codes are "0", "1" and "2"; an unknown code makes all three theme queries false.
        return app_theme_selection.equals("0");
    }

    public boolean isAppThemeLight() {
        return app_theme_selection.equals("1");
    }

    public boolean isAppThemeDark() {
        return app_theme_selection.equals("2");
    }

    public boolean isBeginsWithTextSelectionBehaviour() {
        return text_selection_behaviour.equals("1");
    }

    public void setTextSelectionBehaviourBeginsWith() {
        text_selection_behaviour = "1";
    }

    public void setTextSelectionBehaviourContains() {
        text_selection_behaviour = "0";
    }

    public boolean isShow_open_count() {
        return show_open_count;
    }

    public boolean isShow_open_date() {
        return show_open_date;
    }
}
