/*
 * Retrofit description of the shop API: each method returns a cold RxJava observable that sends
 * its GET only when subscribed and parses the body with Gson. create() builds a fresh Retrofit
 * client on every call and reads the base URL at that moment, so a changed shop.api property
 * applies to later calls.
 */
package com.zalvitra.yiyuanxing.util;

import com.google.gson.JsonObject;
import com.zalvitra.yiyuanxing.model.SplashInfo;
import com.zalvitra.yiyuanxing.model.UpdateInfo;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface HttpApi {
    static String baseUrl() { return System.getProperty("shop.api", "https://api.shop.example"); }

    static HttpApi create() {
        return new Retrofit.Builder().baseUrl(baseUrl()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(HttpApi.class);
    }

    @GET("splash.json")
    Observable<SplashInfo> getSplashImage();

    @GET("app_version.json")
    Observable<UpdateInfo> getAppUpdate();

    @GET("web_version.json")
    Observable<UpdateInfo> getWebUpdate();

    @GET("wx_userinfo.json")
    Observable<JsonObject> getWXUserInfo(@Query("code") String code);

    @GET
    Observable<ResponseBody> download(@Url String url);
}
