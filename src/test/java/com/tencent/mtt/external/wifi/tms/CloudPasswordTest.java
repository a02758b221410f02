/*
 * Tests the cloud-password path from scans to connects. WifiEngine asks the SDK manager about
 * scanned access points. A recording WupRequestManager notes each request's bssids and safe types,
 * then lets the real send answer from the store file. Rec logs every callback from the engine, the
 * manager and TmsSdk, and the tests wait for those callbacks in real time while idling the main
 * looper. They then compare logs, AP connection states, saved passphrases and
 * WifiEngine.sReportData.
 */
package com.tencent.mtt.external.wifi.tms;

import static com.tencent.mtt.external.wifi.WifiTestDevice.scan;
import static com.tencent.mtt.external.wifi.WifiTestDevice.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.wifi.WifiTestDevice;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiSdkBase;
import com.tencent.mtt.external.wifi.core.WifiWupRequester.KeyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.bg.module.wificonnect.IWifiConnectListener;
import pelmelix.bg.module.wificonnect.WifiConnectManager;
import pelmelix.bg.module.wificonnect.wifiInfoPublic;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.creator.ManagerCreatorC;
import tmsdkobf.WifiCheckRequest;
import tmsdkobf.WifiCheckResponse;
import tmsdkobf.WifiDataEncoder;
import tmsdkobf.WifiItemInfo;
import tmsdkobf.WupRequestManager;
import tmsdkobf.bw;

