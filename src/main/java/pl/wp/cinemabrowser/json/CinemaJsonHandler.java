/*
 * Turns cinema objects from a JSON feed into rows for the cinema table and its tag table.
 * parseAndApplyObject caches the rows in two lists, and bulkInsertCached writes them. Each cinema
 * yields one row with its fields copied column by column, plus one tag row whose columns are the
 * cinema's tag names. notifyChange signals both table URIs.
 */
package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.cinemabrowser.db.ScheduleContract;

public class CinemaJsonHandler extends JsonNotyfyingHandler {
	public static final String TAG = "CinemaJsonHandler";

	/**
	 * Cinema rows, one per parsed object, held until bulkInsertCached writes them.
	 */
	private List<ContentValues> cinemasList = new ArrayList<ContentValues>();
	/**
	 * Tag rows, each holding one column per tag name plus id_cinema, written after the cinema
	 * rows.
	 */
	private List<ContentValues> cinemaTagsList = new ArrayList<ContentValues>();

	@Override
	protected void parseAndApplyObject(JSONObject cinemaJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// getString throws JSONException when "id" is missing, so such an object adds no row.
		String id = cinemaJsonObject.getString("id");

		ScheduleContract.Cinema.buildUri(id);
		ScheduleContract.CinemaTag.buildUri(id);

		ContentValues contentValues = new ContentValues();

		// put all values in the object
		contentValues.put("id", cinemaJsonObject.getString("id"));
		contentValues
				.put("hash", cinemaJsonObject.getString("hash"));
		contentValues.put("name",
				cinemaJsonObject.getString("name"));
		contentValues.put("street",
				cinemaJsonObject.getString("street"));
		contentValues.put("id_city",
				cinemaJsonObject.getString("city_id"));
		// The feed key "lon" is stored under the column name "long".
		contentValues.put("long",
				cinemaJsonObject.getDouble("lon"));
		contentValues.put("lat", cinemaJsonObject.getDouble("lat"));
		contentValues.put("phone",
				cinemaJsonObject.getString("phone"));
		contentValues.put("fax", cinemaJsonObject.getString("fax"));
		contentValues.put("www", cinemaJsonObject.getString("www"));
		contentValues.put("email",
				cinemaJsonObject.getString("email"));
		contentValues
				.put("info", cinemaJsonObject.getString("info"));
		// The column is only set when the flag is true; for false the key is left out of the row.
		if (cinemaJsonObject.getBoolean("orange"))
			contentValues.put("orange", "1");

		try {
			cinemasList.add(contentValues);

			// For example, tags [{"v":"3D"}] on cinema "12" give {3D:"1", id_cinema:"12"}.
			ContentValues cinemaTagValues = parseValueArray(cinemaJsonObject
					.getJSONArray("tags"));
			cinemaTagValues.put("id_cinema",
					cinemaJsonObject.getString("id"));
			if (cinemaTagValues.size() > 0)
				try {
					cinemaTagsList.add(cinemaTagValues);
				} catch (SQLiteException e) {
					Log.e(TAG, "Error during insert ", e);
				}

		} catch (SQLiteException e) {
			Log.e(TAG, "Error during insert ", e);
		}
	}

	@Override
	protected ContentValues parseValueArray(JSONArray valueArray) {
		// accept all keys in the "values" array
		// note: this could be set to be more restrictive
		ContentValues contentValues = new ContentValues();

		final int attributeCounter = valueArray.length();
		// Each element's "v" value becomes a column name set to "1". An element without "v" is
		// printed and skipped, and the rest are kept.
		for (int cinemaTagsCounter = 0; cinemaTagsCounter < attributeCounter; cinemaTagsCounter++) {
			JSONObject cinemaTagJsonObject = valueArray
					.optJSONObject(cinemaTagsCounter);

			try {
				contentValues.put(cinemaTagJsonObject.getString("v"), "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contentValues;
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
		// Cinemas are inserted before tags; an empty list gives an empty array.
		ContentValues[] cinemas = cinemasList
				.toArray(new ContentValues[0]);
		contentResolver.bulkInsert(	ScheduleContract.Cinema.buildUri(), cinemas);

		ContentValues[] cinemasTags = cinemaTagsList
				.toArray(new ContentValues[0]);
		contentResolver.bulkInsert(	ScheduleContract.CinemaTag.buildUri(), cinemasTags);
	}

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		// Both URIs are signalled so observers of either table see the new data.
		contentResolver.notifyChange(ScheduleContract.Cinema.buildUri(), null);
		contentResolver.notifyChange(ScheduleContract.CinemaTag.buildUri(), null);
	}
}
