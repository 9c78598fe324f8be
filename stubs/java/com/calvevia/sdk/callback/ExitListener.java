// Stand-in for the channel SDK's exit callback.
package com.calvevia.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
