/*
 * Shows the films playing in a cinema as list rows built from a cursor, each with title, country
 * and year, duration, genre, the seance times and a poster fetched in the background. Rows appear
 * either in cursor order or, for time sort, through sort_time_map, which refreshMap rebuilds from
 * the seance hours whenever the constructor or changeCursor receives a cursor. getView inflates a
 * row and fills it through bindData, which also queries the seance hours from the content
 * resolver. As the list's scroll listener the adapter tracks mScrolling: while the list moves,
 * posters come only from the download cache, and when it stops each visible row gets a full
 * download.
 */
package pl.wp.cinemabrowser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import pl.wp.cinemabrowser.db.ScheduleContract;
import pl.wp.cinemabrowser.http.HttpClientFactory;
import pl.wp.cinemabrowser.http.downloaders.DownloadAction;
import pl.wp.cinemabrowser.http.downloaders.ListDownloader;

public class FilmsInCinemaCursorAdapter extends CursorAdapter implements OnScrollListener {

	/**
	 * getView is overridden and builds rows itself without calling bindView or newView, so both
	 * are left empty.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	/**
	 * The map is reallocated for the new cursor before refreshMap, because refreshMap writes one
	 * entry per cursor row.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);

		sort_time_map = new int[cursor.getCount()];
		refreshMap(cursor);
	}

	/**
	 * Each call inflates a fresh row and ignores convertView; the holder is stored as the row's
	 * tag so fillViewWhenIdle can later find its poster URI and ImageView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilmViewHolder oFilmViewHolder = new FilmViewHolder();
		Cursor cursor = getCursor();

		// SORT_AZ (true) keeps the cursor's own order; SORT_TIME maps the list position to a
		// cursor row, so with map {2, 0, 1} cursor row 2 is shown first.
		if (sort_type)
			cursor.moveToPosition(position);
		else
			cursor.moveToPosition(sort_time_map[position]);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rowView = inflater.inflate(mFilmRowLayout, parent, false);

		oFilmViewHolder.filmImage = (ImageView) rowView.findViewById(R.id.film_image123);
		oFilmViewHolder.filmTitle = (TextView) rowView.findViewById(R.id.film_title);
		oFilmViewHolder.filmCountry = (TextView) rowView.findViewById(R.id.film_country);
		oFilmViewHolder.filmYear = (TextView) rowView.findViewById(R.id.film_year);
		oFilmViewHolder.filmDuration = (TextView) rowView.findViewById(R.id.film_duration);
		oFilmViewHolder.filmMin = (TextView) rowView.findViewById(R.id.film_min);
		oFilmViewHolder.filmGenre = (TextView) rowView.findViewById(R.id.film_genre);
		oFilmViewHolder.scheduleHour = (TextView) rowView.findViewById(R.id.seances_hours);

		bindData(cursor, oFilmViewHolder);

		rowView.setTag(oFilmViewHolder);
		return rowView;

	}

	/**
	 * Orders cursor positions by the time left until the nearest upcoming seance.
	 */
	private void refreshMap(Cursor cursor) {
		// Seance hours are minutes since midnight (convertHour splits them by 60), so time is the
		// current minute of the day when isToday and 0 otherwise. Each row's key is the smallest
		// positive gap to a seance; rows with none keep 1440 and sort last. Example: keys 30,
		// 1440, 10 for rows 0, 1, 2 give the map {2, 0, 1}.
		List<Integer[]> liTmp = new ArrayList<Integer[]>();
		Calendar calendar = Calendar.getInstance();
		int time = 0;
		if (isToday)
			time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

		for (int i = 0; i < cursor.getCount(); i++) {
			int min = 1440;
			int delta = 0;
			// This moves the adapter's own cursor; getView repositions it before reading, so where
			// it is left does not matter.
			cursor.moveToPosition(i);
			String schedule_id = cursor.getString(cursor.getColumnIndex("schedule_id"));
			Uri uri = ScheduleContract.ScheduleHour.buildUri(schedule_id);
			Cursor cursorHour = mContext.getContentResolver()
					.query(uri, ScheduleContract.Projections.SCHEDULE_HOUR, null, null, null);

			if (cursorHour != null && !cursorHour.isClosed() && cursorHour.moveToFirst()) {
				while (!cursorHour.isAfterLast()) {

					int iHour = cursorHour.getInt(cursorHour.getColumnIndex("hour"));
					delta = iHour - time;
					// delta > 0 skips seances already past and one at exactly the current minute.
					if (delta > 0 && delta < min)
						min = delta;

					cursorHour.moveToNext();
				}
			}
			if (cursorHour != null)
				cursorHour.close();
			// Insertion sort: the row goes before the first entry with a strictly larger key, so
			// rows with equal keys keep their cursor order, and with no larger key pos stays at
			// the end.
			int pos = 0;
			if (!liTmp.isEmpty()) {
				pos = liTmp.size();
				for (Integer[] tmp : liTmp) {
					if (min < tmp[1]) {
						pos = liTmp.indexOf(tmp);
						break;
					}
				}

				liTmp.add(pos, new Integer[] { i, min });
			} else {
				liTmp.add(new Integer[] { i, min });
			}
		}
		// liTmp holds one entry per cursor row, so this fills the whole map when its length equals
		// the cursor's count, as the constructor and changeCursor arrange.
		for (int i = 0; i < sort_time_map.length; i++) {
			sort_time_map[i] = liTmp.get(i)[0];
		}

	}

