/*
 * Holds one access point's display state, shared by the engine's scan list and the SDKs' answers;
 * the engine changes these objects in place.
 */
package com.tencent.mtt.external.wifi.core;

/**
 * One access point as the module shows it. mSsid holds the SSID without quotes.
 * mConState: -1 none, 0 not connected, 1 and 2 connecting, 3 getting an IP address, 4 connected,
 * 5 wrong password, 6, 7 and 11 failed, 8 and 12 connecting, 10 disconnected.
 * mSafeType: 0 open, 1 WPA/PSK, 2 WEP, 3 EAP, -1 unknown.
 */
public class WifiApInfo implements Cloneable {
    public String mSsid;
    public String mBssid;
    public int mLevel;
    public int mConState = -1;
    public int mSafeType = -1;
    public boolean mHasCloudPassword;
    public boolean mIsSavedWifi;
    public String mPassword;
    public int mSdkId;

    @Override
    public WifiApInfo clone() {
        try {
            // Shallow copy: all fields are primitives or immutable Strings, so a clone's fields
            // can be changed without touching the original.
            return (WifiApInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // mPassword is left out of the text, so logging an entry never prints it.
        return "WifiApInfo{ssid=" + mSsid + ", bssid=" + mBssid + ", level=" + mLevel
                + ", conState=" + mConState + ", safeType=" + mSafeType
                + ", hasCloudPassword=" + mHasCloudPassword + ", isSavedWifi=" + mIsSavedWifi
                + ", sdkId=" + mSdkId + "}";
    }
}
