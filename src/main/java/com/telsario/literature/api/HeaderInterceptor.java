package com.telsario.literature.api;

import c.ac;
import c.u;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.io.IOException;

public class HeaderInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        // fall back to the stored client id while none has been assigned yet
        if ((ReaderApplication.clientId.equals("0") || StringUtils.isEmpty(ReaderApplication.clientId)) && !StringUtils.isEmpty(UserManager.getInstance().getClientId())) {
            ReaderApplication.clientId = UserManager.getInstance().getClientId();
        }
        return chain.a(chain.a().e()
                .b("ClientId", ReaderApplication.clientId)
                .b("ChannelId", ReaderApplication.channelId)
                .b("TEL", ReaderApplication.tel)
                .b("V", ReaderApplication.version)
                .b("UA", ReaderApplication.userAgent)
                .b("TemplateChannelId", ReaderApplication.templateChannelId == null ? "" : ReaderApplication.templateChannelId)
                .b("UN", UserManager.getInstance().getUserName() == null ? "" : UserManager.getInstance().getUserName())
                .a());
    }
}
