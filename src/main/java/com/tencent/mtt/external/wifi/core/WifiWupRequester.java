package com.tencent.mtt.external.wifi.core;

/**
 * Holds the record types of the password report and query.
 */
public class WifiWupRequester {

    /**
     * One report about a password: pwdAvialble 1 worked, -1 failed.
     */
    public static class KeyInfo {
        public String bssid;
        public String ssid;
        public int pwdAvialble;
        public int type;
        public long from;
        public String password;
        public long actionTime;
    }

    /**
     * The server's answer for one access point.
     */
    public static class WifiKeyQureyRspInfo {
        public String bssid;
        public String ssid;
        public boolean hasPwd;
    }
}
