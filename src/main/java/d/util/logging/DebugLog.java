/*
 * Forwards non-null info messages to the Android info log; debug calls log nothing.
 */
package d.util.logging;

import android.util.Log;

public class DebugLog {

    public static void info(String tag, String msg) {
        if (msg != null) Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
    }

}
