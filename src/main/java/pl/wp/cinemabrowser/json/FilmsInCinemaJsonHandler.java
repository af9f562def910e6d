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
 * Replaces the schedule with the films shown in one cinema: every schedule day and hour is
 * deleted, then days and hours are inserted straight away instead of being cached.
 */
public class FilmsInCinemaJsonHandler extends JsonNotyfyingHandler {

	private int cinemaId;
	private ContentResolver mContentResolver;

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		// notify change for schedule uri
		contentResolver.notifyChange(ScheduleContract.Schedule.buildUri(), null);
	}

	@Override
	protected void parseAndApplyObject(JSONObject cinemaJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// Kept because parseValueArray, whose signature has no resolver, does the inserts.
		mContentResolver = contentResolver;
		// get id
		cinemaId = Integer.valueOf(cinemaJsonObject.getString("id"));

		// delete all old hours
		contentResolver.delete(ScheduleContract.ScheduleHour.buildUri(), "",
				new String[] {});

		// delete all old days so completely new days can be inserted
		contentResolver.delete(ScheduleContract.Schedule.buildUri(), "",
				new String[] {});

		JSONArray filmsJsonArray = cinemaJsonObject.getJSONArray("films");
		parseValueArray(filmsJsonArray);
	}

	@Override
	protected ContentValues parseValueArray(JSONArray jsonValueArray) {
		// Parallel lists: index i of both belongs to the same day, and the linking loop below
		// relies on that. A day is added only together with its parsed hours.
		List<ContentValues> scheduleDaysList = new ArrayList<ContentValues>();
		List<ContentValues[]> scheduleHoursAllDaysList = new ArrayList<ContentValues[]>();

		// One ContentValues serves as a template: id_film, date and date_name are overwritten per
		// entry, and a copy is stored per day.
		ContentValues contentValueCinema = new ContentValues();
		contentValueCinema.put("id_cinema", cinemaId);

		final int filmCounter = jsonValueArray.length();

		for (int scheduleCounter = 0; scheduleCounter < filmCounter; scheduleCounter++) {
			JSONObject valueJsonObject = jsonValueArray
					.optJSONObject(scheduleCounter);

			// A JSONException skips the rest of this film and moves on to the next one.
			try {
				contentValueCinema.put("id_film",
						valueJsonObject.getString("id"));

				JSONArray daysJsonArray = valueJsonObject.getJSONArray("days");

				final int daysCounter = daysJsonArray.length();

				for (int dayCounter = 0; dayCounter < daysCounter; dayCounter++) {
					JSONObject dayJsonObject = daysJsonArray
							.optJSONObject(dayCounter);

					// set date of each day; a copy of the day values is stored with its hours
					contentValueCinema.put("date",
							dayJsonObject.getString("date"));
					contentValueCinema.put("date_name",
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

					scheduleDaysList.add(new ContentValues(contentValueCinema));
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

		// for each shecule day (with schedule id added - bulkinsert result) add
		// list of its hours (hour date)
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
			}
			// One bulkInsert per day; a day without hours still makes a call with an empty array.
			mContentResolver.bulkInsert(ScheduleContract.ScheduleHour.buildUri(),
					scheduleHours);
		}

		return contentValueCinema;
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
		// nothing cached: days and hours are inserted directly in parseValueArray
	}
}
