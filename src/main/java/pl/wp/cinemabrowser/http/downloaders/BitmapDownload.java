/*
 * Downloads a picture by URI through CachingHttpClient, which uses the disk cache, and puts the
 * resulting bitmap, possibly null, into the target view, which must be an ImageView.
 */
package pl.wp.cinemabrowser.http.downloaders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;

import pl.wp.cinemabrowser.http.CachingHttpClient;

/**
 * Fetches a picture through CachingHttpClient on ListDownloader's background thread and shows it
 * in the ImageView, so no screen waits for the network on the UI thread.
 */
public class BitmapDownload implements DownloadAction<String, Bitmap> {

	@Override
	public Bitmap download(String uri) {
		// Uses a new client object per call; a failed fetch returns null rather than throwing.
		return new CachingHttpClient().getBitmap(new HttpGet(uri));
	}

	@Override
	public void applyDownloadedResult(Bitmap bitmap, View view) {
		((ImageView) view).setImageBitmap(bitmap);
	}
}
