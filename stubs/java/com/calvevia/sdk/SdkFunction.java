// Stand-in for the channel SDK's sign-in, billing and screens. Sign-in is a guest account kept
// on the device; billing answers unpaid and never reports a payment; the screens log what they
// are handed.
package com.calvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.manager.ChannelSdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SdkFunction {
    private static final String TAG = "SdkFunction";
    private static final String PREFS = "channel_sdk_guest";
    private static final HashMap<String, Object> loginData = new HashMap<>();

    public static HashMap<String, Object> getLoginData() {
        return loginData;
    }

    public static void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        loginData.put("uid", uid);
        loginData.put("token", UUID.randomUUID().toString());
        ChannelSdkManager.getInstance().getUserInfo().setUid(uid);
        Log.i(TAG, "login: guest " + uid);
        ChannelSdkContext.listener.onResult(0, "login", loginData);
    }

    public static void logout() {
        Log.i(TAG, "logout");
        loginData.clear();
        ChannelSdkManager.getInstance().getUserInfo().setUid("");
        ChannelSdkContext.listener.onResult(1, "logout", new HashMap<>());
    }

    public static void openCancellation(Activity activity, JSONObject json) {
        Log.i(TAG, "openCancellation: " + json);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("uid").apply();
        logout();
    }

    public static void pay(Map<String, Object> order) {
        Log.i(TAG, "pay: " + new JSONObject(order));
        Log.i(TAG, "pay: unpaid");
    }

    public static void uploadRole(Map<String, Object> role) {
        Log.i(TAG, "uploadRole: " + new JSONObject(role));
    }

    public static void startChatWeb(Activity activity, String info, String uid, String roleName) {
        Log.i(TAG, "startChatWeb: " + info + " uid:" + uid + " roleName:" + roleName);
    }

    public static boolean isChannelExit() {
        return false;
    }

    public static void exit(ExitListener listener) {
        Log.i(TAG, "exit");
        listener.onConfirm();
    }
}
