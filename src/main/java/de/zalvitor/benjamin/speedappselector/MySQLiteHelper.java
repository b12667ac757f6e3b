/*
 * Defines the single apps table and lets SQLiteOpenHelper create it in apps.db on first open; the
 * column names are shared with AppsDataSource.
 */
package de.zalvitor.benjamin.speedappselector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_APPS = "appInfo";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APP_NAME = "appname";
    public static final String COLUMN_PACKAGE_NAME = "packagename";
    public static final String COLUMN_VERSION_NAME = "version";
    public static final String COLUMN_VERSION_CODE = "versioncode";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_OPEN_COUNTER = "opencounter";
    public static final String COLUMN_OPEN_DATE = "opendate";

    private static final String DATABASE_NAME = "apps.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing databases, which here
     * drops the table along with its open counts and dates.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_APPS + "( " + COLUMN_ID + " integer, "
            + COLUMN_APP_NAME
            + " text not null, " + COLUMN_PACKAGE_NAME
            + " text not null, " + COLUMN_VERSION_NAME
            + " text not null, " + COLUMN_VERSION_CODE
            + " text not null, " + COLUMN_ICON
            + " BLOB, " + COLUMN_OPEN_COUNTER
            + " INTEGER not null, " + COLUMN_OPEN_DATE
            + " INTEGER not null, PRIMARY KEY ("+COLUMN_PACKAGE_NAME+"));";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database is new. Package name is the primary key, which
        // AppsDataSource relies on for its replace upserts; _id is an ordinary integer column.
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping and recreating leaves the table empty, so MainActivity finds no stored apps and
        // reloads them from the system.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }
}