	/**
	 * Fills the holder's views from the cursor's current row; the caller must have moved the
	 * cursor to that row first.
	 */
	protected void bindData(Cursor cursor, FilmViewHolder oFilmViewHolder) {
		oFilmViewHolder.filmTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
		String sDuration = cursor.getString(cursor.getColumnIndex("duration"));
		String sGenre = "";

		// A null or "0" duration hides both the number and its minutes label.
		if (sDuration != null && !sDuration.equals("0")) {
			oFilmViewHolder.filmDuration.setVisibility(TextView.VISIBLE);
			oFilmViewHolder.filmMin.setVisibility(TextView.VISIBLE);
			oFilmViewHolder.filmDuration.setText(sDuration);
		} else {
			oFilmViewHolder.filmDuration.setVisibility(TextView.GONE);
			oFilmViewHolder.filmMin.setVisibility(TextView.GONE);
		}
		// Country and year share one TextView, joined by a space.
		oFilmViewHolder.filmCountry.setText(cursor.getString(cursor
				.getColumnIndex("country")) + " "
				+ cursor.getString(cursor.getColumnIndex("year")));

		sGenre += viewDecoder.getGenre(cursor);

		// The genre is set only when the decoded text is longer than one character; otherwise the
		// view keeps what the freshly inflated layout gives it.
		if (sGenre.length() > 1)
			oFilmViewHolder.filmGenre.setText(sGenre);

		// The placeholder is set first so the row shows it until a downloaded poster is applied.
		oFilmViewHolder.filmImage.setImageResource(R.drawable.ic_film_image);
		oFilmViewHolder.imageUri = cursor.getString(cursor.getColumnIndex("image"));

		String schedule_id = cursor.getString(cursor.getColumnIndex("schedule_id"));

		getHour(schedule_id, oFilmViewHolder);

		// While scrolling only the cache is consulted, so no downloads start for rows flung past;
		// the idle handler starts them for rows still on screen.
		if (!mScrolling)
			mIconDownloader.downloadWithCache(oFilmViewHolder.imageUri, oFilmViewHolder.filmImage,
					mPlaceholderBitmap);
		else
			mIconDownloader.getFromCache(oFilmViewHolder.imageUri, oFilmViewHolder.filmImage,
					mPlaceholderBitmap);

	}

	/**
	 * Shows the schedule's seance hours joined by "|", e.g. 545 and 600 give "9:05 |10:00 "; a
	 * null or empty query result leaves the text empty.
	 */
	private void getHour(String schedule_id, FilmViewHolder oFilmViewHolder) {
		Log.v(TAG, "getHour start");
		String sHour = "";
		Uri uri = ScheduleContract.ScheduleHour.buildUri(schedule_id);
		Cursor cursorHour = mContext.getContentResolver()
				.query(uri, ScheduleContract.Projections.SCHEDULE_HOUR, null, null, null);

		if (cursorHour != null && !cursorHour.isClosed() && cursorHour.moveToFirst()) {
			while (!cursorHour.isAfterLast()) {

				int iHour = cursorHour.getInt(cursorHour.getColumnIndex("hour"));
				sHour += convertHour(iHour) + "|";

				cursorHour.moveToNext();
			}
		}
		if (cursorHour != null)
			cursorHour.close();
		// Drops the separator after the last hour.
		if (sHour.length() > 0)
			sHour = sHour.substring(0, sHour.length() - 1);

		oFilmViewHolder.scheduleHour.setText(sHour);
		Log.v(TAG, "getHour stop");
	}

	/**
	 * Formats minutes since midnight as H:MM plus a trailing space, with no zero padding for the
	 * hour: 545 gives "9:05 ", 600 gives "10:00 ".
	 */
	private String convertHour(int iHour) {
		if (iHour % 60 < 10) {
			if (iHour % 60 == 0)
				return Integer.toString(iHour / 60) + ":00 ";
			else
				return Integer.toString(iHour / 60) + ":0" + Integer.toString(iHour % 60) + " ";
		} else
			return Integer.toString(iHour / 60) + ":" + Integer.toString(iHour % 60) + " ";

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Idle clears mScrolling and starts a full download for each visible row, replacing the
	 * cache-only lookups made while moving; touch scrolling and flinging both set it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				mScrolling = false;
				int count = absListView.getChildCount();
				for (int i = 0; i < count; i++) {
					View which = absListView.getChildAt(i);
					if (which != null) {
						fillViewWhenIdle(which);
					}
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mScrolling = true;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				mScrolling = true;
				break;
		}

	}

