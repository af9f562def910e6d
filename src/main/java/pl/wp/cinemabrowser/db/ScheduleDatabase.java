/*
 * Creates the SQLite schema of the schedule data on first open and rebuilds it whenever the
 * version changes. onCreate issues one CREATE TABLE per table and builds the two flag tables
 * through flagTable from the contract's projections, so adding a flag column to a projection adds
 * it to the schema. Every table gets the autoincrement _id from ID, and most record tables also
 * carry their own id column with a REPLACE conflict rule. onUpgrade drops all nine tables and
 * calls onCreate, so an upgrade discards every stored row.
 */
package pl.wp.cinemabrowser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import pl.wp.cinemabrowser.Debug;
import pl.wp.cinemabrowser.db.ScheduleContract.CacheColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.CinemaColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.CinemaTagColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.CityColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.FilmColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.FilmGalleryColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.FilmGenreColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.HashColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.ScheduleColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.ScheduleHourColumns;
import pl.wp.cinemabrowser.db.ScheduleContract.Tables;

/**
 * The tables behind ScheduleContentProvider. Each record id is UNIQUE, so the provider's replace()
 * overwrites a stored record. Tag and genre flags default to 0.
 */
public class ScheduleDatabase extends SQLiteOpenHelper {
    private static final String TAG = "ScheduleDatabase";

    private static final String DATABASE_NAME = "schedule.db";
    /**
     * Raising this number makes the helper call onUpgrade on the next open, which wipes and
     * recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Ends with a comma, so each CREATE statement appends its next column directly after it.
     */
    private static final String ID = BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";

    public ScheduleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Debug.SCHEDULEDATABASE) Log.v(TAG, "onCreate");
        // A SQLite REPLACE conflict deletes the old row before inserting, so a film inserted again
        // with the same id gets a new _id unless _id is supplied. INCURRENTCITY starts at 1, so a
        // new film counts as in the current city until the column is set to 0.
        db.execSQL("CREATE TABLE " + Tables.FILM + " (" + ID
                + HashColumns.ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + HashColumns.HASH + " TEXT,"
                + FilmColumns.TITLE + " TEXT,"
                + FilmColumns.TITLE_ORIGINAL + " TEXT,"
                + FilmColumns.DURATION + " TEXT,"
                + FilmColumns.YEAR + " TEXT,"
                + FilmColumns.PREMIERE_DATE + " TEXT,"
                + FilmColumns.COUNTRY + " TEXT,"
                + FilmColumns.DESCRIPTION + " TEXT,"
                + FilmColumns.ACTORS + " TEXT,"
                + FilmColumns.TRAILER + " TEXT,"
                + FilmColumns.IMAGE + " TEXT,"
                + FilmColumns.PGRANK + " INTEGER,"
                + FilmColumns.INCURRENTCITY + " INTEGER DEFAULT 1)");

        db.execSQL(flagTable(Tables.FILM_GENRE, FilmGenreColumns.FILM_ID,
                ScheduleContract.Projections.FILM_GENRE));

        // The pair of film id and large image is unique, so the same picture stored twice for one
        // film keeps one row, while one film can still have many pictures.
        db.execSQL("CREATE TABLE " + Tables.FILM_GALLERY + " (" + ID
                + FilmGalleryColumns.FILM_ID + " INTEGER,"
                + FilmGalleryColumns.IMAGE_LO + " TEXT,"
                + FilmGalleryColumns.IMAGE_HI + " TEXT,"
                + "UNIQUE (" + FilmGalleryColumns.FILM_ID + "," + FilmGalleryColumns.IMAGE_HI
                + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.CINEMA + " (" + ID
                + HashColumns.ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + HashColumns.HASH + " TEXT,"
                + CinemaColumns.NAME + " TEXT,"
                + CinemaColumns.STREET + " TEXT,"
                + CinemaColumns.CITY_ID + " INTEGER,"
                + CinemaColumns.LONG + " REAL,"
                + CinemaColumns.LAT + " REAL,"
                + CinemaColumns.PHONE + " TEXT,"
                + CinemaColumns.FAX + " TEXT,"
                + CinemaColumns.WWW + " TEXT,"
                + CinemaColumns.EMAIL + " TEXT,"
                + CinemaColumns.INFO + " TEXT,"
                + CinemaColumns.DISTANCE + " TEXT,"
                + CinemaColumns.ORANGE + " INTEGER DEFAULT 0)");

        db.execSQL(flagTable(Tables.CINEMA_TAG, CinemaTagColumns.CINEMA_ID,
                ScheduleContract.Projections.CINEMA_TAG));

        db.execSQL("CREATE TABLE " + Tables.CITY + " (" + ID
                + CityColumns.CITY_ID + " INTEGER UNIQUE ON CONFLICT REPLACE,"
                + CityColumns.NAME + " TEXT)");

        // Neither schedule table has a unique rule, so inserting the same showing or hour twice
        // keeps both rows.
        db.execSQL("CREATE TABLE " + Tables.SCHEDULE + " (" + ID
                + ScheduleColumns.CINEMA_ID + " INTEGER,"
                + ScheduleColumns.FILM_ID + " INTEGER,"
                + ScheduleColumns.DATE + " TEXT,"
                + ScheduleColumns.DATE_NAME + " TEXT)");

        db.execSQL("CREATE TABLE " + Tables.SCHEDULE_HOUR + " (" + ID
                + ScheduleHourColumns.SCHEDULE_ID + " INTEGER,"
                + ScheduleHourColumns.HOUR + " INTEGER)");

        // Keyed by the hash CacheManager computes from a URL. EXPIRES holds the epoch milliseconds
        // after which the entry is stale.
        db.execSQL("CREATE TABLE " + Tables.CACHE + " (" + ID
                + CacheColumns.URL_HASH + " TEXT UNIQUE ON CONFLICT REPLACE,"
                + CacheColumns.EXPIRES + " INTEGER)");
    }

    /**
     * One row of 0/1 flags per record: the key, then every flag column of the projection.
     */
    private static String flagTable(String table, String key, String[] projection) {
        // For a projection of _id, key k and flags a and b this returns CREATE TABLE t (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT,k INTEGER UNIQUE ON CONFLICT REPLACE,a INTEGER DEFAULT
        // 0,b INTEGER DEFAULT 0). The loop skips _id and the key because they are already
        // declared.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + ID
                + key + " INTEGER UNIQUE ON CONFLICT REPLACE");
        for (String column : projection) {
            if (!column.equals(BaseColumns._ID) && !column.equals(key)) {
                sql.append(",").append(column).append(" INTEGER DEFAULT 0");
            }
        }
        return sql.append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lists every table onCreate makes. A table added there must also be added here, or an
        // upgrade leaves it in place and onCreate's plain CREATE TABLE for it fails because the
        // table exists.
        for (String table : new String[]{Tables.FILM, Tables.FILM_GENRE, Tables.FILM_GALLERY,
                Tables.CINEMA, Tables.CINEMA_TAG, Tables.CITY, Tables.SCHEDULE,
                Tables.SCHEDULE_HOUR, Tables.CACHE}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
