package com.alibaba.sdk.android.push;

/**
 * Stand-in for Alibaba cloud push's CommonCallback, which can't be had here: the answer to a
 * push-service call.
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