	/**
	 * Views without a FilmViewHolder tag are skipped.
	 */
	protected void fillViewWhenIdle(View view) {
		FilmViewHolder oFilmViewHolder = (FilmViewHolder) view.getTag();
		if (oFilmViewHolder != null) {
			mIconDownloader.downloadWithCache(oFilmViewHolder.imageUri, oFilmViewHolder.filmImage,
					mPlaceholderBitmap);
		}
	}

	protected Context			mContext;
	protected boolean			mScrolling	= false;
	protected int				mFilmRowLayout;
	protected ListDownloader<String, Bitmap>	mIconDownloader;
	protected Bitmap			mPlaceholderBitmap;

	private ViewDecoder			viewDecoder;
	private static final String	TAG			= "FilmsInCinemaCursorAdapter";

	/**
	 * skip keeps going until n bytes are skipped: when the wrapped skip returns 0 it reads one
	 * byte to tell a stalled stream from end of stream, so the result is below n only at end of
	 * stream.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * One row's views plus the poster URI that fillViewWhenIdle downloads into filmImage.
	 */
	class FilmViewHolder {

		public ImageView	filmImage;
		public TextView		filmTitle;
		public TextView		filmCountry;
		public TextView		filmYear;

		public TextView		filmDuration;
		public TextView		filmMin;
		public TextView		filmGenre;
		public TextView		scheduleHour;
		public String		imageUri;

	}

	/**
	 * The download action run by mIconDownloader: download returns null for a null URI or a failed
	 * fetch, and applyDownloadedResult puts a bitmap into an ImageView.
	 */
	private class FilmBitmapDownload implements DownloadAction<String, Bitmap> {
		public Bitmap download(String uri) {
			Bitmap bitmap = null;
			if (uri != null) {
				bitmap = getBitmapFromUri(uri);
				if (bitmap == null) {
					Log.w(TAG, "Bitmap is null");
				}
			} else {
				Log.w(TAG, "URI is null");
			}
			return bitmap;
		}

		public void applyDownloadedResult(Bitmap bitmap, View view) {
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;

				// A null bitmap leaves the placeholder in place.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Each call takes its own client from HttpClientFactory and shuts it down. Any status other
		 * than 200 is logged and yields null.
		 */
		private Bitmap getBitmapFromUri(String uri) {
			// The inner finally closes the stream and consumes the entity before the decoded
			// bitmap is returned, and the outer finally shuts the client down on every path; an
			// OutOfMemoryError while decoding is logged and the method falls through to return
			// null.
			Bitmap bitmap = null;
			HttpClient client = HttpClientFactory.getHttpClient(null);
			// Perform a GET request to the image's URL
			HttpGet getRequest = new HttpGet(uri);
			try {
				HttpResponse response = client.execute(getRequest);
				// Verify the response was a 200 status code
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownloader", "Error " + statusCode +
							" while retrieving bitmap from " + uri);
				} else {
					// Try to read the bitmap from the response
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();

							return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
						} catch (OutOfMemoryError ex) {
							Log.e(TAG, "OutOfMemory: " + uri, ex);
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							entity.consumeContent();
						}
					}
				}
			} catch (IOException e) {
				// Log error
				getRequest.abort();
				Log.w(TAG, "I/O error while retrieving bitmap from " + uri, e);
			} catch (IllegalStateException e) {
				// Log error
				getRequest.abort();
				Log.w(TAG, "Incorrect URL: " + uri);
			} catch (Exception e) {
				// Log error
				getRequest.abort();
				Log.w(TAG, "Error while retrieving bitmap from " + uri, e);
			} catch (OutOfMemoryError ex) {
				getRequest.abort();
				Log.e(TAG, "OutOfMemoryError: " + getRequest.toString(), ex);
			} finally {
				client.getConnectionManager().shutdown();
			}
			return bitmap;
		}
	}

	/**
	 * The two values for setSortType; true makes getView use cursor order.
	 */
	public final static boolean	SORT_AZ				= true, SORT_TIME = false;
	private boolean				sort_type;
	private int[]				sort_time_map;
	private boolean				isToday;

	/**
	 * mContext and isToday must be set before refreshMap, which queries through mContext and reads
	 * isToday; the map is sized from the initial cursor, and the list starts in cursor order.
	 */
	public FilmsInCinemaCursorAdapter(Context context, Cursor c, boolean today) {
		super(context, c);
		mFilmRowLayout = R.layout.row_films_in_cinema;
		mIconDownloader = new ListDownloader<String, Bitmap>(new FilmBitmapDownload());
		mContext = context;
		mPlaceholderBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_film_image);
		viewDecoder = new ViewDecoder();
		sort_type = SORT_AZ;
		sort_time_map = new int[c.getCount()];
		isToday = today;
		refreshMap(c);
	}

	/**
	 * Only changes which order getView uses for rows built afterwards; this method does not notify
	 * the list.
	 */
	public void setSortType(boolean type) {
		sort_type = type;
	}

	/**
	 * Read only by refreshMap, so a new value applies from the next changeCursor.
	 */
	public void isToday(boolean today) {
		isToday = today;
	}

	/**
	 * Returns the adapter's own array, mapping list position to cursor row in time order.
	 */
	public int[] getSortTimeMap() {
		return sort_time_map;
	}
}
