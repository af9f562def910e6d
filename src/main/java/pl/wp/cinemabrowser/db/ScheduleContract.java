/*
 * Defines the naming contract shared by the cinema schedule database and its content URIs: table
 * names, column names, ready-made SQL join clauses, column projections, ORDER BY strings, cursor
 * MIME types, and helpers that build and parse URIs. The column interfaces hold only names, and
 * each per-entity class implements BaseColumns plus its column interfaces, so one class name
 * reaches `_id`, its own columns, its URIs and its sort orders. Projections are meant to be read
 * against the join strings in Tables. Where two joined tables share a column name such as `_id`,
 * `name` or `id_city`, the projection either qualifies it with the table name or gives it an
 * alias. Each URI parser reads one fixed path-segment index, so it only works on URIs shaped like
 * those its own class builds.
 */
package pl.wp.cinemabrowser.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only compile-time names, nested types and immutable Uri values, and no instance state.
 * Every URI here starts from the one authority below, so changing the authority moves every path
 * at once.
 */
public class ScheduleContract {

    /**
     * Column arrays passed as query projections. The order of each array sets the column index
     * seen in the cursor, so reordering entries shifts every index-based read of the result.
     */
    public interface Projections {

        /**
         * Single-table film projection. It carries both the local `_id` and the `id`/`hash` pair
         * from HashColumns; `id` is the key other tables point at through their `id_film` columns.
         */
        String[] FILM = {
                BaseColumns._ID,
                HashColumns.ID,
                HashColumns.HASH,
                FilmColumns.TITLE,
                FilmColumns.TITLE_ORIGINAL,
                FilmColumns.DURATION,
                FilmColumns.YEAR,
                FilmColumns.PREMIERE_DATE,
                FilmColumns.COUNTRY,
                FilmColumns.DESCRIPTION,
                FilmColumns.ACTORS,
                FilmColumns.TRAILER,
                FilmColumns.IMAGE,
                FilmColumns.PGRANK
        };
        /**
         * Projection over the film_genre table alone. `id_film` links a row to a film's `id`, and
         * each remaining entry is one genre column named by FilmGenreColumns.
         */
        String[] FILM_GENRE = {
                BaseColumns._ID,
                FilmGenreColumns.FILM_ID,
                FilmGenreColumns.TAG_AKCJI,
                FilmGenreColumns.TAG_ANIMOWANY,
                FilmGenreColumns.TAG_BIOGRAFICZNY,
                FilmGenreColumns.TAG_DOKUMENTALNY,
                FilmGenreColumns.TAG_DRAMAT,
                FilmGenreColumns.TAG_DZIECIECY,
                FilmGenreColumns.TAG_EROTYK,
                FilmGenreColumns.TAG_FAMILJNY,
                FilmGenreColumns.TAG_FANTASY,
                FilmGenreColumns.TAG_FILM_NOIR,
                FilmGenreColumns.TAG_HISTORYCZNY,
                FilmGenreColumns.TAG_HORROR,
                FilmGenreColumns.TAG_KABARET,
                FilmGenreColumns.TAG_KATASTROFICZNY,
                FilmGenreColumns.TAG_KOMEDIA,
                FilmGenreColumns.TAG_KOSTIUMOWY,
                FilmGenreColumns.TAG_KROTKOMETRAZOWY,
                FilmGenreColumns.TAG_KRYMINAL,
                FilmGenreColumns.TAG_MELODRAMAT,
                FilmGenreColumns.TAG_MUZYCZNY,
                FilmGenreColumns.TAG_MYSTERY,
                FilmGenreColumns.TAG_OBYCZAJOWY,
                FilmGenreColumns.TAG_POLITYCZNY,
                FilmGenreColumns.TAG_PRZYGODOWY,
                FilmGenreColumns.TAG_PSYCHOLOGICZNY,
                FilmGenreColumns.TAG_RELIGIJNY,
                FilmGenreColumns.TAG_ROMANS,
                FilmGenreColumns.TAG_SCI_FI,
                FilmGenreColumns.TAG_SENSACYJNY,
                FilmGenreColumns.TAG_SERIAL,
                FilmGenreColumns.TAG_SPORTOWY,
                FilmGenreColumns.TAG_THRILLER,
                FilmGenreColumns.TAG_WESTERN,
                FilmGenreColumns.TAG_WOJENNY,
        };
        /**
         * Fits Tables.FILM_JOIN_FILM_GENRE. `_id` is written as `film._id` because film_genre also
         * has `_id`, and an unqualified name would be ambiguous in the join. `id` needs no prefix
         * because only film has it. With the LEFT OUTER JOIN, a film without a genre row still
         * appears, and its genre columns read as NULL.
         */
        String[] FILM_GENRE_ALL = {
                Tables.FILM + "." + BaseColumns._ID,
                HashColumns.ID,
                FilmColumns.TITLE,
                FilmColumns.TITLE_ORIGINAL,
                FilmColumns.DURATION,
                FilmColumns.YEAR,
                FilmColumns.PREMIERE_DATE,
                FilmColumns.COUNTRY,
                FilmColumns.DESCRIPTION,
                FilmColumns.ACTORS,
                FilmColumns.TRAILER,
                FilmColumns.IMAGE,
                FilmColumns.PGRANK,
                FilmGenreColumns.TAG_AKCJI,
                FilmGenreColumns.TAG_ANIMOWANY,
                FilmGenreColumns.TAG_BIOGRAFICZNY,
                FilmGenreColumns.TAG_DOKUMENTALNY,
                FilmGenreColumns.TAG_DRAMAT,
                FilmGenreColumns.TAG_DZIECIECY,
                FilmGenreColumns.TAG_EROTYK,
                FilmGenreColumns.TAG_FAMILJNY,
                FilmGenreColumns.TAG_FANTASY,
                FilmGenreColumns.TAG_FILM_NOIR,
                FilmGenreColumns.TAG_HISTORYCZNY,
                FilmGenreColumns.TAG_HORROR,
                FilmGenreColumns.TAG_KABARET,
                FilmGenreColumns.TAG_KATASTROFICZNY,
                FilmGenreColumns.TAG_KOMEDIA,
                FilmGenreColumns.TAG_KOSTIUMOWY,
                FilmGenreColumns.TAG_KROTKOMETRAZOWY,
                FilmGenreColumns.TAG_KRYMINAL,
                FilmGenreColumns.TAG_MELODRAMAT,
                FilmGenreColumns.TAG_MUZYCZNY,
                FilmGenreColumns.TAG_MYSTERY,
                FilmGenreColumns.TAG_OBYCZAJOWY,
                FilmGenreColumns.TAG_POLITYCZNY,
                FilmGenreColumns.TAG_PRZYGODOWY,
                FilmGenreColumns.TAG_PSYCHOLOGICZNY,
                FilmGenreColumns.TAG_RELIGIJNY,
                FilmGenreColumns.TAG_ROMANS,
                FilmGenreColumns.TAG_SCI_FI,
                FilmGenreColumns.TAG_SENSACYJNY,
                FilmGenreColumns.TAG_SERIAL,
                FilmGenreColumns.TAG_SPORTOWY,
                FilmGenreColumns.TAG_THRILLER,
                FilmGenreColumns.TAG_WESTERN,
                FilmGenreColumns.TAG_WOJENNY,
        };
        /**
         * Gallery rows link to a film through `id_film` and hold two image columns, `image_lo` and
         * `image_hi`.
         */
        String[] FILM_GALLERY = {
                BaseColumns._ID,
                FilmGalleryColumns.FILM_ID,
                FilmGalleryColumns.IMAGE_LO,
                FilmGalleryColumns.IMAGE_HI
        };
        /**
         * Full single-table cinema projection. `id_city` is the link to city.`id_city`, and `id`
         * is what schedule and cinema_tag rows refer to.
         */
        String[] CINEMA = {
                BaseColumns._ID,
                HashColumns.ID,
                HashColumns.HASH,
                CinemaColumns.NAME,
                CinemaColumns.STREET,
                CinemaColumns.CITY_ID,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE};

