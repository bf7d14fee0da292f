/*
 * Retrofit GET for launch ad pictures: type fills the path, areacode and getCount become query
 * parameters, and the result is emitted as an Observable.
 */
package com.veltanix.zhxc.api;

import com.veltanix.zhxc.bean.LaunchImg;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccessApi {
    @GET("api/v1/getAppAdpictures/{type}")
    Observable<LaunchImg> getLaunchAdvt(@Path("type") String type, @Query("areacode") String areaCode, @Query("getCount") String getCount);
}
