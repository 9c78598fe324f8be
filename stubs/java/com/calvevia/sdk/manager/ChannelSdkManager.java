// Stand-in for the channel SDK's account manager: the signed-in user, an empty uid before sign-in.
package com.calvevia.sdk.manager;

public class ChannelSdkManager {
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();
    private final UserInfo userInfo = new UserInfo();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        private String uid = "";

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
