// Replacement for the channel SDK's client info: a short text of the OS version and device model.
package com.calvevia.sdk.net.info;

import android.os.Build;

public class ClientInfo {
    public static String build() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
