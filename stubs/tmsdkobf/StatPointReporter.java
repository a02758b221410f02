// Stand-in for the WiFi SDK's stat point reporter: logs the point.
package tmsdkobf;

public class StatPointReporter {

    public static void report(int pointId) {
        TmsLogger.info("StatPointReporter", "report:[" + pointId + "]");
    }
}
