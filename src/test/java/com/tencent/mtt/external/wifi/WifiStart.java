/*
 * Runs the window start as a one-method JUnit request so the Robolectric runner boots the app,
 * then prints the window's texts one per line.
 */
package com.tencent.mtt.external.wifi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start: WifiLaunchActivity under Robolectric, its host here, on the device a data
 * file describes (scan results, saved networks, the cloud-password store); prints what the window
 * then shows. Usage: WifiStart DEVICE_FILE
 */
@RunWith(RobolectricTestRunner.class)
public class WifiStart {

    public static void main(String[] args) {
        // The test method reads the device file path from this property, since JUnitCore passes no
        // arguments; args[0] must be given.
        System.setProperty("wifi.device", args[0]);
        Result result = new JUnitCore().run(Request.method(WifiStart.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Traces go to standard error, so standard output holds only texts; any failure exits with
        // 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        WifiTestDevice.reset();
        WifiTestDevice.load(new File(System.getProperty("wifi.device")));
        Activity activity = Robolectric.buildActivity(WifiLaunchActivity.class).setup().get();
        // the first scan, the cloud-password answer from the store, and the panel's redraws
        WifiTestDevice.settle();
        // settle runs only what is due now; moving the looper clock 5000 ms lets delayed work run
        // before the last settle.
        WifiTestDevice.advance(5000);
        WifiTestDevice.settle();
        for (String text : WifiTestDevice.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
