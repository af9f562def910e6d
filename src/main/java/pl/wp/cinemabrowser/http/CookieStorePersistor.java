/*
 * Saves the cookies of a BasicCookieStore as a JSON array in an app-private file and rebuilds a
 * store from that file. Each cookie becomes an object with Name, Value, Domain, Path and, when it
 * has one, ExpiryDate in epoch milliseconds, and readCookieStore reads back exactly these keys.
 * Both methods share the context and file name fixed at construction, so a reader and a writer
 * must be built with the same name.
 */
package pl.wp.cinemabrowser.http;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for persisting CookieStore to file and reading CookieStore from file
 *
 */
public class CookieStorePersistor {

	private static final String TAG = "CookieStorePersistor";
	
	private Context mContext;
	private String mFileName;
	
	public CookieStorePersistor(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;
	}
	
	/**
	 * Read CookieStore from file. If file can't be found/opened/parsed, then new CookieStore is created.
	 */
	public BasicCookieStore readCookieStore() {
		// Created before the try so that every failure still returns a store; cookies added before
		// a failing entry stay in it.
		BasicCookieStore cookieStore = new BasicCookieStore();
		try {
			StringBuffer strContent = new StringBuffer("");
			int ch;
			FileInputStream fileInputStream = mContext.openFileInput(mFileName);
			while((ch=fileInputStream.read())!=-1){
				strContent.append((char)ch);
			}
			fileInputStream.close();
			
			JSONArray cookiesFromFileJsonArray = new JSONArray(strContent.toString());
			JSONObject jsonCookie;
			for(int i=0; i<cookiesFromFileJsonArray.length(); i++) {
				jsonCookie = cookiesFromFileJsonArray.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(jsonCookie.getString("Name"), jsonCookie.getString("Value"));
				cookie.setDomain(jsonCookie.getString("Domain"));
				cookie.setPath(jsonCookie.getString("Path"));
				// session cookies are stored without an expiry date
				if (jsonCookie.has("ExpiryDate")) {
					// The stored millisecond value becomes the expiry; java.sql.Date is a
					// java.util.Date subclass.
					cookie.setExpiryDate(new Date(jsonCookie.getLong("ExpiryDate")));
				}
				
				cookieStore.addCookie(cookie);
			}
		} catch (FileNotFoundException e) {
			// A missing file, as before the first save, just gives an empty store.
			Log.w(TAG, "Cookie file not found", e);
		} catch (IOException e) {
			Log.w(TAG, "Exception in processing file", e);
		} catch (JSONException e) {
			Log.w(TAG, "Exception in processing JSON", e);
		}
		
		return cookieStore;
	}
	
	/**
	 * Save CookieStore to file.
	 * 
	 * @param cookieStore
	 */
	public void persistCookieStore(BasicCookieStore cookieStore) {
		List<Cookie> cookies = cookieStore.getCookies();
		Iterator<Cookie> cookieIterator = cookies.iterator();
		
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonCookie;
		while(cookieIterator.hasNext()) {
			Cookie cookie = cookieIterator.next();
			
			jsonCookie = new JSONObject();
			try {
				jsonCookie.put("Domain", cookie.getDomain());
				// Left out for session cookies, which readCookieStore then restores without an
				// expiry.
				if (cookie.getExpiryDate() != null) {
					jsonCookie.put("ExpiryDate", cookie.getExpiryDate().getTime());
				}
				jsonCookie.put("Name", cookie.getName());
				jsonCookie.put("Path", cookie.getPath());
				jsonCookie.put("Value", cookie.getValue());
				
				jsonArray.put(jsonCookie);
			} catch (JSONException e) {
				// A cookie that can't be put into JSON is left out; the rest are still written.
				Log.w(TAG, "Can't persist cookie to json object");
			}
		}
		
		try {
			// MODE_PRIVATE replaces the earlier file contents, so the file holds only the latest
			// store.
			FileOutputStream fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			fos.write(jsonArray.toString().getBytes());
			fos.close();
		} catch (IOException e) {
			Log.w("Can't write cookie file", e);
		}

	}
}
