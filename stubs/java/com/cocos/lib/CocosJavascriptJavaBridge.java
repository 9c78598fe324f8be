// Stand-in for the Cocos engine's script bridge: there are no game scripts here, so the script
// that would run in the game is logged.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    private static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
