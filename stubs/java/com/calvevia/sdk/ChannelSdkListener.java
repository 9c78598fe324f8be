// Stand-in for the channel SDK's result listener: the SDK answers through it (0 signed in,
// 1 signed out).
package com.calvevia.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {
    void onResult(int code, String message, HashMap<String, Object> data);
}
