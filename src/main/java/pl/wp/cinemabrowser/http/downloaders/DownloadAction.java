package pl.wp.cinemabrowser.http.downloaders;

import android.view.View;

/**
 * Interfejs wspólny dla pobieraczy, definiujący 2 metody: download - która ma dokonać pobrania
 * danych, oraz applyDownloadedResult - która ma
 * dokonać operację ustawienia właściwości dla obiektu wizualnego (np. ImageView).
 * 
 * Operacja pobierania i ustawiania może być niezależna, tzn. ustawiamy "obrazek holder", a potem np. gdy się pojawi,
 * go rysujemy.
 * 
 */
public interface DownloadAction<DownloadParameter, ResultData> {
	/**
	 * Runs on a background thread in ListDownloader; returning null means nothing is applied.
	 */
	public abstract ResultData download(DownloadParameter downloadId);

	/**
	 * Runs on the UI thread; data may be null or a placeholder holder.
	 */
	public abstract void applyDownloadedResult(ResultData data, View view);
}
