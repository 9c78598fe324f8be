/*
 * Bridges a Cocos game's script layer and a channel login and payment SDK through static state and
 * static methods. The hosting activity, stored in appActivity, forwards its lifecycle, key, touch
 * and result callbacks here, and these are passed on to ChannelSdkContext. onCreate registers the
 * listener whose result codes drive login, logout and exit. Script-side GN_ calls read JSON
 * parameters, cache account, server and role details in static fields, and pass maps to
 * SdkFunction for role upload, payment, account deletion and chat or forum pages. Results go back
 * to script as window.NativeBridge calls evaluated on the game thread, and payment first fetches a
 * signature over HTTP on a worker thread.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.calvevia.GameFunction;
import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.ChannelSdkListener;
import com.calvevia.sdk.SdkFunction;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.xieyi.FirstActivityBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the class serves one activity at a time, and nothing in this class
 * assigns appActivity.
 */
public class SDKUtil {
    private static final String TAG = "SDKUtil";
    /**
     * Account id shared by login, server selection, userID updates, chat and account deletion;
     * whichever of these writes last wins.
     */
    static String userId = "";
    static String platformId = "";
    static String platformSData;
    /**
     * Server id kept as text; the role events parse it as an int when they upload.
     */
    static String serverID = "";
    static String roleId = "";
    static String roleGuild = "";
    static String roleName = "";
    static String serverName = "";
    /**
     * Starts as "0", which account deletion and the chat page send if no role event has arrived
     * yet; GN_onLevelChanged stores its integer level here as text.
     */
    static String roleLevel = "0";
    static String roleVIP = "";
    static String roleBalance = "";
    /**
     * Holds the int roleCTime value from role events, widened to long.
     */
    static long roleCTime;
    /**
     * Time in ms of the last login request that timeCount let through; 0 means none has been
     * accepted yet.
     */
    private static long timeOld = 0;
    private static Bundle savedInstanceState;

    /**
     * Must be set before onCreate and before any other method here that uses it, since every SDK
     * call, UI post and dialog takes it.
     */
    static AppActivity appActivity;
    static Boolean loginSuccess = false;
    static String orderId = "";
    static int UserId;
    /**
     * Gates whether onSDKLogout triggers a restart; every assignment shown sets it to true.
     */
    static boolean logoutRestart = true;
    static int rechargeAmount;
    /**
     * Last payment request parameters, kept as the caller's object.
     */
    static JSONObject czJsonParam;
    static String srvlist = "";
    static String srvlistPlanB = "";
    /**
     * Login payload built by LoginGame and read when its game-thread task runs; logout, SDK logout
     * and account deletion set it back to null.
     */
    static JSONObject loginMsg;

    public static String getSDKPlatformID() {
        return platformId;
    }

    public static String getSDKSlvList() {

        return srvlist;
    }

    public static String getSDKSlvList2() {
        return srvlistPlanB;
    }

