package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.util.ParserUtils;

/**
 * Replaces the schedule with the cinemas showing one film: every schedule day and hour is deleted,
 * then days and hours are inserted straight away instead of being cached for bulkInsertCached.
 */
public class CinemasWithFilmJsonHandler extends JsonNotyfyingHandler {

	private int filmId;
	private ContentResolver mContentResolver;

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		// notify change for schedule uri
		contentResolver.notifyChange(ScheduleContract.Schedule.buildUri(), null);
	}

	@Override
	protected void parseAndApplyObject(JSONObject filmJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// Kept because parseValueArray, whose signature has no resolver, does the inserts.
		mContentResolver = contentResolver;
		// get id
		filmId = Integer.valueOf(filmJsonObject.getString("id"));

		// delete all old hours
		contentResolver.delete(ScheduleContract.ScheduleHour.buildUri(), "",
				new String[] {});

		// delete all old days so completely new days can be inserted
		contentResolver.delete(ScheduleContract.Schedule.buildUri(), "",
				new String[] {});

		JSONArray filmsJsonArray = filmJsonObject.getJSONArray("cinemas");
		parseValueArray(filmsJsonArray);
	}

	@Override
	protected ContentValues parseValueArray(JSONArray jsonValueArray) {
		// Parallel lists: index i of both belongs to the same day, and the linking loop below
		// relies on that. A day is added only together with its parsed hours.
		List<ContentValues> scheduleDaysList = new ArrayList<ContentValues>();
		List<ContentValues[]> scheduleHoursAllDaysList = new ArrayList<ContentValues[]>();

		// One ContentValues serves as a template: id_cinema, date and date_name are overwritten
		// per entry, and a copy is stored for each day so stored rows do not change later.
		ContentValues contentValueFilm = new ContentValues();
		contentValueFilm.put("id_film", filmId);

		final int cinemaCounter = jsonValueArray.length();

		for (int scheduleCounter = 0; scheduleCounter < cinemaCounter; scheduleCounter++) {
			JSONObject valueJsonObject = jsonValueArray
					.optJSONObject(scheduleCounter);

			// A JSONException skips the rest of this cinema and moves on to the next one.
			try {
				contentValueFilm.put("id_cinema",
						valueJsonObject.getString("id"));

				JSONArray daysJsonArray = valueJsonObject.getJSONArray("days");

				final int daysCounter = daysJsonArray.length();

				for (int dayCounter = 0; dayCounter < daysCounter; dayCounter++) {
					JSONObject dayJsonObject = daysJsonArray
							.optJSONObject(dayCounter);

					// set date of each day; a copy of the day values is stored with its hours
					contentValueFilm.put("date",
							dayJsonObject.getString("date"));
					contentValueFilm.put("date_name",
							dayJsonObject.getString("name"));

					JSONArray hoursJsonArray = dayJsonObject
							.getJSONArray("hours");

					ContentValues[] scheduleHours = new ContentValues[hoursJsonArray
							.length()];

					for (int hourCounter = 0; hourCounter < hoursJsonArray
							.length(); hourCounter++) {
						ContentValues hoursContentValue = new ContentValues();

						JSONObject hourJsonObject = hoursJsonArray
								.getJSONObject(hourCounter);

						hoursContentValue.put("hour", ParserUtils
								.parseHour(hourJsonObject.getString("v")));

						scheduleHours[hourCounter] = hoursContentValue;
					}
					scheduleDaysList.add(new ContentValues(contentValueFilm));
					scheduleHoursAllDaysList.add(scheduleHours);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ContentValues[] scheduleDays = scheduleDaysList
				.toArray(new ContentValues[0]);

		// The loop below reads bulk_inserted_uri from these same objects, so it depends on this
		// insert having written that key.
		mContentResolver.bulkInsert(ScheduleContract.Schedule.buildUri(),
				scheduleDays);

		// Build whole hours list to use bulkinsert, all schedule_id has to be
		// found in insert uris saved to bulk_inserted_uri, all hours arrays
		// would be merged into one list
		List<ContentValues> scheduleHourAllList = new ArrayList<ContentValues>();

		for (int i = 0; i < scheduleDays.length; i++) {
			ContentValues day = scheduleDays[i];

			String uriString = day.getAsString("bulk_inserted_uri");
			// The schedule id is the last path segment, e.g. ".../42" gives "42".
			String scheduleId = uriString.substring(uriString
					.lastIndexOf('/') + 1);

			ContentValues[] scheduleHours = scheduleHoursAllDaysList.get(i);

			for (int j = 0; j < scheduleHours.length; j++) {
				ContentValues hour = scheduleHours[j];
				hour.put("schedule_id", scheduleId);

				scheduleHourAllList.add(hour);
			}
		}

		// All hours of all days go in one call, after every hour row has its schedule_id.
		mContentResolver.bulkInsert(ScheduleContract.ScheduleHour.buildUri(),
				scheduleHourAllList.toArray(new ContentValues[0]));

		return contentValueFilm;
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
		// nothing cached: days and hours are inserted directly in parseValueArray
	}
}
