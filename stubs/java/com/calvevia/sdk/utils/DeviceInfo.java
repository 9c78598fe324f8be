// Replacement for the channel SDK's device info.
package com.calvevia.sdk.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo instance(Context context) {
        return INSTANCE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