    /**
     * The listener registered here is the path from SDK result codes to login, logout and exit;
     * codes not listed in the switch are ignored.
     */
    public static void onCreate(Bundle savedInstanceState) {
        ChannelSdkContext.init(appActivity, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String message, HashMap<String, Object> data) {
                switch (code) {
                    case 0:
                        Log.i(TAG, "onResult: " + "uid:" + SdkFunction.getLoginData().get("uid"));
                        // Login data is fetched again for each key; a missing uid or token arrives
                        // as null and becomes the text "null" inside LoginGame.
                        LoginGame((String) SdkFunction.getLoginData().get("uid"), (String) SdkFunction.getLoginData().get("token"));
                        //登录成功
                        break;
                    case 1:
                        // Codes 1, 7 and 10 all take the same logout and hot restart path.
                        onSDKLogout();
                        break;
                    case 7:
                        onSDKLogout();
                        break;
                    case 10:
                        onSDKLogout();
                        break;
                    case 997:
                        //退出游戏
                        appActivity.finish();
                        System.exit(0);
                        break;
                }
            }
        });
        ChannelSdk.getInstance().initMainActivity(appActivity);
    }

    /**
     * Concatenating with "" turns a null argument into the text "null", so loginMsg always gets
     * string values; for example sn = null gives userName "null".
     */
    public static void LoginGame(String sn, String accessKey) {
        String tmpSN = sn + "";
        String tmpToken = accessKey + "";
        userId = tmpSN;

        loginSuccess = true;
        loginMsg = new JSONObject();
        try {
            loginMsg.put("userName", tmpSN);
            loginMsg.put("sessionId", tmpToken);
            loginMsg.put("state", 1);
            // Integer division drops the milliseconds, so a reading of 5999 ms gives 5 whole
            // seconds.
            loginMsg.put("value1", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The script engine is driven from the game thread, so evaluation is queued there; the
        // task reads SDKUtil.loginMsg when it runs, not when it is queued.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String loginCB = SDKUtil.loginMsg.toString();
                Log.v(TAG, "Run Here=====>  NG_SDKLoginCB");
                // The JSON is placed inside a single-quoted script string, so NG_SDKLoginCB
                // receives text to parse, not an object.
                String result = "window.NativeBridge.NG_SDKLoginCB('" + loginCB + "')";
                CocosJavascriptJavaBridge.evalString(result);
            }
        });
    }

    public static void onBackPressed() {
        exitGame();
    }

    /**
     * The back key always opens the exit flow and returns true to consume it; other keys return
     * false so the caller can fall back to its own handling.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }


        return false;
    }

    public static boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a press counts; repeats from a held key and the up event
        // return false, so one press opens one exit prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Each forwarder passes the stored activity, not a caller-supplied one, so appActivity must be
     * the live activity.
     */
    public static void onResume() {
        ChannelSdkContext.onResume(appActivity);
    }

    public static void onStart() {
        ChannelSdkContext.onStart(appActivity);
    }

    public static void onRestart() {
        ChannelSdkContext.onRestart(appActivity);
    }

    public static void onPause() {
        ChannelSdkContext.onPause(appActivity);
    }

    public static void onStop() {
        ChannelSdkContext.onStop(appActivity);
    }

    public static void onDestroy() {
        ChannelSdkContext.onDestroy(appActivity);
    }

    public static void onSaveInstanceState(Bundle bundle) {
    }

    public static void onNewIntent(Intent intent) {
        ChannelSdkContext.onNewIntent(appActivity, intent);
    }

    /**
     * Activity starts go through the SDK wrapper with appActivity as the source.
     */
    public static void startActivityForResult(Intent intent, int requestCode) {
        ChannelSdkContext.startActivityForResult(appActivity, intent, requestCode);
    }

    public static void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        ChannelSdkContext.startActivityForResult(appActivity, intent, requestCode, bundle);
    }

    public static void startActivity(Intent intent) {
        ChannelSdkContext.startActivity(appActivity, intent);
    }

    public static void startActivity(Intent intent, Bundle bundle) {
        ChannelSdkContext.startActivity(appActivity, intent, bundle);
    }

    public static void onConfigurationChanged(Configuration configuration) {
        ChannelSdkContext.onConfigurationChanged(appActivity, configuration);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelSdkContext.onActivityResult(appActivity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelSdkContext.onRequestPermissionsResult(appActivity, requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        ChannelSdkContext.onWindowFocusChanged(appActivity, hasFocus);
    }

    /**
     * Touches are passed to the SDK and every event is reported as handled, whatever the SDK does
     * with it.
     */
    public static boolean dispatchTouchEvent(MotionEvent motionEvent) {
        ChannelSdkContext.dispatchTouchEvent(appActivity, motionEvent);
        return true;
    }

    /**
     * Clears the login payload, then, while logoutRestart is true, requests a hot restart, which
     * notifies the script side instead of relaunching the process.
     */
    public static void onSDKLogout() {
        loginMsg = null;
        if (logoutRestart) {
            JSONObject logoutMsg = new JSONObject();
            try {
                //热重启
                logoutMsg.put("restartMode", "hot");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logoutRestart = true;
            restartGame(logoutMsg);
        }
    }

    /**
     * A null param does nothing; a param without restartMode makes getString throw JSONException,
     * which is logged and also does nothing. Only the exact value "cold" relaunches; "hot" and
     * every other value take the notify path.
     */
    public static void restartGame(JSONObject param) {
        Log.d(TAG, "restartGame - begin");
        if (param == null) return;
        try {
            String reStartType = param.getString("restartMode");
            if (reStartType != null && reStartType.equals("cold")) {
                //冷重启，杀进程重开游戏
                appActivity.finish();
                // The package's launcher intent is started in a new task with CLEAR_TOP, then
                // System.exit ends this process, so the relaunched activity comes up without the
                // old static state.
                Intent i = appActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(appActivity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appActivity.startActivity(i);
                System.exit(0);
            } else {
                //热重启，通知CP进行游戏重启
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Polls every 1 ms until the activity has window focus, so the
                                    // script is told only once the game window is in front again;
                                    // the loop ends after one notice, and an interrupt ends it
                                    // with no notice.
                                    while (true) {
                                        //休眠，单位为ms
                                        Thread.sleep(1L);
                                        //等待 Activity 重新获得窗口焦点后再通知游戏
                                        synchronized (this) {
                                            // The lock is taken on this Runnable instance.
                                            if (appActivity.hasWindowFocus()) {
                                                // 在此处开始游戏注销处理...
                                                Log.d(TAG, "Delay Logout");
                                                // The logout notice is an empty JSON object, so
                                                // NG_Logout receives the text "{}".
                                                JSONObject msg = new JSONObject();
                                                CocosHelper.runOnGameThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String loginCB = msg.toString();
                                                        Log.v(TAG, "Run Here=====>  NG_Logout:" + loginCB);
                                                        String result = "window.NativeBridge.NG_Logout('" + loginCB + "')";
                                                        CocosJavascriptJavaBridge.evalString(result);
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttle for login requests: the first call only records the time and returns false; later
     * calls return true, meaning blocked, while under 9000 ms have passed since the last accepted
     * call, and they do not move that time. Example: calls at 0, 5000, 9500 and 12000 ms return
     * false, true, false (time now 9500), then true.
     */
    public static boolean timeCount() {
        if (timeOld == 0) {
            timeOld = System.currentTimeMillis();
            return false;
        }

        long timeNew = System.currentTimeMillis();
        if (timeNew - timeOld < 9000) {
            return true;
        }
        timeOld = timeNew;
        return false;
    }

    /**
     * Must run on the UI thread because it builds and shows a dialog; Android delivers the key
     * events that reach it on that thread.
     */
    public static void exitGame() {
        // When the channel provides its own exit prompt, its confirm finishes and exits and its
        // cancel leaves the game running; otherwise a local dialog is shown.
        if (SdkFunction.isChannelExit()){
            SdkFunction.exit(new ExitListener() {
                @Override
                public void onConfirm() {
                    appActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onCancel() {
                }
            });
        }else {
            // Cancelable, so back or a touch outside dismisses it just as the "返回" button does,
            // which adds nothing beyond the default dismiss.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appActivity);
            alertDialogBuilder.setTitle("确定退出游戏吗");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogBuilder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This button exits the process directly without finishing the activity first,
                    // unlike the channel's confirm path.
                    System.exit(0);
                }
            });
            alertDialogBuilder.show();
        }
    }

    public static void GN_initNativeFunc() {
    }

    /**
     * Runs on the UI thread; a login request within 9 s of the last accepted one is dropped
     * without any notice to the script side.
     */
    public static void GN_accountLogin() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeCount()) {
                    return;
                }
                SdkFunction.login(appActivity);
            }
        });
    }

    /**
     * Clears the login payload and re-arms logoutRestart before asking the SDK to log out on the
     * UI thread; param is not read.
     */
    public static void GN_accountLogout(JSONObject param) {
        loginMsg = null;
        logoutRestart = true;
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkFunction.logout();
            }
        });
    }

    /**
     * Payment runs in two stages: a signature request on a worker thread, then SdkFunction.pay on
     * the UI thread with that signature. The param object is also kept in czJsonParam.
     */
    public static void GN_onCallOF(JSONObject param) {
        czJsonParam = param;
        String productName = "nullProductName";
        String productId = "nullProductId";
        String productPrice = "nullProductPrice";
        // These locals shadow the static role and user fields, so a payment request never changes
        // the cached role state.
        String roleName = "NoName";
        String roleId = "";
        String roleLevel = "";
        String serverId = "NoSrvID";
        String serverName = "NoSrvName";
        String userId = "NoUID";
        String ext = "";
        String order = "";
        String channelId = "";
        String pid = "";


        Log.d(TAG, "rechargeMoney parameters:" + param.toString());
        // All reads share one try block, so the first missing key stops the rest: if "srvDomain"
        // is absent, ext, order, channelId and pid keep their defaults while the values read
        // before it are kept. srvDomain is read only so that its absence ends the block there.
        try {
            productName = param.getString("productName");
            productId = param.getString("productId");
            productPrice = param.getString("productPrice");
            roleName = param.getString("roleName");
            roleId = param.getString("roleId");
            roleLevel = param.getString("roleLevel");
            serverId = param.getString("serverId");
            serverName = param.getString("serverName");
            userId = param.getString("userId");
            param.getString("srvDomain");
            ext = param.getString("ext");
            order = param.getString("order");
            channelId = param.getString("channelId");
            pid = param.getString("pid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The final copies exist because the try block reassigns the originals, and the anonymous
        // callback and the lambda may only capture effectively final locals.
        String finalProductPrice = productPrice;
        String finalRoleId = roleId;
        String finalOrder = order;
        // platform joins pid and channelId with an underscore; pid "3" and channelId "7" give
        // "3_7", and two missing keys give "_". It becomes the notify URL's platform value.
        String platform = pid + "_" + channelId;
        String notifyUrl = "http://pay-api.example/payNotify.php?platform=" + platform;
        String finalServerId = serverId;
        String finalProductId = productId;
        String finalRoleName = roleName;
        String finalServerName = serverName;
        String finalProductName = productName;
        String finalExt = ext;
        String finalRoleLevel = roleLevel;

        HTTPPOSTConnect(userId, finalProductPrice, finalRoleId, finalOrder, ext, new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // 请求成功时执行此方法，response为返回的内容
                        try {
                            Log.i(TAG, "onSuccess: "+response);
                            // onSuccess is called for any status whose body could be read, error
                            // statuses included, so a body that is not JSON throws here and no
                            // payment starts; a missing "data" field gives an empty game_sign.
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.optString("code");
                            String signed = jsonObject.optString("data");
                            // onSuccess already runs on the UI thread, so this post only defers
                            // the pay call to a later turn of the main loop.
                            appActivity.runOnUiThread(()->
                            {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("role_id", finalRoleId);
                                map.put("server_id", finalServerId);
                                map.put("order", finalOrder);
                                map.put("amount", finalProductPrice);
                                map.put("product_id", finalProductId);
                                map.put("role_name", finalRoleName);
                                map.put("server_name", finalServerName);
                                map.put("product_name", finalProductName);
                                map.put("extend", finalExt);
                                map.put("level", finalRoleLevel);
                                map.put("notify_url", notifyUrl);
                                map.put("game_sign", signed);
                                SdkFunction.pay(map);
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 处理JSON解析异常
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // 请求失败时执行此方法
                        appActivity.runOnUiThread(()-> {Log.i(TAG, "onFailure: 请求失败");

                        });
                    }

                    @Override
                    public void onResponseCode(int responseCode) {
                        // 获取HTTP响应码
                        Log.d("HTTP", "响应码: " + responseCode);
                    }

                }
        );

    }

    /**
     * Reads the key "userID" with a capital ID, unlike the "userId" key used by server selection;
     * a missing key leaves userId unchanged.
     */
    public static void GN_onUserIDUpdated(JSONObject param) {
        try {
            userId = param.getString("userID");
            Log.d(TAG, "userIDUpdated:" + userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void GN_selectGameMod(JSONObject param) {
    }

    public static void GN_showSDKAgreement(JSONObject param) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "showAgreementDialog: ");
            }
        });
    }

    /**
     * Updates userId, serverID and serverName in that order; a missing key stops at that point,
     * the exception is swallowed without a log, and fields assigned before it stay updated.
     */
    public static void GN_onSelectServer(JSONObject param) {
        Log.d(TAG, "onSelectServer: " + param.toString());
        try {
            userId = param.getString("userId");
            serverID = param.getString("zoneId");
            serverName = param.getString("zoneName");
            Log.d(TAG, "onSelectServer: " + serverID + "," + serverName);
        } catch (JSONException e) {
        }
    }

    /**
     * Stores role details in the static fields and reports a "create" role event; fields assigned
     * before a failing read stay updated.
     */
    public static void GN_onNewRole(JSONObject param) {
        try {
            serverID = param.getString("zoneId");
            serverName = param.getString("zoneName");
            roleId = param.getString("roleId");
            roleName = param.getString("roleName");
            roleCTime = param.getInt("roleCTime");
            roleLevel = param.getString("roleLevel");
            roleVIP = param.getString("roleVIPLev");
            roleBalance = param.getString("roleBalance");
            roleGuild = param.getString("roleGuild");
            Log.d(TAG, "onNewRole: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);
            Map<String, Object> map = new HashMap<String, Object>(); //存储接口的入参变量
            // 创建者目前都传一样的数据，这里目前只改变服务器id，创建者需要根据实际情况传入数据
            map.put("server_id", Integer.parseInt(serverID));
            map.put("server_name", serverName);
            //角色ID
            map.put("role_id", roleId);
            //角色名
            map.put("role_name", roleName);
            //等级
            map.put("level", roleLevel);
            //账户ID
            map.put("balanceid", Integer.parseInt(roleBalance));
            //账户名称
            map.put("balancename", "yuanbao");
            //金额，整数
            map.put("balancenum", "999");
            //VIP
            map.put("vip", Integer.parseInt(roleVIP));
            //战力
            map.put("power", "3456");
            //性别
            map.put("gender", "male");
            //职业ID
            map.put("professionid", "12");
            //职业名称
            map.put("profession", "warlock");
            //轮回
            map.put("turn_level", "123");
            //创建  或者 启动
            map.put("type", "create");
            //公会ID
            map.put("partyid", 110);
            //公会名称
            map.put("partyname", "china public security org");
            // Apart from server, role, level, balance id and VIP, the values are fixed literals,
            // the same in every upload; only "type" differs between the create, start and upgrade
            // events.
            SdkFunction.uploadRole(map);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upload as GN_onNewRole with type "start"; the first log shows the cached values from
     * before this call overwrites them.
     */
    public static void GN_onEnterGame(JSONObject param) {
        Log.d(TAG, "onEnterGame: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);
        try {
            serverID = param.getString("zoneId");
            serverName = param.getString("zoneName");
            roleId = param.getString("roleId");
            roleName = param.getString("roleName");
            roleCTime = param.getInt("roleCTime");
            roleLevel = param.getString("roleLevel");
            roleVIP = param.getString("roleVIPLev");
            roleBalance = param.getString("roleBalance");
            roleGuild = param.getString("roleGuild");
            Log.d(TAG, "onEnterGame: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);
            Map<String, Object> map = new HashMap<String, Object>(); //存储接口的入参变量
            // 创建者目前都传一样的数据，这里目前只改变服务器id，创建者需要根据实际情况传入数据
            map.put("server_id", Integer.parseInt(serverID));
            map.put("server_name", serverName);
            //角色ID
            map.put("role_id", roleId);
            //角色名
            map.put("role_name", roleName);
            //等级
            map.put("level", roleLevel);
            //账户ID
            map.put("balanceid", Integer.parseInt(roleBalance));
            //账户名称
            map.put("balancename", "yuanbao");
            //金额，整数
            map.put("balancenum", "999");
            //VIP
            map.put("vip", Integer.parseInt(roleVIP));
            //战力
            map.put("power", "3456");
            //性别
            map.put("gender", "male");
            //职业ID
            map.put("professionid", "12");
            //职业名称
            map.put("profession", "warlock");
            //轮回
            map.put("turn_level", "123");
            //创建  或者 启动
            map.put("type", "start");
            //公会ID
            map.put("partyid", 110);
            //公会名称
            map.put("partyname", "china public security org");
            SdkFunction.uploadRole(map);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the level comes from param; every other field comes from the last GN_onNewRole or
     * GN_onEnterGame. Before either has run, serverID is "" and parseInt throws, so no upload
     * happens.
     */
    public static void GN_onLevelChanged(JSONObject param) {
        Log.d(TAG, "onLevelChanged: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);
        Log.d(TAG, "onLevelChanged");
        try {
            // curr_level is read as an int and stored as text, so 35 becomes "35".
            roleLevel = "" + param.getInt("curr_level");
            Log.d(TAG, "onLevelChanged: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);
            Map<String, Object> map = new HashMap<String, Object>(); //存储接口的入参变量
            // 创建者目前都传一样的数据，这里目前只改变服务器id，创建者需要根据实际情况传入数据
            map.put("server_id", Integer.parseInt(serverID));
            map.put("server_name", serverName);
            //角色ID
            map.put("role_id", roleId);
            //角色名
            map.put("role_name", roleName);
            //等级
            map.put("level", roleLevel);
            //账户ID
            map.put("balanceid", Integer.parseInt(roleBalance));
            //账户名称
            map.put("balancename", "yuanbao");
            //金额，整数
            map.put("balancenum", "999");
            //VIP
            map.put("vip", Integer.parseInt(roleVIP));
            //战力
            map.put("power", "3456");
            //性别
            map.put("gender", "male");
            //职业ID
            map.put("professionid", "12");
            //职业名称
            map.put("profession", "warlock");
            //轮回
            map.put("turn_level", "123");
            //创建  或者 启动
            map.put("type", "upgrade");
            //公会ID
            map.put("partyid", 110);
            //公会名称
            map.put("partyname", "china public security org");
            SdkFunction.uploadRole(map);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static void GN_onQuestIDChanged(JSONObject param) {
        try {
            int currQuestID = param.getInt("quest_id_end");
            int prevQuestID = param.getInt("quest_id_begin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void GN_buyItemWithYB(JSONObject param) {
        try {
            String itemName = param.getString("itemName");
            int itemCount = param.getInt("itemCount");
            int itemPrice = param.getInt("itemPrice");
            Log.d(TAG, "buyItemInMall:" + itemName + " ,count:" + itemCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears login state and re-arms logoutRestart, then hands the cached account and role fields
     * to the SDK's cancellation page; param is not read. Fields never set are sent as "", and the
     * level as "0".
     */
    public static void GN_deleteAccount(JSONObject param) {
        Log.d(TAG, "deleteAccount");
        loginMsg = null;
        logoutRestart = true;
        JSONObject logoutMsg = new JSONObject();
        try {
            logoutMsg.put("uid", userId);
            logoutMsg.put("role_name", roleName);
            logoutMsg.put("server_id", serverID);
            logoutMsg.put("server_name", serverName);
            logoutMsg.put("level", roleLevel);
            // extend joins roleId and roleName with a colon, so "1001" and "Ann" give "1001:Ann".
            logoutMsg.put("extend", roleId + ":" + roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkFunction.openCancellation(appActivity,logoutMsg);
        Log.i(TAG, "GN_deleteAccount: json:"+logoutMsg);
    }

    // 读取目标事件参数，目前不做上报
    public static void GN_reportEvent(JSONObject param) {
        // Every listed key must be present; the first missing one throws and ends the method with
        // a logged stack trace.
        Log.i(TAG, "GN_reportEvent: parameters::" + param.toString());

        try {
            String roleId = param.getString("roleId");
            String zoneId = param.getString("zoneId");
            String zoneName = param.getString("zoneName");
            String roleName = param.getString("roleName");
            String roleLevel = param.getString("roleLevel");
            String roleGuild = param.getString("roleGuild");
            String report_type = param.getString("report_type");
            String task_type = param.getString("task_type");
            String task_value = param.getString("task_value");
            String task_id = param.getString("task_id");
            String task_name = param.getString("task_name");

            if (report_type.equals("1")) {

            } else if (report_type.equals("2")) {

            } else if (report_type.equals("3")) {

            } else if (report_type.equals("4")) {

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chat page gets the cached level, VIP and server name as a JSON string, plus the cached
     * userId and roleName; param is only logged.
     */
    public static void GN_wxKefu(JSONObject param) {
        Log.i(TAG, "GN_wxKefu: parameters::" + param.toString());
        try {
            JSONObject roleInfo = new JSONObject();
            String gameName = "部落传奇";
            roleInfo.put("game_name", gameName);
            roleInfo.put("level", roleLevel);
            roleInfo.put("vip", roleVIP);
            roleInfo.put("server_name", serverName);
            SdkFunction.startChatWeb(appActivity, roleInfo.toString(), userId, roleName);
            Log.i(TAG, "GN_wxKefu: " + roleInfo.toString() + "   " + userId + "        " + roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the UI thread, revokes privacy consent through FirstActivityBase, then kills the process.
     */
    public static void GN_cancelSDKAgreement(JSONObject param) {
        Log.i(TAG, "GN_cancelSDKAgreement: parameters::" + param.toString());
        // 回调通知
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirstActivityBase.cancelPrivacy(appActivity);

                // A Handler built without arguments binds to the current thread's looper, here the
                // main one, so the kill runs on the main thread 100 ms later, after work already
                // queued ahead of it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 100);
            }
        });
    }

    /**
     * The forum is opened with the game name, roleId, roleName and serverName passed directly;
     * roleInfo only feeds the log line, and param is only logged.
     */
    public static void GN_haoping(JSONObject param) {
        Log.i(TAG, "GN_haoping: parameters::" + param.toString());
        try {
            JSONObject roleInfo = new JSONObject();
            String gameName = "部落传奇";
            roleInfo.put("game_name", gameName);
            roleInfo.put("level", roleLevel);
            roleInfo.put("vip", roleVIP);
            roleInfo.put("server_name", serverName);
            GameFunction.INSTANCE.openForum(appActivity, gameName, roleId,roleName,serverName);
            Log.i(TAG, "GN_haoping: " + roleInfo.toString() + "   " + userId + "        " + roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one payment-sign request on a new thread and reports back on the UI thread:
     * onResponseCode first, then onSuccess with the body, or onFailure for any exception. A null
     * callback only skips the reports.
     */
    private static void HTTPPOSTConnect(String uid, String amount, String roleId, String order, String extend, HttpCallback callback){
// Launching a background thread for network request
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                // Construct JSON data
                    JSONObject jsonParam = new JSONObject();
                    // The same five values go both into the JSON body and, URL-encoded, into the
                    // query string.
                    jsonParam.put("uid", uid);
                    jsonParam.put("amount", amount);
                    jsonParam.put("roleId", roleId);
                    jsonParam.put("order", order);
                    jsonParam.put("extend", extend);

                    String jsonParamString = jsonParam.toString();
                    Log.e("Registersendcode：", jsonParamString);

                // Setup the connection
                    String link = System.getProperty("pay.api", "https://pay-api.example") + "/yh/paySign.php?uid="+URLEncoder.encode(uid, "UTF-8")
                            +"&amount="+URLEncoder.encode(amount, "UTF-8")
                            +"&roleId="+URLEncoder.encode(roleId, "UTF-8")
                            +"&order="+URLEncoder.encode(order, "UTF-8")
                            +"&extend="+URLEncoder.encode(extend, "UTF-8"); // URL to send POST request
                    // The base address comes from the "pay.api" system property when set,
                    // otherwise from the built-in default; a null argument makes URLEncoder.encode
                    // throw NullPointerException, which ends up in onFailure.
                    URL url = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Set HTTP method to POST
                    conn.setRequestMethod("POST");

                // Enable input and output streams
                    conn.setDoInput(true);
                    // Output must be enabled before getOutputStream; without it the body write
                    // throws.
                    conn.setDoOutput(true);

                // Set the content type as JSON
                    conn.setRequestProperty("Content-Type", "application/json; utf-8");
                    conn.setRequestProperty("Accept", "application/json");

                // Write JSON data to the connection's output stream

                    OutputStream os = conn.getOutputStream();
                    os.write(jsonParamString.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    // getResponseCode completes the request if needed and blocks until the status
                    // line arrives.
                    int responseCode = conn.getResponseCode();
                    Log.e("Registersendcode", "Response Code: " + responseCode);

                    // 通知调用者响应码
                    if (callback != null) {
                        // The code is posted before the body is read, and both posts go to the
                        // same main queue, so onResponseCode runs before onSuccess.
                        appActivity.runOnUiThread(() -> callback.onResponseCode(responseCode));
                    }


                // Check if the request was successful
                    BufferedReader reader;
                    // A 2xx status reads the normal stream; any other status reads the error
                    // stream, and that body is still passed to onSuccess. If the server sent no
                    // error body, getErrorStream gives null and the resulting exception goes to
                    // onFailure.
                    if (responseCode >= 200 && responseCode < 300) {
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    }
                // Read the response
                    StringBuffer response = new StringBuffer();
                    String line;
                    // readLine drops line breaks, so a body of "{", "\"code\":0" and "}" on three
                    // lines arrives as {"code":0}.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    Log.e("Registersendcode", "响应内容："+response.toString());

                    if (callback != null) {
                        appActivity.runOnUiThread(() -> callback.onSuccess(response.toString()));
                    }

                    // Parse the JSON response
                    JSONObject jsonResponse = new JSONObject(response.toString());

                    // Disconnect the connection
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Registersendcode", "请求异常：" + e.getMessage());

                    // 在主线程通知失败
                    if (callback != null) {
                        appActivity.runOnUiThread(() -> callback.onFailure(e));
                    }

                }
            }
        }).start();
    }

}
