/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the handler
 * that was there before, so crashes can be passed on to it. On a crash it writes the stack trace
 * of the throwable and of each cause into a string. It wraps that string with user, game, channel,
 * package and device-model fields in a JSON body and posts it asynchronously through
 * RequestManager. The crashing thread then sleeps so the request has time to finish. The static
 * flags reporting and reportSucceeded are shared between the crashing thread and the response
 * callbacks, which decide which of them forwards the crash to the previous handler.
 */
package com.calvevia.sdk.crash;

import android.content.Context;

import com.calvevia.sdk.api.ApiConstants;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.utils.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捕获崩溃
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private String errorMessage = "应用开小差了，稍后重启！";
    Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private static String clientInfo;

    /**
     * Can be called repeatedly: the one instance is reused and its context replaced, and the
     * previous handler is captured only when it is not this instance, so a second install never
     * makes the handler delegate to itself.
     */
    public static void install(Context ctx) {
        try {
            // A failure while building the client info is swallowed here; the field stays null and
            // is built again when a crash occurs.
            if (clientInfo == null) {
                clientInfo = ClientInfo.build();
            }
        } catch (Exception e) {
        }
        if (instance == null)
            instance = new CrashHandler();
        instance.mContext = ctx;
        if (Thread.getDefaultUncaughtExceptionHandler() != instance)
            instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);

    }

    public static boolean reporting = false;
    static boolean reportSucceeded = false;

    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {
        boolean handled = false;
        if (e == null) {
            handled = false;

        } else {
            if(clientInfo==null){
                clientInfo = ClientInfo.build();
            }
            e.printStackTrace();
            Logger.dev().i("ex:");
            StringWriter stackTraceString = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stackTraceString);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            // Each cause in the chain is written out in full, one after another, until getCause
            // returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String stackTrace = stackTraceString.toString();
            reporting = true;
            // If an earlier crash was already reported successfully, no new report is sent and
            // this crash goes straight to the previous handler.
            if (reportSucceeded) {
                defaultHandler.uncaughtException(thread, e);
            } else {
                final DeviceInfo allInfo = DeviceInfo.instance(mContext);
                JSONObject paramsbase = new JSONObject();
                try {
                    // The body holds fixed topic and source markers plus a __logs__ array with a
                    // single crash record.
                    paramsbase.put("__topic__", "topic");
                    paramsbase.put("__source__", "__source__");
                    JSONArray logs = new JSONArray();
                    JSONObject logsinfo = new JSONObject();
                    logsinfo.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
                    logsinfo.put("game_appid", Configurationer.getInstance().getGame_appid());
                    logsinfo.put("channel_id", Configurationer.getInstance().getChannel_id());
                    logsinfo.put("package_id", Configurationer.getInstance().getPackage_id());
                    logsinfo.put("ua", allInfo.getDeviceModel());
                    logsinfo.put("exceptionInfo", stackTrace);
                    logs.put(logsinfo);
                    paramsbase.put("__logs__", logs);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Logger.dev().e("ex:".concat(stackTrace));
                RequestBase request = new RequestBase();
                request.setUrlString(ApiConstants.CRASH_REPORT_URL);
                request.setClientInfo(clientInfo);
                request.setParams(paramsbase.toString());
                request.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
                request.setTimeOut(3 * 1000);
                request.setMethod("POST");

                // onSuccess sets reportSucceeded before forwarding the crash itself, so the check
                // at the end of this method does not forward it a second time when the reply
                // arrives in time.
                Response response = new Response() {
                    @Override
                    public void onFailure(int code, String message) {
                        reporting = false;
                    }

                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        Logger.dev().i("bug report successufl");
                        reportSucceeded = true;
                        CrashHandler.this.defaultHandler.uncaughtException(thread, e);
                        reporting = false;
                    }
                };

                HttpClient client = new HttpClient();
                RequestManager.getInstance().excute(client, request, response);

                // give the report a moment to be sent
                try {
                    // The request is only queued, not awaited, so this pause gives it up to 2
                    // seconds to complete before the code continues.
                    Thread.sleep(2000);
                } catch (Exception ie) {
                }
            }
            handled = true;
        }
        // handled stays false only for a null throwable, which is forwarded directly; every other
        // crash waits a further 2 seconds, about 4 seconds in all after sending.
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!reportSucceeded)
                defaultHandler.uncaughtException(thread, e);
        }
    }

}