        /**
         * Narrow cinema projection with only the keys, the two coordinate columns and `distance`.
         */
        String[] CINEMA_DISTANCE = {
                BaseColumns._ID,
                HashColumns.ID,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.DISTANCE};

        /**
         * Projection over the cinema_tag table alone, one row per cinema keyed by `id_cinema`,
         * followed by its feature columns.
         */
        String[] CINEMA_TAG = {
                BaseColumns._ID,
                CinemaTagColumns.CINEMA_ID,
                CinemaTagColumns.TAG_DOUBLESEATS,
                CinemaTagColumns.TAG_AIR_CONDITIONING,
                CinemaTagColumns.TAG_SMOKING_ROOM,
                CinemaTagColumns.TAG_RESERVATON,
                CinemaTagColumns.TAG_PARKING,
                CinemaTagColumns.TAG_FOR_DISABLED,
                CinemaTagColumns.TAG_FOR_DEAF,
                CinemaTagColumns.TAG_BUFFET,
                CinemaTagColumns.TAG_CLOAK_ROOM,
                CinemaTagColumns.TAG_DOLBY};

        /**
         * Fits Tables.CINEMA_JOIN_CINEMA_TAG. It qualifies `_id` as `cinema._id` because
         * cinema_tag has its own `_id`. Cinemas without a tag row still appear, and their tag
         * columns are NULL.
         */
        String[] CINEMA_TAG_ALL = {
                Tables.CINEMA + "." + BaseColumns._ID,
                HashColumns.ID,
                HashColumns.HASH,
                CinemaColumns.NAME,
                CinemaColumns.STREET,
                CinemaColumns.CITY_ID,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE,
                CinemaTagColumns.TAG_DOUBLESEATS,
                CinemaTagColumns.TAG_AIR_CONDITIONING,
                CinemaTagColumns.TAG_SMOKING_ROOM,
                CinemaTagColumns.TAG_RESERVATON,
                CinemaTagColumns.TAG_PARKING,
                CinemaTagColumns.TAG_FOR_DISABLED,
                CinemaTagColumns.TAG_FOR_DEAF,
                CinemaTagColumns.TAG_BUFFET,
                CinemaTagColumns.TAG_CLOAK_ROOM,
                CinemaTagColumns.TAG_DOLBY};

