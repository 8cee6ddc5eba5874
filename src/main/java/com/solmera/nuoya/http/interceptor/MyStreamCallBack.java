/*
 * Delivers raw response bodies, such as downloads, to onSuccess or onFail, unless the owning
 * activity or module has been marked killed. Unlike MyCallBack, onFinish runs before the outcome
 * callback. Only the presence of a body is checked, not a result code.
 */
package com.solmera.nuoya.http.interceptor;

import android.util.Log;

import com.solmera.nuoya.llmw.BaseActivity;
import com.solmera.nuoya.module.BaseModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type parameter is named ResponseBody, so within this class that name is a generic
 * placeholder.
 */
public abstract class MyStreamCallBack<ResponseBody> implements Callback<ResponseBody> {
    private BaseActivity activity;
    private BaseModule module;
    /**
     * Each constructor sets only one owner, so only that owner's isKilled flag is checked.
     */
    public MyStreamCallBack(BaseActivity activity){
        this.activity = activity;
    }
    public MyStreamCallBack(BaseModule module){
        this.module = module;
    }
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(activity != null&&activity.isKilled){
            return;
        }
        if(module != null&&module.isKilled){
            return;
        }

        // Called before the body check, so it runs on both branches below.
        onFinish();
        ResponseBody t = response.body();
        if (t == null) {
            Log.i("网络请求失败",call.request().url().toString());
            onFail("网络请求失败"+call.request().url().toString());
            return;
        }
        onSuccess(response);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if(activity != null&&activity.isKilled){
            return;
        }

        if(module != null&&module.isKilled){
            return;
        }

        onFinish();
        onFail("网络错误");
    }
    public void onFinish() {}
    public abstract void onFail(String msg);

    public abstract void onSuccess(Response<ResponseBody> response);
}
