/*
 * Registers the SDK crash handler as soon as the application process starts.
 */
package com.lorlevel.game;

import android.app.Application;

import com.calvevia.sdk.crash.CrashHandler;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.install(this);
    }
}
