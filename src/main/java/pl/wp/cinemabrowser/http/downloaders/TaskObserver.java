/*
 * Callback that receives a task's result once the task finishes.
 */
package pl.wp.cinemabrowser.http.downloaders;

public interface TaskObserver<RResult> {
	
	public void onTaskFinished(RResult result);
	
}
