package pl.wp.cinemabrowser.util;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Helper class handling key events
 *
 */
public class KeyHandler {
    
    private static boolean mKeyBackPressed = false;
    private static boolean mBackVibrate = true;
    
    /**
     * Centrally handles key click events
     * 
     * @param keyCode code of the key (KeyEvent.KEYCODE_* from KeyEvent)
     * @param event event of the clicking
     */
    public static boolean handleKey(Context context, int keyCode, KeyEvent event) {
        // Only the back key is routed anywhere; every other key code returns false, so the
        // caller's default handling runs.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onKeyBack always returns false, so back presses are never consumed here either.
            if (onKeyBack(context, mBackVibrate)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Centrally handles back key presses; currently never consumes the event
     * 
     * @param context context of application
     * @param vibrator says if device should vibrate on pressed
     */
    public static boolean onKeyBack(Context context, boolean vibrator) {
        return false;
    }

}
