/*
 * Builds one shared Retrofit instance for the book server and hands out service proxies from it.
 * The private constructor runs once, when getInstance first reaches the holder class. It combines
 * the base address, the converters, the RxJava 2 call adapter and the OkHttp client from
 * createOkHttpClient. That client adds headers to every request and logs bodies only in debug
 * builds.
 */
package com.telsario.literature.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.AppLog;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private Retrofit retrofit;

    private ApiClient() {
        // Converters are tried in the order added, so scalars must come first to claim plain
        // String bodies before Gson does; the base address is read only here.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl()).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(createOkHttpClient()).build();
    }

    /** The book server's address: the literature.api setting, else the given URL. */
    public static String baseUrl() {
        return System.getProperty("literature.api", "http://api.example//");
    }

    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        //header拦截器
        builder.interceptors().add(new HeaderInterceptor());

        if (AppConfig.DEBUG) {
            HttpLoggingInterceptor loggingInterceptor =
                    new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.debug("--http--JSON-- %s", message);
                        }
                    });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Added after the header interceptor, so the logged request already shows those
            // headers.
            builder.interceptors().add(loggingInterceptor);
        }
        return builder.build();
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

}
