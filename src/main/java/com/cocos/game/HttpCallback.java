/*
 * Declares three separate callbacks: response body, failure exception, and status code.
 */
package com.cocos.game;

/**
 * Answers of SDKUtil's sign request to the pay server, on the UI thread.
 */
public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(Exception e);

    void onResponseCode(int responseCode);
}
