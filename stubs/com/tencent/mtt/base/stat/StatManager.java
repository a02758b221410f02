// Stand-in for the host browser's StatManager: logs user behaviour keys.
package com.tencent.mtt.base.stat;

import com.tencent.common.utils.LogUtils;

public class StatManager {
    private static StatManager sInstance;

    public static synchronized StatManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatManager();
        }
        return sInstance;
    }

    public void userBehaviorStatistics(String key) {
        LogUtils.d("StatManager", "userBehaviorStatistics " + key);
    }
}
