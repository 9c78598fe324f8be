// Replacement for the channel SDK's request callback.
package com.calvevia.sdk.net;

public interface Response {
    void onSuccess(int code, String message, Object data);

    void onFailure(int code, String message);
}
