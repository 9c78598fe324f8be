/*
 * Checks that CrashHandler reports an uncaught exception to a crash server and then passes it on
 * to the handler installed before it. A local HTTP server records each POST body sent to /crash
 * and answers with whatever status the test put in status; its URL goes into the crash.report.url
 * system property. The test launches AppActivity and logs in to get a uid. It then crashes two
 * threads, first against a 500 answer and then a 200 answer, and checks the report fields.
 */
package com.calvevia.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.cocos.game.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Copy-on-write lists, because the crashing thread and the server's handler threads add
     * entries while the test thread reads them.
     */
    private static final List<Throwable> previousHandlerGot = new CopyOnWriteArrayList<>();
    private static final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Read by the server thread for each reply, written by the test thread.
     */
    private static volatile int status;

    @BeforeClass
    public static void startReportServer() throws Exception {
        // The runtime's own handler, set before the app starts and installs CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previousHandlerGot.add(e));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crash", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 tells HttpServer the reply has no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("crash.report.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/crash");
    }

    /**
     * Thread.join returns only after the uncaught-exception handler has finished on the dying
     * thread, so the report counts can be checked right after; the 20 s timeout bounds a hanging
     * report.
     */
    private static RuntimeException crash(String message) throws InterruptedException {
        RuntimeException e = new RuntimeException(message, new IllegalStateException("cause of " + message));
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join(20000);
        return e;
    }

    @Test
    public void crashIsReportedThenHandedToPreviousHandler() throws Exception {
        CrashHandler.install(Robolectric.buildActivity(AppActivity.class).setup().get());
        AppActivity.GN_accountLogin("{}");
        String uid = ChannelSdkManager.getInstance().getUserInfo().getUid();
        assertFalse(uid.isEmpty());

        // A refused report is not retried: exactly one POST arrives, and the exception still
        // reaches the previous handler.
        status = 500;
        RuntimeException refused = crash("first");
        assertEquals(1, reports.size());
        assertTrue(previousHandlerGot.contains(refused));

        status = 200;
        RuntimeException reported = crash("second");
        assertEquals(2, reports.size());
        assertTrue(previousHandlerGot.contains(reported));
        JSONObject report = new JSONObject(reports.get(1));
        assertEquals("topic", report.getString("__topic__"));
        assertEquals("__source__", report.getString("__source__"));
        JSONObject log = report.getJSONArray("__logs__").getJSONObject(0);
        assertEquals(uid, log.getString("user_id"));
        assertEquals("1001", log.getString("game_appid"));
        assertEquals("12", log.getString("channel_id"));
        assertEquals("3", log.getString("package_id"));
        assertEquals(Build.MODEL, log.getString("ua"));
        // The report's exceptionInfo must hold both the thrown exception and its cause.
        assertTrue(log.getString("exceptionInfo").contains("RuntimeException: second"));
        assertTrue(log.getString("exceptionInfo").contains("IllegalStateException: cause of second"));
    }
}
