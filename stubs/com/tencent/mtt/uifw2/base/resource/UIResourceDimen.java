// Stand-in for the host browser's UI framework dimensions: the switch button's pixel size.
package com.tencent.mtt.uifw2.base.resource;

public class UIResourceDimen {
    public static class dimen {
        public static int uifw_control_switch_btn_width = 52;
        public static int uifw_control_switch_btn_height = 32;
    }
}