@RunWith(RobolectricTestRunner.class)
public class CloudPasswordTest {
    /**
     * Bssids differing only in the last byte, reused across store lines, scans and public infos.
     */
    private static final String A = "0a:00:00:00:00:01", B = "0a:00:00:00:00:02", C = "0a:00:00:00:00:03",
            D = "0a:00:00:00:00:04", E = "0a:00:00:00:00:05";
    /**
     * In the first test, an AP with only "[ESS]" is treated as open, while these two are treated
     * as WPA and WEP.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]", WEP = "[WEP][ESS]";

    /**
     * JUnit makes a new instance per test, so rec and spy start empty each time.
     */
    private final Rec rec = new Rec();
    private final Spy spy = new Spy();
    /**
     * Saved in setUp and restored in tearDown, because one test replaces the static bw.gP.
     */
    private String[] gP;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        WifiTestDevice.reset();
        ContextHolder.initAppContext(WifiTestDevice.app());
        ((Map<Object, Object>) get(ManagerCreatorC.class, null, "sManagers")).put(WupRequestManager.class, spy);
        gP = bw.gP;
    }

    @After
    public void tearDown() {
        // Clears the store path so the next test starts with lookups failing.
        System.clearProperty("tms.wifi.store");
        bw.gP = gP;
    }

    @Test
    public void lookupMarksTheWpaAndWepApsTheServerKnows() throws Exception {
        WifiEngine e = engine();
        ScanResult[] scans = {scan(A, -40, WPA, "CloudA"), scan(B, -50, WEP, "CloudB"),
                scan(C, -45, WPA, "Home"), scan(D, -42, "[ESS]", "Open")};
        scanAll(scans); // no store: the server can't be reached
        // A failed lookup leaves the free list empty.
        assertEquals(0, e.getFreeWifiInfoList().size());
        store(known(A, "CloudA", "pw"), known(B, "CloudB", "pw"), known(D, "Open", "pw"));
        scanAll(scans); // asked again; C unknown, D open
        // Only the WPA and WEP APs the store knows are listed: C has no store line, and D is open
        // although known.
        assertEquals("[CloudA, CloudB]", ssids(e.getFreeWifiInfoList()));
    }

    @Test
    public void cloudConnectTriesTheServersPasswordsAndReportsThem() throws Exception {
        store(known(A, "CloudA", "pw-one", "pw-two"));
        WifiEngine e = engine();
        scanAll(scan(A, -40, WPA, "CloudA"));
        WifiApInfo a = e.getApInfo("CloudA");
        e.connect(a, false);
        network(DetailedState.DISCONNECTED, "CloudA"); // the system's disconnects while joining leave the AP as it is
        // The key shows which stored password the engine is trying; the mConState values below are
        // the ones the test pins for each step.
        assertEquals(12, a.mConState);
        assertEquals("\"pw-one\"", key("CloudA"));
        WifiTestDevice.authError();
        // Idles so the auth-error broadcast reaches the engine before the following disconnect.
        idle();
        network(DetailedState.DISCONNECTED, "CloudA");
        assertEquals(5, a.mConState);
        assertEquals("\"pw-two\"", key("CloudA"));
        network(DetailedState.CONNECTED, "CloudA");
        assertEquals(4, a.mConState);
        // One report per tried password, in order: the failed pw-one with -1, then the working
        // pw-two with 1.
        assertEquals("[CloudA/" + A + "/1 -1, CloudA/" + A + "/1 1]", reports());
        // No give-up callback, since the second password worked.
        assertEquals("[]", rec.log.toString());
        network(DetailedState.DISCONNECTED, "Home"); // another network's disconnect leaves the active AP
        assertEquals(4, a.mConState);
        network(DetailedState.DISCONNECTED, "CloudA");
        // The active AP's own disconnect changes its state and clears the current AP.
        assertEquals(10, a.mConState);
        assertEquals(null, e.getCurActiveApInfo());
    }

    @Test
    public void failedCloudConnectRetriesOnceThenGivesUp() throws Exception {
        store(known(A, "CloudA", "pw"));
        WifiEngine e = engine();
        scanAll(scan(A, -40, WPA, "CloudA"));
        WifiApInfo a = e.getApInfo("CloudA");
        e.connect(a, false);
        WifiTestDevice.authError();
        idle();
        assertEquals("\"pw\"", key("CloudA")); // retry mode: connected once more
        network(DetailedState.CONNECTED, "CloudA");
        assertEquals(4, a.mConState);
        network(DetailedState.DISCONNECTED, "CloudA");
        e.forgetAP(a, false);
        idle();
        e.connect(a, false); // a later failure gets its retry too
        WifiTestDevice.authError();
        idle();
        assertEquals("\"pw\"", key("CloudA"));
        WifiTestDevice.authError();
        idle();
        // A second auth error after the retry makes the engine give up, with state 11 and one
        // onDoConnectFailed.
        assertEquals(11, a.mConState);
        assertEquals("[failed CloudA]", rec.log.toString());
        // the given-up AP stays pending in the SDK: another network coming and going must not break the engine
        network(DetailedState.CONNECTED, "Home");
        network(DetailedState.DISCONNECTED, "Home");
        assertEquals(null, e.getCurActiveApInfo());
    }

    @Test
    public void engineRegistersTheSdkAndBlanksItsStringsWhenTheSettingIsOn() throws Exception {
        Context app = WifiTestDevice.app();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "org.example.app";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // With the setting off, the strings are left alone; the second run turns it on after
        // reset, so getInstance repeats the engine's setup.
        setting(false);
        // Known values let the assertions show whether getInstance changed the array.
        bw.gP = new String[] {"x", "y"};
        WifiEngine.getInstance();
        assertSame(app, PELMELIXContext.getApplicaionContext());
        assertSame(app, get(WifiConnectManager.class, manager(), "mContext"));
        assertEquals("true", ((Map<?, ?>) get(PELMELIXContext.class, null, "sConfig")).get("auto_connection"));
        PELMELIXContext.SystemInterfaceDelegate d =
                (PELMELIXContext.SystemInterfaceDelegate) get(PELMELIXContext.class, null, "sDelegate");
        boolean found = false;
        // The delegate lists packages from the shadow PackageManager, so the package installed
        // above must appear.
        for (PackageInfo p : d.getInstalledPackages(0)) {
            found |= p.packageName.equals("org.example.app");
        }
        assertTrue(found);
        Notification n = new Notification();
        // notify is passed to the system NotificationManager under the same id.
        d.notify(7, n);
        assertSame(n, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7));
        assertEquals("[x, y]", Arrays.toString(bw.gP));
        WifiTestDevice.reset();
        setting(true);
        WifiEngine.getInstance();
        // With the setting on, each of the two entries becomes an empty string.
        assertEquals("[, ]", Arrays.toString(bw.gP));
    }

    @Test
    public void safeTypeCodesSwapBetweenTheModuleAndTheSdk() throws Exception {
        // No lines: every request gets an answer, but one that knows no AP.
        store();
        TmsSdk sdk = sdk();
        sdk.requestCloudWifi(Arrays.asList(scan(A, -40, WPA, "a"), scan(B, -50, WEP, "b")));
        waitFor(1);
        // Public codes 0 and 3 reach the server unchanged, unlike the unknown 9.
        manager().checkWifiInfoList(Arrays.asList(pub(C, 0), pub(D, 3), pub(E, 9)));
        waitFor(2);
        // the server's codes are the module's: WPA 1, WEP 2; unknown public codes become 4
        assertEquals("[" + A + "/1 " + B + "/2, " + C + "/0 " + D + "/3 " + E + "/4]", spy.asked.toString());
        rec.log.clear();
        manager().setListener(rec);
        // Module codes go back out as public ones swapped: module 2 is reported as 1 and module 1
        // as 2, as the conn entries show.
        sdk.connect(ap(C, 2));
        sdk.connect(ap(D, 1));
        wifiInfoPublic wep = pub(E, 1), open = pub(A, 0);
        // Score 0 makes the converted AP carry a cloud password; the -2 from pub does not. Public
        // safe type 1 comes back as module 2, and 0 stays 0.
        wep.score = 0;
        sdk.onConnectResult(0, wep);
        sdk.onConnectResult(0, open);
        idle();
        // The two direct onConnectResult calls log first; the connects fail later with -10106,
        // since neither bssid was ever looked up.
        assertEquals("[done 1 " + E + " 2 true, done 1 " + A + " 0 false, conn -10106 " + C + " 1, conn -10106 "
                + D + " 2]", rec.log.toString());
    }

    @Test
    public void cachedApsAreNotAskedAgainUntilTheyLeaveTheScans() throws Exception {
        store(known(A, "CloudA", "pw"));
        engine();
        ScanResult a = scan(A, -40, WPA, "CloudA"), c = scan(C, -50, WPA, "Home"), f = scan(E, -60, WEP, "Cafe");
        // The first scan asks about A and C; the second asks only about the new E, because A
        // (known) and C (unknown) are both cached.
        scanAll(a, c);
        scanAll(a, c, f);
        // Only A, the AP the server knew, is in the SDK manager's cache.
        assertEquals(1, manager().getCacheItems().size());
        scanAll(c, f); // A left: dropped from both caches
        assertEquals(0, manager().getCacheItems().size());
        // A is asked again once it reappears.
        scanAll(a, c, f);
        assertEquals("[" + A + "/1 " + C + "/1, " + E + "/2, " + A + "/1]", spy.asked.toString());
    }

    @Test
    public void onlyTheFiftyStrongestMissesAreAsked() throws Exception {
        // 73 APs with rssi from -100 up to -28; the last 50 (i from 23 to 72) are the strongest,
        // so the 23 weakest are never asked.
        ScanResult[] scans = new ScanResult[73];
        String[] lines = new String[73];
        HashSet<String> strongest = new HashSet<String>();
        for (int i = 0; i < 73; i++) { // weakest first
            String bssid = String.format("0b:00:00:00:00:%02x", i);
            scans[i] = scan(bssid, -100 + i, WPA, "AP" + i);
            lines[i] = known(bssid, "AP" + i, "pw");
            if (i >= 23) {
                strongest.add(bssid + "/1");
            }
        }
        store(lines);
        WifiEngine e = engine();
        scanAll(scans);
        // One request holds all 50, compared as a set so order doesn't matter.
        assertEquals(strongest, new HashSet<String>(Arrays.asList(spy.asked.get(0).split(" "))));
        // All 50 asked are known, so all 50 become free.
        assertEquals(50, e.getFreeWifiInfoList().size());
    }

    @Test
    public void aFailedAnswerGivesNullAndAnAnswerWithoutMatchesNoAps() throws Exception {
        TmsSdk sdk = sdk();
        List<ScanResult> scans = Arrays.asList(scan(A, -40, WPA, "a"));
        sdk.requestCloudWifi(scans); // -10101: no server
        waitFor(1);
        store(known(B, "b", "pw"));
        sdk.requestCloudWifi(scans); // the failure was not cached: asked again
        waitFor(2);
        // A failed request gives the callback null; a successful one with no match gives an empty
        // list.
        assertEquals("[req null, req []]", rec.log.toString());
        // The failure wasn't cached, so the same scan was sent twice.
        assertEquals(2, spy.asked.size());
    }

    @Test
    public void aFreshCachedAnswerFillsAnApTheServerNowLacksAnExpiredOneDoesNot() throws Exception {
        store(known(A, "a", "pw"));
        sdk();
        manager().setListener(rec);
        manager().checkWifiInfoList(Arrays.asList(pub(A, 2)));
        // Three checks of A: the first gets score 80 from the store; the second, with the store
        // emptied, still reports 80 from the SDK's cached answer; after expireSdkCache, the third
        // drops the entry and reports nothing for A.
        waitFor(1);
        store();
        manager().checkWifiInfoList(Arrays.asList(pub(A, 2)));
        waitFor(2);
        WifiTestDevice.expireSdkCache(A);
        manager().checkWifiInfoList(Arrays.asList(pub(A, 2)));
        waitFor(3);
        assertEquals("[check -10102 " + A + "=80, check -10102 " + A + "=80, check -10102]", rec.log.toString());
    }

    @Test
    public void connectWifiErrorPathsAndTheCodesThatFailTheConnect() throws Exception {
        // A store line for B with no passwords: it still scores 80, but there is nothing to
        // connect with.
        store(B + "\tb\t1\t80");
        TmsSdk sdk = sdk();
        manager().setListener(rec);
        // Looks B up so the SDK holds an answer for it; C is never looked up.
        manager().checkWifiInfoList(Arrays.asList(pub(B, 2)));
        waitFor(1);
        // This one is refused synchronously with -2; the next two return 0 and fail later through
        // the listener, C with -10106 and B with -10109.
        assertEquals(-2, manager().connectWifi(pub("", 2)));
        assertEquals(0, manager().connectWifi(pub(C, 2))); // never looked up
        assertEquals(0, manager().connectWifi(pub(B, 2))); // no passwords
        idle();
        // Each nonzero code yields success 0 and 0 yields 1; the public safe type 2 comes back as
        // module 1.
        for (int code : new int[] {-10105, -10106, -10109, 0}) {
            sdk.onConnectResult(code, pub(C, 2));
        }
        assertEquals("[check -10102 " + B + "=80, conn -10106 " + C + " 2, conn -10109 " + B + " 2, done 0 " + C
                + " 1 false, done 0 " + C + " 1 false, done 0 " + C + " 1 false, done 1 " + C + " 1 false]",
                rec.log.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The engine's listener, the SDK manager's listener and the SDK's callback, as a log. */
    private static class Rec implements WifiEngine.WifiDataChangedListener, IWifiConnectListener, WifiSdkBase.Callback {
        /**
         * Synchronized because callbacks can append from other threads while the waiting loop
         * reads the size.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Volatile so the waiting loop sees increments made on another thread; each
         * onCloudPwdRecievd counts one SDK answer reaching the engine.
         */
        volatile int answers;

        public void onListDataChanged(ArrayList<WifiApInfo> scanResult) {
        }

        public void onItemDataChanged(HashSet<String> ssidSet, int type) {
        }

        public void onCloudPwdRecievd() {
            answers++;
        }

        public void onDoConnectFailed(String ssid) {
            log.add("failed " + ssid);
        }

        /**
         * Logs the result code, then bssid=score for each info.
         */
        public void onCheckResult(int resultCode, List<wifiInfoPublic> infoList) {
            StringBuilder sb = new StringBuilder("check " + resultCode);
            for (wifiInfoPublic p : infoList) {
                sb.append(' ').append(p.bssid).append('=').append(p.score);
            }
            log.add(sb.toString());
        }

        public void onConnectResult(int resultCode, wifiInfoPublic p) {
            // Logs code, bssid and the public safe type.
            log.add("conn " + resultCode + " " + p.bssid + " " + p.safeType);
        }

        public void onRequestCompleted(ArrayList<WifiApInfo> result, int sdkId) {
            // A null result logs as "null", so a failed request is told apart from an answer with
            // no APs.
            log.add("req " + (result == null ? null : ssids(result)));
        }

        public void onConnectCompleted(WifiApInfo ap, byte success, int sdkId) {
            // success is logged as 1 or 0; the safe type is the module's code after conversion.
            log.add("done " + success + " " + ap.mBssid + " " + ap.mSafeType + " " + ap.mHasCloudPassword);
        }
    }

    /** The server stand-in, noting each request's bssids and safe types. */
    private static class Spy extends WupRequestManager {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public int send(WifiCheckRequest request, AtomicReference<WifiCheckResponse> result) {
            StringBuilder sb = new StringBuilder();
            // decodeBssid turns each item's encoded bssid back into plain form for the log.
            for (WifiItemInfo item : request.wifiList) {
                sb.append(sb.length() > 0 ? " " : "").append(WifiDataEncoder.decodeBssid(item.bssid)).append('/')
                        .append(item.safeType);
            }
            asked.add(sb.toString());
            // The real send still produces the answer, so tests get the store's contents.
            return super.send(request, result);
        }
    }

    /**
     * A null target reads a static field.
     */
    private static Object get(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private WifiEngine engine() {
        WifiEngine e = WifiEngine.getInstance();
        // Tests call this at most once, after reset, so rec is registered once.
        e.addWifiDataChangedListener(rec);
        return e;
    }

    private TmsSdk sdk() {
        TmsSdk sdk = new TmsSdk();
        // The test drives this TmsSdk directly, with rec as its callback.
        sdk.mCallback = rec;
        return sdk;
    }

    private static WifiConnectManager manager() {
        return ManagerCreatorC.getManager(WifiConnectManager.class);
    }

    /** A scan with these results; waits for the engine to get the SDK's answer. */
    private void scanAll(ScanResult... scans) throws Exception {
        WifiTestDevice.setScanResults(scans);
        // Taken before startScan, so an answer that arrives quickly still counts as new.
        final int n = rec.answers;
        WifiTestDevice.wifi().startScan();
        WifiTestDevice.waitUntil(() -> rec.answers > n);
    }

    private void waitFor(final int entries) throws Exception {
        // Counts log lines from the start of the test, not since the last wait.
        WifiTestDevice.waitUntil(() -> rec.log.size() >= entries);
    }

    /** The device's network state on ssid (WifiTestDevice quotes the SSID twice: a device gives "ssid"). */
    private static void network(DetailedState state, String ssid) {
        // Every state reports bssid A and rssi -40, so tests tell networks apart by ssid alone.
        WifiTestDevice.networkState(state, ssid, A, -40);
        // Idles so the broadcast is handled before the caller's assertions.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String known(String bssid, String ssid, String... passwords) {
        // Store line layout: bssid, ssid, the fixed columns 1 and 80, then one column per
        // password; the 80 comes back as the score in check results.
        return bssid + "\t" + ssid + "\t1\t80\t" + String.join("\t", passwords);
    }

    private static void setting(boolean on) {
        // commit writes synchronously, so the next WifiEngine.getInstance sees the value.
        WifiTestDevice.app().getSharedPreferences("public_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("key_wifi_user_experience_assure_4_pelmelix", on).commit();
    }

    private static wifiInfoPublic pub(String bssid, int safeType) {
        wifiInfoPublic p = new wifiInfoPublic();
        // The ssid is "s" plus the bssid, so each info's ssid is unique to its bssid.
        p.ssid = "s" + bssid;
        p.bssid = bssid;
        p.safeType = safeType;
        // Most infos carry -2; the safe-type test sets 0 to get mHasCloudPassword true.
        p.score = -2;
        return p;
    }

    private static WifiApInfo ap(String bssid, int safeType) {
        WifiApInfo ap = new WifiApInfo();
        ap.mSsid = "s" + bssid;
        ap.mBssid = bssid;
        ap.mSafeType = safeType;
        return ap;
    }

    private static String ssids(List<WifiApInfo> aps) {
        List<String> out = new ArrayList<String>();
        for (WifiApInfo ap : aps) {
            out.add(ap.mSsid);
        }
        return out.toString();
    }

    /** The key of the saved config for ssid (the WPA passphrase), or null. */
    private static String key(String ssid) {
        String key = null;
        for (WifiConfiguration c : WifiTestDevice.wifi().getConfiguredNetworks()) {
            // If an SSID is saved more than once, the last match wins.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                key = c.preSharedKey;
            }
        }
        return key;
    }

    private static String reports() {
        List<String> out = new ArrayList<String>();
        // Reads the engine's static report list, which reset empties before each test.
        for (KeyInfo k : WifiEngine.sReportData) {
            out.add(k.ssid + "/" + k.bssid + "/" + k.type + " " + k.pwdAvialble);
        }
        return out.toString();
    }
}
