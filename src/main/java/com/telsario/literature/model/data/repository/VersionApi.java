package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.model.bean.gsonData.VersonData;

public class VersionApi {

    private com.telsario.literature.model.api.VersionApi api;

    private VersionApi() {
        api = ApiClient.getInstance().create(com.telsario.literature.model.api.VersionApi.class);
    }

    public static VersionApi getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final VersionApi instance = new VersionApi();
    }

    /**
     * 检查版本号
     */
    public Observable<VersonData> getVersion(String un, String platform, String token, String unionId, String openId, String securityStr, String uCode, String timeStamp) {
        // timeStamp must be non-null and at least two characters long, otherwise substring throws.
        // The first two characters are dropped, so "ab123" is sent as "123".
        String substring = timeStamp.substring(2);
        return api.checkVersionNoUser(un, platform, token, unionId, openId, securityStr, uCode, substring);
    }
}
