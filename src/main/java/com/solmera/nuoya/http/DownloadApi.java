/*
 * Declares Retrofit request methods for streaming downloads, JSON GET and POST calls that carry a
 * token header, and multipart uploads. Most methods take their address at call time through @Url,
 * so one interface serves many endpoints; only the bulk file upload fixes its path. Each method
 * returns a Call that the caller runs with execute or enqueue.
 */
package com.solmera.nuoya.http;

import com.google.gson.JsonObject;
import com.solmera.nuoya.bean.BaseCallModel;
import com.solmera.nuoya.bean.UploadImgBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    @Streaming
    @GET
    Call<ResponseBody> downloadImageUrlSync(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);


    @GET
    Call<JsonObject> getRequest(@Url String url,@Header("token") String token);

    @GET
    Call<JsonObject> getRequest(@Url String url, @Body RequestBody json,@Header("token") String token);

    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST
    Call<JsonObject> postRequest(@Url String url,@Body RequestBody json,@Header("token") String token);
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST
    Call<JsonObject> postRequest(@Url String url,@Header("token") String token);

    @Multipart
    @POST
    Call<JsonObject> signature(@Url String url, @Part List<MultipartBody.Part> file, @Header("token") String token);

    @Multipart
    @POST
    Call<JsonObject> uploadImg(@Url String url,@Part List<MultipartBody.Part> file);

    /**
     * The path has no leading slash, so it resolves under the base URL's path; the reply is parsed
     * into the shared BaseCallModel wrapper holding a list of UploadImgBean.
     */
    @Multipart
    @POST("api/uploadFiles")
    Call<BaseCallModel<List<UploadImgBean>>> uploadOSSByTypeAll(@Part List<MultipartBody.Part> file);

}
