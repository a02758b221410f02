/*
 * Robolectric tests of the free-WiFi list in WifiLaunchActivity: scan results and saved networks
 * are set on the fake device, the activity is launched, and the list is read row by row through
 * rows(). Taps then go through the real click path, and the tests check which network the fake
 * WifiManager last enabled, what configuration it holds, and which dialog opened. Only some tests
 * start the detector's probe, so server may stay null when tearDown passes it to stopProbe. The
 * row-tap guard counts real time, so tests sleep 1100 ms between taps that must both be taken.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import static com.tencent.mtt.external.wifi.WifiTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.base.network.WifiDetector;
import com.tencent.mtt.base.ui.dialog.MttInputTextDialog;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;
import com.tencent.mtt.external.wifi.WifiTestDevice;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiListTest {
    /**
     * Only A gets a cloud-password entry in setUp, so only the network on A can be marked for
     * one-key connect.
     */
    private static final String A = "0a:00:00:00:00:01", B = "0a:00:00:00:00:02", C = "0a:00:00:00:00:03",
            D = "0a:00:00:00:00:04", E = "0a:00:00:00:00:05", F = "0a:00:00:00:00:06", G = "0a:00:00:00:00:07",
            H = "0a:00:00:00:00:08";
    /**
     * Capability strings pick each network's security kind: WEP and WPA rows are locked, ESS alone
     * is open, and EAP rows are left out of the list.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]", WEP = "[WEP][ESS]", OPEN = "[ESS]",
            EAP = "[WPA2-EAP-CCMP][ESS]";
    /**
     * Tips row shown at the top after a pull-to-refresh while on a login network.
     */
    private static final String TIPS = "免费WiFi获取失败，请检查网络是否畅通";
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        WifiTestDevice.reset();
        store(A + "\tCloud\t1\t80\tcloud-pw");
    }

    @After
    public void tearDown() {
        System.clearProperty("tms.wifi.store");
        stopProbe(server);
    }

    private void start() {
        activity = Robolectric.buildActivity(WifiLaunchActivity.class).setup().get();
        settle();
    }

    private QBListView list() {
        return first(activity.getWindow().getDecorView(), QBListView.class);
    }

    /** Each row of the list as its texts and its signal icon, e.g. "Home 已保存 no_lock"; "" is the blank row. */
    private List<String> rows() {
        // The list's first child holds the rows; plain View instances between them are dividers
        // and are skipped.
        ViewGroup rows = (ViewGroup) list().getChildAt(0);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getClass() == View.class) {
                continue; // a divider
            }
            String text = String.join(" ", texts(row));
            SimpleImageTextView icon = first(row, SimpleImageTextView.class);
            // The top compound drawable is the signal icon; its resource name without the prefix
            // gives words such as good_lock, and rows without an icon, such as the blank or tips
            // row, keep their text only.
            if (icon != null && icon.getCompoundDrawables()[1] != null) {
                int id = shadowOf(icon.getCompoundDrawables()[1]).getCreatedFromResId();
                text += " " + app().getResources().getResourceEntryName(id).replace("wifi_item_signal_", "");
            }
            out.add(text);
        }
        return out;
    }

    /** Taps the list row showing ssid. */
    private void tap(String ssid) {
        click(find(list(), ssid));
        settle();
    }

    /** The device's last enableNetwork call was for ssid's configured network. */
    private static void assertEnabled(String ssid) {
        // The last enabled network's first element is its network id, compared with the id of the
        // configuration saved under ssid.
        assertEquals(config(ssid).networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // rows grouped cloud / saved locked / saved open / open / locked, by signal inside a group,
    // with signal icons and marks; the connected and the EAP network left out; blank row when none is left
    @Test
    public void scanListGroupsMarksAndLeavesOut() throws Exception {
        server = probe(204);
        setScanResults(scan(F, -40, WEP, "Locked"), scan(D, -66, OPEN, "OpenWeak"), scan(G, -30, EAP, "Office"),
                scan(C, -77, OPEN, "Guest"), scan(E, -55, OPEN, "OpenStrong"), scan(B, -88, WPA, "Home"),
                scan(A, -70, WPA, "Cloud"), scan(H, -45, WPA, "Busy"));
        save("Home");
        save("Guest");
        start();
        // Busy becomes the connected network and is left out of the list, as is the EAP network
        // Office.
        networkState(DetailedState.CONNECTED, "Busy", H, -45);
        settle();
        // The cloud answer arrives asynchronously, so the test waits for Cloud's mark before
        // reading the order.
        waitUntil(() -> rows().contains("Cloud 一键连接 bad_lock"));
        // Order traced: cloud Cloud, saved locked Home, saved open Guest, then open OpenStrong
        // (-55) before OpenWeak (-66), then locked Locked.
        assertEquals(Arrays.asList("Cloud 一键连接 bad_lock", "Home 已保存 no_lock", "Guest 已保存 bad_open",
                "OpenStrong good_open", "OpenWeak mid_open", "Locked good_lock"), rows());

        // With only the left-out networks in range, the list falls back to its single blank row.
        rescan(scan(G, -30, EAP, "Office"), scan(H, -45, WPA, "Busy"));
        assertEquals(Arrays.asList(""), rows());
    }

    // a refresh scans again and, on a login WiFi, shows the tips row for 2 s (a plain scan does not)
    @Test
    public void refreshOnLoginWifiShowsTipsForTwoSeconds() throws Exception {
        server = probe(302);
        setScanResults(scan(B, -50, WPA, "Home"), scan(C, -50, OPEN, "Open"));
        save("Home");
        start();
        networkState(DetailedState.CONNECTED, "Home", B, -50);
        waitUntil(() -> WifiDetector.getInstance(app()).isLoginWifiCurAp());
        // A plain scan on the login network refreshes the rows without the tips row; Home is
        // connected and so left out.
        wifi().startScan();
        settle();
        assertEquals(Arrays.asList("Open good_open"), rows());

        setScanResults(scan(B, -50, WPA, "Home"), scan(C, -50, OPEN, "Open"), scan(D, -60, OPEN, "New"));
        list().startRefresh(true);
        settle();
        assertEquals(Arrays.asList(TIPS, "Open good_open", "New mid_open"), rows());
        // The tips row is still there at 1900 ms and gone at 2000 ms.
        advance(1900);
        assertEquals(TIPS, rows().get(0));
        advance(100);
        assertEquals(Arrays.asList("Open good_open", "New mid_open"), rows());
    }

    // open, saved and cloud-password rows connect at once; a locked new one asks for its password
    @Test
    public void tapConnectsAtOnceOrAsksPassword() throws Exception {
        setScanResults(scan(A, -50, WPA, "Cloud"), scan(B, -50, WPA, "Home"), scan(C, -50, OPEN, "Open"),
                scan(D, -50, WPA, "Locked"));
        save("Home");
        start();
        waitUntil(() -> find(list(), "一键连接") != null);

        tap("Open");
        assertNull(dialog());
        // An open network is configured with key management NONE.
        assertTrue(config("Open").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEnabled("Open");
        // The row being connected is left out of the list.
        assertNull(find(list(), "Open")); // connecting: left out
        Thread.sleep(1100);
        tap("Home");
        assertEnabled("Home");
        Thread.sleep(1100);
        tap("Cloud");
        assertNull(dialog());
        assertEquals("Cloud", WifiEngine.getInstance().getCurActiveApInfo().mSsid);
        // The state is checked before the configuration exists, because the cloud password is
        // written asynchronously, hence the wait below.
        assertEquals(12, WifiEngine.getInstance().getCurActiveApInfo().mConState);
        waitUntil(() -> config("Cloud") != null);
        assertEquals("\"cloud-pw\"", config("Cloud").preSharedKey);

        Thread.sleep(1100);
        tap("Locked");
        MttInputTextDialog password = (MttInputTextDialog) dialog();
        assertTrue(password.isShowing());
        assertNull(config("Locked"));
        // The configuration is written only on the positive button, after the password is typed.
        password.mPwdEditText.getEditTextView().setText("secret-42");
        click(password.getPositiveBtn());
        assertFalse(password.isShowing());
        assertEquals("\"secret-42\"", config("Locked").preSharedKey);
        assertTrue(config("Locked").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEnabled("Locked");
    }

    // a new connect stops a cloud-password connect in progress: none of its other
    // passwords is tried, and it is neither retried nor shown as failed
    @Test
    public void aNewConnectStopsTheCloudPasswordTries() throws Exception {
        server = probe(204);
        // This entry replaces setUp's, giving Cloud two passwords to try in turn.
        store(A + "\tCloud\t1\t80\tpw-one\tpw-two");
        setScanResults(scan(A, -50, WPA, "Cloud"), scan(B, -50, WPA, "Home"));
        save("Home");
        start();
        waitUntil(() -> find(list(), "一键连接") != null);
        tap("Cloud");
        waitUntil(() -> config("Cloud") != null);
        Thread.sleep(1100);
        tap("Home");
        networkState(DetailedState.CONNECTED, "Home", B, -50);
        // A long advance gives any pending retry or second password time to run; afterwards Cloud
        // has no configuration and its row is back with its mark.
        advance(30000);
        assertEnabled("Home");
        assertNull(config("Cloud"));
        assertEquals("Home", WifiEngine.getInstance().getCurActiveApInfo().mSsid);
        assertEquals(Arrays.asList("Cloud 一键连接 good_lock"), rows());
    }

    // an open or one-key row of intensity 2 (-67..-77 dBm) asks first; -66 dBm connects at once
    @Test
    public void weakOpenOrOneKeyNetworkAsksFirst() throws Exception {
        // -77 and -67 fall in intensity 2 and ask first; -66 is just outside it and connects at
        // once.
        setScanResults(scan(A, -77, WPA, "Cloud"), scan(C, -67, OPEN, "Weak"), scan(D, -66, OPEN, "Fine"));
        start();
        waitUntil(() -> find(list(), "一键连接") != null);

        tap("Fine");
        assertNull(dialog());
        assertEnabled("Fine");
        Thread.sleep(1100);
        tap("Weak");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("\"Weak\"信号较弱，可能会连接失败，确认连接？"));
        assertNull(config("Weak"));
        // The test clicks the dialog's confirm button, reached through view id 100.
        click(dialog().findViewById(100));
        assertEnabled("Weak");
        Thread.sleep(1100);
        tap("Cloud");
        Dialog ask = dialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("\"Cloud\"信号较弱，可能会连接失败，确认连接？"));
        click(ask.findViewById(100));
        assertFalse(ask.isShowing());
        assertEquals(12, WifiEngine.getInstance().getCurActiveApInfo().mConState);
    }

    // the password dialog's connect button takes WEP 5-26 and WPA 8-63 characters, so not
    // the empty field it opens with
    @Test
    public void passwordLengthEnablesConnect() throws Exception {
        setScanResults(scan(B, -50, WEP, "Wep"), scan(C, -50, WPA, "Wpa"));
        start();
        tap("Wep");
        // The first entry is the state as the dialog opens; then lengths 4, 5, 26 and 27 give
        // false, true, true, false, which puts the WEP bounds at 5 and 26.
        assertEquals("[false, false, true, true, false]", enabledFor(4, 5, 26, 27));
        dialog().dismiss();
        Thread.sleep(1100);
        tap("Wpa");
        assertEquals("[false, false, true, true, false]", enabledFor(7, 8, 63, 64));
    }

    /** The connect button's state as the dialog opens, then with a password of each length. */
    private static String enabledFor(int... lengths) {
        MttInputTextDialog password = (MttInputTextDialog) dialog();
        EditText input = password.mPwdEditText.getEditTextView();
        List<Boolean> out = new ArrayList<Boolean>();
        out.add(password.getPositiveBtn().isEnabled());
        for (int length : lengths) {
            // Fills the field with that many characters, and the button state is read after each
            // change.
            input.setText("p".repeat(length));
            out.add(password.getPositiveBtn().isEnabled());
        }
        return out.toString();
    }

    // a tap within 1 s of the last accepted tap is dropped and does not restart the second
    @Test
    public void tapsWithinOneSecondAreDropped() throws Exception {
        setScanResults(scan(C, -50, OPEN, "Open"), scan(D, -50, OPEN, "Other"));
        start();
        click(find(list(), "Open")); // no settle here: the guard runs on real time
        assertEnabled("Open");
        Thread.sleep(500);
        // 500 ms after Open, this tap is dropped; the next one, 1100 ms after Open, is taken,
        // which shows the dropped tap did not restart the second.
        click(find(list(), "Other"));
        assertNull(config("Other"));
        Thread.sleep(600);
        click(find(list(), "Other"));
        assertEnabled("Other");
    }
}
