/*
 * Builds a new Retrofit instance on every call for the given base URL. It parses bodies with Gson
 * and lets service methods return RxJava2 types.
 */
package com.veltanix.zhxc.manager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit请求管理
 */
public class RetrofitManager {
    /**
     * Retrofit rejects a base URL whose path does not end in "/", throwing
     * IllegalArgumentException at build time.
     */
    public static Retrofit request(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
