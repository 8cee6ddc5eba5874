/*
 * Turns Retrofit callbacks for replies wrapped in BaseCallModel into onSuccess, onFail and
 * onFinish. A reply counts as success only when its body exists, its code is 200 and its data is
 * non-null; anything else goes to onFail. When built with an activity that has been destroyed,
 * results are dropped and no callback runs, not even onFinish.
 */
package com.solmera.nuoya.http.interceptor;

import android.util.Log;

import com.solmera.nuoya.bean.BaseCallModel;
import com.solmera.nuoya.llmw.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MyCallBack<T extends BaseCallModel> implements Callback<T> {
    private BaseActivity activity;

    public MyCallBack(BaseActivity activity){
        this.activity = activity;
    }

    /**
     * Without an activity the destroyed check is skipped and every result is delivered.
     */
    public MyCallBack(){

    }
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(activity != null&&activity.isKilled){
            return;
        }
        T t = response.body();
        if (t == null) {
            Log.i("网络请求失败",call.request().url().toString());
            onFail("");
            onFinish();
            return;
        }
        // Example: code 200 with null data still fails, with an empty message; only a non-200 code
        // passes the server's message on.
        if (t.getCode() == 200) {
            if (t.getData() == null) {
                onFail("");
            } else {
                onSuccess(response);
            }
        } else {
            onFail(t.getMessage());
        }

        onFinish();

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if(activity != null&&activity.isKilled){
            return;
        }
        onFail("");
        onFinish();
    }



    public void onFinish() {}
    public abstract void onFail(String msg);

    public abstract void onSuccess(Response<T> response);
}
