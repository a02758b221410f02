// Stand-in for the WiFi SDK's request manager, answering as the free-WiFi server from a store file.
package tmsdkobf;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.common.creator.BaseManagerC;

/**
 * The store file is named by the system property {@code tms.wifi.store}: UTF-8 text, one shared
 * hotspot per line, {@code bssid<TAB>ssid<TAB>customerType<TAB>score<TAB>password[<TAB>password...]};
 * blank lines and lines starting with # are skipped. Without a readable store the server counts as
 * unreachable.
 */
public class WupRequestManager extends BaseManagerC {

    private static final int ERR_SERVER_UNREACHABLE = -1;

    @Override
    public int getSingletonType() {
        return 2;
    }

    @Override
    public void onCreate(Context context) {
    }

    public int send(WifiCheckRequest request, AtomicReference<WifiCheckResponse> result) {
        String path = System.getProperty("tms.wifi.store");
        if (path == null) {
            TmsLogger.error("WupRequestManager", "no server");
            return ERR_SERVER_UNREACHABLE;
        }
        HashMap<String, String[]> store = new HashMap<String, String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("\t");
                    store.put(fields[0].toLowerCase(Locale.ROOT), fields);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            TmsLogger.error("WupRequestManager", "server unreachable:[" + e + "]");
            return ERR_SERVER_UNREACHABLE;
        }

        WifiCheckResponse response = new WifiCheckResponse();
        response.wifiItems = new ArrayList<ServerWifiItem>();
        for (WifiItemInfo itemInfo : request.wifiList) {
            String bssid = WifiDataEncoder.decodeBssid(itemInfo.bssid);
            String[] fields = store.get(bssid.toLowerCase(Locale.ROOT));
            if (fields == null) {
                continue;
            }
            ServerWifiItem item = new ServerWifiItem();
            item.bssid = WifiDataEncoder.encodeBssid(bssid);
            item.ssid = fields[1];
            item.customerType = Integer.parseInt(fields[2].trim());
            item.score = Integer.parseInt(fields[3].trim());
            item.safeType = itemInfo.safeType;
            item.wifiPasswords = new ArrayList<String>();
            for (int i = 4; i < fields.length; i++) {
                item.wifiPasswords.add(fields[i]);
            }
            response.wifiItems.add(item);
        }
        result.set(response);
        return 0;
    }
}
