/*
 * Declares one POST that sends a trade number as a query parameter to a caller-given address and
 * reads the reply as a raw BaseCallModel.
 */
package com.solmera.nuoya.http;

import com.solmera.nuoya.bean.BaseCallModel;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PayApi {

    @POST
    Call<BaseCallModel> getPayInfo(@Url String url, @Query("tradeNo") String tradeNo);
}