        /**
         * Cinema plus city columns. Both tables have a `name` column, so each is qualified and
         * aliased (`cinemaName`, `cityName`); cursor readers must use the alias names, not `name`.
         * `id_city` is left out here, and it would be ambiguous unqualified once city is joined.
         */
        String[] CINEMA_CITY_ALL = {
                Tables.CINEMA + "." + BaseColumns._ID,
                HashColumns.ID,
                HashColumns.HASH,
                Tables.CINEMA + "." + CinemaColumns.NAME + " AS cinemaName ",
                CinemaColumns.STREET,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE,
                Tables.CITY + "." + CityColumns.NAME + " AS cityName"};

        /**
         * Matches Tables.CINEMA_JOIN_CITY_TAG: cinema columns, the aliased city name, then the tag
         * table's columns. `id_cinema` comes from cinema_tag and is NULL for a cinema with no tag
         * row, so it cannot stand in for the cinema key; `id` always comes from cinema.
         */
        String[] CINEMA_CITY_TAG_ALL = {
                Tables.CINEMA + "." + BaseColumns._ID,
                HashColumns.ID,
                HashColumns.HASH,
                Tables.CINEMA + "." + CinemaColumns.NAME + " AS cinemaName ",
                CinemaColumns.STREET,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE,
                Tables.CITY + "." + CityColumns.NAME + " AS cityName",
                CinemaTagColumns.CINEMA_ID,
                CinemaTagColumns.TAG_DOUBLESEATS,
                CinemaTagColumns.TAG_AIR_CONDITIONING,
                CinemaTagColumns.TAG_SMOKING_ROOM,
                CinemaTagColumns.TAG_RESERVATON,
                CinemaTagColumns.TAG_PARKING,
                CinemaTagColumns.TAG_FOR_DISABLED,
                CinemaTagColumns.TAG_FOR_DEAF,
                CinemaTagColumns.TAG_BUFFET,
                CinemaTagColumns.TAG_CLOAK_ROOM,
                CinemaTagColumns.TAG_DOLBY};

        /**
         * Plain schedule projection; each row ties one cinema `id` to one film `id` for a
         * `date`/`date_name`.
         */
        String[] SCHEDULE = {
                BaseColumns._ID,
                ScheduleColumns.CINEMA_ID,
                ScheduleColumns.FILM_ID,
                ScheduleColumns.DATE,
                ScheduleColumns.DATE_NAME};

        /**
         * Hour rows point back at a schedule row through `schedule_id`, which holds that schedule
         * row's `_id`.
         */
        String[] SCHEDULE_HOUR = {
                BaseColumns._ID,
                ScheduleHourColumns.SCHEDULE_ID,
                ScheduleHourColumns.HOUR};
        /**
         * Fits Tables.FILMS_IN_CINEMA_JOIN_SCHEDULE_GENRE: film and genre columns, the schedule
         * date, and `schedule._id` aliased as `schedule_id`. The alias gives the cursor the same
         * column name the schedule_hour table uses, so a row's value can be used directly to fetch
         * its hours. `id_film` is not selected, and it would be ambiguous between schedule and
         * film_genre.
         */
        String[] FILMS_IN_CINEMA_SCHEDULE
                = {
                Tables.FILM + "." + BaseColumns._ID,
                HashColumns.ID,
                FilmColumns.TITLE,
                FilmColumns.TITLE_ORIGINAL,
                FilmColumns.DURATION,
                FilmColumns.YEAR,
                FilmColumns.PREMIERE_DATE,
                FilmColumns.COUNTRY,
                FilmColumns.DESCRIPTION,
                FilmColumns.ACTORS,
                FilmColumns.TRAILER,
                FilmColumns.IMAGE,
                FilmColumns.PGRANK,
                FilmGenreColumns.TAG_AKCJI,
                FilmGenreColumns.TAG_ANIMOWANY,
                FilmGenreColumns.TAG_BIOGRAFICZNY,
                FilmGenreColumns.TAG_DOKUMENTALNY,
                FilmGenreColumns.TAG_DRAMAT,
                FilmGenreColumns.TAG_DZIECIECY,
                FilmGenreColumns.TAG_EROTYK,
                FilmGenreColumns.TAG_FAMILJNY,
                FilmGenreColumns.TAG_FANTASY,
                FilmGenreColumns.TAG_FILM_NOIR,
                FilmGenreColumns.TAG_HISTORYCZNY,
                FilmGenreColumns.TAG_HORROR,
                FilmGenreColumns.TAG_KABARET,
                FilmGenreColumns.TAG_KATASTROFICZNY,
                FilmGenreColumns.TAG_KOMEDIA,
                FilmGenreColumns.TAG_KOSTIUMOWY,
                FilmGenreColumns.TAG_KROTKOMETRAZOWY,
                FilmGenreColumns.TAG_KRYMINAL,
                FilmGenreColumns.TAG_MELODRAMAT,
                FilmGenreColumns.TAG_MUZYCZNY,
                FilmGenreColumns.TAG_MYSTERY,
                FilmGenreColumns.TAG_OBYCZAJOWY,
                FilmGenreColumns.TAG_POLITYCZNY,
                FilmGenreColumns.TAG_PRZYGODOWY,
                FilmGenreColumns.TAG_PSYCHOLOGICZNY,
                FilmGenreColumns.TAG_RELIGIJNY,
                FilmGenreColumns.TAG_ROMANS,
                FilmGenreColumns.TAG_SCI_FI,
                FilmGenreColumns.TAG_SENSACYJNY,
                FilmGenreColumns.TAG_SERIAL,
                FilmGenreColumns.TAG_SPORTOWY,
                FilmGenreColumns.TAG_THRILLER,
                FilmGenreColumns.TAG_WESTERN,
                FilmGenreColumns.TAG_WOJENNY,
                ScheduleColumns.DATE,
                ScheduleColumns.DATE_NAME,
                Tables.SCHEDULE + "." + BaseColumns._ID + " AS " + ScheduleHourColumns.SCHEDULE_ID
        };
        /**
         * Cinema columns with the schedule date and, like the films variant, `schedule._id`
         * exposed as `schedule_id`, one row per schedule entry.
         */
        String[] CINEMAS_WITH_FILM_SCHEDULE = {
                Tables.CINEMA + "." + BaseColumns._ID,
                HashColumns.ID,
                CinemaColumns.NAME,
                CinemaColumns.STREET,
                CinemaColumns.CITY_ID,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE,
                ScheduleColumns.DATE,
                ScheduleColumns.DATE_NAME,
                Tables.SCHEDULE + "." + BaseColumns._ID + " AS " + ScheduleHourColumns.SCHEDULE_ID
        };

