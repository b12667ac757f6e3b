/*
 * Sets the context's theme from the stored theme choice, so the preferences manager should have
 * been read first.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.Context;

public class ThemeManager {

    private SharedPreferencesManager sharedPreferencesManager;
    private Context context;

    public ThemeManager(SharedPreferencesManager sharedPreferencesManager, Context context) {
        this.sharedPreferencesManager = sharedPreferencesManager;
        this.context = context;
    }

    //Note, must called before setContentView()
    public void switchTheme() {
        // Only "0" and "1" are tested; any other code, including "2", falls through to the dark
        // theme.
        if (sharedPreferencesManager.isAppThemeLightDarkToolbar()) {
            context.setTheme(R.style.AppTheme);
        } else if (sharedPreferencesManager.isAppThemeLight()) {
            context.setTheme(R.style.AppThemeLight);
        } else {
            context.setTheme(R.style.AppThemeDark);
        }
    }
}
