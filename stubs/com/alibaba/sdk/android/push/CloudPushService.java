package com.alibaba.sdk.android.push;

/**
 * Stand-in for Alibaba cloud push's CloudPushService, which can't be had here: binds this device
 * to an account.
 */
public interface CloudPushService {

    void bindAccount(String account, CommonCallback callback);
}
