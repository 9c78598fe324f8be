/*
 * Drives the launched AppActivity through its GN_ entries with JSON strings and checks what
 * reaches the log. Lines tagged CocosJavascriptJavaBridge hold the calls sent back to the game's
 * scripts, SdkFunction lines hold what the SDK was handed, and other tags mark SDKUtil, forum and
 * privacy steps. Work posted to the main looper is drained through awaitLog, which idles the
 * looper and polls the log. The tests cover login debouncing, logout held until window focus,
 * order signing against a local server, role reports, account deletion, support screens, privacy
 * withdrawal, bad input, the back key, the receiver and startActivity.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.calvevia.sdk.SdkFunction;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Calls AppActivity's GN_* entries as the game's scripts do, on the launched app. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Tag of the calls sent back to the game's scripts, e.g.
     * "window.NativeBridge.NG_Logout('{}')".
     */
    private static final String GAME = "CocosJavascriptJavaBridge";
    private static final String SDK = "SdkFunction";
    /**
     * One role as the game sends it: zoneId and zoneName become the server id and name, and all
     * values but roleCTime are strings.
     */
    private static final String ROLE = "{\"zoneId\":\"7\",\"zoneName\":\"S7\",\"roleId\":\"1001\",\"roleName\":\"hero\","
            + "\"roleCTime\":1700000000,\"roleLevel\":\"30\",\"roleVIPLev\":\"2\",\"roleBalance\":\"5\",\"roleGuild\":\"g\"}";

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper, where the game thread and runOnUiThread post, until tag logs text. */
    private static String awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String found = findLog(tag, text);
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing logged by " + tag + " with " + text);
    }

    /**
     * Returns the first message of tag containing text, or null; an empty text matches any
     * message.
     */
    private static String findLog(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Parses all that follows the first occurrence of prefix: "pay: {"order":"o9"}" with prefix
     * "pay: " gives {"order":"o9"}.
     */
    private static JSONObject jsonAfter(String prefix, String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf(prefix) + prefix.length()));
    }

    private void assertLogoutOnceFocused() throws Exception {
        // The sleep and idle give background work time to post, so a missing NG_Logout means it
        // waits for focus rather than that it is slow.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, findLog(GAME, "NG_Logout"));
        controller.windowFocusChanged(true);
        assertEquals("window.NativeBridge.NG_Logout('{}')", awaitLog(GAME, "NG_Logout"));
    }

    @Test
    public void signInSendsGuestSessionAndDropsRepeatWithin9s() throws Exception {
        // Seconds since the epoch, a lower bound for the login time in value1.
        long before = System.currentTimeMillis() / 1000;
        AppActivity.GN_accountLogin("{}");
        String line = awaitLog(GAME, "NG_SDKLoginCB");
        // The callback line carries its JSON between the first "('" and the last "')".
        JSONObject login = new JSONObject(line.substring(line.indexOf("('") + 2, line.lastIndexOf("')")));
        assertEquals(SdkFunction.getLoginData().get("uid"), login.getString("userName"));
        assertEquals(SdkFunction.getLoginData().get("token"), login.getString("sessionId"));
        assertEquals(1, login.getInt("state"));
        assertTrue(login.getLong("value1") >= before);

        // A second call right after, well inside the window the name gives as 9 s, must reach
        // neither the SDK login nor the game callback.
        ShadowLog.clear();
        AppActivity.GN_accountLogin("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, findLog(SDK, "login"));
        assertEquals(null, findLog(GAME, "NG_SDKLoginCB"));
    }

    @Test
    public void signOutRestartsGameOnceFocused() throws Exception {
        AppActivity.GN_accountLogout("{}");
        awaitLog(SDK, "logout");
        assertLogoutOnceFocused();
    }

    @Test
    public void hotRestartTellsGameOnceFocused() throws Exception {
        // A hot restart sends the game the same NG_Logout as a sign-out, again only once the
        // window has focus.
        AppActivity.GN_restartGame("{\"restartMode\":\"hot\"}");
        assertLogoutOnceFocused();
    }

    @Test
    public void paySignsOrderThenHandsItToSdk() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        List<JSONObject> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each decoded query and JSON body and always answers code 0 with data SIGNED,
        // which must come back as the order's game_sign.
        server.createContext("/yh/paySign.php", exchange -> {
            queries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            try {
                bodies.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] answer = "{\"code\":0,\"data\":\"SIGNED\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Base URL for the sign request; only the path /yh/paySign.php is served.
        System.setProperty("pay.api", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            AppActivity.GN_onCallOF("{\"productName\":\"gold\",\"productId\":\"p6\",\"productPrice\":\"6\",\"roleName\":\"hero\","
                    + "\"roleId\":\"1001\",\"roleLevel\":\"30\",\"serverId\":\"7\",\"serverName\":\"S7\",\"userId\":\"u1\","
                    + "\"srvDomain\":\"d\",\"ext\":\"x\",\"order\":\"o9\",\"channelId\":\"12\",\"pid\":\"3\"}");
            JSONObject order = jsonAfter("pay: ", awaitLog(SDK, "pay: {"));
            // The signing fields go both in the query, in this order, and in the JSON body.
            assertEquals("uid=u1&amount=6&roleId=1001&order=o9&extend=x", queries.get(0));
            assertEquals("u1", bodies.get(0).getString("uid"));
            assertEquals("6", bodies.get(0).getString("amount"));
            assertEquals("1001", bodies.get(0).getString("roleId"));
            assertEquals("o9", bodies.get(0).getString("order"));
            assertEquals("x", bodies.get(0).getString("extend"));
            assertEquals("SIGNED", order.getString("game_sign"));
            assertEquals("o9", order.getString("order"));
            assertEquals("p6", order.getString("product_id"));
            // The platform suffix is pid then channelId: pid 3 and channelId 12 give
            // platform=3_12.
            assertTrue(order.getString("notify_url").endsWith("platform=3_12"));

            // Without srvDomain, ext, order, channelId and pid keep their defaults.
            ShadowLog.clear();
            AppActivity.GN_onCallOF("{\"productName\":\"gold\",\"productId\":\"p6\",\"productPrice\":\"6\",\"roleName\":\"hero\","
                    + "\"roleId\":\"1001\",\"roleLevel\":\"30\",\"serverId\":\"7\",\"serverName\":\"S7\",\"userId\":\"u1\","
                    + "\"ext\":\"x\",\"order\":\"o9\",\"channelId\":\"12\",\"pid\":\"3\"}");
            order = jsonAfter("pay: ", awaitLog(SDK, "pay: {"));
            // The defaults are empty even though this JSON still has ext, order, channelId and
            // pid: order= and extend= are blank and the platform suffix is just "_".
            assertEquals("uid=u1&amount=6&roleId=1001&order=&extend=", queries.get(1));
            assertEquals("", order.getString("order"));
            assertTrue(order.getString("notify_url").endsWith("platform=_"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void roleReportsCreateStartUpgrade() throws Exception {
        // Four calls but only three SDK reports are expected, so exactly one of the two
        // GN_onNewRole calls uploads nothing; the first one carries an empty roleBalance.
        AppActivity.GN_onNewRole(ROLE.replace("\"roleBalance\":\"5\"", "\"roleBalance\":\"\""));
        AppActivity.GN_onNewRole(ROLE);
        AppActivity.GN_onEnterGame(ROLE);
        AppActivity.GN_onLevelChanged("{\"curr_level\":31}");
        List<JSONObject> roles = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDK)) {
            roles.add(jsonAfter("uploadRole: ", item.msg));
        }
        assertEquals(3, roles.size());
        assertEquals("create", roles.get(0).getString("type"));
        assertEquals("start", roles.get(1).getString("type"));
        assertEquals("upgrade", roles.get(2).getString("type"));
        // server_id is the number 7 from the string zoneId "7", and level "31" below is a string
        // from the number curr_level 31.
        assertEquals(7, roles.get(0).getInt("server_id"));
        assertEquals("hero", roles.get(1).getString("role_name"));
        assertEquals("31", roles.get(2).getString("level"));
    }

    @Test
    public void deleteAccountCancelsWithStoredRoleThenSignsOut() throws Exception {
        // The role stored by entering the game and the user id from GN_onUserIDUpdated feed the
        // cancellation, whose extend is roleId:roleName, here 1001:hero.
        AppActivity.GN_onEnterGame(ROLE);
        AppActivity.GN_onUserIDUpdated("{\"userID\":\"u1\"}");
        AppActivity.GN_deleteAccount("{}");
        JSONObject cancel = jsonAfter("openCancellation: ", awaitLog(SDK, "openCancellation"));
        assertEquals("u1", cancel.getString("uid"));
        assertEquals("hero", cancel.getString("role_name"));
        assertEquals("7", cancel.getString("server_id"));
        assertEquals("S7", cancel.getString("server_name"));
        assertEquals("30", cancel.getString("level"));
        assertEquals("1001:hero", cancel.getString("extend"));
        // Deleting the account ends in the same focus-gated NG_Logout as a sign-out.
        assertLogoutOnceFocused();
    }

    @Test
    public void customerServiceAndForumGetStoredRole() throws Exception {
        AppActivity.GN_onEnterGame(ROLE);
        // Selecting a server replaces the stored user id (u2) and server name (S8), while level,
        // vip and role name stay from ROLE.
        AppActivity.GN_onSelectServer("{\"userId\":\"u2\",\"zoneId\":\"8\",\"zoneName\":\"S8\"}");
        AppActivity.GN_wxKefu("{}");
        AppActivity.GN_haoping("{}");
        String chat = awaitLog(SDK, "startChatWeb");
        // The chat message is JSON followed by " uid:... roleName:...", so it is cut before "
        // uid:" before parsing.
        JSONObject info = jsonAfter("startChatWeb: ", chat.substring(0, chat.indexOf(" uid:")));
        assertEquals("30", info.getString("level"));
        assertEquals("2", info.getString("vip"));
        assertEquals("S8", info.getString("server_name"));
        assertTrue(chat, chat.endsWith(" uid:u2 roleName:hero"));
        // The forum gets the game name, roleId, roleName and the newer server name S8.
        assertEquals("openForum: 部落传奇,1001,hero,S8", awaitLog("GameFunction", "openForum"));
    }

    @Test
    public void withdrawPrivacyKillsProcess100msLater() throws Exception {
        AppActivity.GN_cancelSDKAgreement("{}");
        awaitLog("FirstActivityBase", "cancelPrivacy");
        // The process is killed by work posted 100 ms later: after 99 ms of looper time it is
        // alive, after one more it is killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void parsedOnlyCallsLogAndBadArgsDoNothing() throws Exception {
        AppActivity.GN_buyItemWithYB("{\"itemName\":\"sword\",\"itemCount\":2,\"itemPrice\":30}");
        // The price is parsed but not part of the message.
        assertEquals("buyItemInMall:sword ,count:2", awaitLog("SDKUtil", "buyItemInMall"));
        ShadowLog.clear();
        AppActivity.GN_onUserIDUpdated("not json");
        AppActivity.GN_buyItemWithYB("not json");
        // Neither bad input logs anything under SDKUtil: entries that go through toSDKUtil stop at
        // the parse error.
        assertEquals(null, findLog("SDKUtil", ""));
    }

    @Test
    public void backKeyShowsOneExitDialogAndReturnClosesIt() {
        // Down and up both reach the activity; together they must show exactly one dialog, whose
        // positive button closes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗", shadowOf(dialog).getTitle().toString());
        assertEquals("返回", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectivityBroadcastLogsWifiUntilDestroyed() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Android_XX").stream()
                .filter(item -> item.msg.startsWith("BroadcastReceiver onReceive, the WIFI :")).count());

        // After destroy the receiver is unregistered, so a new broadcast logs nothing.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, findLog("Android_XX", "BroadcastReceiver"));
    }

    @Test
    public void channelSdkStartsActivitiesThroughTheGame() {
        Intent intent = new Intent("com.calvevia.sdk.PAY");
        // SDKUtil starts the intent through the activity, which records it as the next started
        // one.
        SDKUtil.startActivity(intent);
        assertEquals(intent, shadowOf(activity).getNextStartedActivity());
    }
}
