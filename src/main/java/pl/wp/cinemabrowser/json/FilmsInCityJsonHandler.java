/*
 * Marks which films are shown in the current city. parseAndApply clears the incurrentcity flag on
 * every film row before parsing. parseAndApplyObject collects each film id from the feed.
 * bulkInsertCached then sets the flag to 1 for exactly those ids in one update.
 */
package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.cinemabrowser.db.ScheduleContract;

public class FilmsInCityJsonHandler extends JsonNotyfyingHandler {

	/**
	 * Film ids read from the feed, used to build the IN clause.
	 */
	private List<String> filmIDsToUpdate = new ArrayList<String>();

	@Override
	public void parseAndApply(String jsonString, ContentResolver contentResolver) {

		ContentValues cv = new ContentValues();
		cv.put("incurrentcity", "0");

		// A null where clause updates every film, so films missing from the feed stay at "0".
		contentResolver.update(ScheduleContract.Film.buildUri(), cv, null, null);

		super.parseAndApply(jsonString, contentResolver);
	}

	@Override
	public void parseAndApplyObject(JSONObject cinemaJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// Only the id is read; the rest of each object is ignored.
		filmIDsToUpdate.add(cinemaJsonObject.getString("id"));
	}

	@Override
	protected ContentValues parseValueArray(JSONArray valueArray) {
		return null;
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver){
		
		// With no ids, the update is skipped; the flags stay at "0" and no empty "id IN ()" clause
		// is built.
		if (filmIDsToUpdate.size() == 0) {
			return;
		}

		// We have only ids, so we update them
		StringBuilder whereClause = new StringBuilder();

		whereClause.append("id");
		whereClause.append(" IN (");

		// For example, ids 5 and 7 produce id IN ('5','7') after the trailing comma is removed.
		for (String filmID : filmIDsToUpdate) {
			// quote ids coming from the feed so they cannot alter the query
			whereClause.append(DatabaseUtils.sqlEscapeString(filmID)).append(",");
		}
		// Drops the comma appended after the last id.
		whereClause.deleteCharAt(whereClause.length() - 1);
		whereClause.append(")");		
		
		ContentValues cv = new ContentValues();
		cv.put("incurrentcity", "1");
		contentResolver.update(	ScheduleContract.Film.buildUri(), cv, whereClause.toString(), null);
	}

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		// Observers of the film URI are told that the flag values changed.
		contentResolver.notifyChange(ScheduleContract.Film.buildUri(), null);
	}
}
