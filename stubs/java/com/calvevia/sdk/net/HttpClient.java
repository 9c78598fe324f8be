// Replacement for the channel SDK's HTTP client: sends a request with HttpURLConnection.
package com.calvevia.sdk.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class HttpClient {
    public void send(RequestBase request, Response response) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrlString()).openConnection();
            conn.setRequestMethod(request.getMethod());
            conn.setConnectTimeout(request.getTimeOut());
            conn.setReadTimeout(request.getTimeOut());
            conn.setRequestProperty("Content-Type", request.getDataType());
            conn.setRequestProperty("Client-Info", request.getClientInfo());
            if (request.getParams() != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(request.getParams().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                response.onFailure(code, conn.getResponseMessage());
                return;
            }
            String body;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                body = reader.lines().collect(Collectors.joining("\n"));
            }
            response.onSuccess(code, conn.getResponseMessage(), body);
        } catch (IOException e) {
            response.onFailure(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
