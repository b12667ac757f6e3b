package de.zalvitor.benjamin.speedappselector;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {

    public static String TAG = "MainActivity";
    private MyArrayAdapter arrayAdapter;
    private EditText editText;
    private SharedPreferencesManager sharedPreferencesManager;
    private List<PInfo> allAppInfos = new ArrayList<>(); // List of all installed app, no matter what filter you set.
    private List<PInfo> shownAppInfos = new ArrayList<>(); // List of PInfos which are shown in ListView.

    private TextView appCountTextView; //TextView to show the number of shown apps in ListView.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        sharedPreferencesManager = new SharedPreferencesManager(this);
        sharedPreferencesManager.readSharedPreferences();
        // Runs before super.onCreate and setContentView, the point after which a theme no longer
        // affects the inflated layout.
        new ThemeManager(sharedPreferencesManager, this).switchTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //init ArrayAdapter, which is responsible to show the entries in the ListView.
        getAppInfos(false);
        ListView lv = (ListView) findViewById(R.id.listView);
        // The adapter holds shownAppInfos itself, so that list must only be changed in place with
        // clear and addAll, never reassigned. Otherwise the ListView stops seeing updates.
        arrayAdapter = new MyArrayAdapter(this, shownAppInfos, sharedPreferencesManager);
        lv.setAdapter(arrayAdapter);

        //Register Listener to handle clicks on the items.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                clickOnItem(parent, position);
            }
        });

        //Register Listener to handle text changes in the edittext element and update the shown entries in the ListView.
        EditText editText = getEditText();
        // Refilters on every edit, so the shown list always matches the current text.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateListView(s.toString());
            }
        });

        appCountTextView = (TextView) findViewById(R.id.textView);

        //Listener reacts on ENTER and opens app, if we have a unique app to choose from.
        editText.setOnKeyListener(new View.OnKeyListener() {
            // Only ACTION_DOWN is handled, so one key press opens the app once and not again on
            // key up. Enter is consumed even when more than one app matches.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            openAppIfOnlyOneAvailable();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * If the filtered list has only one entry we start that app. Otherwise this call is ignored.
     */
    private void openAppIfOnlyOneAvailable() {
        // Position 0 of the adapter is shownAppInfos[0] because the adapter wraps that list.
        if (shownAppInfos.size() == 1) {
            ListView lv = (ListView) findViewById(R.id.listView);
            clickOnItem(lv, 0);
        }
    }

    /**
     * Filters the list of all app info elements and populates the ArrayAdapter, so that the ListView
     * is updated with the filtered elements.
     *
     * @param s = String used for filtering the elements.
     */
    private void updateListView(String s) {
        // Matching ignores case on both sides. An empty filter matches every app, because
        // startsWith("") and contains("") are always true.
        shownAppInfos.clear();
        if (sharedPreferencesManager.isBeginsWithTextSelectionBehaviour()) {
            for (PInfo p : allAppInfos) {
                if (p.getAppname().toLowerCase().startsWith(s.toLowerCase())) {
                    shownAppInfos.add(p);
                }
            }
        } else {
            for (PInfo p : allAppInfos) {
                if (p.getAppname().toLowerCase().contains(s.toLowerCase())) {
                    shownAppInfos.add(p);
                }
            }
        }
        appCountTextView.setText("" + shownAppInfos.size());
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Load app info elements from local SQLite database and populates the ArrayAdapter.
     *
     * @param findNewInstalledAppInfos = true, if the apps should be reloaded from the system
     *                                 instead of the database.
     */
    private void getAppInfos(boolean findNewInstalledAppInfos) {
        Log.v(TAG, "getAppInfos()");

        // With true, the database is not read, and the current allAppInfos stays shown until the
        // background task finishes.
        if (!findNewInstalledAppInfos) {
            AppsDataSource datasource = new AppsDataSource(this);
            datasource.open();
            allAppInfos = datasource.getAllAppInfos();
            datasource.close();
        }
        // If the apps could not be loaded from the SQLite database or a reload is forced, load them from the system.
        if (findNewInstalledAppInfos || allAppInfos == null || allAppInfos.size() == 0) {
            new GetInstalledAppsFromSystemAsyncTask().execute();
        }

        shownAppInfos.clear();
        shownAppInfos.addAll(allAppInfos);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the back instead of finishing, so the activity and its loaded list are
        // kept.
        moveTaskToBack(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads preferences that may have changed in SettingsActivity.
        sharedPreferencesManager.readSharedPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the filter each time the activity returns. The updateListView call below then
        // shows the re-sorted list.
        getEditText().setText("");

        // Sorts all app infos, because their counters or open dates might have changed.
        if (sharedPreferencesManager.isSortingLastOpenDate()) {
            Collections.sort(allAppInfos, new PackageInfoOpenDateComparator());
        } else if (sharedPreferencesManager.isSortingOpenCount()) {
            Collections.sort(allAppInfos, new PackageInfoCountComparator());
        } else {
            Collections.sort(allAppInfos, new AppNameComparator());
        }

        updateListView("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves preferences whenever the activity leaves the foreground, including before another
        // app is launched.
        sharedPreferencesManager.saveSharedPreferences();
    }

    /**
     * Click on an item in the list view opens the selected app.
     *
     * @param parent   = view, which called this method.
     * @param position = position of the item.
     */
    private void clickOnItem(AdapterView<?> parent, int position) {
        final PInfo item = (PInfo) parent.getAdapter().getItem(position);
        // The database row and the in-memory item are both updated, so the shown counter and date
        // match without a reload. This happens even when no launch intent exists.
        updateOnOpenApp(item);
        item.incrementOpenCounter();
        item.setOpenDate(new Date());
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(item.getPname());
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    /**
     * Increases open counter and sets open date in database for the given item.
     *
     * @param item PInfo, to update in the database.
     */
    private void updateOnOpenApp(PInfo item) {
        AppsDataSource datasource = new AppsDataSource(this);
        datasource.open();
        datasource.updateOnOpenApp(item);
        datasource.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        initSwitchButton(menu);
        return true;
    }

    /**
     * Inits menu button to change the search behaviour.<br />
     * First list shows all app elements, where the selected text is in names of the app elements.
     * Second list only shows all app elements, where the selected text is found in the beginning of
     * the app name.
     *
     * @param menu = Menu to initialize with the menu button.
     */
    private void initSwitchButton(Menu menu) {
        MenuItem item = menu.findItem(R.id.switchButtonMenuItem);
        SwitchCompat switchCompat = (SwitchCompat) MenuItemCompat.getActionView(item).findViewById(R.id.switchForActionBar);
        // The state is set before the listener is registered, so restoring it does not call
        // switchButtonChanged or show a toast.
        setInitialStateOfSwitchButton(switchCompat);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButtonChanged(isChecked);
            }
        });
    }

    private void setInitialStateOfSwitchButton(SwitchCompat switchCompat) {
        switchCompat.setChecked(sharedPreferencesManager.isBeginsWithTextSelectionBehaviour());
    }

    /**
     * Handles action, when users changes state of switch button in the menu.
     *
     * @param isChecked = true, if button is on. False otherwise.
     */
    private void switchButtonChanged(boolean isChecked) {
        if (isChecked) {
            sharedPreferencesManager.setTextSelectionBehaviourBeginsWith();
            Toast.makeText(getApplicationContext(), getString(R.string.name_begins_with), Toast.LENGTH_LONG).show();
        } else {
            sharedPreferencesManager.setTextSelectionBehaviourContains();
            Toast.makeText(getApplicationContext(), getString(R.string.name_contains), Toast.LENGTH_LONG).show();
        }

        EditText editText = getEditText();
        String text = editText.getText().toString();
        // Reapplies the current text with the new matching mode.
        updateListView(text);
    }

    private EditText getEditText() {
        // Looked up once and cached for later calls.
        if (editText == null) {
            editText = (EditText) findViewById(R.id.editText);
        }
        return editText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        boolean found;
        if (id == R.id.action_reload_apps) {
            found = true;
            // true forces a reload from the system even when the database has entries.
            getAppInfos(true);
        } else if (id == R.id.action_settings) {
            found = true;
            openSettingsActivity();
        } else {
            found = super.onOptionsItemSelected(item);
        }
        return found;
    }

    private void openSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Get a list of app info of all launchable apps installed on the device.
     *
     * @param getSysPackages = currently not evaluated.
     * @return list of app infos, which are installed on the device.
     */
    private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        Log.v(TAG, "getInstalledApps() start: " + System.nanoTime());
        ArrayList<PInfo> res = new ArrayList<>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // getInstalledPackages(0) requests no extra package data. A fresh PInfo keeps its
            // default counter and date.
            if (getPackageManager().getLaunchIntentForPackage(p.packageName) != null) { //Skip packages without a launchable activity, e.g. pure services.
                PInfo newInfo = new PInfo();
                newInfo.setAppname(p.applicationInfo.loadLabel(getPackageManager()).toString());
                newInfo.setPname(p.packageName);
                newInfo.setVersionName(p.versionName);
                newInfo.setVersionCode(p.versionCode);
                newInfo.setIcon(p.applicationInfo.loadIcon(getPackageManager()));
                res.add(newInfo);
            }
        }
        Log.v(TAG, "getInstalledApps() end: " + System.nanoTime());

        return res;
    }

    /**
     * Reload app info elements from system and saves them into the local SQLite database.
     */
    private void reloadAppInfoFromSystem() {
        Log.v(TAG, "reloadAppInfoFromSystem()");

        // Creates a map of all old app info, which were loaded before, to save the old opening date stamps.
        Map<String, PInfo> oldAppInfos = new HashMap<>();
        // Keyed by package name, the same key as the database's primary key.
        for (PInfo appInfo : allAppInfos) {
            oldAppInfos.put(appInfo.getPname(), appInfo);
        }

        List<PInfo> installedAppInfos = getInstalledApps(false);

        // Updated the new opening date stamps from the old ones.
        for (PInfo appInfo : installedAppInfos) {
            // Every package that is still installed is removed from the map, so afterwards the map
            // holds only packages that are no longer installed.
            PInfo oldAppInfo = oldAppInfos.get(appInfo.getPname());
            if (oldAppInfo != null) {
                oldAppInfos.remove(appInfo.getPname());
                appInfo.setOpenCounter(oldAppInfo.getOpenCounter());
                appInfo.setOpenDate(oldAppInfo.getOpenDate());
            }
        }

        // Updates database with new app infos.
        AppsDataSource datasource = new AppsDataSource(this);
        // Uninstalled packages are deleted first. The rest are then inserted or replaced by
        // package name.
        datasource.open();
        datasource.deleteAppInfos(oldAppInfos.values());
        datasource.saveAppInfos(installedAppInfos);
        datasource.close();
    }

    /**
     * Async task to reload the PInfo elements from the system.
     */
    private class GetInstalledAppsFromSystemAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, because reading all packages and their icons can take
            // long.
            reloadAppInfoFromSystem();
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // progress is always set here because onPreExecute runs first on the UI thread. The
            // lists are reloaded from the database here, on the UI thread, so they take the
            // database's order and stored values, and are refreshed with an empty filter whatever
            // text is typed.
            progress.dismiss();
            getAppInfos(false);
            updateListView("");
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(MainActivity.this, null, MainActivity.this.getString(R.string.loading_app_info));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
