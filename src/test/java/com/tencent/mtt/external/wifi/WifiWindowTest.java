/*
 * Tests the WiFi window end to end under Robolectric. Each test resets the singletons and installs
 * three networks: a saved WPA2 Home, an open Cafe and an EAP Corp. It then drives the window with
 * launch intents, WifiTestDevice broadcasts and looper time, and reads results from the view tree,
 * the shadow WifiManager and started intents. A local HTTP probe stands behind the internet check
 * in the tests that need one; it is stopped after each test.
 */
package com.tencent.mtt.external.wifi;

import static com.tencent.mtt.external.wifi.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.network.WifiDetector;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.ui.outhost.WifiHeadPanel;
import com.tencent.mtt.external.wifi.ui.outhost.WifiUiInterfaceImpl;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiWindowTest {
    /**
     * Home's bssid, reused whenever a test reports the device connected to Home.
     */
    private static final String HOME = "0a:00:00:00:00:01";
    /**
     * Null unless a test starts a probe; stopProbe accepts null.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        WifiTestDevice.reset();
        setScanResults(scan(HOME, -50, "[WPA2-PSK-CCMP][ESS]", "Home"),
                scan("0a:00:00:00:00:02", -60, "[ESS]", "Cafe"),
                scan("0a:00:00:00:00:03", -50, "[WPA2-EAP-CCMP][ESS]", "Corp"));
        // Only Home is saved beforehand, so it is the row marked as saved and the config the
        // connect test expects to reuse.
        save("Home");
    }

    @After
    public void tearDown() {
        stopProbe(server);
    }

    private static Activity start(Intent intent) {
        // A null intent is accepted; setup runs create, start and resume and shows the window,
        // then settle lets the first scan and background work land.
        Activity activity = Robolectric.buildActivity(WifiLaunchActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits, moving the looper clock on, until the window shows text. */
    private static void waitFor(Activity activity, String text) throws Exception {
        // Each check first moves the looper clock 100 ms, so text that appears only after delayed
        // work is found; waitUntil's 5 s real-time limit still applies.
        waitUntil(() -> {
            advance(100);
            return find(decor(activity), text) != null;
        });
    }

    // title, head panel, list title and a row per shown network (EAP left out);
    // the silent download is queued only while the WiFi manager is missing
    @Test
    public void windowShowsListAndQueuesDownloadWhileManagerMissing() {
        Activity activity = start(null);
        List<String> texts = texts(decor(activity));
        assertEquals("免费WiFi助手", texts.get(0));
        assertNotNull(first(decor(activity), WifiHeadPanel.class));
        // Comparing from the list title to the end checks row order and that Corp, the EAP
        // network, gets no row.
        assertEquals(Arrays.asList("选择WiFi", "Home", "已保存", "Cafe"),
                texts.subList(texts.indexOf("选择WiFi"), texts.size()));
        // Queued by the first start, while no WiFi manager package is installed.
        assertEquals(1, downloads());
        assertEquals("ANT_BUILD_TIMESTEMP", WifiUiInterfaceImpl.getInstance().getVersion());

        installManager(0);
        start(null);
        // Still 1 after the install and a second start: the count is cumulative, so the second
        // start queued nothing.
        assertEquals(1, downloads());
    }

    // the launch SSID is connected once at start, a new intent's SSID once more
    @Test
    public void launchSsidConnectsOnceAtStartAndOnNewIntent() {
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class,
                new Intent().putExtra("wifi_start_connect_ssid", "Cafe")).setup();
        settle();
        // A single saved Cafe config shows the launch connect ran once and added one network.
        List<Integer> cafe = configIds("Cafe");
        assertEquals(1, cafe.size());
        // getLastEnabledNetwork gives a pair whose first element is the network id.
        assertEquals(cafe.get(0), shadowOf(wifi()).getLastEnabledNetwork().first);

        // Registered after the start, so only the new intent's connect is counted.
        int[] connects = countConnects();
        controller.newIntent(new Intent().putExtra("wifi_start_connect_ssid", "Home"));
        settle();
        assertEquals(1, connects[0]);
        assertEquals(configIds("Home").get(0), shadowOf(wifi()).getLastEnabledNetwork().first);
        // Cafe's ids are unchanged, so the second intent neither re-added nor reconnected Cafe.
        assertEquals(cafe, configIds("Cafe"));
    }

    // an EAP network or an SSID not in the list is not connected, at start or on a new intent
    @Test
    public void launchSsidSkipsEapAndUnknownNetworks() {
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class,
                new Intent().putExtra("wifi_start_connect_ssid", "Corp")).setup();
        settle();
        int[] connects = countConnects();
        controller.newIntent(new Intent().putExtra("wifi_start_connect_ssid", "Corp"));
        controller.newIntent(new Intent().putExtra("wifi_start_connect_ssid", "Nowhere"));
        settle();
        assertEquals(0, connects[0]);
        // No dialog is shown for either SSID.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(wifi()).getLastEnabledNetwork());
    }

    /** Counts the engine's connection-state changes (one per connect) from now on. */
    private static int[] countConnects() {
        // A one-element array gives the anonymous listener a counter the caller can read; the
        // listener stays on the engine singleton until the next reset.
        int[] count = {0};
        WifiEngine.getInstance().addWifiDataChangedListener(new WifiEngine.WifiDataChangedListener() {
            @Override
            public void onListDataChanged(ArrayList<WifiApInfo> scanResult) {
            }

            @Override
            public void onItemDataChanged(HashSet<String> ssidSet, int type) {
                // Only type 1 changes count; other item updates are ignored.
                count[0] += type == 1 ? 1 : 0;
            }

            @Override
            public void onCloudPwdRecievd() {
            }

            @Override
            public void onDoConnectFailed(String ssid) {
            }
        });
        return count;
    }

    /**
     * Unlike config, which returns the first match, this collects every saved id for ssid, so
     * duplicates show.
     */
    private static List<Integer> configIds(String ssid) {
        List<Integer> ids = new ArrayList<Integer>();
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                ids.add(c.networkId);
            }
        }
        return ids;
    }

    // back on the promotion page returns to the list; back on the list closes the
    // window to the main activity with the login extras the window was started with
    @Test
    public void backLeavesPromotionPageThenClosesToMain() throws Exception {
        // A 204 probe lets the internet check pass once Home connects.
        server = probe(204);
        Activity activity = start(new Intent().putExtra("loginType", 2).putExtra("ChannelID", "channel-7")
                .putExtra("PosID", "pos-9"));
        networkState(DetailedState.CONNECTED, "Home", HOME, -50);
        // Waits for the text the window shows once Home is connected and the check has passed.
        waitFor(activity, "开始上网");
        click(find(decor(activity), "安全检测"));
        assertNotNull(find(decor(activity), "安全检测功能由WiFi管家提供"));

        activity.onBackPressed();
        assertNull(find(decor(activity), "安全检测功能由WiFi管家提供"));
        assertNotNull(find(decor(activity), "开始上网"));
        // The first back is taken by the promotion page: nothing is started and the activity
        // stays.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("loginType", 0));
        assertEquals("channel-7", intent.getStringExtra("ChannelID"));
        assertEquals("pos-9", intent.getStringExtra("PosID"));
        // The default given is true, so this holds only if the extra was set to false.
        assertFalse(intent.getBooleanExtra("MTT_NEED_STAT_LOGIN", true));
        assertTrue(activity.isFinishing());
    }

    // scans every 10 s while shown, every 60 s once stopped; rotation locked while shown;
    // login tips off while shown, on after; the window no longer follows WiFi or the internet check
    // after destroy; the same with a promotion page on top
    @Test
    public void lifecycleDrivesScansRotationTipsAndListeners() throws Exception {
        // A 302 probe redirects to a login page, which drives the text waited for below and the
        // toast after stop.
        server = probe(302);
        ActivityController<WifiLaunchActivity> controller = Robolectric.buildActivity(WifiLaunchActivity.class).setup();
        Activity activity = controller.get();
        settle();
        int[] scans = {0};
        // Counts every scan broadcast from here on, whoever triggers it.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans[0]++;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Each 10000 ms of looper time brings one scan while the window is shown.
        advance(10000);
        assertEquals(1, scans[0]);
        advance(10000);
        assertEquals(2, scans[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        networkState(DetailedState.CONNECTED, "Home", HOME, -50);
        waitFor(activity, "认证上网");
        assertNull(ShadowToast.getTextOfLatestToast());
        // Kept so the list can still be read after destroy.
        QBListView list = first(decor(activity), QBListView.class);
        // btnMore is private, so reflection reaches the head panel's button.
        Field more = WifiHeadPanel.class.getDeclaredField("btnMore");
        more.setAccessible(true);
        click((View) more.get(first(decor(activity), WifiHeadPanel.class)));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "网络测速")); // a promotion page on top
        assertNotNull(find(decor(activity), "网络测速功能由WiFi管家提供"));

        controller.pause().stop();
        // Stopping releases the portrait lock.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        scans[0] = 0;
        // 59900 ms bring no scan and 100 ms more bring one: once stopped, the next scan falls at
        // 60000 ms.
        advance(59900);
        assertEquals(0, scans[0]);
        advance(100);
        assertEquals(1, scans[0]);
        // Runs the internet check directly; with the window stopped, its login result comes as a
        // toast, polled for below.
        WifiDetector.getInstance(app()).isWifiAvailable();
        waitUntil(() -> "当前WiFi需要登录认证".equals(ShadowToast.getTextOfLatestToast()));

        controller.destroy();
        // Captured after destroy; the new scan and WiFi going off below must leave these texts
        // unchanged.
        List<String> before = texts(list);
        setScanResults(scan("0a:00:00:00:00:04", -50, "[ESS]", "Park"));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
        assertEquals(before, texts(list));
        wifiEnabled(false);
        settle();
        assertEquals(before, texts(list));
        Field listeners = ActivityHandler.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        // Empty listener lists in ActivityHandler and WifiDetector show destroy unregistered the
        // window from both.
        assertEquals(0, ((List<?>) listeners.get(ActivityHandler.getInstance())).size());
        Field detectListeners = WifiDetector.class.getDeclaredField("mListeners");
        detectListeners.setAccessible(true);
        assertEquals(0, ((List<?>) detectListeners.get(WifiDetector.getInstance(app()))).size());
    }
}
