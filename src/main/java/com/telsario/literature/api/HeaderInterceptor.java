/*
 * Runs as an OkHttp application interceptor on every outgoing request and adds identifying headers
 * read from static fields of ReaderApplication and from UserManager. Before that it may replace
 * the client id with the stored one. Because it writes the static field, later requests reuse that
 * value.
 */
package com.telsario.literature.api;

import okhttp3.Response;
import okhttp3.Interceptor;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // fall back to the stored client id while none has been assigned yet
        if ((ReaderApplication.clientId.equals("0") || StringUtils.isEmpty(ReaderApplication.clientId)) && !StringUtils.isEmpty(UserManager.getInstance().getCid())) {
            ReaderApplication.clientId = UserManager.getInstance().getCid();
        }
        // OkHttp rejects null header values, so TemplateChannelId and UN are sent as empty strings
        // when unset.
        return chain.proceed(chain.request().newBuilder()
                .addHeader("ClientId", ReaderApplication.clientId)
                .addHeader("ChannelId", ReaderApplication.channelId)
                .addHeader("TEL", ReaderApplication.tel)
                .addHeader("V", ReaderApplication.version)
                .addHeader("UA", ReaderApplication.userAgent)
                .addHeader("TemplateChannelId", ReaderApplication.templateChannelId == null ? "" : ReaderApplication.templateChannelId)
                .addHeader("UN", UserManager.getInstance().getUserName() == null ? "" : UserManager.getInstance().getUserName())
                .build());
    }
}
