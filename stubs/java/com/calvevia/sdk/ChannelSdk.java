// Stand-in for the channel SDK's entry: it keeps the game's main activity.
package com.calvevia.sdk;

import android.app.Activity;
import android.util.Log;

public class ChannelSdk {
    private static final ChannelSdk INSTANCE = new ChannelSdk();
    Activity mainActivity;

    public static ChannelSdk getInstance() {
        return INSTANCE;
    }

    public void initMainActivity(Activity activity) {
        mainActivity = activity;
        Log.i("ChannelSdk", "initMainActivity: " + activity);
    }
}
