/*
 * Stores the app list in a local SQLite table through MySQLiteHelper, one row per package, with
 * the icon kept as a PNG blob and the open date as epoch milliseconds. A caller constructs it,
 * calls open() to get the writable database, runs inserts, deletes, the query or the open-count
 * update, and then calls close(). getAllAppInfos reads the rows back in an order chosen by the
 * app_sorting preference.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AppsDataSource {
    public static String TAG = "MainActivity";
    private Context context; //needed for resources

    /**
     * Null until open(); every data method uses it, so open() must come first.
     */
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    /**
     * This order fixes the indexes cursorToPInfo reads, from 0 for the id to 7 for the open date.
     */
    private String[] allColumns = {MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_APP_NAME, MySQLiteHelper.COLUMN_PACKAGE_NAME, MySQLiteHelper.COLUMN_VERSION_NAME,
            MySQLiteHelper.COLUMN_VERSION_CODE, MySQLiteHelper.COLUMN_ICON, MySQLiteHelper.COLUMN_OPEN_COUNTER, MySQLiteHelper.COLUMN_OPEN_DATE};

    public AppsDataSource(Context context) {
        this.context = context;
        Log.v(TAG, "AppsDataSource() constructor");
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Call to save a bunch of PInfos together.
     *
     * @param appInfoList = list of PInfos to save in database.
     */
    public void saveAppInfos(List<PInfo> appInfoList) {
        Log.v(TAG, "saveAppInfos()");
        // There is no enclosing transaction: each item is upserted on its own and -1 results are
        // ignored.
        for (PInfo appInfo : appInfoList) {
            updateInsertAppInfo(appInfo);
        }
    }

    /**
     * Removes any PInfo with the same package name in the database as the given PInfo objects.
     *
     * @param appInfoList = list of PInfo, which should be deleted from the database.
     */
    public void deleteAppInfos(Collection<PInfo> appInfoList) {
        Log.v(TAG, "deleteAppInfos()");
        for (PInfo appInfo : appInfoList) {
            // Package name is the table's primary key and is bound as a parameter; a name with no
            // row deletes nothing.
            database.delete(MySQLiteHelper.TABLE_APPS, MySQLiteHelper.COLUMN_PACKAGE_NAME + " = ?", new String[]{appInfo.getPname()});
        }
    }

    /**
     * Insert a non given PInfo or updates it otherwise.
     *
     * @param appInfo PInfo which should be saved in the database.
     * @return inserted row id or -1 on error.
     */
    public long updateInsertAppInfo(PInfo appInfo) {
        Log.v(TAG, "updateInsertAppInfo()");
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_ID, appInfo.getId());
        values.put(MySQLiteHelper.COLUMN_APP_NAME, appInfo.getAppname());
        values.put(MySQLiteHelper.COLUMN_PACKAGE_NAME, appInfo.getPname());
        values.put(MySQLiteHelper.COLUMN_VERSION_NAME, appInfo.getVersionName());
        values.put(MySQLiteHelper.COLUMN_VERSION_CODE, appInfo.getVersionCode());
        // A null icon leaves the column out, and because REPLACE writes a whole new row the stored
        // icon becomes null; a drawable that is not a bitmap also ends up as a null blob.
        Drawable d = appInfo.getIcon();
        if (d != null) {
            byte[] icon = convertDrawableToByteArray(d);
            values.put(MySQLiteHelper.COLUMN_ICON, icon);
        }
        values.put(MySQLiteHelper.COLUMN_OPEN_COUNTER, appInfo.getOpenCounter());
        // getOpenDate() must not be null here.
        values.put(MySQLiteHelper.COLUMN_OPEN_DATE, appInfo.getOpenDate().getTime());

        // On the package-name key, CONFLICT_REPLACE swaps an existing row for the package with the
        // new one, so this works as an upsert.
        return database.insertWithOnConflict(MySQLiteHelper.TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private byte[] convertDrawableToByteArray(Drawable drawable) {
        byte[] byteArray = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

    private Drawable convertByteArrayToDrawable(byte[] byteArrayToBeConvertedIntoBitMap) {
        Drawable drawable = null;
        // A null or empty blob yields a null drawable, and the list adapter then leaves that row's
        // image unset.
        if (byteArrayToBeConvertedIntoBitMap != null && byteArrayToBeConvertedIntoBitMap.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayToBeConvertedIntoBitMap, 0, byteArrayToBeConvertedIntoBitMap.length);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    public void deleteAppInfo(PInfo appInfo) {
        long id = appInfo.getId();
        // Deletes by _id, which is not the key, so it removes every row holding that id.
        database.delete(MySQLiteHelper.TABLE_APPS, MySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public List<PInfo> getAllAppInfos() {
        Log.v(TAG, "getAllAppInfos()");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only "1" selects open-date order; the default empty string or any other value falls back
        // to open count, and MainActivity sorts again in onResume.
        String sortSetting = sp.getString("app_sorting", "");

        String orderBy;
        if (sortSetting != null && sortSetting.equals("1")) {
            orderBy = MySQLiteHelper.COLUMN_OPEN_DATE + " DESC";
        } else {
            orderBy = MySQLiteHelper.COLUMN_OPEN_COUNTER + " DESC";
        }

        List<PInfo> appInfoList = new ArrayList<>();
        Cursor cursor = database.query(MySQLiteHelper.TABLE_APPS, allColumns, null, null, null, null, orderBy);
        // On an empty table the cursor starts after the last row, so the loop is skipped and an
        // empty list, never null, is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PInfo appInfo = cursorToPInfo(cursor);
            appInfoList.add(appInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return appInfoList;
    }

    private PInfo cursorToPInfo(Cursor cursor) {
        PInfo appInfo = new PInfo();
        appInfo.setId(cursor.getLong(0));
        appInfo.setAppname(cursor.getString(1));
        appInfo.setPname(cursor.getString(2));
        appInfo.setVersionName(cursor.getString(3));
        appInfo.setVersionCode(cursor.getInt(4));
        byte[] iconBlob = cursor.getBlob(5);
        appInfo.setIcon(convertByteArrayToDrawable(iconBlob));
        appInfo.setOpenCounter(cursor.getInt(6));
        // A stored 0 becomes the epoch date, which the list adapter shows as no date.
        appInfo.setOpenDate(new Date(cursor.getLong(7)));
        return appInfo;
    }

    /**
     * Performs an update statement to increase the open counter by one and set the open date to
     * now for the given element.
     *
     * @param appInfo Given app, for which the open counter and open date should be updated.
     */
    public void updateOnOpenApp(PInfo appInfo) {
        // The counter is incremented inside SQL, so the row grows by one whatever count the PInfo
        // holds; the time is inlined as milliseconds and the package name is bound as ?. If no row
        // matches, nothing changes.
        String sql = "UPDATE " + MySQLiteHelper.TABLE_APPS + " SET " +
                MySQLiteHelper.COLUMN_OPEN_COUNTER + " = " + MySQLiteHelper.COLUMN_OPEN_COUNTER + "+1, " +
                MySQLiteHelper.COLUMN_OPEN_DATE + " = " + (new Date().getTime()) + " WHERE " +
                "(" + MySQLiteHelper.COLUMN_PACKAGE_NAME + " = ?)";

        database.execSQL(sql, new Object[]{appInfo.getPname()});
    }
}
