/*
 * Shows a drawing surface and hands the drawing back to a Weex JS callback. onCreate reads the
 * token and type from the launching Intent. When the user saves with type "1", the image file is
 * uploaded as multipart form data with the token header, and the server's JSON reply goes to the
 * static jsCallback. Any other type sends the local file path to jsCallback right away and closes
 * the screen. jsCallback must be assigned before saving, since it is used without a null check.
 */
package com.solmera.nuoya.llmw;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.google.gson.JsonObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.solmera.nuoya.R;
import com.solmera.nuoya.http.DownloadApi;
import com.solmera.nuoya.util.RetrofitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtboardActivity extends AbstractWeexActivity {
    MySurfaceView mySurfaceView;
    String token;
    String type;
    WXSDKInstance mInstance;
    /**
     * Static, so it is shared by all instances and stays assigned after this screen closes.
     */
    public static JSCallback jsCallback;
    /**
     * As a field initializer, this builds a fresh API proxy for each instance before onCreate
     * runs.
     */
    DownloadApi downloadApi = RetrofitUtil.createApi(DownloadApi.class);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artboard);
        mySurfaceView = findViewById(R.id.mysurfaceView);
        mInstance = new WXSDKInstance(this);
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");

    }

    /**
     * The View parameter matches the signature Android needs for an XML onClick handler.
     */
    public void clear(View view) {
        mySurfaceView.reset();
    }

    public void goBack(View view) {
        finish();
    }

    public void savePhoto(View view) {

        // The launch Intent must supply type, since equals is called on it directly.
        if (type.equals("1")) {
            List<File> files = new ArrayList<>();
            files.add(mySurfaceView.save(this));

            uploadImgs(files);
        } else {
            // A File's toString gives its path, so JS receives the saved image's location.
            jsCallback.invoke(mySurfaceView.save(this).toString());
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mySurfaceView.reset();
    }

    public void uploadImgs(List<File> files) {
        // Each file becomes one form part named file with its own file name; the parts are then
        // taken out of the built body, because signature expects a part list.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), files.get(i));
            builder.addFormDataPart("file", files.get(i).getName(), requestBody);
        }
        MultipartBody build = builder.build();
        List<MultipartBody.Part> parts = build.parts();
        // The leading slash makes the path resolve from the root of the base URL's host.
        downloadApi.signature("/noah-api//user/agreement/signature",parts, token)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // On success the screen closes before JS gets the response body. On
                        // failure, an error status included, it stays open and only a toast is shown.
                        if (response.body() == null) {
                            // Passing a null throwable reuses the failure branch, so an empty body
                            // shows the same toast as a network error.
                            onFailure(call, null);
                            return;
                        }
                        finish();
                        jsCallback.invoke(response.body().toString());
                        Log.i("signature", response.body().toString());
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(ArtboardActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