        /**
         * Variant for the join that also reaches city (Tables.CINEMAS_WITH_FILM_JOIN_SCHEDULE).
         * `id_city` and `name` exist in both cinema and city, so it qualifies `cinema.id_city` and
         * aliases the two names as `cinemaName` and `cityName`.
         */
        String[] CINEMAS_WITH_FILM_SCHEDULE_CITY = {
                Tables.CINEMA + "." + BaseColumns._ID,
                HashColumns.ID,
                Tables.CINEMA + "." + CinemaColumns.NAME + " AS cinemaName ",
                CinemaColumns.STREET,
                Tables.CINEMA + "." + CinemaColumns.CITY_ID,
                CinemaColumns.LONG,
                CinemaColumns.LAT,
                CinemaColumns.PHONE,
                CinemaColumns.FAX,
                CinemaColumns.WWW,
                CinemaColumns.EMAIL,
                CinemaColumns.INFO,
                CinemaColumns.DISTANCE,
                CinemaColumns.ORANGE,
                Tables.CITY + "." + CityColumns.NAME + " AS cityName",
                ScheduleColumns.DATE,
                ScheduleColumns.DATE_NAME,
                Tables.SCHEDULE + "." + BaseColumns._ID + " AS " + ScheduleHourColumns.SCHEDULE_ID
        };
        /**
         * City rows carry their own `_id` and the `id_city` key that cinema.`id_city` matches.
         */
        String[] CITY = {
                BaseColumns._ID,
                CityColumns.CITY_ID,
                CityColumns.NAME};
        /**
         * Minimal two-column projection: the row `_id` and `id_film`.
         */
        String[] FILMS_IN_CINEMA = {
                BaseColumns._ID,
                ScheduleColumns.FILM_ID,
                };

        /**
         * Cache rows store an `expires` value next to a `url_hash` key.
         */
        String[] CACHE = {
                BaseColumns._ID,
                CacheColumns.EXPIRES,
                CacheColumns.URL_HASH
        };
    }

    /**
     * Declared without `public`, so table names and join clauses are visible only inside this
     * package. Each join string is passed as the table argument of a query, and it ends with a
     * space so text appended directly after it stays separated.
     */
    interface Tables {
        String FILM = "film";
        String SCHEDULE_HOUR = "schedule_hour";
        String SCHEDULE = "schedule";
        String CINEMA = "cinema";
        String CITY = "city";
        String CACHE = "cache";
        String FILM_GALLERY = "film_gallery";
        String FILM_GENRE = "film_genre";
        String CINEMA_TAG = "cinema_tag";
        String CINEMA_PHONE = "cinema_phone";
        /**
         * Links film and film_genre on the hash `id` rather than the local `_id`. With LEFT OUTER
         * JOIN every film row is kept even with no genre row; SQLite accepts `==` as equality.
         */
        String FILM_JOIN_FILM_GENRE = FILM + " LEFT OUTER JOIN " + FILM_GENRE + " ON " + FILM + "." + HashColumns.ID + " == " + FILM_GENRE + "." + FilmGenreColumns.FILM_ID;
        /**
         * Two LEFT OUTER JOINs from cinema: city by `id_city`, then cinema_tag by the cinema's
         * `id`. A cinema missing either partner still yields one row, with NULLs on the missing
         * side.
         */
        String CINEMA_JOIN_CITY_TAG = CINEMA + " LEFT OUTER JOIN " + CITY + " ON " + CINEMA + "." + CinemaColumns.CITY_ID + " == " + CITY + "." + CityColumns.CITY_ID + " LEFT OUTER JOIN " + CINEMA_TAG + " ON " + CINEMA + "." + HashColumns.ID + " == " + CINEMA_TAG + "." + CinemaTagColumns.CINEMA_ID + " ";

