// Stand-in for the host browser's view resource manager: only the "no resource" id.
package com.tencent.mtt.uifw2.base.ui.widget;

public class QBViewResourceManager {
    public static final int NONE = 0;
}
