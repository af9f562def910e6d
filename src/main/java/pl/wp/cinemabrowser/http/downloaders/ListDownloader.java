package pl.wp.cinemabrowser.http.downloaders;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Pobieracz pobiera dane dla obiektu wizualnego dbając, by nie wczytywać w tle tego, co i tak jest
 * niewidoczne.
 */
public class ListDownloader<DownloadParameter, ResultData> {
	private static final String TAG = "ListDownloader";

	// maximum cache capacity
	private static final int HARD_CACHE_CAPACITY = 40;

	// Hard cache, with a fixed maximum capacity
	private final HashMap<DownloadParameter, ResultData> mResultCache = 
		new LinkedHashMap<DownloadParameter, ResultData>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = -3769629989767188511L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<DownloadParameter, ResultData> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				return true;
			} else {
				return false;
			}
		}
	};

	private DownloadAction<DownloadParameter, ResultData> mDownloaderInterface;

	public ListDownloader(DownloadAction<DownloadParameter, ResultData> di) {
		mDownloaderInterface = di;
	}

	/**
	 * Uruchamia się podczas pobierania danych z wejścia dla adapterów, pobiera dane jeśli jeszcze nie byly
	 * pobrane a jeśli byly to jest retrievowane z hash.
	 * 
	 * @param id
	 * @param view
	 */
	public void downloadWithCache(DownloadParameter id, View view) {
		// A null value stored under the id marks a failed or cancelled download; containsKey
		// separates that from "never tried", so such ids are not requested again here.
		ResultData result = mResultCache.get(id);
		if (result == null) {
			if (!mResultCache.containsKey(id)) {
				download(id, view);
			}
		} else {
			mDownloaderInterface.applyDownloadedResult(result, view);
		}
	}

	/**
	 * Same as above, but with holder.
	 * 
	 * @param id
	 * @param view
	 * @param holder
	 */
	public void downloadWithCache(DownloadParameter id, View view,
			ResultData holder) {
		// A failed or cancelled id gets the holder instead of a new download.
		ResultData result = mResultCache.get(id);
		if (result == null) {
			if (mResultCache.containsKey(id)) {
				mDownloaderInterface.applyDownloadedResult(holder, view);
			} else {
				download(id, view);
			}
		} else {
			mDownloaderInterface.applyDownloadedResult(result, view);
		}
	}

	/**
	 * Pobiera dane tylko z hash, a jeśli ich tam nie ma, ustawia holder.
	 * 
	 * @param id
	 * @param view
	 * @param holder
	 */
	public void getFromCache(DownloadParameter id, View view,
			ResultData holder) {
		// Never starts a download; missing and failed ids both get the holder.
		ResultData result = mResultCache.get(id);
		if (result == null) {
			mDownloaderInterface.applyDownloadedResult(holder, view);
		} else {
			mDownloaderInterface.applyDownloadedResult(result, view);
		}
	}

	/**
	 * Uruchamiaenie downloadera, anulowanie jesli jest juz jakis uruchomiony i bedzie sie ladowaacl to samo co w
	 * danym miejscu
	 * 
	 * @param id
	 * @param view
	 */
	public void download(DownloadParameter id, View view) {
		// A null id applies null at once without starting a task.
		if (id == null) {
			mDownloaderInterface.applyDownloadedResult(null, view);
			return;
		}

		// sprawdzamy czy najpierw mozemy cos odpalic
		if (cancelPotentialDownload(id, view)) {
			// uruchamiamy downloadera
			final DownloaderTask task = new DownloaderTask(view);
			// The tag is set before execute so a later call for the same view finds this task.
			view.setTag(task);
			try {
				task.execute(id);
			} catch (RejectedExecutionException e) {
				Log.w(TAG, "Can't execute task!", e);
			}
		}
	}

	/**
	 * Anulowanie niepotrzebnie pobieranych rzeczy (dodatkowo porownanie ID'kami)
	 * 
	 * @param id
	 * @param view
	 * 
	 * @return false, jesli ten sam item jest juz pobierany
	 */
	private boolean cancelPotentialDownload(DownloadParameter id,
			View view) {
		// pobieramy taska
		final DownloaderTask downloaderTask = getDownloaderTask(view);

		// anuluj jesli jest juz niepotrzebne
		if (downloaderTask != null) {
			// mId is set only in doInBackground, so a task that has not started yet has a null id
			// and is always cancelled.
			final DownloadParameter downloadId = downloaderTask.mId;
			if (downloadId == null || (!downloadId.equals(id))) {
				downloaderTask.cancel(true);
			} else {
				// ok item juz byl pobierany
				return false;
			}
		}

		// brak taska downloadera w view
		return true;
	}

	/**
	 * Metoda pomocnicza
	 * 
	 * @param view
	 * 
	 * @return task zapisany w tagu widoku albo null
	 */
	private DownloaderTask getDownloaderTask(View view) {
		if (view != null) {
			try {
				// A tag of another type counts as no task.
				return (DownloaderTask) view.getTag();
			} catch (ClassCastException e) {
				Log.w(TAG, "Tag doesn't contain DownloaderTask object", e);
			}
		}
		return null;
	}

	/**
	 * Downloads data for a view in background.
	 */
	class DownloaderTask extends AsyncTask<DownloadParameter, Void, ResultData> {
		// id do pobrania asynchronicznego
		private DownloadParameter mId;
		private final WeakReference<View> mViewReference;

		public DownloaderTask(View view) {
			mViewReference = new WeakReference<View>(view);
		}

		/**
		 * background operation
		 */
		@Override
		protected ResultData doInBackground(
				DownloadParameter... ids) {
			// Written on the background thread and read from the UI thread by
			// cancelPotentialDownload.
			mId = ids[0];

			ResultData result = mDownloaderInterface.download(mId);
			if (result == null) {
				Log.w(TAG, "result not found");
				return null;
			}

			return result;
		}

		/**
		 * once the data is downloaded, associates it with the view
		 */
		@Override
		protected void onPostExecute(ResultData result) {
			if (isCancelled()) {
				// A cancelled result is cached as null, so the id counts as attempted.
				result = null;
			}

			synchronized (mResultCache) {
				mResultCache.put(mId, result);
			}

			if (mViewReference != null) {
				View view = mViewReference.get();
				if (view != null) {
					if (result != null) {
						final ListDownloader<DownloadParameter, ResultData>.DownloaderTask bitmapDownloaderTask = getDownloaderTask(view);

						// Applied only if the view still belongs to this task; a recycled view
						// rebound to another id keeps its own result.
						if (this == bitmapDownloaderTask) {
							mDownloaderInterface.applyDownloadedResult(result, view);
						}
					}

					// czyscimy tag, by cancelPotentialDownload nie blokowal kolejnego pobierania
					view.setTag(null);
				} else {
					Log.d(TAG, "View is null");
				}

			}
		}
	}
}
