// Replacement for the channel SDK's config: game_appid, channel_id and package_id from the
// application's meta-data in the manifest.
package com.calvevia.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calvevia.sdk.log.Logger;

public class Configurationer {
    private static final Configurationer INSTANCE = new Configurationer();
    private String game_appid = "";
    private String channel_id = "";
    private String package_id = "";

    public static Configurationer getInstance() {
        return INSTANCE;
    }

    public void load(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // aapt stores a number as an int, so each value is read as an object.
            game_appid = String.valueOf(metaData.get("game_appid"));
            channel_id = String.valueOf(metaData.get("channel_id"));
            package_id = String.valueOf(metaData.get("package_id"));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.dev().e("config: " + e);
        }
    }

    public String getGame_appid() {
        return game_appid;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getPackage_id() {
        return package_id;
    }
}
