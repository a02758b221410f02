// Stand-in for the WiFi SDK's context: keeps the app context, the app's config and the SDK switches.
package pelmelix.common;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;

public class PELMELIXContext {

    public interface SystemInterfaceDelegate {
        List<PackageInfo> getInstalledPackages(int flags);

        void notify(int id, Notification notification);
    }

    private static boolean sLogEnable = false;
    private static boolean sAutoConnection = false;
    private static Context sContext;
    private static HashMap<String, String> sConfig;
    private static SystemInterfaceDelegate sDelegate;

    public static void setPELMELIXLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    public static void setAutoConnectionSwitch(boolean on) {
        sAutoConnection = on;
    }

    public static boolean init(Context context, ITMSApplicaionConfig config, SystemInterfaceDelegate delegate) {
        sContext = context;
        sDelegate = delegate;
        // The SDK's defaults; the app may change them through its config.
        HashMap<String, String> defaults = new HashMap<String, String>();
        defaults.put("channel", "102223");
        defaults.put("auto_connection", String.valueOf(sAutoConnection));
        sConfig = config.config(defaults);
        return true;
    }

    public static Context getApplicaionContext() {
        return sContext;
    }
}
