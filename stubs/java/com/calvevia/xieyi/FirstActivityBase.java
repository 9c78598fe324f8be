// Stand-in for the channel SDK's privacy agreement screen: withdrawing consent is logged.
package com.calvevia.xieyi;

import android.app.Activity;
import android.util.Log;

public class FirstActivityBase {
    public static void cancelPrivacy(Activity activity) {
        Log.i("FirstActivityBase", "cancelPrivacy: " + activity);
    }
}
