/*
 * Replaces the city table with the cities in a JSON feed. parseAndApply deletes every row,
 * parseAndApplyObject caches one row per city, and bulkInsertCached writes the cache.
 */
package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.cinemabrowser.db.ScheduleContract;

public class CitiJsonHandler extends JsonNotyfyingHandler {

	private List<ContentValues> citiesList = new ArrayList<ContentValues>();

	@Override
	public void parseAndApply(String jsonString, ContentResolver contentResolver) {
		// All cities are deleted before parsing, so cities absent from the new feed do not remain.
		Uri cityUri = ScheduleContract.City.buildUri();
		contentResolver.delete(cityUri, "", new String[] {});

		super.parseAndApply(jsonString, contentResolver);
	}

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		contentResolver.notifyChange(ScheduleContract.City.buildUri(), null);
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
		ContentValues[] citiesArray = citiesList
				.toArray(new ContentValues[0]);
		contentResolver.bulkInsert(ScheduleContract.City.buildUri(), citiesArray);
	}

	@Override
	protected void parseAndApplyObject(JSONObject cityJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// Only the id (stored as id_city) and the name are kept from each city object.
		ContentValues cityValues = new ContentValues();
		cityValues.put("id_city", cityJsonObject.getString("id"));
		cityValues.put("name", cityJsonObject.getString("name"));

		citiesList.add(cityValues);
	}

	@Override
	protected ContentValues parseValueArray(JSONArray valueArray) {
		// Not used by this handler: city objects hold no value arrays.
		return null;
	}
}
