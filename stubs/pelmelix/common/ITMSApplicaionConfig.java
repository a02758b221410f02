// Stand-in for the WiFi SDK's application config callback: the app returns the SDK's settings.
package pelmelix.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> src);
}