        /**
         * Starts from schedule, so the result has one row per schedule entry. Each row picks up
         * its cinema through `id_cinema`, and that cinema's city through `id_city`.
         */
        String CINEMAS_WITH_FILM_JOIN_SCHEDULE = SCHEDULE + " LEFT OUTER JOIN " + CINEMA + " ON " + CINEMA + "." + HashColumns.ID + " == " + SCHEDULE + "." + ScheduleColumns.CINEMA_ID + " LEFT OUTER JOIN " + CITY + " ON " + CINEMA + "." + CinemaColumns.CITY_ID + " == " + CITY + "." + CityColumns.CITY_ID + " ";
        /**
         * Starts from schedule and reaches film through `id_film`, then film_genre through the
         * film's `id`; one result row per schedule entry.
         */
        String FILMS_IN_CINEMA_JOIN_SCHEDULE_GENRE = SCHEDULE + " LEFT OUTER JOIN " + FILM + " ON " + FILM + "." + HashColumns.ID + " == " + SCHEDULE + "." + ScheduleColumns.FILM_ID + " LEFT OUTER JOIN " + FILM_GENRE + " ON " + FILM + "." + HashColumns.ID + " == " + FILM_GENRE + "." + FilmGenreColumns.FILM_ID + " ";
        /**
         * Same cinema-to-tag link as in CINEMA_JOIN_CITY_TAG, without the city table.
         */
        String CINEMA_JOIN_CINEMA_TAG = CINEMA + " LEFT OUTER JOIN " + CINEMA_TAG + " ON " + CINEMA + "." + HashColumns.ID + " == " + CINEMA_TAG + "." + CinemaTagColumns.CINEMA_ID + " ";


    }

    public static final String HASH_EMPTY = "";

    public static final String CONTENT_AUTHORITY = "pl.wp.cinemabrowser";

    /**
     * Prefix from which each entity's CONTENT_URI is parsed.
     */
    private static final String BASE_CONTENT_URI = "content://" + CONTENT_AUTHORITY;

    /**
     * Film column names. `title` is shared with no other table, but it is still qualified in the
     * sort strings below.
     */
    public interface FilmColumns {
        String TITLE = "title";
        String TITLE_ORIGINAL = "title_orignal";
        String DURATION = "duration";
        String YEAR = "year";
        String PREMIERE_DATE = "premiere_date";
        String COUNTRY = "country";

        String DESCRIPTION = "description";
        String ACTORS = "actors";
        String TRAILER = "trailer";
        String IMAGE = "image";
        String PGRANK = "pgrank";

        String INCURRENTCITY = "incurrentcity";
    }

    /**
     * `schedule_id` is also used as the alias for `schedule._id` in the joined projections, so
     * both sources read under one name.
     */
    public interface ScheduleHourColumns {
        String SCHEDULE_ID = "schedule_id";
        String HOUR = "hour";
    }

    /**
     * `id_film` and `id_cinema` hold the `id` values of film and cinema (the join strings compare
     * them against those columns), not their `_id` values.
     */
    public interface ScheduleColumns {
        String FILM_ID = "id_film";
        String CINEMA_ID = "id_cinema";

        String DATE = "date";
        String DATE_NAME = "date_name";
    }

    /**
     * `id_film` is the same string as the schedule and genre link columns, so a query joining any
     * two of these tables must qualify it.
     */
    public interface FilmGalleryColumns {
        String FILM_ID = "id_film";
        String IMAGE_LO = "image_lo";
        String IMAGE_HI = "image_hi";
    }

    /**
     * `id_film` links a genre row to film.`id`; the other constants name one column per genre as
     * they stand.
     */
    public interface FilmGenreColumns {
        String FILM_ID = "id_film";
        String TAG_AKCJI = "akcji";
        String TAG_ANIMOWANY = "animowany";
        String TAG_BIOGRAFICZNY = "biograficzny";
        String TAG_DOKUMENTALNY = "dokumentalny";
        String TAG_DRAMAT = "dramat";
        String TAG_DZIECIECY = "dzieciece";
        String TAG_EROTYK = "erotyk";
        String TAG_FAMILJNY = "familijny";
        String TAG_FANTASY = "fantasy";
        String TAG_FILM_NOIR = "film_noir";
        String TAG_HISTORYCZNY = "historyczny";
        String TAG_HORROR = "horror";
        String TAG_KABARET = "kabaret";
        String TAG_KATASTROFICZNY = "katastroficzny";
        String TAG_KOMEDIA = "komedia";
        String TAG_KOSTIUMOWY = "kostiumowy";
        String TAG_KROTKOMETRAZOWY = "krotkometrazowy";
        String TAG_KRYMINAL = "kryminal";
        String TAG_MELODRAMAT = "melodramat";
        String TAG_MUZYCZNY = "muzyczny";
        String TAG_MYSTERY = "mystery";
        String TAG_OBYCZAJOWY = "obyczajowy";
        String TAG_POLITYCZNY = "polityczny";
        String TAG_PRZYGODOWY = "przygodowy";
        String TAG_PSYCHOLOGICZNY = "psychologiczny";
        String TAG_RELIGIJNY = "religijny";
        String TAG_ROMANS = "romans";
        String TAG_SCI_FI = "sci_fi";
        String TAG_SENSACYJNY = "sensacyjny";
        String TAG_SERIAL = "serial";
        String TAG_SPORTOWY = "sportowy";
        String TAG_THRILLER = "thriller";
        String TAG_WESTERN = "western";
        String TAG_WOJENNY = "wojenny";

    }

