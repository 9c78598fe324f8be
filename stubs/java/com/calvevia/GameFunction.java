// Stand-in for the channel SDK's forum screen: it logs what it is handed.
package com.calvevia;

import android.app.Activity;
import android.util.Log;

public class GameFunction {
    public static final GameFunction INSTANCE = new GameFunction();

    public void openForum(Activity activity, String gameName, String roleId, String roleName, String serverName) {
        Log.i("GameFunction", "openForum: " + gameName + "," + roleId + "," + roleName + "," + serverName);
    }
}
