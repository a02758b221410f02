// Stand-in for the host browser's main activity: shows the page the intent points at as text.
package com.tencent.mtt;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String url = data == null ? "" : data.toString();

        TextView text = new TextView(this);
        if (url.startsWith(ASSET_PREFIX)) {
            text.setText(Html.fromHtml(readAsset(url.substring(ASSET_PREFIX.length())), Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(url);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    private String readAsset(String path) {
        try {
            InputStream in = getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, "readAsset " + path + ": " + e);
            return "";
        }
    }
}
