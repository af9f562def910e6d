/*
 * Serves the app's films, cinemas, schedules, cities and cache entries from a local SQLite
 * database through Android's ContentResolver interface. The static UriMatcher turns each URI into
 * an integer code. query, update and delete pass that code to buildSelection, which picks a table
 * or join and an id filter on a SelectionBuilder. insert uses the code to pick a table and writes
 * with replace. bulkInsert runs many inserts in one transaction and writes each result URI back
 * into the caller's values. The helper created in onCreate is the only state the operations share.
 */
package pl.wp.cinemabrowser.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import pl.wp.cinemabrowser.util.SelectionBuilder;

public class ScheduleContentProvider extends ContentProvider {
    private static final String TAG = "ScheduleContentProvider";

    /**
     * Key that bulkInsert adds to each ContentValues it is passed, holding the URI string insert
     * returned for that row. It is added after the insert, so it never reaches a table as a
     * column.
     */
    public static final String BULK_INSERTED_URI = "bulk_inserted_uri";

    /**
     * Codes are grouped in tens by table (film 1x, cinema 2x, schedule 3x, city 4x, cache 5x).
     * Each must stay unique, because getType, insert and buildSelection all switch on them.
     */
    private static final int FILM = 10;
    private static final int FILM_ID = 11;
    private static final int FILM_GENRE = 12;
    private static final int FILM_ID_GENRE = 13;
    private static final int FILM_GALLERY = 14;
    private static final int FILM_ID_GALLERY = 15;
    private static final int FILM_GENRE_ALL = 16;

    private static final int CINEMA = 20;
    private static final int CINEMA_ID = 21;
    private static final int CINEMA_CITY_TAG_ALL = 22;
    private static final int CINEMA_TAG = 24;
    private static final int CINEMA_TAG_ALL = 25;
    private static final int CINEMA_ID_TAG = 26;

    private static final int SCHEDULE = 30;
    private static final int SCHEDULE_FILM_ID = 31;
    private static final int SCHEDULE_CINEMA_ID = 32;
    private static final int SCHEDULE_HOUR = 33;
    private static final int SCHEDULE_HOUR_ID = 34;
    private static final int SCHEDULE_CINEMAS_WITH_FILM_ID = 35;
    private static final int SCHEDULE_FILMS_IN_CINEMA_ID = 36;

    private static final int CITIES = 40;
    private static final int CITY_ID = 41;
    private static final int CITY_NAME = 42;

    private static final int CACHE = 50;
    private static final int CACHE_URL_HASH = 52;
    private static final int CACHE_EXPIRES = 51;

