// Stand-in for the host browser's function window interface: the calls a window gets from its activity.
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

public interface IFunctionWindow {
    void onStart(boolean aChangeWindow);

    void onStop(boolean aChangeWindow);

    void onDestroy();

    boolean onBackPressed(int backType);

    void onReceiveInfo(Bundle bundle);

    void onRequestResult(int requestCode, int resultCode, Intent data);
}
