/*
 * Refreshes the cinema schedule data from the film.wp.pl HTTP API. The refresh runs on the
 * IntentService worker thread, and the incoming intent's action picks the job. Each download goes
 * through a RemoteExecutor, built with the content resolver, which parses the response with a JSON
 * handler. Progress is reported by storing a status string under a per-dataset key in private
 * shared preferences and then broadcasting an intent whose action is that same key. The full
 * refresh fetches cities, then films, then cinemas, in that order, and may finally ask
 * LocationQueryService to recompute distances. The other actions fetch data for one film, cinema
 * or city id taken from the intent extras.
 */
package pl.wp.cinemabrowser.update;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import pl.wp.cinemabrowser.R;
import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.http.HttpClientFactory;
import pl.wp.cinemabrowser.http.RemoteExecutor;
import pl.wp.cinemabrowser.json.CinemaJsonHandler;
import pl.wp.cinemabrowser.json.CinemasWithFilmJsonHandler;
import pl.wp.cinemabrowser.json.CitiJsonHandler;
import pl.wp.cinemabrowser.json.FilmJsonHandler;
import pl.wp.cinemabrowser.json.FilmsInCinemaJsonHandler;
import pl.wp.cinemabrowser.json.FilmsInCityJsonHandler;
import pl.wp.cinemabrowser.json.HashJsonHandler;
import pl.wp.cinemabrowser.json.JsonNotyfyingHandler;
import pl.wp.cinemabrowser.location.LocationQueryService;

public class UpdateService extends IntentService {
    private final static String TAG = "UpdateService";
    /**
     * Replaced at the start of every onHandleIntent call, so each intent gets a fresh HTTP client
     * built with the application's user agent string.
     */
    private RemoteExecutor mRemoteExecutor;

    /**
     * Extras keys read with Bundle.getInt, so a missing key yields id 0 rather than an error.
     */
    public final static String CINEMA_ID_NAME = "CINEMA_ID";
    public final static String FILM_ID_NAME = "FILM_ID";
    public final static String CITY_ID = "CITY_ID";

    /**
     * Action strings accepted by onHandleIntent besides Intent.ACTION_RUN, which means a full
     * refresh.
     */
    public final static String GET_CINEMAS_WITH_FILM = "CINEMAS_WITH_FILM";
    public final static String GET_FILMS_IN_CINEMA = "FILMS_IN_CINEMA";
    public final static String GET_FILMS_IN_CITY = "FILMS_IN_CITY";
    /**
     * Assigned in onCreate, which runs before any intent is handled, so sendUpdateStatus can rely
     * on it being set.
     */
    SharedPreferences prefs;

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * Keys and values stored in the CINEMABROWSER_UPDATE preferences file. The WAS_UPDATED_* names
     * are both preference keys and broadcast actions, and the STATUS_* names are the values stored
     * under them. The _FIRST states mean a dataset has not yet had a successful full download.
     */
    public interface Prefs {
        public final static String CINEMABROWSER_UPDATE = "pl.wp.cinemabrowser.cinemabrowser_update";
        public final static String WAS_UPDATED = "pl.wp.cinemabrowser.was_updated";
        public final static String WAS_UPDATED_CITIES = "pl.wp.cinemabrowser.cities_updated";
        public final static String WAS_UPDATED_FILMS = "pl.wp.cinemabrowser.films_updated";
        public final static String WAS_UPDATED_CINEMAS = "pl.wp.cinemabrowser.cinemas_updated";
        public final static String WAS_UPDATED_CINEMAS_WITH_FILM = "pl.wp.cinemabrowser.cinemas_with_film_updated";
        public final static String WAS_UPDATED_FILMS_IN_CINEMA = "pl.wp.cinemabrowser.films_in_cinema_updated";