    /**
     * `name` and `id_city` reuse the same strings as CityColumns, which is why the city joins need
     * qualifying or aliasing.
     */
    public interface CinemaColumns {
        String NAME = "name";
        String STREET = "street";
        String CITY_ID = "id_city";
        String LONG = "long";
        String LAT = "lat";
        String PHONE = "phone";
        String FAX = "fax";
        String WWW = "www";
        String EMAIL = "email";
        String INFO = "info";
        String DISTANCE = "distance";
        String ORANGE = "orange";
    }

    public interface CinemaTagColumns {
        /**
         * Reuses the schedule constant so cinema_tag and schedule name their cinema link
         * `id_cinema` identically; a query over both tables must qualify it.
         */
        String CINEMA_ID = ScheduleColumns.CINEMA_ID;
        String TAG_DOUBLESEATS = "doubleSeats";
        String TAG_AIR_CONDITIONING = "airConditioning";
        String TAG_SMOKING_ROOM = "smokingRoom";
        String TAG_RESERVATON = "reservation";
        String TAG_PARKING = "parking";
        String TAG_FOR_DISABLED = "forDisabled";
        String TAG_FOR_DEAF = "forDeaf";
        String TAG_BUFFET = "buffet";
        String TAG_CLOAK_ROOM = "cloakRoom";
        String TAG_DOLBY = "dolby";
    }

    /**
     * Column names for the cache table; `url_hash` is the value looked up through
     * Cache.buildUriHash.
     */
    public interface CacheColumns {
        String EXPIRES = "expires";
        String URL_HASH = "url_hash";
    }

    /**
     * `id_city` is the key cinema rows point at; `name` collides with cinema's `name`.
     */
    public interface CityColumns {
        String CITY_ID = "id_city";
        String NAME = "name";
    }

    /**
     * `id` is the key that every join here matches on, kept apart from the SQLite row key `_id`;
     * `hash` travels alongside it in the full projections.
     */
    public interface HashColumns {
        String ID = "id";
        String HASH = "hash";
    }

