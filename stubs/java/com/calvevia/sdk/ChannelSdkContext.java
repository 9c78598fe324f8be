// Stand-in for the channel SDK's activity hooks. init keeps the listener the SDK answers through
// and loads the channel config; the startActivity hooks start through the activity they are
// handed; the other hooks do nothing.
package com.calvevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.calvevia.sdk.config.Configurationer;

public class ChannelSdkContext {
    private static final String TAG = "ChannelSdkContext";
    static ChannelSdkListener listener;

    public static void init(Activity activity, ChannelSdkListener channelSdkListener) {
        listener = channelSdkListener;
        Configurationer.getInstance().load(activity);
        Log.i(TAG, "init: " + activity);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle bundle) {
        activity.startActivity(intent, bundle);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle bundle) {
        activity.startActivityForResult(intent, requestCode, bundle);
    }

    public static void onResume(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