    /**
     * Created once in onCreate. Each operation asks it for a readable or writable database on
     * every call instead of keeping one in a field.
     */
    private ScheduleDatabase mScheduleDatabase;
    /**
     * Unregistered paths match as NO_MATCH. No switch below has a case for NO_MATCH, so such URIs
     * end in an exception in every operation.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static{
        // For each path segment, UriMatcher takes the first registered child that fits. Under
        // film, the literals genre and gallery are added before the * wildcard, so a film id
        // spelled genre or gallery resolves to FILM_GENRE or FILM_GALLERY, never to FILM_ID.
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film", FILM); //dir
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/genre", FILM_GENRE);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/genre/all", FILM_GENRE_ALL);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/gallery", FILM_GALLERY);

        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/*/genre", FILM_ID_GENRE);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/*/gallery", FILM_ID_GALLERY);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "film/*", FILM_ID); //item

        // Under cinema, the literals city and tag are likewise registered before *. So cinema/tag
        // gives CINEMA_TAG, and cinema/city, which has no code of its own, matches nothing instead
        // of CINEMA_ID.
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema", CINEMA);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema/city/all", CINEMA_CITY_TAG_ALL);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema/tag", CINEMA_TAG);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema/tag/all", CINEMA_TAG_ALL);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema/*/tag", CINEMA_ID_TAG);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cinema/*", CINEMA_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule", SCHEDULE);

        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/hour/*", SCHEDULE_HOUR_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/hour", SCHEDULE_HOUR);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/film/*", SCHEDULE_FILM_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/cinema/*", SCHEDULE_CINEMA_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/film/*/cinemas", SCHEDULE_CINEMAS_WITH_FILM_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "schedule/cinema/*/films", SCHEDULE_FILMS_IN_CINEMA_ID);
        // CITY_NAME is handled by buildSelection only. getType and insert have no case for it.
        sUriMatcher.addURI("pl.wp.cinemabrowser", "city", CITIES);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "city/*", CITY_ID);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "city/*/name", CITY_NAME);
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cache", CACHE);
        // Only cache and cache/<hash>/hash are registered, so a bare cache/<hash> path matches
        // nothing.
        sUriMatcher.addURI("pl.wp.cinemabrowser", "cache/*/hash", CACHE_URL_HASH);
    }


    @Override
    public String getType(Uri uri) {
         /*
            dir = lista
            item = pozycja
         */
        final int match = sUriMatcher.match(uri);
        // Paths returning several rows get the vnd.android.cursor.dir prefix, and single-row ones
        // get vnd.android.cursor.item.
        String ret = null;
        switch (match) {
            case FILM:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.film";
                break;
            case FILM_ID:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.film";
                break;
            case FILM_ID_GENRE:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.film.genre";
                break;
            case FILM_GENRE:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.film.genre";
                break;
            case FILM_GENRE_ALL:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.film.genre.all";
                break;
            // The gallery of all films and the gallery of one film share one dir type.
            case FILM_GALLERY:
            case FILM_ID_GALLERY:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.film.gallery";
                break;

            case CINEMA:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema";
                break;
            case CINEMA_ID:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.cinema";
                break;
            case CINEMA_CITY_TAG_ALL:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.city.all";
                break;

            case CINEMA_TAG:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema.tag";
                break;
            case CINEMA_ID_TAG:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.cinema.tag";
                break;
            case CINEMA_TAG_ALL:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema.tag.all";
                break;
            case SCHEDULE:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule";
                break;
            // Schedule rows filtered by film or by cinema share the schedule.full type.
            case SCHEDULE_FILM_ID:
            case SCHEDULE_CINEMA_ID:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.full";
                break;


            case SCHEDULE_HOUR:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.hour";
                break;
            case SCHEDULE_HOUR_ID:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.schedule.hour";
                break;

            case SCHEDULE_CINEMAS_WITH_FILM_ID:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.cinemas";
                break;
            case SCHEDULE_FILMS_IN_CINEMA_ID:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.films";
                break;


            case CITY_ID:
                ret = "vnd.android.cursor.item/vnd.cinemabrowser.city";
                break;

            case CITIES:
                ret = "vnd.android.cursor.dir/vnd.cinemabrowser.city";
                break;


            // Returns the bare string url_hash, not a vnd.android.cursor type.
            case CACHE_URL_HASH:
                ret = "url_hash";
                break;

            // Reached by NO_MATCH and by codes without a case here, such as CITY_NAME and CACHE.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        final Context ctx = getContext();
        // Only builds the helper. Opening the database is left to the first operation that asks
        // for one.
        mScheduleDatabase = new ScheduleDatabase(ctx);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mScheduleDatabase.getReadableDatabase();

        // The URI-derived table and filter are set first. The caller's selection, arguments,
        // projection and sort order then go to the same builder, which runs on the readable
        // database.
        final SelectionBuilder builder = buildSelection(uri);
        Cursor c = builder
                .where(selection, selectionArgs)
                .query(db, projection, sortOrder);
        // Registers the cursor for changes on this URI, so the notifyChange in delete lets holders
        // of such a cursor reload. insert and update send no notification.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns values.length, the number of rows passed in, not a count of rows changed, because
     * results of replace are not checked here. An empty array commits an empty transaction and
     * returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values){
        final SQLiteDatabase db = mScheduleDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            int i = 0;
            while (i < values.length){
                Uri bulkUri = insert(uri, values[i]);
                // Stores the returned URI in the caller's own array, so the caller can read
                // per-row URIs from the array it passed. An insert that throws stops the loop, and
                // the exception propagates after endTransaction.
                values[i].put(BULK_INSERTED_URI, bulkUri.toString());
                i++;
            }
            // Must come before endTransaction; without it, endTransaction rolls back every insert
            // above, as it does when an insert throws.
            db.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction is closed even when an insert throws.
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mScheduleDatabase.getWritableDatabase();
        Uri returnUri = null;
        Long rowNumber;
        // Every table is written with replace. A row whose primary or unique key clashes with an
        // existing row deletes that row and takes its place instead of failing. For most tables
        // the returned URI is built from a key column in values, not from the database result.
        switch (sUriMatcher.match(uri)) {

            case FILM:
            case FILM_ID:
                db.replace("film", null, values);
                returnUri = ScheduleContract.Film.buildUri(values.getAsString("id"));
                break;
            case CINEMA:
            case CINEMA_ID:
                db.replace("cinema", null, values);
                returnUri = ScheduleContract.Cinema.buildUri(values.getAsString("id"));
                break;
            case CINEMA_ID_TAG:
            case CINEMA_TAG:
                db.replace("cinema_tag", null, values);
                returnUri = ScheduleContract.CinemaTag.buildUri(values.getAsString("id_cinema"));
                break;

            case CITIES:
                db.replace("city", null, values);
                returnUri = ScheduleContract.City.buildUri(values.getAsString("id_city"));
                break;
            case FILM_GENRE:
            case FILM_ID_GENRE:
                db.replace("film_genre", null, values);
                returnUri = ScheduleContract.FilmGenre.buildUri(values.getAsString("id_film"));
                break;
            case FILM_GALLERY:
            case FILM_ID_GALLERY:
                db.replace("film_gallery", null, values);
                returnUri = ScheduleContract.FilmGallery.buildUri(values.getAsString("id_film"));
                break;
            case SCHEDULE:
                // Schedule and schedule hour URIs use the rowid that replace returns. replace
                // returns -1 when the write fails, which gives a URI built from "-1".
                rowNumber = db.replace("schedule", null, values);
                returnUri = ScheduleContract.Schedule.buildUriScheduleId(String.valueOf(rowNumber));
                break;
            case SCHEDULE_HOUR:
            case SCHEDULE_HOUR_ID:
                rowNumber = db.replace("schedule_hour", null, values);
                returnUri = ScheduleContract.ScheduleHour.buildUri(String.valueOf(rowNumber));
                break;
            case CACHE:
            case CACHE_URL_HASH:
                db.replace("cache", null, values);
                returnUri = ScheduleContract.Cache.buildUriHash(values.getAsString("url_hash"));

                break;
        }

        // Codes without a case above leave returnUri null and end here. These include NO_MATCH,
        // FILM_GENRE_ALL, CINEMA_TAG_ALL, CITY_ID, CITY_NAME and the schedule filter codes.
        if(returnUri == null)   throw new UnsupportedOperationException("Unknown uri: " + uri);

        return returnUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mScheduleDatabase.getWritableDatabase();
        // Uses the same URI-to-table mapping as query, so an id in the URI limits which rows
        // change. Returns the builder's row count and sends no notification.
        final SelectionBuilder builder = buildSelection(uri);
        return builder.where(selection, selectionArgs).update(db, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mScheduleDatabase.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        int delRows = builder.where(selection, selectionArgs).delete(db);
        // Notifies only when rows were actually removed, so a delete that matched nothing does not
        // make observing cursors reload.
        if(delRows > 0) getContext().getContentResolver().notifyChange(uri, null);
        return delRows;
    }


    /**
     * Returns a builder already set to a table or a LEFT OUTER JOIN. For id paths it also adds a
     * where clause that binds the id from the path as an argument. For example, film/<id> matches
     * FILM_ID and gives table film with id=?, bound to the value ScheduleContract.Film.getFilmId
     * reads from the URI.
     */
    private SelectionBuilder buildSelection(Uri uri){
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        Log.v(TAG, "match: " + match);
        switch (match) {
            case FILM:
                return builder.table("film");
            case FILM_ID:
                String filmId = ScheduleContract.Film.getFilmId(uri);
                return builder.table("film").where("id=?", filmId);
            case CINEMA:
                return builder.table("cinema");
            case CINEMA_CITY_TAG_ALL:
                // LEFT OUTER JOIN keeps a cinema that has no matching city or tag, with NULL in
                // those columns. A cinema with several tags appears once per tag.
                return builder.table("cinema LEFT OUTER JOIN city ON cinema.id_city == city.id_city LEFT OUTER JOIN cinema_tag ON cinema.id == cinema_tag.id_cinema ");
            case CINEMA_ID:
                String cinemaId = ScheduleContract.Cinema.getCinemaId(uri);
                return builder.table("cinema").where("id=?", cinemaId);
            case CINEMA_ID_TAG:
                String cinemaId_tag = ScheduleContract.CinemaTag.getCinemaId(uri);
                return builder.table("cinema_tag").where("id_cinema=?", cinemaId_tag);
            case CINEMA_TAG:
                return builder.table("cinema_tag");
            case CINEMA_TAG_ALL:
                // One row per cinema and tag pair. Cinemas without tags still appear once, with
                // NULL tag columns.
                return builder.table("cinema LEFT OUTER JOIN cinema_tag ON cinema.id == cinema_tag.id_cinema ");
            case CITY_ID:
                String city_id = ScheduleContract.City.getCityId(uri);
                return builder.table("city").where("id_city=?", city_id);
            case CITIES:
                return builder.table("city");
            case CITY_NAME:
                String cityName = ScheduleContract.City.getCityName(uri);
                Log.e(TAG, "Cityname" + cityName);
                return builder.table("city").where("name=?", cityName);
            case FILM_GENRE:
                return builder.table("film_genre");
            case FILM_GENRE_ALL:
                // Each film repeats once per film_genre row. A film without a genre row appears
                // once, with NULL genre columns.
                return builder.table("film LEFT OUTER JOIN film_genre ON film.id == film_genre.id_film");
            case FILM_ID_GENRE:
                String filmId_genre = ScheduleContract.FilmGenre.getFilmId(uri);
                return builder.table("film_genre").where("id_film=?", filmId_genre);
            case FILM_GALLERY:
                return builder.table("film_gallery");
            case FILM_ID_GALLERY:
                String filmId_gallery = ScheduleContract.FilmGallery.getFilmId(uri);
                return builder.table("film_gallery").where("id_film=?", filmId_gallery);
            case SCHEDULE:
                return builder.table("schedule");
            case SCHEDULE_FILM_ID:
                String schedule_filmId = ScheduleContract.Cinema.getFilmId(uri);
                Log.e(TAG, "FilmID to delete: " + schedule_filmId);
                return builder.table("schedule").where("id_film=?", schedule_filmId);
            case SCHEDULE_CINEMA_ID:
                String schedule_cinemaId = ScheduleContract.Cinema.getCinemaId(uri);
                return builder.table("schedule").where("id_cinema=?", schedule_cinemaId);
            case SCHEDULE_HOUR:
                return builder.table("schedule_hour");
            case SCHEDULE_HOUR_ID:
                String schedule_hourId = ScheduleContract.ScheduleHour.getScheduleId(uri);
                return builder.table("schedule_hour").where("schedule_id=?", schedule_hourId);
            case SCHEDULE_CINEMAS_WITH_FILM_ID:
                String filmId_ = ScheduleContract.Schedule.getId(uri);
                Log.v(TAG, "SCHEDULE_CINEMAS_WITH_FILM_ID, filmId: " + filmId_);
                // Gives the schedule rows of one film together with each row's cinema and that
                // cinema's city. The id_film filter applies to the joined rows.
                return builder.table("schedule LEFT OUTER JOIN cinema ON cinema.id == schedule.id_cinema LEFT OUTER JOIN city ON cinema.id_city == city.id_city ").where("id_film=?", filmId_);
            case SCHEDULE_FILMS_IN_CINEMA_ID:
                String cinemaId_ = ScheduleContract.Schedule.getId(uri);
                Log.v(TAG, "SCHEDULE_FILMS_IN_CINEMA_ID, cinemaId: " + cinemaId_);
                // Gives the films scheduled in one cinema with their genre columns, one row per
                // schedule row and genre row pair, filtered by id_cinema.
                return builder.table("schedule LEFT OUTER JOIN film ON film.id == schedule.id_film" +
                        " LEFT OUTER JOIN film_genre ON film.id == film_genre.id_film ").where("id_cinema=?", cinemaId_);
            case CACHE:
                return builder.table("cache");
            case CACHE_URL_HASH:
                String hash = ScheduleContract.Cache.getCacheHash(uri);
                return builder.table("cache").where("url_hash=?", hash);

        }
        // Every registered code returns above, so only a URI that matched no registered path
        // reaches this throw.
        Log.v(TAG, "SelectionBuilder nic nie zbudowal");
        throw new UnsupportedOperationException("Unknown uri: " + uri);

    }



}
