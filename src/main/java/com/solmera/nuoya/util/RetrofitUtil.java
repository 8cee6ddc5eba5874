package com.solmera.nuoya.util;

import android.os.Handler;
import android.os.Looper;

import com.solmera.nuoya.constant.HttpUrlConstant;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the HTTP APIs on HttpUrlConstant.BASE_URL, read when each API is made. Callbacks run on
 * the main thread.
 */
public class RetrofitUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static <T> T createApi(Class<T> clazz) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(HttpUrlConstant.BASE_URL)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(clazz);
    }
}
