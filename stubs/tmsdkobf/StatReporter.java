// Stand-in for the WiFi SDK's stat reporter: logs the upload request.
package tmsdkobf;

public class StatReporter {

    public static void report() {
        TmsLogger.info("StatReporter", "report");
    }
}
