/*
 * Shows a gallery of thumbnails under one large picture, reading the two URI arrays and the
 * starting position from the launching intent. Picking a thumbnail starts a LazyBigPictureLoader
 * for the matching large URI and cancels the previous one; each successful load also reloads the
 * banner, interstitial and toaster ads. Thumbnails come through a ListDownloader inside
 * ImageAdapter. On resume the activity tells LocationQueryService to cancel its shutdown.
 */
package pl.wp.cinemabrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

import pl.wp.ads.BannerAdWrapper;
import pl.wp.ads.InterstitialAdWrapper;
import pl.wp.ads.ToasterAdWrapper;
import pl.wp.cinemabrowser.http.CachingHttpClient;
import pl.wp.cinemabrowser.http.downloaders.BitmapDownload;
import pl.wp.cinemabrowser.http.downloaders.ListDownloader;
import pl.wp.cinemabrowser.location.LocationQueryService;

@SuppressWarnings("deprecation")
public class GalleryActivity extends Activity implements OnItemClickListener {

	private String TAG = "GalleryActivity";
	private Gallery mGallery;
	private ImageView bigPicture;
	String[] bigPictures;
	private LazyBigPictureLoader lazyBigPictureLoader = new LazyBigPictureLoader();
	private InterstitialAdWrapper wpInter;
	private BannerAdWrapper wpBanner = null;
	private ToasterAdWrapper mToasterView;
	private LinearLayout ln;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// Banner
		View view = getLayoutInflater().inflate(R.layout.ads_layout, null);
		wpBanner = new BannerAdWrapper(view, R.id.BannerAdWrapper2, R.id.banner2,R.id.adView2);
		LinearLayout mBanner = (LinearLayout) findViewById(R.id.BannerAdWrapper2);
		mBanner.addView(wpBanner.getView(), 0);

		mGallery = (Gallery) findViewById(R.id.film_gallery);
		bigPicture = (ImageView) findViewById(R.id.film_gallery_item);

		// The intent must carry both arrays and a position inside bigPictures; the gallery shows
		// smallPictures, and a clicked position indexes bigPictures, so the two arrays are
		// expected to line up.
		Intent mIntent = getIntent();
		bigPictures = mIntent.getStringArrayExtra("bigPictures");
		String[] smallPictures = mIntent.getStringArrayExtra("smallPictures");
		int pos = mIntent.getIntExtra("position", 0);

		Log.e(TAG, "BPL: " + bigPictures.length + " SPL: " + smallPictures.length+"position"+pos);
		ImageAdapter adapter = new ImageAdapter(this);
		for (int i = 0; i < bigPictures.length; i++)
			adapter.addBigUri(bigPictures[i]);
		for (int i = 0; i < smallPictures.length; i++)
			adapter.addSmallUri(smallPictures[i]);

		// An AsyncTask can run only once, so each load cancels the current task and starts a new
		// one, here for the starting position.
		lazyBigPictureLoader.cancel(true);
		lazyBigPictureLoader = new LazyBigPictureLoader();
		lazyBigPictureLoader.execute(bigPictures[pos]);
		
		mGallery.setAdapter(adapter);
		// Scrolls the gallery to the starting thumbnail.
		mGallery.setSelection(pos);

		mGallery.setOnItemClickListener(this);
		
		wpInter = new InterstitialAdWrapper(GalleryActivity.this);

		//Toaster
		View view2 = getLayoutInflater().inflate(R.layout.ads_toaster_layout, null);
		mToasterView = new ToasterAdWrapper(view2, R.id.ToasterAdWrapper, R.id.toaster);
		ln = (LinearLayout) findViewById(R.id.mainLL);
		ln.addView(mToasterView.getView(), 0);

	}

	/**
	 * Serves thumbnails from the small URIs; its count is their number.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;
		private List<String> bigPictures = new ArrayList<String>(), smallPictures = new ArrayList<String>();
		private ListDownloader<String, Bitmap> mThumbnails = new ListDownloader<String, Bitmap>(new BitmapDownload());

		public ImageAdapter(Context c) {
			myContext = c;
		}

		public void addSmallUri(String tmp) {
			smallPictures.add(tmp);
		}

		public void addBigUri(String string) {
			bigPictures.add(string);

		}

		@Override
		public int getCount() {
			Log.e("ImageAdapter", "Count: " + smallPictures.size());
			return smallPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is made for every position and convertView is not reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(myContext);
			// The thumbnail is fetched in the background.
			mThumbnails.downloadWithCache(smallPictures.get(position), i);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return i;

		}

		/**
		 * Scale halves for each step from the center: offset 0 gives 1, 1 gives 0.5, -2 gives
		 * 0.25; the value is always positive, so the max with 0 never changes it.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formats the jump from one the center image and the side images */
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same restart as in onCreate, for the clicked position.
		lazyBigPictureLoader.cancel(true);
		lazyBigPictureLoader = new LazyBigPictureLoader();
		lazyBigPictureLoader.execute(bigPictures[position]);
	}

	private class LazyBigPictureLoader extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Loads only the first URI through CachingHttpClient; no argument or a failed fetch gives
		 * null.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap tmp = null;
			if (params != null && params.length != 0) {
				CachingHttpClient client = new CachingHttpClient();
				HttpGet getRequest = new HttpGet(params[0]);
				tmp = client.getBitmap(getRequest);
			}
			return tmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only a successful load shows the picture and reloads the ads with IDs from string
			// resources; the toaster view is taken out of mainLL and put back at index 0 around
			// its load.
			if (result != null) {
				bigPicture.setImageBitmap(result);
				wpBanner.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),getString(R.string.ad_smart_banner_pageID), Integer.valueOf(getString(R.string.ad_smart_banner_formatID)));
				wpInter.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),getString(R.string.ad_smart_interstitial_pageID),Integer.valueOf(getString(R.string.ad_smart_interstitial_formatID)));
				/*Toaster*/
				ln.removeView(mToasterView.getView());
				mToasterView.loadAd(Integer.valueOf(getString(R.string.ad_smart_siteID)),getString(R.string.ad_smart_toaster_pageID), 16571);
				/*Toaster*/
				ln.addView(mToasterView.getView(), 0);
			}
		}

	}
	
	/**
	 * Sends COMMAND_CANCEL_SHUTDOWN to LocationQueryService each time the activity returns to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent query = new Intent(Intent.ACTION_RUN, null, this, LocationQueryService.class);
		query.putExtra(LocationQueryService.EXTRA_COMMAND_STRING, LocationQueryService.COMMAND_CANCEL_SHUTDOWN);
		startService(query);
	}


	/**
	 * Same skip as in FilmsInCinemaCursorAdapter: it repeats until n bytes are skipped, reads a
	 * single byte when the wrapped skip returns 0, and stops short only at end of stream.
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

}
