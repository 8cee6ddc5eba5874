/*
 * Declares the version check, a POST that sends the app type and an integer version as query
 * parameters and reads the reply into a BaseCallModel wrapping CheckVersion.
 */
package com.solmera.nuoya.http;

import com.solmera.nuoya.bean.BaseCallModel;
import com.solmera.nuoya.bean.CheckVersion;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HomeApi {

    @POST("/noah-api/app/version/check")
    Call<BaseCallModel<CheckVersion>> checkVersion(@Query("appType") String appType,@Query("version") int version);
}
