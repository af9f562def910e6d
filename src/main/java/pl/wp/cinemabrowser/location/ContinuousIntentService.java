/*
 * Queues each start command as a message to one HandlerThread created in onCreate. It then calls
 * onHandleIntent there with the intent and its startId, one at a time in arrival order. onDestroy
 * quits that looper.
 */
package pl.wp.cinemabrowser.location;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Like IntentService, it handles each intent in turn on one worker thread, but it hands the
 * startId to the subclass and does not stop when the queue empties: the subclass calls
 * stopSelf(startId) when it is done. The worker thread has a Looper, so listeners registered
 * there get their callbacks on it.
 */
public abstract class ContinuousIntentService extends Service {

    private final String mName;
    private Looper mServiceLooper;
    private Handler mServiceHandler;

    public ContinuousIntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread name includes the name passed to the constructor, so each subclass's worker
        // can be told apart in thread dumps.
        HandlerThread thread = new HandlerThread("ContinuousIntentService[" + mName + "]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj, msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // Intents still queued on the worker thread are not kept if the process is killed, because
        // the service is not sticky.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit discards messages still in the queue, so intents not yet handled when the service
        // stops never reach onHandleIntent.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent, int startId);
}
