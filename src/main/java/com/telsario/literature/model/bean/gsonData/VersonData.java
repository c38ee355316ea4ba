package com.telsario.literature.model.bean.gsonData;

import com.telsario.literature.model.bean.UserInfo;

/**
 * The version check: the update state, the client id given to this device (0 for none) and, for
 * a guest, the user to sign in as.
 */
public class VersonData {
    public Version version;
    public long clientid;
    public UserInfo userInfo;

    /**
     * updatestatus "1" forces the update, "2" offers it, "3" means up to date; download is the
     * APK's URL.
     */
    public static class Version {
        public String updatestatus;
        public String download;
    }
}
