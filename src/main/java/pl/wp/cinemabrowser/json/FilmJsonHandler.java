/*
 * Turns film objects from a JSON feed into rows for the film, genre and gallery tables.
 * parseAndApplyObject caches one film row, one genre row and several gallery rows per film in
 * three lists, and bulkInsertCached writes them. The current film id is kept in a field so the
 * gallery rows can refer to it. notifyChange signals the film and genre URIs.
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

public class FilmJsonHandler extends JsonNotyfyingHandler {

	/**
	 * Film rows, one per parsed object.
	 */
	private List<ContentValues> filmsList = new ArrayList<ContentValues>();
	/**
	 * Gallery rows, one per image, each tagged with the film id.
	 */
	private List<ContentValues> filmGalleryList = new ArrayList<ContentValues>();
	/**
	 * Genre rows, one per film, with a column per genre name.
	 */
	private List<ContentValues> filmGenreList = new ArrayList<ContentValues>();

	@Override
	public void parseAndApplyObject(JSONObject filmJsonObject,
			ContentResolver contentResolver) throws JSONException {

		// get id and build uri
		ScheduleContract.Film.buildUri(filmJsonObject
				.getString("id"));
		ScheduleContract.FilmGenre.buildUri(filmJsonObject
				.getString("id"));
		ScheduleContract.FilmGallery.buildUri(filmJsonObject
				.getString("id"));

		ContentValues contentValues = new ContentValues();
		// put all values in the object
		filmId = filmJsonObject.getString("id");
		contentValues.put("id", filmId);
		contentValues.put("hash", filmJsonObject.getString("hash"));
		contentValues.put("title", filmJsonObject.getString("title"));
		contentValues.put("duration",
				filmJsonObject.getString("duration"));
		contentValues.put("description",
				filmJsonObject.getString("description"));
		// The feed key "original" goes into the column title_orignal.
		contentValues.put("title_orignal",
				filmJsonObject.getString("original"));
		contentValues.put("year", filmJsonObject.getString("year"));
		contentValues.put("premiere_date",
				filmJsonObject.getString("premiere_date"));
		contentValues.put("country",
				filmJsonObject.getString("country"));
		contentValues.put("actors", filmJsonObject.getString("actors"));
		contentValues.put("trailer", filmJsonObject.getString("trailer"));
		contentValues.put("image", filmJsonObject.getString("image"));
		// The feed key "pg" is stored as pgrank.
		contentValues.put("pgrank", filmJsonObject.getString("pg"));

		try {
			filmsList.add(contentValues);
			
			// For example, genre [{"v":"Sci-Fi"}] on film "42" gives {Sci_fi:1, id_film:"42"}.
			ContentValues filmGenreValues = parseValueArray(filmJsonObject.getJSONArray("genre"));
			filmGenreValues.put("id_film",  filmJsonObject.getString("id"));
			filmGenreList.add(filmGenreValues);
			
			//galleries urls to gallery table
			parseGalleryArray(filmJsonObject.getJSONArray("gallery"), contentResolver);
		} catch (SQLiteException e) {
			Log.e("JsonHandler", "Error during insert ", e);
		}
		
		
	}
	
	/**
	 * Shared between parseAndApplyObject and parseGalleryArray. It holds the id of the film being
	 * parsed.
	 */
	private String filmId;
	
	/**
	 * Builds one gallery row per array element, mapping "l" to image_lo and "h" to image_hi.
	 * optString yields an empty string for a missing key. Rows are only cached here; nothing is
	 * inserted.
	 */
	private void parseGalleryArray(JSONArray jsonGalleryArray, ContentResolver contentResolver) {
		
		final int attributeCounter = jsonGalleryArray.length();

		for (int galleryCounter = 0; galleryCounter < attributeCounter; galleryCounter++) {
			
			ContentValues oneImageValues = new ContentValues();
			
			oneImageValues.put("id_film",  filmId);
			oneImageValues.put("image_lo", jsonGalleryArray.optJSONObject(galleryCounter).optString("l"));
			oneImageValues.put("image_hi", jsonGalleryArray.optJSONObject(galleryCounter).optString("h"));
			
			
			filmGalleryList.add(oneImageValues);
		}
		
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
		
		
		// Films are inserted first, then genres, then gallery images.
		ContentValues[] filmsArray = filmsList
				.toArray(new ContentValues[0]);
		contentResolver.bulkInsert(ScheduleContract.Film.buildUri(), filmsArray);
		
		ContentValues[] genresArray = filmGenreList
				.toArray(new ContentValues[0]);		
		contentResolver.bulkInsert(ScheduleContract.FilmGenre.buildUri(), genresArray);
	
		ContentValues[] galleryArray = filmGalleryList	.toArray(new ContentValues[0]);		
		contentResolver.bulkInsert(ScheduleContract.FilmGallery.buildUri(), galleryArray);
	
	}

	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		// notify change for film and genre uri
		contentResolver.notifyChange(ScheduleContract.Film.buildUri(), null);
		contentResolver.notifyChange(ScheduleContract.FilmGenre.buildUri(), null);
	}

	@Override
	protected ContentValues parseValueArray(JSONArray valueArray) {
		// accept all keys in the "values" array
		// note: this could be set to be more restrictive
		ContentValues cinemaParsedValues = new ContentValues();
		
		final int attributeCounter = valueArray.length();

		for (int genreCounter = 0; genreCounter < attributeCounter; genreCounter++) {
			// Each genre's "v" value becomes a column name in the returned row.
			JSONObject genreJsonObject = valueArray.optJSONObject(genreCounter);
			String genre = genreJsonObject.optString("v");
			if(genre != null){
				
				// Some feed names are rewritten to fixed column names; for example "Sci-Fi"
				// becomes "Sci_fi" and "Film-Noir" becomes "film_noir". Names that match no case
				// are used as they are.
				if(genre.equals("Sci-Fi"))
					genre="Sci_fi";
				
				if(genre.equals("Dzieci\ufffdce"))
					genre="Dzieciece";
				
				if(genre.equals("Film-Noir"))
					genre="film_noir";
				
				if(genre.equals("Krymina\ufffd"))
					genre="Kryminal";
				
				if(genre.equals("Kr\ufffdtkometra\ufffdowy"))
					genre="Krotkometrazowy";
				
				// A genre listed twice writes the same key, so it still ends up as one column.
				cinemaParsedValues.put(genre, 1);
			}
		}
		return cinemaParsedValues;
	}
}
