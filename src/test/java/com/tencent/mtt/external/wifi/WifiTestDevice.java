/*
 * Drives a Robolectric device for the WiFi tests. It resets the app's static singletons between
 * runs, fills the shadow WifiManager with scan results and saved networks, sends the broadcasts a
 * real device would, and steps the main looper either in real time (settle, waitUntil) or on its
 * own clock (advance). Views are read back by depth-first walks that skip hidden subtrees. System
 * properties carry the store path and the probe URL to the code under test, so they outlive a test
 * unless cleared.
 */
package com.tencent.mtt.external.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pelmelix.bg.module.wificonnect.WifiConnectManager;
import pelmelix.common.creator.ManagerCreatorC;

/**
 * The device under Robolectric for the start and the tests: its WiFi (the shadow WifiManager, plus
 * the system broadcasts a device sends), the looper, and the texts a window shows.
 */
public final class WifiTestDevice {

    /** Singletons a previous run in this JVM left behind. */
    private static final String[] SINGLETONS = {
            "com.tencent.mtt.external.wifi.core.WifiEngine",
            "com.tencent.mtt.external.wifi.core.WifiScanner",
            "com.tencent.mtt.base.functionwindow.ActivityHandler",
            "com.tencent.mtt.base.network.WifiDetector",
            "com.tencent.mtt.browser.setting.manager.PublicSettingManager",
            "com.tencent.mtt.browser.setting.manager.RotateScreenManager",
            "com.tencent.common.download.DownloadServiceProxy",
            "pelmelix.bg.module.wificonnect.WifiConnector",
    };

