/*
 * Exposes native operations to Weex script through @JSMethod entry points that run on the UI
 * thread: network status, HTTP GET/POST relays, saving images, videos and PDFs, push aliases, QR
 * scanning, camera and image pickers, drawing screens, app update and payment. Most methods answer
 * asynchronously, either from Retrofit callbacks or by handing their JSCallback to the hosting
 * WXPageActivity or ArtboardActivity, whose result handling then invokes it. Payment is a chain:
 * Payment stores payJsCallBack, getPayInfo fetches an order string, AliPay runs PayTask on a
 * worker thread, and mHandler sends the status back through payJsCallBack. Several methods cast
 * the instance context to WXPageActivity or Activity, so they need that kind of host.
 */
package com.solmera.nuoya.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.solmera.nuoya.bean.BaseCallModel;
import com.solmera.nuoya.bean.PayResult;
import com.solmera.nuoya.bean.RequestBean;
import com.solmera.nuoya.constant.HttpUrlConstant;
import com.solmera.nuoya.http.DownloadApi;
import com.solmera.nuoya.http.PayApi;
import com.solmera.nuoya.http.interceptor.MyCallBack;
import com.solmera.nuoya.llmw.ArtboardActivity;
import com.solmera.nuoya.llmw.CacheActivity;
import com.solmera.nuoya.llmw.GoogleCameraActivity;
import com.solmera.nuoya.llmw.ScanActivity;
import com.solmera.nuoya.llmw.WXPageActivity;
import com.solmera.nuoya.util.FileUtil;
import com.solmera.nuoya.util.RetrofitUtil;
import com.solmera.nuoya.util.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ModuleManager extends BaseModule {
    /**
     * Static, so one login flag is shared by every module instance in the process; only isLogin
     * writes it here.
     */
    public static boolean IS_LOGIN = false;

    /**
     * Both Retrofit services are built once per module instance, when its fields are initialized.
     */
    private PayApi payApi = RetrofitUtil
            .createApi(PayApi.class);

    private DownloadApi downloadApi = RetrofitUtil
            .createApi(DownloadApi.class);

    /**
     * Callback from the latest Payment call; getPayInfo's failure path and mHandler read this
     * field, so a second Payment before the first completes makes both results go to the newer
     * callback.
     */
    JSCallback payJsCallBack;
    /**
     * Message.what value that AliPay sets on the result message posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;


    //检测网络是否连接
    @JSMethod(uiThread = true)
    public void isNetworkConnected(JSCallback jsCallback) {
        // Passes Utils.getConnectedType's value straight to script, unconverted.
        jsCallback.invoke(Utils.getConnectedType(mWXSDKInstance.getContext()));
    }

    @JSMethod(uiThread = true)
    public void Payment(String orderNo, String payType, JSCallback weexJSCallback) {
        // Stored before the request starts, because the pay result arrives later on other
        // callbacks that read this field rather than a parameter.
        this.payJsCallBack = weexJSCallback;
        getPayInfo(orderNo, payType);
    }


    /**
     * 保存图片
     */
    @JSMethod(uiThread = true)
    public void downloadImg(String url) {
        Log.d("downloadImg", url);
        // contains("http") matches anywhere in the string, so http and https URLs are downloaded
        // and anything else is treated as a Base64 data URI.
        if (url.contains("http")) {
            // doInBackground only enqueues the call and returns at once; the outcome arrives later
            // in the Retrofit callbacks below.
            new AsyncTask<Void, Long, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    downloadApi.downloadImageUrlSync(url).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                byte[] bytes;
                                try {
                                    // The whole body is read into memory as one byte array; a read
                                    // error ends with a failure toast and nothing saved.
                                    bytes = Utils.getBytesFromInputStream(response.body().byteStream());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    showToast("下载失败");
                                    return;
                                }
                                Bitmap bitmap = Utils.getPicFromBytes(bytes, null);
                                File appDir = FileUtil.saveMaterialBitmap(mWXSDKInstance.getContext(), bitmap);

                                //保存图片后发送广播通知更新数据库
                                mWXSDKInstance.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));
                                showToast("下载成功，请去相册查看");
                            } else {
                                showToast("下载失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            showToast("下载失败");
                        }
                    });
                    return null;
                }
            }.execute();
        } else {
            // Everything after the first comma is decoded, e.g. "data:image/png;base64,XYZ"
            // decodes "XYZ"; with no comma indexOf gives -1, so the +1 makes the whole string get
            // decoded.
            byte[] bytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A save failure on this path is only logged, with no failure toast.
            try {
                File appDir = FileUtil.saveMaterialBitmap(mWXSDKInstance.getContext(), bitmap);

                //保存图片后发送广播通知更新数据库
                mWXSDKInstance.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));
                showToast("下载成功，请去相册查看");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 保存视频
     */
    @JSMethod(uiThread = true)
    public void downLoadVideo(String url) {
        Log.i("video", url + "------------------");
        // Same flow as the remote image download, except the body is written straight to a file
        // instead of being decoded into a Bitmap.
        new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                downloadApi.downloadImageUrlSync(url).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            File mVideoFile = null;
                            try {
                                // Any exception from writing the stream leaves mVideoFile null,
                                // which the check below turns into a failure toast.
                                mVideoFile = Utils.getFileFromServer(response.body().byteStream());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mVideoFile == null) {
                                showToast("下载失败");
                                return;
                            }
                            //保存视频后发送广播通知更新数据库
                            mWXSDKInstance.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mVideoFile)));
                            showToast("下载成功，请去相册查看");
                        } else {
                            showToast("下载失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showToast("下载失败");
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * 设置友盟别名
     */
    @JSMethod(uiThread = true)
    public void setAlias(String alias) {
        // Binds the alias under the alias type "nuoya"; deleteAlias uses the same type, so the
        // pair acts on the same binding. The outcome is only logged, and script gets no result.
        PushAgent mPushAgent = PushAgent.getInstance(mWXSDKInstance.getContext());
        Log.d("alias", alias);
        mPushAgent.setAlias(alias, "nuoya", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("alias", isSuccess + message);
            }
        });
    }

    /**
     * 删除友盟别名
     */
    @JSMethod(uiThread = true)
    public void deleteAlias(String alias) {
        PushAgent mPushAgent = PushAgent.getInstance(mWXSDKInstance.getContext());
        mPushAgent.deleteAlias(alias, "nuoya", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("alias", isSuccess + message);
            }
        });
    }

    /**
     * 打开或关闭loading界面
     */
    @JSMethod(uiThread = true)
    public void HUDShow(boolean show) {
        // Requires a WXPageActivity host; each call first fires the global event "androidCallback"
        // and only then shows or hides that activity's dialog.
        WXPageActivity context = (WXPageActivity) mWXSDKInstance.getContext();

        Map<String, Object> params = new HashMap<>();
        params.put("sadadf", "eeeeeeeeee");
        mWXSDKInstance.fireGlobalEventCallback("androidCallback", params);

        if (show) {
            context.showDialog();
        } else {
            context.closeDialog();
        }
    }

    /**
     * 是否登录
     */
    @JSMethod(uiThread = true)
    public void isLogin(boolean is) {
        // Script has to call this to keep IS_LOGIN current, since nothing else here updates it.
        IS_LOGIN = is;
    }


    /**
     * 唤醒绘图
     */
    @JSMethod(uiThread = true)
    public void drawFunc(String token, JSCallback jsCallback) {
        // The callback goes into a static field on ArtboardActivity before launch, so the newest
        // draw request replaces any pending one; type "1" here and "2" in drawRegisteredFunc are
        // the only difference between the two.
        ArtboardActivity.jsCallback = jsCallback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), ArtboardActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("type", "1");
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 唤醒绘图
     */
    @JSMethod(uiThread = true)
    public void drawRegisteredFunc(String token, JSCallback jsCallback) {
        ArtboardActivity.jsCallback = jsCallback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), ArtboardActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("type", "2");
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 获取当前版本号
     */
    @JSMethod(uiThread = true)
    public void getAppVersion(JSCallback jsCallback) {
        // Returns whatever Utils.getVersion yields for the instance context.
        jsCallback.invoke(Utils.getVersion(mWXSDKInstance.getContext()));
    }


    /**
     * 下载pdf文件
     */
    @JSMethod(uiThread = true)
    public void downloadPdf(String url) {
        long timeMillis = System.currentTimeMillis();
        // Each download gets a unique name from the current time, e.g. millis 123456 gives
        // <DBDir>/123456.pdf, so earlier files are not overwritten.
        String saveFileName = Utils.getDBDir(mWXSDKInstance.getContext()) + File.separator + timeMillis + ".pdf";
        new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                downloadApi.downloadFileWithDynamicUrlSync(url).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An unsuccessful response, or a null file from writeResponseBodyToDisk,
                        // ends silently with no toast.
                        if (response.isSuccessful()) {
                            File fb = FileUtil.writeResponseBodyToDisk(response.body(), saveFileName);
                            if (fb != null) {
                                showToast("保存成功：" + fb);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showToast("下载失败");
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * 版本更新
     */
    @JSMethod(uiThread = true)
    public void checkAppUpdate(String updateUrl) {
        // The URL goes into the shared static first, so it is already set when the activity's
        // apkUpdate runs.
        HttpUrlConstant.UPDATE_URL = updateUrl;
        ((WXPageActivity) mWXSDKInstance.getContext()).apkUpdate();
    }

    /**
     * get请求
     */
    @JSMethod(uiThread = true)
    public void getRequest(String params, final JSCallback jsCallback) {
        // The params JSON must parse to a RequestBean with a headers object, since getHeaders() is
        // dereferenced without a null check.
        RequestBean bean = JSON.parseObject(params, RequestBean.class);
        //判断是否有token，如果有添加到请求头里面
        if (bean.getHeaders().getToken() == null || bean.getHeaders().getToken().equals("")) {
            bean.getHeaders().setToken("");
        }
        // With no body the bodiless overload is used; otherwise the body string is sent as UTF-8
        // JSON.
        if (bean.getBody() == null) {
            downloadApi.getRequest(bean.getUrl(), bean.getHeaders().getToken()).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override

                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Retrofit leaves body() null for non-2xx responses, so a server error lands
                    // here. A non-null Gson JsonObject is re-serialized and parsed with fastjson
                    // so that script receives a JSONObject.
                    if (response.body() != null) {
                        JSONObject jsonobject = JSON.parseObject(response.body().toString());
                        jsCallback.invoke(jsonobject);
                    } else {
                        showToast("服务器异常");
                        // HUDShow is called as a plain method here, so it also fires the global
                        // event and needs the WXPageActivity host; the success path leaves the
                        // loading dialog alone.
                        HUDShow(false);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    HUDShow(false);
                    showToast("网络异常，请稍后再试...");
                }
            });
        } else {
            RequestBody body = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), bean.getBody());
            downloadApi.getRequest(bean.getUrl(), body, bean.getHeaders().getToken()).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JSONObject jsonobject = JSON.parseObject(response.body().toString());
                        jsCallback.invoke(jsonobject);
                    } else {
                        showToast("服务器异常");
                        HUDShow(false);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    HUDShow(false);
                    showToast("网络异常，请稍后再试...");
                }
            });
        }
    }

    /**
     * postRequest请求
     */
    @JSMethod(uiThread = true)
    public void postRequest(String params, final JSCallback jsCallback) {
        // Mirrors getRequest with the postRequest overloads: the same token normalization, body
        // choice and error handling.
        RequestBean bean = JSON.parseObject(params, RequestBean.class);
        //判断是否有token，如果有添加到请求头里面
        if (bean.getHeaders().getToken() == null || bean.getHeaders().getToken().equals("")) {
            bean.getHeaders().setToken("");
        }
        if (bean.getBody() == null) {
            downloadApi.postRequest(bean.getUrl(), bean.getHeaders().getToken()).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JSONObject jsonobject = JSON.parseObject(response.body().toString());
                        jsCallback.invoke(jsonobject);
                    } else {
                        showToast("服务器异常");
                        HUDShow(false);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    HUDShow(false);
                    showToast("网络异常，请稍后再试...");
                }
            });
        } else {
            RequestBody body = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"), bean.getBody());
            downloadApi.postRequest(bean.getUrl(), body, bean.getHeaders().getToken()).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.body() != null) {
                        JSONObject jsonobject = JSON.parseObject(response.body().toString());
                        jsCallback.invoke(jsonobject);
                    } else {
                        showToast("服务器异常");
                        HUDShow(false);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Failure order is toast, then hiding the dialog, the reverse of the GET
                    // handlers; both steps still run.
                    showToast("网络异常，请稍后再试...");
                    HUDShow(false);
                }
            });
        }
    }


    /**
     * 二维码扫码
     */
    @JSMethod(uiThread = true)
    public void QRCodeScan(String params, JSCallback jsCallback) {
        // The numeric settings (scan type, view type, barcode format, line speed) are passed to
        // the QR library as given.
        QrConfig qrConfig = new QrConfig.Builder()
                .setDesText("扫描二维码")//扫描框下面的字
                .setShowDes(true)//是否显示扫描框下面的字
                .setShowLight(true)//显示手电筒按钮
                .setShowTitle(true)//显示Title
                .setShowAlbum(true)//显示从相册选择按钮
                .setNeedCrop(false)//是否需要扫码框
                .setCornerColor(Color.parseColor("#E42E30"))//设置扫码框四个角的颜色
                .setLineColor(Color.parseColor("#E42E30"))//设置扫描线的颜色
                .setLineSpeed(3000)//设置扫描线速度
                .setScanType(1)//设置扫码类型（二维码，条形码，全部，自定义，默认为二维码）
                .setScanViewType(1)//设置扫码框的类型（取景框，矩形，默认为矩形）
                .setCustombarcodeformat(13)//此项只有在扫码类型为自定义时才有效
                .setPlaySound(true)//是否扫描成功后bi~的声音
                .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
                .setTitleText("扫描二维码")//设置Tilte的文字
                .setTitleBackgroudColor(Color.parseColor("#262020"))//设置状态栏颜色
                .setTitleTextColor(Color.parseColor("#FFFFFF"))//设置Title文字颜色
                .create();
        // Only a successful scan invokes jsCallback; this listener has no path for a cancelled
        // scan, so the script then gets no answer.
        QrManager.getInstance().init(qrConfig).startScan((Activity) mWXSDKInstance.getContext(), new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(String result) {
                jsCallback.invoke(result);
            }
        });
    }

    /**
     * 上传身份证
     */
    @JSMethod(uiThread = true)
    public void uploadIdCard(int index, String weexUrl, JSCallback jsCallback) {
        // The callback and weexUrl are stored on the activity because the camera result comes back
        // to that activity's onActivityResult under request code 10023, not to this module.
        WXPageActivity context = (WXPageActivity) mWXSDKInstance.getContext();
        context.jsCallback = jsCallback;
        context.weexUrl = weexUrl;
        Intent intent = new Intent(mWXSDKInstance.getContext(), GoogleCameraActivity.class);
        // index is forwarded unchanged to GoogleCameraActivity as the "index" extra.
        intent.putExtra("index", index);
        context.startActivityForResult(intent, 10023);
    }

    /**
     * 扫描
     */
    @JSMethod(uiThread = true)
    public void Scanning(String weexUrl, JSCallback jsCallback) {
        WXPageActivity context = (WXPageActivity) mWXSDKInstance.getContext();
        context.jsCallback = jsCallback;
        // Launches ScanActivity under request code 10045 and stores only the callback on the host
        // activity.
        context.startActivityForResult(new Intent(mWXSDKInstance.getContext(), ScanActivity.class), 10045);
    }

    /**
     * 媒体文件选择
     */
    @JSMethod(uiThread = true)
    public void UploadFiles(String weexUrl, JSCallback jsCallback) {
        WXPageActivity context = (WXPageActivity) mWXSDKInstance.getContext();
        context.jsCallback = jsCallback;
        context.weexUrl = weexUrl;
        // Image-only picker with camera capture through the app's FileProvider authority, allowing
        // up to 5 selections; the result returns to the activity under request code 188.
        Matisse.from(context)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.solmera.nuoya.fileProvider", ""))
                .maxSelectable(5)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .showSingleMediaType(true)
                .originalEnable(true)
                .autoHideToolbarOnSingleTap(true)
                .forResult(188);
    }

    /**
     * 媒体文件选择
     */
    @JSMethod(uiThread = true)
    public void UploadOneImg(String weexUrl, JSCallback jsCallback) {
        WXPageActivity context = (WXPageActivity) mWXSDKInstance.getContext();
        context.jsCallback = jsCallback;
        context.weexUrl = weexUrl;
        // Same picker as UploadFiles but limited to one image; both use request code 188, so the
        // activity cannot tell them apart by that code.
        Matisse.from(context)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.solmera.nuoya.fileProvider", ""))
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .showPreview(false)
                .showSingleMediaType(true)
                .originalEnable(true)
                .autoHideToolbarOnSingleTap(true)
                .forResult(188);
    }


    /**
     * 获取支付信息
     */
    private void getPayInfo(String orderNo, String payType) {
        // On success, the response data's toString() is taken as the order string for AliPay, so
        // getData() must be non-null; onFail passes MyCallBack's error message straight to script.
        payApi.getPayInfo(payType, orderNo).enqueue(new MyCallBack<BaseCallModel>() {
            @Override
            public void onSuccess(Response<BaseCallModel> response) {
                AliPay(response.body().getData().toString());
            }

            @Override
            public void onFail(String errorMsg) {
                payJsCallBack.invoke(errorMsg);
            }
        });
    }


    private void AliPay(final String orderStr) {
        // payV2 blocks until the payment UI finishes, so it runs on a new thread and its result
        // map is posted to mHandler instead of invoking the callback from the worker.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mWXSDKInstance.getContext());
                // The true argument asks PayTask to show its loading indicator while it runs.
                Map<String, String> result = alipay.payV2(orderStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this module, and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only resultStatus from the PayResult goes back to script; other fields of the result
            // map are dropped.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            payJsCallBack.invoke(resultStatus);
        }
    };

    /**
     * 关闭App
     */
    @JSMethod(uiThread = true)
    public void closeApp() {
        // Delegates to CacheActivity.finishActivity; nothing is returned to script.
        CacheActivity.finishActivity();
    }
}
