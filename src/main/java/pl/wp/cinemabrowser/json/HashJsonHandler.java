package pl.wp.cinemabrowser.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.cinemabrowser.http.HttpClientFactory;
import pl.wp.cinemabrowser.http.RemoteExecutor;
import pl.wp.cinemabrowser.util.ParserUtils;

/**
 * Synchronizes entries based on a hash value provided by a json feed. Entries
 * are removed and added as needed.
 * 
 */
public class HashJsonHandler extends JsonNotyfyingHandler {

	private String mContentUrlPrefix;
	private Uri mHashUri;
	private JsonHandler mJsonHandler;
	private Context mContext;

	
	/**
	 * Create a new HashJsonHandler
	 */
	public HashJsonHandler(String contentUrlPrefix, Uri hashUri,
			JsonHandler jsonHandler, Context context) {
		mContentUrlPrefix = contentUrlPrefix;
		mHashUri = hashUri;
		mJsonHandler = jsonHandler;
		mContext = context;
	}

	/**
	 * Parses the <id, hash> feed, compares it with stored rows, deletes rows missing from the feed
	 * and downloads only new or changed ids. A JSONException on the top-level array ends the sync
	 * before anything is deleted.
	 */
	@Override
	public void parseAndApply(String jsonString, ContentResolver contentResolver) {
		try {
			SyncHashMaps syncHashMaps = new SyncHashMaps();
			JSONArray hashArray = new JSONArray(jsonString);

			// build a hash map of format <id, hash> from json response
			syncHashMaps.downloadHashMap = createHashMapFromJsonArray(hashArray);
			syncHashMaps.removeHashMap = new HashMap<Integer, String>();

			// build a cursor of all items
			Cursor currentEntriesCursor = ParserUtils.queryItemHash(mHashUri,
					contentResolver);
			syncHashMaps = synchronizeEntries(currentEntriesCursor,
					syncHashMaps);
			removeOldEntries(contentResolver, syncHashMaps.removeHashMap);
			downloadNewEntries(contentResolver, syncHashMaps.downloadHashMap);
		} catch (JSONException e) {
			Log.e("JsonHandler", "", e);
		}
	}

	/**
	 * Compares the items currently in the data base (cursor with id and hash)
	 * with the downloaded hashes: unchanged items are dropped from the download
	 * map, items missing from the feed are added to the remove map. Closes the
	 * cursor.
	 * 
	 */
	public SyncHashMaps synchronizeEntries(Cursor currentEntriesCursor,
			SyncHashMaps syncHashMaps) {
		// The passed maps are changed in place and returned; no copy is made.
		SyncHashMaps returnSyncHashMaps = syncHashMaps;

		// A null or closed cursor leaves both maps as they are, so every feed id is downloaded and
		// nothing is removed.
		if (currentEntriesCursor != null
				&& !currentEntriesCursor.isClosed()) {

			if (currentEntriesCursor.moveToFirst()) {
				while (!currentEntriesCursor.isAfterLast()) {

					int id = currentEntriesCursor
							.getInt(currentEntriesCursor
									.getColumnIndex("id"));
					String hash = currentEntriesCursor
							.getString(currentEntriesCursor
									.getColumnIndex("hash"));

					// An id present in both with a different hash stays in the download map and is
					// fetched again.
					if (returnSyncHashMaps.downloadHashMap.containsKey(id)) {
						if (returnSyncHashMaps.downloadHashMap.get(id).equals(
								hash)) {
							//remove from the download hashmap if the hash value is the same
							returnSyncHashMaps.downloadHashMap.remove(id);
						}
					} else {
						// if id is no longer present in the feed, delete item
						returnSyncHashMaps.removeHashMap.put(id, hash);
					}
					currentEntriesCursor.moveToNext();
				}
			}
			currentEntriesCursor.close();
			return returnSyncHashMaps;
		} else {
			return returnSyncHashMaps;
		}
	}

	/**
	 * One delete per id, on mHashUri with the id appended, e.g. id 42 gives ".../42".
	 */
	private void removeOldEntries(ContentResolver contentResolver,
			HashMap<Integer, String> removeHashMap) {

		final Iterator<Integer> idIterator = removeHashMap.keySet().iterator();
		while (idIterator.hasNext()) {
			contentResolver.delete(
					mHashUri.buildUpon()
							.appendPath(idIterator.next().toString()).build(),
					"", new String[] {});
		}
	}

	private void downloadNewEntries(ContentResolver contentResolver,
			HashMap<Integer, String> downloadHashMap) {

		// Nothing is requested when every entry is up to date.
		if (!downloadHashMap.isEmpty()) {

			RemoteExecutor remoteExecutor = new RemoteExecutor(
					HttpClientFactory.getHttpClient(HttpClientFactory
							.getUserAgentString(mContext)), contentResolver);

			try {

				// All changed ids go in one request; a HandlerException is logged and not retried.
				remoteExecutor.executeGet(mContentUrlPrefix
						+ buildIdQueryPart(downloadHashMap), mJsonHandler);
			} catch (HandlerException e) {
				Log.e("JsonHandler", "Cant parse result", e);
			}
		}
	}

	/**
	 * Joins ids with commas and drops the trailing one, e.g. {5, 9} gives "5,9"; order follows
	 * HashMap iteration, not feed order.
	 */
	private String buildIdQueryPart(HashMap<Integer, String> downloadHashMap) {

		String idsQueryPart = "";
		Iterator<Integer> idIterator = downloadHashMap.keySet().iterator();

		while (idIterator.hasNext()) {
			idsQueryPart += idIterator.next().toString() + ",";
		}
		if (idsQueryPart.length() > 0)
			idsQueryPart = idsQueryPart.substring(0,
					idsQueryPart.length() - 1);

		return idsQueryPart;
	}

	private HashMap<Integer, String> createHashMapFromJsonArray(
			JSONArray hashArray) {
		HashMap<Integer, String> returnHashMap = new HashMap<Integer, String>();

		for (int i = 0; i < hashArray.length(); i++) {
			try {
				// optInt gives 0 for a missing or non-numeric id, so such entries share key 0, and
				// a later duplicate id overwrites an earlier hash.
				returnHashMap.put(hashArray.getJSONObject(i).optInt("id"),
						hashArray.getJSONObject(i).optString("hash"));
			} catch (JSONException e) {
				Log.w("JsonHandler", "Problem during parsing ", e);
			}
		}
		return returnHashMap;
	}
	
	/**
	 * This handler sends no change notification itself.
	 */
	@Override
	protected void notifyChange(ContentResolver contentResolver) {
		
	}
	
	@Override
	protected void parseAndApplyObject(JSONObject jsonObject,
			ContentResolver contentResolver) throws JSONException {
	}

	@Override
	protected ContentValues parseValueArray(JSONArray valueArray) {
		return null;
	}

	@Override
	protected void bulkInsertCached(ContentResolver contentResolver) {
	}
}
