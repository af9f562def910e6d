/*
 * Shows films from a cursor as list rows: each row has the title, country and year, an optional
 * duration and genre, a poster, and a button that opens the cinemas showing that film. getView
 * builds a new row for every position, fills it through bindData and stores a view holder in the
 * row's tag. The adapter also listens to scroll state. While the list is touch-scrolling or
 * flinging, bindData only takes posters from the downloader's cache. When scrolling stops, the tag
 * of each visible row is used to request its poster again.
 */
package pl.wp.cinemabrowser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.client.methods.HttpGet;

import pl.wp.cinemabrowser.http.CachingHttpClient;
import pl.wp.cinemabrowser.http.downloaders.DownloadAction;
import pl.wp.cinemabrowser.http.downloaders.ListDownloader;

/**
 * Adapter used for displaying a list of films.
 */
public class FilmCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

    private static final String TAG = "FilmCursorAdapter";

    // Is the current list scrolling?
    protected boolean mScrolling = false;

    // Layout used for displaying basic information about a film.
    protected int mFilmRowLayout = R.layout.row_film;

    /**
     * Set by both constructors; used to inflate rows, load the placeholder bitmap and start the
     * schedule activity.
     */
    protected Context mContext;

    private ViewDecoder viewDecoder = new ViewDecoder();

    // Default bitmap used for background and placeholder.
    protected Bitmap mPlaceholderBitmap;

    /**
     * One downloader is shared by all rows, and its action is FilmBitmapDownload. Fetched bitmaps
     * therefore come from getBitmapFromUri and are applied by applyDownloadedResult.
     */
    protected ListDownloader<String, Bitmap> mIconDownloader = new ListDownloader<String, Bitmap>(new FilmBitmapDownload());

    public FilmCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mPlaceholderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_film_image);
    }

    public FilmCursorAdapter(Context context, Cursor c, Boolean autoquery) {
        super(context, c, autoquery);
        mContext = context;
        mPlaceholderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_film_image);
    }

    /**
     * Left empty because getView is overridden and never calls it.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // All the real work is done in bindData
    }

    /**
     * A new row is inflated on each call and convertView is ignored, so rows are never reused. The
     * holder is still stored as the tag so that onScrollStateChanged can find each visible row's
     * image view and URI.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilmViewHolder holder = new FilmViewHolder();

        Cursor c = getCursor();
        // bindData reads columns at the cursor's current row, so the cursor must be moved to this
        // position first.
        c.moveToPosition(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rowView = inflater.inflate(mFilmRowLayout, parent, false);

        holder.filmImage = (ImageView) rowView.findViewById(R.id.film_image123);
        holder.filmTitle = (TextView) rowView.findViewById(R.id.film_title);
        holder.filmCountry = (TextView) rowView.findViewById(R.id.film_country);
        holder.filmYear = (TextView) rowView.findViewById(R.id.film_year);
        holder.filmDuration = (TextView) rowView.findViewById(R.id.film_duration);
        holder.filmMin = (TextView) rowView.findViewById(R.id.film_min);
        holder.filmGenre =  (TextView) rowView.findViewById(R.id.film_genre);
        holder.filmCinemas = (ImageView) rowView.findViewById(R.id.film_cinemas);

        holder.filmCinemas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Position: " + position);
                // getView calls for other rows move the same cursor, so it has to return to this
                // row's position before id and title are read at click time.
                getCursor().moveToPosition(position);
                String filmId = getCursor().getString(getCursor().getColumnIndex("id"));
                String filmTitle = getCursor().getString(getCursor().getColumnIndex("title"));
                Log.v(TAG, "filmScheduleOnClickListener, filmId="+filmId);
                startScheduleView(filmId, filmTitle);
            }
        });

        bindData(c, holder);
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Passes the film id and title as extras. FLAG_ACTIVITY_NEW_TASK lets startActivity run when
     * mContext is not an Activity context.
     */
    private void startScheduleView(String filmId, String filmTitle){
    	Log.d(TAG, "startScheduleView, filmId=" + filmId + " filmTitle=" + filmTitle);
		Intent intent = new Intent();
		intent.setClass(mContext, CinemasWithFilmActivity.class);
		intent.putExtra("pl.wp.cinemabrowser.extra.FILM_ID_CWFA", filmId);
        intent.putExtra("pl.wp.cinemabrowser.extra.FILM_TITLE_CWFA", filmTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
    }

    /**
     * Returns null because the overridden getView inflates rows itself and never calls newView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // All the real work is done in getView()
        return null;
    }

    /**
     * Expects the cursor to sit on the row to show, with the columns title, duration, country,
     * year and image, plus whatever ViewDecoder.getGenre reads.
     */
    protected void bindData(Cursor cursor, FilmViewHolder viewHolder) {
        String filmDuration;

        // The title may hold HTML markup or entities, which Html.fromHtml turns into styled text.
        viewHolder.filmTitle.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("title"))));
        filmDuration = cursor.getString(cursor.getColumnIndex("duration"));

        String sGenre = "";

        // A missing or zero duration is hidden
        if (filmDuration != null && !filmDuration.equals("0")) {
            // The duration and its minutes label are shown or hidden together. For example, "125"
            // shows 125 with the label, while "0" or null hides both.
            viewHolder.filmDuration.setVisibility(View.VISIBLE);
            viewHolder.filmMin.setVisibility(View.VISIBLE);
            viewHolder.filmDuration.setText(filmDuration);
        } else {
            viewHolder.filmDuration.setVisibility(View.GONE);
            viewHolder.filmMin.setVisibility(View.GONE);
        }

        // Joins the two columns with a space; for example, country PL and year 2010 show "PL
        // 2010".
        viewHolder.filmCountry.setText(cursor.getString(cursor.getColumnIndex("country")) + " " +
                cursor.getString(cursor.getColumnIndex("year")));
        sGenre = sGenre + viewDecoder.getGenre(cursor);
        // An empty genre hides the view with GONE, so it takes up no space in the row.
        if (sGenre.length() > 0){
        	viewHolder.filmGenre.setText(sGenre);
        	viewHolder.filmGenre.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.filmGenre.setVisibility(View.GONE);
        }
        // Sets the default film image first, so the row shows it until the downloader applies a
        // poster.
        viewHolder.filmImage.setImageResource(R.drawable.ic_film_image);

        viewHolder.imageUri = cursor.getString(cursor.getColumnIndex("image"));
        // During a touch scroll or fling only cached images are used, so rows that pass by quickly
        // start no fetch. The idle handler later requests posters for the rows that stay on
        // screen.
        if (mScrolling != true) {
        	//start downloading image
            mIconDownloader.downloadWithCache(viewHolder.imageUri, viewHolder.filmImage, mPlaceholderBitmap);
        }else{
        	//getting image from cache
        	mIconDownloader.getFromCache(viewHolder.imageUri, viewHolder.filmImage, mPlaceholderBitmap);
        }
    }

    /**
     * Called for each visible row once scrolling stops. The tag is the holder set in getView, and
     * a view without one is skipped.
     */
    protected void fillViewWhenIdle(View view){
        FilmViewHolder viewHolder = (FilmViewHolder) view.getTag();
        if (viewHolder != null) {
            mIconDownloader.downloadWithCache(viewHolder.imageUri, viewHolder.filmImage, mPlaceholderBitmap);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Keeps mScrolling in step with the list. bindData checks that flag to choose between a full
     * download and a cache-only lookup.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                mScrolling = false;
                // Only the child views currently attached are visited, so rows that have scrolled
                // off screen start no download.
                int countVisible = absListView.getChildCount();
                //Download and show images from cache
                for (int i = 0; i < countVisible; i++) {
                    View view = absListView.getChildAt(i);
                    if (view != null) {
                        fillViewWhenIdle(view);
                    }
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                mScrolling = true;
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                mScrolling = true;
                break;
            }
        }
    }

    /**
     * Keeps a row's views and its image column value, so idle handling can reload the poster
     * without reading the cursor again.
     */
    class FilmViewHolder {
        public TextView filmYear;
        public TextView filmTitle;
        public TextView filmCountry;
        public TextView filmDuration;
        public TextView filmMin;
        public TextView filmGenre;
        public ImageView filmCinemas;
        public ImageView filmImage;
        public String imageUri;
    }

    /**
     * The download step fetches a bitmap for a URI, and the apply step puts the result on the
     * row's image view.
     */
    private class FilmBitmapDownload  implements DownloadAction<String, Bitmap>{

		@Override
		public Bitmap download(String uri) {
			// A null image column gives null with a warning, so nothing is applied.
			if (uri != null) {
                Bitmap bitmap = getBitmapFromUri(uri);
                if (bitmap == null) {
                    Log.w(TAG, "Bitmap is null");
                }
                return bitmap;
            } else {
                Log.w(TAG, "URI is null");
            }
            return null;
		}

		@Override
		public void applyDownloadedResult(Bitmap result, View view) {
			// Only ImageView targets are updated. A null result leaves the image already shown,
			// such as the default film image.
			if(view instanceof ImageView){
				ImageView imageView = (ImageView)view;
				if (result != null){
					imageView.setImageBitmap(result);
				}
			}
		}

		private Bitmap getBitmapFromUri(String uri){
	        // A new CachingHttpClient is built for every call rather than shared between calls.
	        CachingHttpClient client = new CachingHttpClient();
	        HttpGet getRequest = new HttpGet(uri);
	        //get Bitmap from Internet or local cache
			return client.getBitmap(getRequest);
		}
    }
}