    /**
     * Implementing the column interfaces makes `Film._ID`, `Film.TITLE`, `Film.ID` and so on
     * resolve from one class; the nested gallery and genre URIs below are built on this class's
     * CONTENT_URI.
     */
    public static class Film implements BaseColumns,
            FilmColumns, HashColumns {
        final static String SUFFIX = Tables.FILM;
        /**
         * A `vnd.android.cursor.dir/` type marks a result of many rows, and the
         * `vnd.android.cursor.item/` type below marks a single row, following the Android
         * content-type convention.
         */
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.film";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.film";
        /**
         * ORDER BY fragments. `id` needs no prefix because only film has it among the film joins,
         * while the title sorts qualify `film.title` so they stay valid inside joins.
         */
        public static final String SORT_FILM_ID = HashColumns.ID + " ASC";
        public static final String SORT_TITLE_ASC = Tables.FILM + "." + FilmColumns.TITLE + " ASC";
        public static final String SORT_TITLE_DSC = Tables.FILM + "." + FilmColumns.TITLE + " DESC";
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Appends the id as one path segment; appendPath encodes it, so "42" gives `.../film/42`.
         */
        public static Uri buildUri(String filmID) {
            return CONTENT_URI.buildUpon()
                    .appendPath(filmID)
                    .build();
        }

        /**
         * Returns path segment 1. For `.../film/42` the segments are ["film", "42"], so it returns
         * "42"; it gives the same result for `.../film/42/gallery` or `/genre`. On the bare
         * `.../film` URI there is no index 1 and get throws IndexOutOfBoundsException.
         */
        public static String getFilmId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Gallery URIs hang under the film path rather than having their own root.
     */
    public static class FilmGallery implements BaseColumns,
            FilmGalleryColumns {
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.film.gallery";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.film.gallery";
        public static final String SORT_FILM_ID = FilmGalleryColumns.FILM_ID + " ASC";

        final static String SUFFIX = "gallery";

        /**
         * Builds `.../film/gallery`, with `gallery` where an id sits in per-film URIs.
         */
        public static Uri buildUri() {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(FilmGallery.SUFFIX)
                    .build();
        }

        /**
         * Builds `.../film/{filmID}/gallery`, e.g. `.../film/42/gallery`.
         */
        public static Uri buildUri(String filmID) {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(filmID)
                    .appendPath(FilmGallery.SUFFIX)
                    .build();
        }

        /**
         * Segment 1 of `.../film/42/gallery` is "42"; used on the id-less `.../film/gallery`, it
         * would return "gallery".
         */
        public static String getFilmId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Genre URIs, like gallery ones, live under the film path; CONTENT_TYPE_ALL types the joined
     * film-plus-genre result.
     */
    public static class FilmGenre implements BaseColumns,
            FilmGenreColumns {
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.film.genre";
        public final static String CONTENT_TYPE_ALL
                = "vnd.android.cursor.dir/vnd.cinemabrowser.film.genre.all";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.film.genre";
        public static final String SORT_FILM_ID = FilmGenreColumns.FILM_ID + " ASC";

        final static String SUFFIX = "genre";

        public static Uri buildUri() {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(FilmGenre.SUFFIX)
                    .build();
        }

        /**
         * Builds `.../film/genre/all`, a path with three segments, distinct from the two-segment
         * `.../film/genre`.
         */
        public static Uri buildUriAll() {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(FilmGenre.SUFFIX)
                    .appendPath("all")
                    .build();
        }

        /**
         * Builds `.../film/{filmID}/genre`, so the id sits at segment 1 for getFilmId.
         */
        public static Uri buildUri(String filmID) {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(filmID)
                    .appendPath(FilmGenre.SUFFIX)
                    .build();
        }

        /**
         * Reads segment 1, e.g. "42" from `.../film/42/genre`.
         */
        public static String getFilmId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Cinema URIs root at `.../cinema`; the tag URIs and City.buildUriAll are built on top of this
     * CONTENT_URI.
     */
    public static class Cinema implements BaseColumns,
            HashColumns, CinemaColumns {

        final static String SUFFIX = Tables.CINEMA;
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);
        public static final String SORT_CINEMA_ID = HashColumns.ID + " ASC";
        public static final String SORT_NAME_ASC = Tables.CINEMA + "." + CinemaColumns.NAME + " ASC";
        public static final String SORT_NAME_DSC = Tables.CINEMA + "." + CinemaColumns.NAME + " DESC";
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.cinema";

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Builds `.../cinema/{cinemaID}`; appendPath encodes the id as a single segment.
         */
        public static Uri buildUri(String cinemaID) {
            return CONTENT_URI.buildUpon()
                    .appendPath(cinemaID)
                    .build();
        }

        /**
         * Segment 1 of `.../cinema/7` or `.../cinema/7/tag` is "7". On the bare `.../cinema` it
         * throws IndexOutOfBoundsException.
         */
        public static String getCinemaId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the same segment 1 as getCinemaId, so on a cinema URI it returns the same value.
         */
        public static String getFilmId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Schedule URIs come in three roots: `.../schedule`, `.../schedule/film` and
     * `.../schedule/cinema`. The latter two take an id and a trailing word, and getId reads both.
     */
    public static class Schedule implements BaseColumns,
            ScheduleColumns {
        final static String SUFFIX = Tables.SCHEDULE;
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);
        /**
         * The suffix already contains a slash, so Uri.parse yields two path segments, `schedule`
         * and `film`, and the appended id lands at index 2.
         */
        final static String SUFFIX_FILM = Tables.SCHEDULE + "/film";
        final static Uri CONTENT_URI_FILM =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX_FILM);
        final static String SUFFIX_CINEMA = Tables.SCHEDULE + "/cinema";
        final static Uri CONTENT_URI_CINEMA =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX_CINEMA);
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.schedule";
        /**
         * Separate MIME types for the joined results: `full`, the films-in-a-cinema list and the
         * cinemas-showing-a-film list, each with a dir and an item form.
         */
        public final static String JOIN_CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.full";
        public final static String JOIN_CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.schedule.full";
        public final static String JOIN_CONTENT_TYPE_FILMS
                = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.films";
        public final static String JOIN_CONTENT_TYPE_CINEMAS
                = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.cinemas";
        public final static String JOIN_CONTENT_ITEM_TYPE_FILMS
                = "vnd.android.cursor.item/vnd.cinemabrowser.schedule.films";
        public final static String JOIN_CONTENT_ITEM_TYPE_CINEMAS
                = "vnd.android.cursor.item/vnd.cinemabrowser.schedule.cinemas";
        public static final String SORT_CINEMA_ID = ScheduleColumns.CINEMA_ID + " ASC";
        public static final String SORT_FILM_ID = ScheduleColumns.FILM_ID + " ASC";
        private static final String TAG = "Schedule";

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Builds `.../schedule/film/{id}/cinemas`; for id "42" the segments are
         * ["schedule","film","42","cinemas"].
         */
        public static Uri buildUriFilmId(String id) {
            return CONTENT_URI_FILM.buildUpon()
                    .appendPath(id)
                    .appendPath("cinemas")
                    .build();
        }

        /**
         * Builds `.../schedule/cinema/{id}/films`, the mirror of buildUriFilmId with the id again
         * at index 2.
         */
        public static Uri buildUriCinemaId(String id) {
            return CONTENT_URI_CINEMA.buildUpon()
                    .appendPath(id)
                    .appendPath("films")
                    .build();
        }

        /**
         * Built on Film.CONTENT_URI, so the result is `.../film/schedule/all`, not a path under
         * `.../schedule`.
         */
        public static Uri buildUriAll() {
            return Film.CONTENT_URI.buildUpon()
                    .appendPath(Schedule.SUFFIX)
                    .appendPath("all")
                    .build();
        }


        /**
         * film, cinema
         */
        public static String getId(Uri uri) {
            // Segment 2 is the id in both `.../schedule/film/{id}/cinemas` and
            // `.../schedule/cinema/{id}/films`, e.g. "42". The URI must have at least three
            // segments; `.../schedule/{id}` from buildUriScheduleId has only two, and get(2)
            // throws.
            return uri.getPathSegments().get(2);
        }

        /**
         * Builds `.../schedule/{schedule_id}`, a two-segment path.
         */
        public static Uri buildUriScheduleId(String schedule_id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(schedule_id)
                    .build();
        }


    }

