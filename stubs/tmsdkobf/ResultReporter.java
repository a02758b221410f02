// Stand-in for the WiFi SDK's result reporter: logs the result type.
package tmsdkobf;

public class ResultReporter {

    public static void report(int type) {
        TmsLogger.info("ResultReporter", "report:[" + type + "]");
    }
}
