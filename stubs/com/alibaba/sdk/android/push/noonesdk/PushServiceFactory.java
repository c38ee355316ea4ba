package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for Alibaba cloud push's PushServiceFactory, which can't be had here: its push service
 * accepts every account binding and answers onSuccess at once.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = (account, callback) -> callback.onSuccess(account);

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
