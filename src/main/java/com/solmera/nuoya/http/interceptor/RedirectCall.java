/*
 * Holds an OkHttp response: it starts with the one passed to the constructor, and onResponse
 * replaces it with the latest reply. A failure leaves it unchanged. The response is exposed as a
 * public field.
 */
package com.solmera.nuoya.http.interceptor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RedirectCall implements Callback {

    public Response mResponse;

    public RedirectCall(Response response) {
        mResponse = response;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        mResponse = response;
    }
}
