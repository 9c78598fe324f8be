// Replacement for the channel SDK's request queue: each request is sent on a background thread.
package com.calvevia.sdk.net;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void excute(HttpClient client, RequestBase request, Response response) {
        new Thread(() -> client.send(request, response)).start();
    }
}
