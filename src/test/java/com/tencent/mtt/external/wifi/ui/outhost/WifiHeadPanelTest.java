/*
 * Robolectric tests that drive WifiLaunchActivity on a fake WiFi device from WifiTestDevice and
 * read the header panel's visible texts to check each state it shows. setUp resets the device,
 * starts a local probe answering 204 and seeds the cloud-password store, and tearDown undoes both.
 * Each test calls start first, which fixes startClock, launches the activity and finds the panel.
 * The helpers network, join and detect then send connection broadcasts and move the looper clock,
 * so the panel's delayed steps run in a known order.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import static com.tencent.mtt.external.wifi.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.base.network.WifiDetector;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;
import com.tencent.mtt.external.wifi.WifiTestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class WifiHeadPanelTest {
    /**
     * Only Cafe and Bar get entries in the store, so with all three in range the panel counts two
     * free networks.
     */
    private static final String CAFE = "0a:00:00:00:00:01", BAR = "0a:00:00:00:00:02", HOME = "0a:00:00:00:00:03";
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    /**
     * Shown while the internet check runs; join polls until the detail line no longer reads this.
     */
    private static final String CHECKING = "正在验证能否上网...";
    private HttpServer server;
    private Activity activity;
    private WifiHeadPanel panel;
    /**
     * Uptime at launch, so that at() can aim at absolute times since the start instead of relative
     * steps.
     */
    private long startClock;

    @Before
    public void setUp() throws Exception {
        WifiTestDevice.reset();
        // The detector reads this probe's status: 204 counts as online and 302 as login needed, as
        // internetCheckShowsTheDetectorsAnswer shows.
        server = probe(204);
        // the cloud-password store knows Cafe and Bar, not Home
        store(CAFE + "\tCafe\t1\t80\tpw", BAR + "\tBar\t1\t80\tpw");
    }

    @After
    public void tearDown() {
        stopProbe(server);
        System.clearProperty("tms.wifi.store");
    }

    /** Starts the window on these scan results, with Home saved. */
    private void start(ScanResult... scans) {
        // Read before the launch, so the panel's start-up timers and the offsets given to at()
        // share the same origin.
        startClock = SystemClock.uptimeMillis();
        setScanResults(scans);
        save("Home");
        // setup runs the activity through create, start and resume; settle then runs pending work,
        // so the panel exists before first() looks for it.
        activity = Robolectric.buildActivity(WifiLaunchActivity.class).setup().get();
        settle();
        panel = first(activity.getWindow().getDecorView(), WifiHeadPanel.class);
    }

    /** Moves the looper clock on to ms after the start (animations also move it while idling). */
    private void at(long ms) {
        // Example: started at 1000 with the clock now at 1500, at(7900) advances 7400 and leaves
        // the clock at 8900.
        advance(startClock + ms - SystemClock.uptimeMillis());
    }

    private String shown() {
        return texts(panel).toString();
    }

    /** The device's WiFi reports state on Home, and the broadcast is handled. */
    private void network(DetailedState state) {
        networkState(state, "Home", HOME, -50);
        // A zero advance runs the posted broadcast handling without moving the clock.
        advance(0);
    }

    /** The device joins Home; the panel checks the internet, then shows the detector's answer. */
    private String join() throws Exception {
        network(DetailedState.CONNECTING);
        network(DetailedState.CONNECTED);
        assertEquals("[Home, " + CHECKING + "]", shown());
        // The detector answers over real HTTP on another thread, so the test polls, moving the
        // looper 100 ms each round until the answer lands.
        waitUntil(() -> {
            advance(100);
            return !CHECKING.equals(panel.txtDetailStyle1.getText().toString());
        });
        advance(300); // the button's hide animation
        return shown();
    }

    private static Intent startedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // scanning for free WiFi, N free WiFi found (3 s after the cloud answer), WiFi closed
    @Test
    public void panelShowsSearchFoundAndClosed() {
        start(scan(CAFE, -40, WPA, "Cafe"), scan(BAR, -60, WPA, "Bar"), scan(HOME, -50, WPA, "Home"));
        assertEquals("[正在找寻免费WiFi...]", shown());
        advance(3000);
        assertEquals("[发现2个免费WiFi]", shown());
        wifiEnabled(false);
        settle();
        assertEquals("[WiFi已关闭]", shown());
    }

    // no free WiFi around: "no free WiFi" with mobile data (the default), network abnormal without
    @Test
    public void panelShowsNoFreeWifi() {
        start(scan(HOME, -50, WPA, "Home"));
        advance(3000);
        assertEquals("[暂未发现免费WiFi, 下拉可刷新]", shown());
        // Dropping the active network and sending a scan broadcast makes the panel judge the scan
        // again with no data connection.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
        assertEquals("[网络异常，无法获取免费WiFi]", shown());
    }

    // connecting, wrong password (at once), connected (the internet check starts)
    @Test
    public void panelShowsConnectStates() {
        start(scan(HOME, -50, WPA, "Home"));
        // Home is saved, so tapping its row connects at once, without a password dialog.
        click(find(activity.getWindow().getDecorView(), "Home"));
        assertEquals("[Home, 连接中]", shown());
        // An authentication error is shown straight away, unlike a plain failure, which waits a
        // second.
        authError();
        advance(0);
        assertEquals("[Home, 密码错误]", shown());
        network(DetailedState.OBTAINING_IPADDR);
        assertEquals("[Home, 分配IP地址中]", shown());
        network(DetailedState.CONNECTED);
        assertEquals("[Home, " + CHECKING + "]", shown());
    }

    // the detector's answer: online (204), login needed (302), no internet (closed port)
    @Test
    public void internetCheckShowsTheDetectorsAnswer() throws Exception {
        start(scan(HOME, -50, WPA, "Home"));
        assertEquals("[Home, 已连接, 安全检测, 开始上网]", join());
        // Swapping the probe to 302 makes the next check report a login network; each join sends
        // CONNECTING and CONNECTED again, so the panel checks anew.
        stopProbe(server);
        server = probe(302);
        assertEquals("[Home, 需认证上网, 认证上网]", join());
        server.stop(0); // the property still points at its port, now closed
        assertEquals("[Home, 不能上网，请尝试其他WiFi]", join());
    }

    // "认证上网" opens the login check page; "开始上网" closes the window to the home page
    @Test
    public void connectButtonsOpenLoginOrHome() throws Exception {
        start(scan(HOME, -50, WPA, "Home"));
        stopProbe(server);
        server = probe(302);
        join();
        click(panel.btnConnect);
        Intent login = startedIntent();
        assertEquals("http://check.example/rsp204", login.getDataString());
        assertEquals("com.tencent.mtt", login.getPackage());
        // The login page leaves the window open, while the home page below finishes it.
        assertFalse(activity.isFinishing());

        stopProbe(server);
        server = probe(204);
        join();
        click(panel.btnConnect);
        Intent home = startedIntent();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("qb://home", home.getDataString());
        assertTrue(activity.isFinishing());
    }

    // "安全检测" promotes the WiFi manager while missing, else jumps by its version (<= 5 or not)
    @Test
    public void safetyCheckPromotesOrJumpsByVersion() throws Exception {
        start(scan(HOME, -50, WPA, "Home"));
        join();
        View safety = find(panel, "安全检测");
        click(safety);
        assertNotNull(find(activity.getWindow().getDecorView(), "安全检测功能由WiFi管家提供"));
        // Back closes the promotion, so the next click reaches the panel again.
        activity.onBackPressed();
        // Versions 5 and 6 sit on either side of the "<= 5" boundary; the view_id values are
        // compared as they stand.
        installManager(5);
        click(safety);
        assertEquals(11993092, startedIntent().getIntExtra("view_id", 0));
        installManager(6);
        click(safety);
        Intent jump = startedIntent();
        assertEquals("com.tencent.wifimanager", jump.getPackage());
        assertEquals(11993112, jump.getIntExtra("view_id", 0));
    }

    // rule: a failure shows after 1 s, not before, nor if the connect goes on within it or WiFi is
    // closed; 3 s later the panel goes back to the free WiFi count (slack: frames also move the clock)
    @Test
    public void connectFailureWaitsOneSecond() {
        start(scan(CAFE, -40, WPA, "Cafe"), scan(HOME, -50, WPA, "Home"));
        network(DetailedState.CONNECTING);
        // A CONNECTING 500 ms after this FAILED cancels the pending failure, so nothing is shown
        // for it.
        network(DetailedState.FAILED);
        advance(500);
        network(DetailedState.CONNECTING);
        advance(1000);
        assertEquals("[Home, 连接中]", shown());
        network(DetailedState.FAILED);
        // Trace: 900 ms after FAILED the panel still shows connecting, and 1100 ms after it shows
        // the failure; about 3 s after that it returns to the count of one (Cafe).
        advance(900);
        assertEquals("[Home, 连接中]", shown());
        advance(200);
        assertEquals("[Home, 连接失败]", shown());
        advance(2800);
        assertEquals("[Home, 连接失败]", shown());
        advance(200);
        assertEquals("[发现1个免费WiFi]", shown());
        network(DetailedState.CONNECTING);
        network(DetailedState.FAILED);
        // WiFi is closed within the failure's second, so the closed state wins and the failure
        // never shows.
        wifiEnabled(false);
        advance(1000);
        assertEquals("[WiFi已关闭]", shown());
    }

    // the marks follow the SDK's latest answer: an AP the server no longer knows
    // loses its mark when it comes back; a one-key tap the SDK can't connect (its cache expired) fails
    // after 1 s, and the next lookup asks the server again, so the next tap tries its password
    @Test
    public void oneKeyRowsFollowTheSdk() throws Exception {
        // Trace: the store drops Bar, a scan without Bar forgets it, and Cafe's SDK entry expires;
        // the next scan asks about Bar again, Bar loses its mark, and the count falls to one.
        ScanResult cafe = scan(CAFE, -40, WPA, "Cafe"), bar = scan(BAR, -60, WPA, "Bar"), home = scan(HOME, -50, WPA, "Home");
        start(cafe, bar, home);
        advance(3000);
        assertEquals("[发现2个免费WiFi]", shown());
        store(CAFE + "\tCafe\t1\t80\tpw");
        rescan(cafe, home);
        expireSdkCache(CAFE);
        rescan(cafe, bar, home); // Bar is asked again, and that lookup evicts Cafe
        assertEquals("[发现1个免费WiFi]", shown());
        assertEquals(1, texts(activity.getWindow().getDecorView()).stream().filter("一键连接"::equals).count());
        click(find(activity.getWindow().getDecorView(), "一键连接")); // Cafe's row
        assertEquals("[Cafe, 连接中]", shown());
        advance(1100);
        assertEquals("[Cafe, 连接失败]", shown());
        rescan(cafe, bar, home);
        // Real sleep: the list's tap guard runs on wall time and drops taps within 1 s of the last
        // one.
        Thread.sleep(1100);
        click(find(activity.getWindow().getDecorView(), "一键连接"));
        // The rescan made the SDK ask the server again, so this tap writes Cafe's stored password,
        // quoted, into its configuration.
        assertEquals("\"pw\"", config("Cafe").preSharedKey);
    }

    // rule: with no cloud answer (no scan results) the panel waits 5 s, then 3 s more: "no WiFi"
    @Test
    public void cloudTimeoutEndsScanning() {
        // No scan results, so no cloud answer arrives; 5 s plus 3 s puts the switch at 8000 ms,
        // between the two checks.
        start();
        at(7900);
        assertEquals("[正在找寻免费WiFi...]", shown());
        at(8100);
        assertEquals("[暂未发现WiFi]", shown());
    }

    /** The host's detector checks the internet while the device reports ssid; waits for its answer. */
    private static void detect(String ssid) throws Exception {
        // The detector ties its result to the SSID in the connection info, so that SSID is set
        // before the check starts.
        WifiInfo info = wifi().getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
        WifiDetector detector = WifiDetector.getInstance(app());
        // Starts a check; with the 302 probe its result marks the current AP as a login network.
        detector.isWifiAvailable();
        waitUntil(() -> {
            advance(100);
            return detector.isLoginWifiCurAp(); // the probe answers 302: login needed on ssid
        });
        // A full second lets the panel take the result, including one it holds back while the
        // check text shows.
        advance(1000);
    }

    // rule: a detect result for another SSID is ignored; one for the tracked SSID is shown
    @Test
    public void detectResultForAnotherSsidIsIgnored() throws Exception {
        start(scan(HOME, -50, WPA, "Home"));
        join();
        stopProbe(server);
        server = probe(302);
        // The detector reports login for Other while the panel tracks Home, so the panel keeps its
        // online texts.
        detect("Other");
        assertEquals("[Home, 已连接, 安全检测, 开始上网]", shown());
        detect("Home");
        assertEquals("[Home, 需认证上网, 认证上网]", shown());
    }

    // rule: a panel that goes away takes no result, not even one held back to show the check
    @Test
    public void detachedPanelTakesNoHeldResult() {
        start(scan(HOME, -50, WPA, "Home"));
        network(DetailedState.CONNECTING);
        network(DetailedState.CONNECTED);
        panel.dataBinder.subState.onDetectWifiResult("Home", 1, false); // within 800 ms of the check
        ((ViewGroup) panel.getParent()).removeView(panel);
        advance(1000);
        assertEquals("[Home, " + CHECKING + "]", shown());
    }
}
