// Stand-in for the WiFi SDK's manager creator: builds managers by reflection and keeps the singletons.
package pelmelix.common.creator;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import pelmelix.common.PELMELIXContext;

import tmsdkobf.TmsLogger;

public class ManagerCreatorC {

    private static HashMap<Class<?>, BaseManagerC> sManagers = new HashMap<Class<?>, BaseManagerC>();

    public static synchronized <T extends BaseManagerC> T getManager(Class<T> clazz) {
        BaseManagerC kept = sManagers.get(clazz);
        if (kept != null) {
            return clazz.cast(kept);
        }
        T manager;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            manager = constructor.newInstance();
        } catch (Exception e) {
            TmsLogger.error("ManagerCreatorC", "getManager failed:[" + clazz.getName() + "]" + e);
            return null;
        }
        manager.onCreate(PELMELIXContext.getApplicaionContext());
        if (manager.getSingletonType() == 2) {
            sManagers.put(clazz, manager);
        }
        return manager;
    }
}
