/*
 * Robolectric tests for the WiFi launch activity's menus: the head panel's "more" menu (speed
 * test, forget network), the title-bar menu (toggle WiFi, service statement) and the two promotion
 * pages. setUp resets the shared test device, starts a probe server and seeds one saved WPA2
 * network named Home. It then builds the activity and runs the clock 5000 ms before it looks up
 * the WifiHeadPanel. Tests press views found by text in the activity's decor or in the latest
 * dialog. forget() needs menu() to have opened the menu first, because it clicks inside whatever
 * dialog is newest.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import static com.tencent.mtt.external.wifi.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.external.cooperate.ui.SpecialAppDlInstView;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;
import com.tencent.mtt.external.wifi.WifiTestDevice;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiMenuTest {
    /**
     * One BSSID is used for the scan result and for every networkState call, so all of them
     * describe the same access point.
     */
    private static final String BSSID = "0a:00:00:00:00:03";
    /**
     * forget() asserts this exact question text, so changing the dialog wording fails every forget
     * test.
     */
    private static final String CONFIRM = "忘记后不会自动连接此WiFi，确定忘记？";
    private HttpServer server;
    private Activity activity;
    private WifiHeadPanel panel;

    @Before
    public void setUp() throws Exception {
        // WifiTestDevice is used only through static calls, so its state outlives a test;
        // resetting first keeps one test's networks and installs from reaching the next.
        WifiTestDevice.reset();
        // The server is kept so tearDown can stop it.
        server = probe(204);
        // Home is scanned and saved before the activity is built; the failed-connect test later
        // finds Home by its text in the list.
        setScanResults(scan(BSSID, -50, "[WPA2-PSK-CCMP][ESS]", "Home"));
        save("Home");
        activity = Robolectric.buildActivity(WifiLaunchActivity.class).setup().get();
        settle();
        advance(5000);
        // Tests read the panel's btnConnect, btnMore and txtDetailStyle1 fields directly, so this
        // is the first WifiHeadPanel in the view tree.
        panel = first(decor(), WifiHeadPanel.class);
    }

    @After
    public void tearDown() {
        stopProbe(server);
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /** The device joins Home and the probe answers 204: the panel shows "开始上网". */
    private void connect() throws Exception {
        networkState(DetailedState.CONNECTED, "Home", BSSID, -50);
        // The clock moves 100 ms per check until the connect button shows, rather than by one
        // fixed wait.
        waitUntil(() -> {
            advance(100);
            return panel.btnConnect.getVisibility() == View.VISIBLE;
        });
    }

    private static View latest() {
        // This is the decor of the newest dialog, so after a click that opens the confirm question
        // it points at that question instead of the menu.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens a menu by its button and returns its items. */
    private static List<String> menu(View button) {
        click(button);
        // Items come back in display order, and the tests compare them as ordered lists.
        return texts(latest());
    }

    /** Picks "忘记此网络" in the open menu, checks the question, then presses button id. */
    private static void forget(int id) {
        click(find(latest(), "忘记此网络"));
        assertTrue(texts(latest()).contains(CONFIRM));
        // The id is looked up in the confirm dialog; in these tests 100 confirms and 101 cancels.
        click(latest().findViewById(id));
    }

    // 网络测速 opens the promotion page while the WiFi manager is missing, else jumps to it
    @Test
    public void speedTestItemPromotesOrJumps() throws Exception {
        connect();
        // Without the manager installed the menu still lists the speed test first, and choosing it
        // opens a promotion page in the activity's own window.
        assertEquals(Arrays.asList("网络测速", "忘记此网络"), menu(panel.btnMore));
        click(find(latest(), "网络测速"));
        assertNotNull(find(decor(), "网络测速功能由WiFi管家提供"));

        activity.onBackPressed();
        installManager(10);
        menu(panel.btnMore);
        click(find(latest(), "网络测速"));
        // The jump is read from the application's shadow, while the statement test reads the
        // activity's shadow.
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("com.tencent.wifimanager", jump.getPackage());
        assertEquals(11993105, jump.getIntExtra("view_id", 0));
        // Once the manager is installed, no promotion page is added.
        assertNull(find(decor(), "网络测速功能由WiFi管家提供"));
    }

    // 忘记此网络 asks first; 100 removes the saved network and toasts
    @Test
    public void forgetItemConfirmsAndForgets() throws Exception {
        connect();
        menu(panel.btnMore);
        forget(100);
        // A null config means the saved network was removed.
        assertNull(config("Home"));
        assertEquals("已忘记此网络", ShadowToast.getTextOfLatestToast());
    }

    // with the promotion setting off, the menu only forgets (its own branch of the listener)
    @Test
    public void promotionOffMenuOnlyForgets() throws Exception {
        // The setting is written after setUp built the activity, so this test depends on it being
        // read when the menu opens.
        app().getSharedPreferences("public_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("key_wifi_gj_promotion_control", false).commit();
        connect();
        assertEquals(Arrays.asList("忘记此网络"), menu(panel.btnMore));
        forget(100);
        assertNull(config("Home"));
        assertEquals("已忘记此网络", ShadowToast.getTextOfLatestToast());
    }

    // the title-bar menu toggles WiFi by its state and opens the service statement
    @Test
    public void titleMenuTogglesWifiAndOpensStatement() {
        // The title-bar button is taken as the first QBImageView in the tree; any earlier
        // QBImageView would make this press the wrong view.
        View more = first(decor(), QBImageView.class);
        assertEquals(Arrays.asList("关闭WiFi", "查看服务声明"), menu(more));
        click(find(latest(), "关闭WiFi"));
        assertFalse(wifi().isWifiEnabled());
        // The first label follows the current WiFi state, so the menu is reopened after each
        // toggle.
        assertEquals(Arrays.asList("开启WiFi", "查看服务声明"), menu(more));
        click(find(latest(), "开启WiFi"));
        assertTrue(wifi().isWifiEnabled());

        menu(more);
        click(find(latest(), "查看服务声明"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/wifiServerStatement/wifiserverstatement.html", intent.getDataString());
        // MainActivity is built from the captured intent to check that the asset page loads and
        // shows its text.
        Activity page = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String shown = texts(page.getWindow().getDecorView()).toString();
        // The shown text is the failure message, so a mismatch prints what the page actually
        // showed.
        assertTrue(shown, shown.contains("免费WiFi助手帮助您发现并连接附近的WiFi"));
    }

    // both promotion pages show the ring logo, their text and a working download button
    @Test
    public void promotionPagesShowLogoTextAndDownload() throws Exception {
        connect();
        // The security check is pressed on the panel itself, while the speed test page is reached
        // through the menu.
        click(find(decor(), "安全检测"));
        checkPage("安全检测功能由WiFi管家提供");
        activity.onBackPressed();
        menu(panel.btnMore);
        click(find(latest(), "网络测速"));
        checkPage("网络测速功能由WiFi管家提供");
    }

    private void checkPage(String text) {
        SpecialAppDlInstView page = first(decor(), SpecialAppDlInstView.class);
        // The ring logo is checked only as a LayerDrawable on the page's first ImageView.
        assertTrue(first(page, ImageView.class).getDrawable() instanceof LayerDrawable);
        assertEquals(Arrays.asList(text, "下载WiFi管家"), texts(page));
        int before = downloads();
        click(find(page, "下载WiFi管家"));
        // The count is compared with its value before the click, so exactly one click must add
        // exactly one download.
        assertEquals(before + 1, downloads());
    }

    // cancel (101) closes the question and keeps the network saved, with no toast
    @Test
    public void cancelKeepsNetwork() throws Exception {
        connect();
        menu(panel.btnMore);
        forget(101);
        // The newest dialog here is the confirm question, which cancel must close.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(config("Home"));
        // A null toast means no toast was shown in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // with no active AP, forgetting falls back to the SSID of the failed connect
    @Test
    public void forgetAfterFailedConnectUsesFailedSsid() {
        click(find(decor(), "Home"));
        networkState(DetailedState.FAILED, "Home", BSSID, -50);
        settle();
        advance(1000);
        // After the FAILED state the panel shows the failure text and keeps the more button
        // visible.
        assertEquals("连接失败", panel.txtDetailStyle1.getText().toString());
        assertEquals(View.VISIBLE, panel.btnMore.getVisibility());
        networkState(DetailedState.DISCONNECTED, "Home", BSSID, -50);
        settle();
        // DISCONNECTED clears the active AP, so the forget that follows cannot take its SSID from
        // there.
        assertNull(WifiEngine.getInstance().getCurActiveApInfo());
        menu(panel.btnMore);
        forget(100);
        assertNull(config("Home"));
        assertEquals("已忘记此网络", ShadowToast.getTextOfLatestToast());
    }
}
