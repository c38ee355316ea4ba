package com.telsario.literature.api;

import c.x;

import com.telsario.literature.AppConfig;
import com.telsario.literature.utils.AppLog;

import e.a.a.h;
import e.n;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private n retrofit;

    private ApiClient() {
        retrofit = new n.a_2().a("http://api.example//").a(e.b.b.c_2.a()).a(e.b.a.a_2.a()).a(h.a()).a(createOkHttpClient()).a();
    }

    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClient.SingletonHolder.INSTANCE;
    }

    public x createOkHttpClient() {
        x.a_2 builder = new x.a_2();
        builder.a(20000L, TimeUnit.MILLISECONDS);
        //header拦截器
        builder.a().add(new HeaderInterceptor());

        if (AppConfig.DEBUG) {
            c.b.a_2 loggingInterceptor =
                    new c.b.a_2(new c.b.a_2.b_2() {
                        @Override
                        public void a(String message) {
                            AppLog.debug("--http--JSON-- %s", message);
                        }
                    });
            loggingInterceptor.a(c.b.a_2.a_3.BODY);
            builder.a().add(loggingInterceptor);
        }
        return builder.b();
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.a(clazz);
    }

}
