// Stand-in for the WiFi SDK's logger: writes to Android's log while the SDK's log is enabled.
package tmsdkobf;

import android.util.Log;

import pelmelix.common.PELMELIXContext;

public class TmsLogger {

    public static void info(String tag, String msg) {
        if (PELMELIXContext.isLogEnable()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (PELMELIXContext.isLogEnable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (PELMELIXContext.isLogEnable()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (PELMELIXContext.isLogEnable()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
