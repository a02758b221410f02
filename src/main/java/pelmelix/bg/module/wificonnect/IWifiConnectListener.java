package pelmelix.bg.module.wificonnect;

import java.util.List;

public interface IWifiConnectListener {
    
    void onCheckResult(int resultCode, List<wifiInfoPublic> infoList);
    
    void onConnectResult(int resultCode, wifiInfoPublic wifiInfo);
}