    /**
     * Nulls each listed class's static sInstance so the next getInstance builds afresh, then
     * empties the manager map and WifiEngine's report list; call it before a test touches those
     * classes. Every name must load and declare sInstance itself, or reflection throws.
     */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(name, "sInstance", null);
        }
        ((Map<?, ?>) getStatic("pelmelix.common.creator.ManagerCreatorC", "sManagers")).clear();
        ((List<?>) getStatic("com.tencent.mtt.external.wifi.core.WifiEngine", "sReportData")).clear();
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, not inherited ones;
     * setAccessible opens private fields.
     */
    private static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object getStatic(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static void setStatic(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Takes bssid first, unlike the shadow's ssid-first factory; every result gets the same
     * frequency, 2437.
     */
    public static ScanResult scan(String bssid, int rssi, String capabilities, String ssid) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, rssi, 2437);
    }

    public static void setScanResults(ScanResult... results) {
        // Also switches WiFi on each time, but without the WIFI_STATE_CHANGED broadcast that
        // wifiEnabled sends.
        wifi().setWifiEnabled(true);
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (ScanResult r : results) {
            list.add(r);
        }
        // The list replaces the previous results; no arguments leave an empty scan.
        shadowOf(wifi()).setScanResults(list);
    }

    /** A scan that finds these results, its broadcasts run. */
    public static void rescan(ScanResult... scans) {
        setScanResults(scans);
        wifi().startScan();
        settle();
    }

    public static int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes, the form config and the tests match on;
        // every saved network gets the same passphrase. The result is addNetwork's network id, and
        // each call adds another entry even for an SSID already saved.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"saved-password\"";
        return wifi().addNetwork(config);
    }

    /** Writes the cloud-password store (lines as README gives them) and points the server's stand-in at it. */
    public static void store(String... lines) throws IOException {
        // Deleted at JVM exit; lines are joined with "\n" and no trailing newline, so store() with
        // no lines writes a file with no entries, which tests use as a server that knows no AP.
        File f = File.createTempFile("store", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // Set on every call, so a later store replaces the answers for the next lookups; tests
        // clear it in tearDown.
        System.setProperty("tms.wifi.store", f.getPath());
    }

    /**
     * Ages the SDK's cached server answer for bssid by 31 minutes (its cache times entries by
     * System.currentTimeMillis, which the looper's clock doesn't move): the next lookup evicts it.
     */
    public static void expireSdkCache(String bssid) throws Exception {
        Field cache = WifiConnectManager.class.getDeclaredField("wifiCache");
        cache.setAccessible(true);
        // The cache belongs to the manager ManagerCreatorC hands out, the same instance the code
        // under test uses; the bssid must already be cached, since a null entry makes
        // entry.getClass() throw.
        Object wifiCache = cache.get(ManagerCreatorC.getManager(WifiConnectManager.class));
        Method find = wifiCache.getClass().getDeclaredMethod("get", String.class);
        find.setAccessible(true);
        Object entry = find.invoke(wifiCache, bssid);
        Field time = entry.getClass().getDeclaredField("cacheTime");
        time.setAccessible(true);
        // Subtracts 31 * 60 * 1000 = 1,860,000 ms from the stored time.
        time.setLong(entry, time.getLong(entry) - 31 * 60 * 1000L);
    }

    /** Installs the WiFi manager app (com.tencent.wifimanager) at versionCode. */
    public static void installManager(int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.wifimanager";
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app().getPackageManager()).installPackage(pi);
    }

    /** The downloads queued with the system's DownloadManager. */
    public static int downloads() {
        // The count is cumulative within a test, so a later start that queues nothing leaves it
        // unchanged.
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    /** The saved network with this SSID, or null. */
    public static WifiConfiguration config(String ssid) {
        // Matches the quoted form save writes and returns only the first match.
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    /** Reads a device file (see src/test/resources/start/device.txt). */
    public static void load(File deviceFile) throws Exception {
        List<ScanResult> scans = new ArrayList<ScanResult>();
        for (String line : Files.readAllLines(deviceFile.toPath(), StandardCharsets.UTF_8)) {
            // Lines are tab-separated: "scan", bssid, rssi, capabilities, ssid; "saved", ssid;
            // "store", path. Other kinds are ignored, and a line with too few fields throws
            // ArrayIndexOutOfBoundsException.
            String[] f = line.split("\t");
            if (line.startsWith("scan\t")) {
                scans.add(scan(f[1], Integer.parseInt(f[2]), f[3], f[4]));
            } else if (line.startsWith("saved\t")) {
                save(f[1]);
            } else if (line.startsWith("store\t")) {
                // A relative path resolves against the current working directory.
                System.setProperty("tms.wifi.store", new File(f[1]).getAbsolutePath());
            }
        }
        // Scans are installed once, in file order, after the loop; saved networks and the store
        // take effect line by line.
        setScanResults(scans.toArray(new ScanResult[0]));
    }

    /** Runs the main looper until the work in flight (also on other threads) has settled. */
    public static void settle() {
        // Each of 20 rounds runs what is due on the main looper, then sleeps 20 ms of real time so
        // other threads can post results, at least 400 ms in all; the final idle runs what the
        // last sleep let in. idle does not move the looper clock, so delayed work waits for
        // advance.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, not looper time; the condition is checked before any idle, so
        // one already true returns without running the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the looper's clock on, running what falls due. */
    public static void advance(long millis) {
        // Unlike idle, idleFor moves the scheduler's clock forward by millis and runs the tasks
        // due up to then, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device joins (state CONNECTED) or moves to another state on the network ssid. */
    public static void networkState(NetworkInfo.DetailedState state, String ssid, String bssid, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        // Only CONNECTED gets a completed supplicant; every other state shows it still
        // associating.
        shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.ASSOCIATING);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(networkInfo);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        // Receivers run when the main looper next idles, so callers idle or settle afterwards.
        app().sendBroadcast(intent);
    }

    /** The supplicant reports a wrong password. */
    public static void authError() {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // The cast selects putExtra(String, Parcelable): SupplicantState is an enum and so also
        // Serializable, and without it the call matches both overloads and does not compile.
        intent.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
        intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        app().sendBroadcast(intent);
    }

    /** WiFi turns on or off, with the broadcast the system sends. */
    public static void wifiEnabled(boolean enabled) {
        wifi().setWifiEnabled(enabled);
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The extra carries the state read back after the change.
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, wifi().getWifiState());
        app().sendBroadcast(intent);
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE or GONE hides the whole subtree; only the view's own flag is checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too, empty texts don't; pre-order, so a
        // parent's text precedes its children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown view of class cls under v, or null. */
    public static <T> T first(View v, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match returns at once, so nothing nested under it is searched.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts an HTTP server on 127.0.0.1 that answers every request with status (a 302 goes to a
     * login page) and points the internet check's probe at it; stop it with stopProbe.
     */
    public static HttpServer probe(final int status) throws IOException {
        // Port 0 lets the system pick a free port, read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (status == 302) {
                    ex.getResponseHeaders().add("Location", "http://127.0.0.1/login");
                }
                // A response length of -1 sends no body.
                ex.sendResponseHeaders(status, -1);
                ex.close();
            }
        });
        server.start();
        System.setProperty("wifi.detector.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    public static void stopProbe(HttpServer server) {
        // server may be null, so tearDown can call this in tests that never started a probe.
        System.clearProperty("wifi.detector.url");
        if (server != null) {
            server.stop(0);
        }
    }

    /** The shown view under root whose text is text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole-text equality, not substring; the first match in pre-order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks v, or the nearest parent that takes clicks (a list row, a dialog item). */
    public static void click(View v) {
        // v needs an ancestor with a click listener; otherwise the climb reaches the top of the
        // tree and the cast or next call fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted to the main looper; delayed work still needs advance.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
