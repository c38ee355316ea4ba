/*
 * Checks the app version by forwarding eight string arguments unchanged to the VersionApi
 * singleton. It passes the VersonData response on, with a single guard against an empty response.
 * The instance comes from a lazily initialized holder class.
 */
package com.telsario.literature.model.facade;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.data.repository.VersionApi;

/**
 * Facade for version checking over VersionApi.
 */
public class VersionRepository {

    public static VersionRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<VersonData> checkVersion(String un, String platform, String token, String unionId, String openId, String securityStr, String uCode, String timeStamp) {
        return VersionApi.getInstance()
                .getVersion(un, platform, token, unionId, openId, securityStr, uCode, timeStamp)
                .map(new Function<VersonData, VersonData>() {
                    @Override
                    public VersonData apply(VersonData versonData) throws Exception {
                        // Only a null response is rejected. There is no retCode test as in
                        // UserRepository, so the subscriber sees the VersonData whatever its
                        // result says.
                        if (versonData == null) {
                            throw new ApiException("9999", "网络错误");
                        }
                        return versonData;
                    }
                });
    }

    private static class SingletonHolder {
        private static final VersionRepository INSTANCE = new VersionRepository();
    }
}
