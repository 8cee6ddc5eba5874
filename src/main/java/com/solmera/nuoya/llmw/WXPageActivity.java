/*
 * Hosts a Weex page: onCreate takes the intent's data URI and renders it either from the network
 * or from a bundled asset, and registers the activity as Weex's nav-bar setter so `push` opens
 * another instance of this activity. Images from a picker or the cropper return through
 * onActivityResult and are sent by uploadImgs as multipart parts to weexUrl, and the server's JSON
 * goes to jsCallback. The version check is gated by WXPageActivityPermissionsDispatcher: apkUpdate
 * asks it for storage permission, and it then calls showNeedPermission, which posts to the version
 * endpoint. When a newer build is offered, setUpdate shows a dialog that leads to downLoadApk. The
 * checkVersion field filled by that request is later read by setUpdate and downLoadApk, so those
 * need a successful check first. weexUrl and jsCallback are never assigned in this class, yet
 * uploads and the code result read them.
 */
package com.solmera.nuoya.llmw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXFileUtils;
import com.solmera.nuoya.R;
import com.solmera.nuoya.bean.CheckVersion;
import com.solmera.nuoya.bean.UpdateBean;
import com.solmera.nuoya.constant.HttpUrlConstant;
import com.solmera.nuoya.http.DownloadApi;
import com.solmera.nuoya.module.ModuleManager;
import com.solmera.nuoya.util.DimenUtil;
import com.solmera.nuoya.util.DownloadApkUtils;
import com.solmera.nuoya.util.PermissionsDialog;
import com.solmera.nuoya.util.RetrofitUtil;
import com.solmera.nuoya.util.UpdateManager;
import com.solmera.nuoya.util.Utils;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXPageActivity extends BaseActivity implements IActivityNavBarSetter , PermissionsDialog.OnDialogClickListener{
    /**
     * A non-cancelable progress dialog. It is shown during uploads and dismissed on the response,
     * on failure and on every onResume.
     */
    private ProgressDialog loadingDialog;
    WXSDKInstance mInstance;
    public String weexUrl;
    public JSCallback jsCallback;
    /**
     * Created once when the activity is constructed. uploadImgs uses it for the upload call.
     */
    DownloadApi downloadApi = RetrofitUtil.createApi(DownloadApi.class);
    PermissionsDialog permissionsDialog;
    /**
     * Holds the last version-check result. It stays null until checkVersion() succeeds, and
     * setUpdate and downLoadApk dereference it.
     */
    CheckVersion checkVersion;
    /**
     * The data URI as a string, or "" when the intent has none, so the contains checks in
     * onKeyDown never see null.
     */
    String urlStr;
    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在加载....");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        setContentView(R.layout.activity_wxpage);
        setContainer(findViewById(R.id.container));
        mInstance = new WXSDKInstance(this);
        // Makes Weex route navigator calls to this activity's push and set/clear methods.
        WXSDKEngine.setActivityNavBarSetter(this);
        Uri data = getIntent().getData();
        permissionsDialog = new PermissionsDialog(this,this);
        urlStr = data != null ? data.toString() : "";
        if (data != null) {
            String url = data.toString();
            // Only strings that begin with "http" (which includes https) render remotely. Anything
            // else is an asset path, e.g. "components/home/index.js" loads
            // "dist/components/home/index.js". With no data URI, nothing is rendered.
            if (url.indexOf("http") == 0) {
                renderPageByURL(url);
            } else {
                renderPage(WXFileUtils.loadAsset("dist/" + url, this), "");
            }
        }
    }

    /**
     * Each nav-bar set/clear method returns false, reporting the call as not handled.
     */
    @Override
    public boolean setNavBarRightItem(String params) {
        return false;
    }

    @Override
    public boolean setNavBarLeftItem(String params) {
        return false;
    }

    @Override
    public boolean setNavBarMoreItem(String params) {
        return false;
    }

    @Override
    public boolean setNavBarTitle(String title) {
        return false;
    }

    @Override
    public boolean clearNavBarLeftItem(String callback) {
        return false;
    }

    @Override
    public boolean clearNavBarRightItem(String callback) {
        return false;
    }

    @Override
    public boolean clearNavBarMoreItem(String callback) {
        return false;
    }

    /**
     * The parameter is a JSON string whose "url" field becomes the new activity's data URI. For
     * example, {"url":"components/login/index.js"} opens that asset page. It returns true to
     * report the push as handled.
     */
    @Override
    public boolean push(String url) {
        Intent intent = new Intent(this,WXPageActivity.class);
        com.alibaba.fastjson.JSONObject   jsonObject = JSON.parseObject(url);
        intent.setData(Uri.parse(jsonObject.getString("url")));
        startActivity(intent);
        return true;
    }

    @Override
    public boolean pop(String url) {
        return false;
    }
    /**
     * Request code passed to the cropper; the cropped image comes back under this code.
     */
    private static final int REQUEST_CROP_AVATAR = 910;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, only the picker (188) and crop codes are handled, and then the method
        // returns, so the request-code checks further down only run for other result codes.
        if (resultCode == RESULT_OK) {

            if (requestCode==188) {
                // Every picked path is wrapped as a File, and all of them go up in one upload.
                List<String> result = Matisse.obtainPathResult(data);
                List<File> list = new ArrayList<File>();
                for (int i=0;i<result.size();i++) {
                    list.add(new File(result.get(i)));
                }
                uploadImgs(list);
            }else if(requestCode == REQUEST_CROP_AVATAR){
                final Uri resultUri = UCrop.getOutput(data);
                // Asks the media scanner to index the newly cropped file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                String fileString = Utils.getRealFilePath(WXPageActivity.this, resultUri);
                // When the URI cannot be resolved to a path, an error toast is shown and nothing
                // is uploaded.
                if (TextUtils.isEmpty(fileString)) {
                    Toast.makeText(WXPageActivity.this,"图片错误",Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(fileString);
                    List<File> list = new ArrayList<File>();
                    list.add(file);
                    uploadImgs(list);
                }
            }
            return;
        }else if(resultCode==10032) {
            List<File> image = new ArrayList<>();
            image.add(new File(data.getStringExtra("fileString")));
            if (data.getIntExtra("index",0)!=1&&data.getIntExtra("index",0)!=2) {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setToolbarTitle("图片裁切");
                options.setToolbarColor(Color.BLACK);
                options.setStatusBarColor(Color.BLACK);
                UCrop.of(Uri.fromFile(image.get(0)), Uri.fromFile(new File(Utils.getPicDir(WXPageActivity.this)+"/" + System.currentTimeMillis() + ".png")))
                        .withAspectRatio(2, 3)
                        .withMaxResultSize(DimenUtil.dipTopx(this,-1), DimenUtil.dipTopx(this,-1))
                        .withOptions(options)
                        .start(this, REQUEST_CROP_AVATAR);
            }else {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setToolbarTitle("图片裁切");
                options.setToolbarColor(Color.BLACK);
                options.setStatusBarColor(Color.BLACK);
                UCrop.of(Uri.fromFile(image.get(0)), Uri.fromFile(new File(Utils.getPicDir(WXPageActivity.this)+"/" + System.currentTimeMillis() + ".png")))
                        .withAspectRatio(2, 1)
                        .withMaxResultSize(1080, 680)
                        .withOptions(options)
                        .start(this, REQUEST_CROP_AVATAR);
            }

        }
        // Return from the unknown-sources settings screen: if the permission is still missing the
        // dialog is shown again, otherwise the APK download starts.
        if (requestCode == INSTALL_PERMISS_CODE) {
            if (Utils.lacksInstallPermission(this)){
                // 获取未知来源安装权限
                showPermissionDialog();


            }else {
                downLoadApk();
            }

        }else if(requestCode==2302) {
            setUpdate();
        }else if (requestCode==10045) {
            if (resultCode==10064) {
                String code = data.getStringExtra("code");
                Log.d("result",code);
                jsCallback.invoke(code);
            }

        }else if (requestCode==32) {
            WXPageActivityPermissionsDispatcher.showNeedPermissionWithPermissionCheck(this);
        }


    }
    /**
     * Each file becomes a form part named "fileSelect" carrying its own file name, and the parts
     * are posted to weexUrl. On a response, the JSON body is passed as a string to jsCallback. On
     * failure, only a toast is shown and the JS side receives nothing.
     */
    public void uploadImgs (List<File> file) {
        loadingDialog.setMessage("正在上传....");
        // Posted through the Weex instance so the dialog is shown on the UI thread, whichever
        // thread calls uploadImgs.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i=0;i<file.size();i++) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file.get(i));
            builder.addFormDataPart("fileSelect", file.get(i).getName(), requestFile);
        }
        List<MultipartBody.Part> parts = builder .build().parts();
        downloadApi.uploadImg(weexUrl,parts).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingDialog.dismiss();
                jsCallback.invoke(response.body().toString());

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(WXPageActivity.this,"上传图片失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Back on the login page finishes the cached activities through CacheActivity. On the home
     * page it does so only when logged in. In every case the default back handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (urlStr.contains("components/login/index.js")) {
               CacheActivity.finishActivity();
            }else if (urlStr.contains("components/home/index")) {
                if (!ModuleManager.IS_LOGIN) {
                    return super.onKeyDown(keyCode, event);
                }
                CacheActivity.finishActivity();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for updating: the permission check comes first, and the version request runs
     * only once it passes.
     */
    public void apkUpdate() {
        WXPageActivityPermissionsDispatcher.showNeedPermissionWithPermissionCheck(this);


    }
    public void showDialog() {
        loadingDialog.show();
    }
    public void closeDialog() {
        if (loadingDialog!=null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
    /**
     * Request code for the unknown-sources settings screen opened by showPermissionDialog.
     */
    int INSTALL_PERMISS_CODE = 434;
    boolean isWifi = true;
    UpdateManager updateManager;

    /**
     * Reads checkVersion, so it must follow a successful version check. It passes the download URL
     * and description to UpdateManager.
     */
    public void downLoadApk() {
        updateManager = new UpdateManager(this, checkVersion.getUrl(), true, checkVersion.getDescription());
        updateManager.checkUpdateInfo();
    }
    DownloadApkUtils downloadApkUtils;
    AlertDialog installPermissionDialog;
    /**
     * Non-cancelable dialog whose confirm button opens the unknown-sources settings for this
     * package. Returning from that screen is handled under INSTALL_PERMISS_CODE in
     * onActivityResult.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builderInstall = new AlertDialog.Builder(this);
        builderInstall.setTitle("安装权限");
        builderInstall.setMessage("需要打开未知来源安装权限，请去设置中开启此权限");
        builderInstall.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳到设置界面获取未知来源安装权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, INSTALL_PERMISS_CODE);
            }
        });
        builderInstall.setCancelable(false);
        builderInstall.setIcon(R.mipmap.lgoo);
        installPermissionDialog = builderInstall.create();
        installPermissionDialog.show();
    }
   /**
    * Posts appType ANDROID and the local version name, tagged with this activity so OkGo can
    * cancel by tag. The response is parsed into UpdateBean and its data stored. A dialog appears
    * only if the server's version number exceeds the local version code and updateType is not
    * "NO". For example, server 12, local 11, SUGGEST gives a dialog, while server 11, local 11
    * gives the up-to-date toast.
    */
   public void checkVersion () {
       OkGo.<String>post(HttpUrlConstant.UPDATE_URL + "/noah-api/app/version/check")
               .tag(WXPageActivity.this)
               .params("appType","ANDROID")
               .params("version",Utils.getVersion(this))
               .execute(new StringCallback() {
                   @Override
                   public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                       String data = response.body();
                       UpdateBean updateBean = new Gson().fromJson(data,UpdateBean.class);
                       checkVersion = updateBean.getData();
                       if (checkVersion.getVersion()>Utils.getVersionCode(WXPageActivity.this)) {
                           if (!checkVersion.getUpdateType().equals("NO")) {
                               setUpdate();
                           }else {
                               Toast.makeText(WXPageActivity.this,"当前已是最新版本",Toast.LENGTH_SHORT).show();
                           }
                       }else {
                           Toast.makeText(WXPageActivity.this,"当前已是最新版本",Toast.LENGTH_SHORT).show();
                       }

                   }

                   // Errors are only passed to the default handler; the user sees no message.
                   @Override
                   public void onError(com.lzy.okgo.model.Response<String> response) {
                       super.onError(response);

                   }
               });
   }

    /**
     * Closes any loading dialog still showing when the user comes back, e.g. from the picker or
     * cropper.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadingDialog!=null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Confirm always calls downLoadApk. With SUGGEST, cancel just dismisses. With FORCE, cancel
     * also finishes the cached activities. For any other type there is no cancel button, and since
     * the dialog cannot be dismissed otherwise, only confirm is left.
     */
    private void setUpdate(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("软件更新");
        builder.setMessage(checkVersion.getDescription());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        if (checkVersion.getUpdateType().equals("SUGGEST")) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }else if (checkVersion.getUpdateType().equals("FORCE")){
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheActivity.finishActivity();
                }
            });
        }

        builder.setCancelable(false);
        builder.setIcon(R.mipmap.lgoo);
        builder.show();
    }

    /**
     * Click from PermissionsDialog: opens this app's details settings with request code 32, so the
     * permission check re-runs on return.
     */
    @Override
    public void onClick() {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(localIntent,32);
    }


    /**
     * Called by the dispatcher once storage access is granted, or directly on newer Android
     * versions; it starts the version request.
     */
    void showNeedPermission() {
       checkVersion();
    }


    /**
     * Forwarded so the dispatcher can match its request code and choose granted, denied or
     * never-ask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to the dispatcher
        WXPageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Proceeds at once without showing an explanation, which re-issues the system permission
     * request.
     */
    void showRationale(final PermissionRequest request) {
        request.proceed();
    }


    /**
     * Runs the permission check again, so the version check waits until access is granted.
     */
    void onPermissionDenied() {
        WXPageActivityPermissionsDispatcher.showNeedPermissionWithPermissionCheck(this);
    }


    /**
     * After "don't ask again", the dialog offers a way to settings through onClick.
     */
    void onNeverAsk() {
        permissionsDialog.show();
    }
}