        public final static String STATUS_UPDATING_FIRST = "pl.wp.cinemabrowser.STATUS_UPDATING_FIRST";
        public final static String STATUS_UPDATED_FIRST = "pl.wp.cinemabrowser.STATUS_UPDATED_FIRST";
        public final static String STATUS_HTTP_ERROR_FIRST = "pl.wp.cinemabrowser.STATUS_HTTP_ERROR_FIRST";
        public final static String STATUS_UPDATING = "pl.wp.cinemabrowser.STATUS_UPDATING";
        public final static String STATUS_UPDATED = "pl.wp.cinemabrowser.STATUS_UPDATED";
        public final static String STATUS_HTTP_ERROR = "pl.wp.cinemabrowser.STATUS_HTTP_ERROR";
        public final static String STATUS_EMPTY_JSON = "pl.wp.cinemabrowser.STATUS_EMPTY_JSON";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(Prefs.CINEMABROWSER_UPDATE, MODE_PRIVATE);
    }


    /**
     * The broadcast carries no extras, so receivers must read the status from preferences under
     * the action name. commit() writes synchronously before sendBroadcast, so a receiver reading
     * the preference sees the new value.
     */
    private void sendUpdateStatus(String type, String status) {
        Log.v(TAG, "sendUpdateStatus: " + type + " " + status);
        final Intent intent = new Intent();
        intent.setAction(type);
        prefs.edit().putString(type, status).commit();
        this.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent");
        mRemoteExecutor = new RemoteExecutor(HttpClientFactory.getHttpClient(HttpClientFactory.getUserAgentString(this.getApplicationContext())),
                getContentResolver());

        final String action = intent.getAction();

        if (action.equals(Intent.ACTION_RUN)) {
            String tmpStatusFilms = "";
            String tmpStatusCinema = "";
            String tmpStatusCities = "";

            // An unset key defaults to STATUS_UPDATING_FIRST, so on the very first run every
            // dataset takes the full-download path.
            String statusFilms = prefs.getString(Prefs.WAS_UPDATED_FILMS, Prefs.STATUS_UPDATING_FIRST);
            String statusCinemas = prefs.getString(Prefs.WAS_UPDATED_CINEMAS, Prefs.STATUS_UPDATING_FIRST);
            String statusCities = prefs.getString(Prefs.WAS_UPDATED_CITIES, Prefs.STATUS_UPDATING_FIRST);

            // While a dataset is still in a _FIRST state, listeners are told first-time loading
            // has started before any network call. After a successful first download, this
            // broadcast is skipped and the incremental branch announces STATUS_UPDATING instead.
            if (statusFilms.equals(Prefs.STATUS_UPDATING_FIRST) || statusFilms.equals(Prefs.STATUS_HTTP_ERROR_FIRST)) {
                sendUpdateStatus(Prefs.WAS_UPDATED_FILMS, Prefs.STATUS_UPDATING_FIRST);
            }

            if (statusCinemas.equals(Prefs.STATUS_UPDATING_FIRST) || statusCinemas.equals(Prefs.STATUS_HTTP_ERROR_FIRST)) {
                sendUpdateStatus(Prefs.WAS_UPDATED_CINEMAS, Prefs.STATUS_UPDATING_FIRST);
            }

            if (statusCities.equals(Prefs.STATUS_UPDATING_FIRST) || statusCities.equals(Prefs.STATUS_HTTP_ERROR_FIRST)) {
                sendUpdateStatus(Prefs.WAS_UPDATED_CITIES, Prefs.STATUS_UPDATING_FIRST);
            }

            Log.v(TAG, "cities START");

            // Cities have no hash-based path; every run downloads the whole list, and a failure is
            // reported as HTTP_ERROR_FIRST whatever state was stored before.
            try {
                mRemoteExecutor.executeGet("http://film.wp.pl/app/cities", new CitiJsonHandler());
                Log.v(TAG, "CITIES finish with success");
                tmpStatusCities = Prefs.STATUS_UPDATED_FIRST;
            } catch (Exception e) {
                Log.e(TAG, "Problem while downloading CINEMAS", e);
                tmpStatusCities = Prefs.STATUS_HTTP_ERROR_FIRST;
            }
            sendUpdateStatus(Prefs.WAS_UPDATED_CITIES, tmpStatusCities);




            Log.v(TAG, "cities FINISH / films START");



            // Until a first full download has succeeded, fetch everything; afterwards update via hashes
            if (statusFilms.equals(Prefs.STATUS_UPDATING_FIRST)
                    || statusFilms.equals(Prefs.STATUS_HTTP_ERROR_FIRST)) {
                // Decided from statusFilms as read at the start of the run. A failure here stores
                // HTTP_ERROR_FIRST, so the next run retries the full download.
                Log.v(TAG, "films START first update");
                try {
                    mRemoteExecutor.executeGet("http://film.wp.pl/app/films", new FilmJsonHandler());
                    Log.v(TAG, "films finish with success");
                    tmpStatusFilms = Prefs.STATUS_UPDATED_FIRST;
                } catch (Exception e) {
                    Log.e(TAG, "Problem while downloading FILMS", e);
                    tmpStatusFilms = Prefs.STATUS_HTTP_ERROR_FIRST;
                }
                sendUpdateStatus(Prefs.WAS_UPDATED_FILMS, tmpStatusFilms);
            } else {
                Log.v(TAG, "films START update");
                // A film dataset that was already loaded is marked STATUS_UPDATING, not the _FIRST
                // variant, so listeners can tell a refresh from an initial load.
                sendUpdateStatus(Prefs.WAS_UPDATED_FILMS, Prefs.STATUS_UPDATING);
                try {
					// The hash list response goes to HashJsonHandler together with the per-id film
					// URL prefix, the film content URI, a FilmJsonHandler and the application
					// context.
					mRemoteExecutor.executeGet("http://film.wp.pl/app/hash?type=film", new HashJsonHandler(
							"http://film.wp.pl/app/films?id=", ScheduleContract.Film.buildUri(), new FilmJsonHandler(),
							getApplicationContext()));
                    tmpStatusFilms = Prefs.STATUS_UPDATED;
                } catch (Exception e) {

                    Log.e(TAG, "Problem while downloading FILMS", e);

                    // An incremental failure stores the non-first STATUS_HTTP_ERROR, so the next
                    // run still takes the hash path instead of falling back to a full download.
                    tmpStatusFilms = Prefs.STATUS_HTTP_ERROR;
                }
                sendUpdateStatus(Prefs.WAS_UPDATED_FILMS, tmpStatusFilms);
            }

            Log.v(TAG, "films FINISH / cinemas START");

            // Same two-path scheme as films, keyed on the cinema status read at the start of the
            // run.
            if (statusCinemas.equals(Prefs.STATUS_UPDATING_FIRST)
                    || statusCinemas.equals(Prefs.STATUS_HTTP_ERROR_FIRST)) {
                Log.v(TAG, "cinemas START first update");
                try {
                    mRemoteExecutor.executeGet("http://film.wp.pl/app/cinemas", new CinemaJsonHandler());
                    Log.v(TAG, "cinemas finish with success");
                    tmpStatusCinema = Prefs.STATUS_UPDATED_FIRST;
                } catch (Exception e) {
                    Log.e(TAG, "Problem while downloading CINEMAS", e);
                    tmpStatusCinema = Prefs.STATUS_HTTP_ERROR_FIRST;
                }
                sendUpdateStatus(Prefs.WAS_UPDATED_CINEMAS, tmpStatusCinema);

            } else {
                Log.v(TAG, "cinemas START update");
                sendUpdateStatus(Prefs.WAS_UPDATED_CINEMAS, Prefs.STATUS_UPDATING);
                try {
					// Mirrors the film hash update, using the cinema hash list, the per-id cinema
					// URL prefix, the cinema content URI and a CinemaJsonHandler.
					mRemoteExecutor.executeGet("http://film.wp.pl/app/hash?type=cinema", new HashJsonHandler(
							"http://film.wp.pl/app/cinemas?id=", ScheduleContract.Cinema.buildUri(), new CinemaJsonHandler(),
							getApplicationContext()));
                    tmpStatusCinema = Prefs.STATUS_UPDATED;
                } catch (Exception e) {
                    Log.e(TAG, "Problem while downloading FILMS", e);
                    tmpStatusCinema = Prefs.STATUS_HTTP_ERROR;
                }
                sendUpdateStatus(Prefs.WAS_UPDATED_CINEMAS, tmpStatusCinema);
            }

            Log.v(TAG, "cinemas FINISH ");
            // New cinema rows have no distance; with geolocation on, the last fix fills it in.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_geolocation_state), false)) {
                updateDistance();
            }
        } else if (action.equals(GET_CINEMAS_WITH_FILM)) {

            // The in-progress state is stored without a broadcast, so listeners see it only by
            // reading the preference. The broadcast comes at the end, with the final status.
            prefs.edit().putString(Prefs.WAS_UPDATED_CINEMAS_WITH_FILM, Prefs.STATUS_UPDATING_FIRST).commit();

            Log.v(TAG, "cinemas with film START");
            String tmpStatusCinemasWithFilm = "";



            try {
                Bundle bundle = intent.getExtras();
                // If the intent has no extras, the null bundle throws inside the try, and the run
                // is reported as HTTP_ERROR_FIRST like a network failure.
                int filmId = bundle.getInt(FILM_ID_NAME);
                long result = mRemoteExecutor.executeGet("http://film.wp.pl/app/films_cinemas?film_id=" + filmId, new CinemasWithFilmJsonHandler());
                Log.v(TAG, "cinemas with film executeGet FINISHED");
                // anything longer than an empty JSON array counts as data
                if (result > 2) {
                    tmpStatusCinemasWithFilm = Prefs.STATUS_UPDATED_FIRST;
                } else {
                    tmpStatusCinemasWithFilm = Prefs.STATUS_EMPTY_JSON;
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem while downloading CINEMAS_WITH_FILM", e);
                tmpStatusCinemasWithFilm = Prefs.STATUS_HTTP_ERROR_FIRST;
            }
            sendUpdateStatus(Prefs.WAS_UPDATED_CINEMAS_WITH_FILM, tmpStatusCinemasWithFilm);
            Log.v(TAG, "cinemas with film FINISH");

        } else if (action.equals(GET_FILMS_IN_CINEMA)) {
            // As with cinemas-with-film, the start state is written silently and only the outcome
            // is broadcast.
            prefs.edit().putString(Prefs.WAS_UPDATED_FILMS_IN_CINEMA, Prefs.STATUS_UPDATING_FIRST).commit();

            Log.v(TAG, "films in cinema START");
            String tmpStatusFilmsInCinema = "";
            try {
                Bundle bundle = intent.getExtras();
                int cinemaId = bundle.getInt(CINEMA_ID_NAME);
                long result = mRemoteExecutor.executeGet(
                        "http://film.wp.pl/app/cinemas_films?cinema_id=" + cinemaId,
                        new FilmsInCinemaJsonHandler());
                Log.v(TAG, "films in cinema executeGet FINISHED");

                // anything longer than an empty JSON array counts as data
                if (result > 2) {
                    tmpStatusFilmsInCinema = Prefs.STATUS_UPDATED_FIRST;
                } else {
                    tmpStatusFilmsInCinema = Prefs.STATUS_EMPTY_JSON;
                }
            } catch (Exception e) {
                Log.e(TAG, "Problem while downloading FILMS_IN_CINEMA", e);
                tmpStatusFilmsInCinema = Prefs.STATUS_HTTP_ERROR_FIRST;
            }
            sendUpdateStatus(Prefs.WAS_UPDATED_FILMS_IN_CINEMA, tmpStatusFilmsInCinema);
            Log.v(TAG, "films in cinema FINISH");


        } else if (action.equals(GET_FILMS_IN_CITY)) {
            // This branch stores no status and sends no broadcast. Only HandlerException is
            // caught, so any other exception from the request or from a null bundle leaves
            // onHandleIntent.
            Bundle bundle = intent.getExtras();
            Log.e("UpdateService", "CityId: " + bundle.getInt(CITY_ID));
            try {
                mRemoteExecutor.executeGet("http://film.wp.pl/app/films?city_id=" + bundle.getInt(CITY_ID), new FilmsInCityJsonHandler());
            } catch (JsonNotyfyingHandler.HandlerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts LocationQueryService with ACTION_RUN and the distance-update command and returns at
     * once. The distance work runs in that service, not on this worker thread.
     */
    private void updateDistance() {
        final Intent queryIntent = new Intent(Intent.ACTION_RUN, null, this,
                LocationQueryService.class);
        queryIntent.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_UPDATE_DISTANCE);
        startService(queryIntent);
    }
}
