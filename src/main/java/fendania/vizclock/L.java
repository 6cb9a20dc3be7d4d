/*
 * Thin wrapper over android.util.Log that picks the Log method from an int level constant.
 */
package fendania.vizclock;

import android.util.Log;

public class L {
    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int FATAL = 2;
    public static final int DEBUG = 3;
    public static final int VERBOSE = 4;
    public static final int WARNING = 5;

    public static void log(int level, String tag, String message) {
        switch (level){
            case INFO:
                Log.i(tag, message);
                break;
            case FATAL:
                Log.wtf(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case VERBOSE:
                Log.v(tag, message);
                break;
            case WARNING:
                Log.w(tag, message);
                break;
            // ERROR and any unlisted level are logged with Log.e.
            default:
                Log.e(tag, message);
        }
    }

    public static void log(int level, String tag, String message, Exception e) {
        // Logs at error priority whatever the level, prefixing the numeric level, e.g. DEBUG with
        // "x" gives "3 : x".
        Log.e(tag, level + " : " + message, e);
    }
}
