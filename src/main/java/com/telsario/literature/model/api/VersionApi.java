/*
 * Declares one version-check request as a Retrofit interface; its Observable emits the result
 * converted into VersonData.
 */
package com.telsario.literature.model.api;

import io.reactivex.Observable;

import com.telsario.literature.model.bean.gsonData.VersonData;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VersionApi {

    @POST("/User/VersionCheckNoUser.aspx")
    Observable<VersonData> checkVersionNoUser(@Query("UN") String un, @Query("Platform") String Platform, @Query("Token") String Token, @Query("UnionId") String unionid,
                                      @Query("OpenId") String openId, @Query("SecurityStr") String securityStr, @Query("UCode") String ucode, @Query("TimeStamp") String timeStamp);


}