    /**
     * Hour URIs sit under `.../schedule/hour`.
     */
    public static class ScheduleHour implements BaseColumns,
            ScheduleHourColumns {
        /**
         * Built from the schedule suffix and the `hour` column name, giving the two segments
         * `schedule` and `hour`.
         */
        final static String SUFFIX = Schedule.SUFFIX + "/" + ScheduleHourColumns.HOUR;
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.schedule.hour";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.schedule.hour";
        public static final String SORT_ID = BaseColumns._ID + " ASC";

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Builds `.../schedule/hour/{scheduleID}`; the value is a schedule row's `_id`, the one
         * the joined projections expose as `schedule_id`.
         */
        public static Uri buildUri(String scheduleID) {
            return CONTENT_URI.buildUpon()
                    .appendPath(scheduleID)
                    .build();
        }

        /**
         * Segment 2 of `.../schedule/hour/5` is "5"; on the bare hour URI there is no index 2.
         */
        public static String getScheduleId(Uri uri) {
            return uri.getPathSegments().get(2);
        }


    }

    /**
     * City URIs root at `.../city`, except buildUriAll, which is built under the cinema path.
     */
    public static class City implements BaseColumns,
            CityColumns {
        final static String SUFFIX = Tables.CITY;
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.city";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.city";
        public final static String CONTENT_TYPE_ALL
                = "vnd.android.cursor.dir/vnd.cinemabrowser.city.all";
        public static final String SORT_CITY_ID = CityColumns.CITY_ID + " ASC";

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Builds `.../cinema/city/all`.
         */
        public static Uri buildUriAll() {
            return Cinema.CONTENT_URI.buildUpon()
                    .appendPath(City.SUFFIX)
                    .appendPath("all")
                    .build();
        }

        /**
         * Builds `.../city/{cityId}`.
         */
        public static Uri buildUri(String cityId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(cityId)
                    .build();
        }


        /**
         * Reads segment 1, e.g. "3" from `.../city/3`.
         */
        public static String getCityId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Same index as getCityId. For `.../city/Kraków/name`, appendPath encoded the name when
         * building, and getPathSegments returns it decoded, so the name comes back as passed to
         * buildUriName.
         */
        public static String getCityName(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Adds the trailing `name` segment so a name-keyed URI (three segments) differs from an
         * id-keyed one (two segments).
         */
        public static Uri buildUriName(String cityName) {
            return CONTENT_URI.buildUpon()
                    .appendPath(cityName)
                    .appendPath(CityColumns.NAME)
                    .build();
        }
    }

    /**
     * Tag URIs sit under the cinema path: `.../cinema/tag`, `.../cinema/tag/all` and
     * `.../cinema/{id}/tag`.
     */
    public static class CinemaTag implements BaseColumns,
            CinemaTagColumns {
        final static String SUFFIX = "tag";
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema.tag";
        public final static String CONTENT_TYPE_ALL
                = "vnd.android.cursor.dir/vnd.cinemabrowser.cinema.tag.all";
        /**
         * Orders by `id`, the cinema's key column; cinema_tag itself links through `id_cinema`.
         */
        public static final String SORT_CINEMA_ID = HashColumns.ID + " ASC";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.cinema.tag";

        /**
         * Builds `.../cinema/tag`, with `tag` in the position a cinema id takes in per-cinema
         * URIs.
         */
        public static Uri buildUri() {
            return Cinema.CONTENT_URI.buildUpon()
                    .appendPath(CinemaTag.SUFFIX)
                    .build();
        }

        /**
         * Builds `.../cinema/tag/all`, typed by CONTENT_TYPE_ALL.
         */
        public static Uri buildUriAll() {
            return Cinema.CONTENT_URI.buildUpon()
                    .appendPath(CinemaTag.SUFFIX)
                    .appendPath("all")
                    .build();
        }

        /**
         * Builds `.../cinema/{cinemaID}/tag`, keeping the id at segment 1.
         */
        public static Uri buildUri(String cinemaID) {
            return Cinema.CONTENT_URI.buildUpon()
                    .appendPath(cinemaID)
                    .appendPath(CinemaTag.SUFFIX)
                    .build();
        }

        /**
         * Segment 1 of `.../cinema/7/tag` is "7"; on the id-less `.../cinema/tag` it returns
         * "tag".
         */
        public static String getCinemaId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Cache URIs address a row either by its id or by its `url_hash` value.
     */
    public static class Cache implements BaseColumns,
            CacheColumns {
        final static String SUFFIX = Tables.CACHE;
        final static Uri CONTENT_URI =
                Uri.parse(BASE_CONTENT_URI + "/" + SUFFIX);
        public final static String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.cinemabrowser.cache";
        public final static String CONTENT_TYPE_ALL
                = "vnd.android.cursor.dir/vnd.cinemabrowser.cache.all";
        public final static String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/vnd.cinemabrowser.cache";

        public static Uri buildUri() {
            return CONTENT_URI;
        }

        /**
         * Builds `.../cache/{cacheId}`, a two-segment path.
         */
        public static Uri buildUri(String cacheId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(cacheId)
                    .build();
        }

        /**
         * Builds `.../cache/{urlHash}/hash`; the trailing `hash` segment sets it apart from the id
         * form.
         */
        public static Uri buildUriHash(String urlHash) {
            return CONTENT_URI.buildUpon()
                    .appendPath(urlHash)
                    .appendPath("hash")
                    .build();
        }

        /**
         * Reads segment 1, e.g. "12" from `.../cache/12`.
         */
        public static String getCacheId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the same index 1 as getCacheId, which holds the hash in
         * `.../cache/{urlHash}/hash`.
         */
        public static String getCacheHash(Uri uri) {
            return uri.getPathSegments().get(1);
        }


    }
}
