/*
 * A settings screen that shows the app version and cache size and offers three actions: clearing
 * the cache after a confirm dialog, probing a list of API hosts to pick one that answers, and
 * checking for a newer app version. The update path runs getAppVersion, then showUpdataDialog,
 * which either installs an APK that was already downloaded or goes through showDownloadDialog and
 * downloadApk to showInstallDialog. These steps share download state through the settings store
 * named BTGame_GeneralSettings, under the keys downLoadApkPath and isDownLoadApk. The host probe
 * runs on a worker thread and reports back through mPollingHandler.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.VersionBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.ui.listener.NodeSwitchListener;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.CacheUtils;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.common.AppUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.common.FileDirUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreSettingFragment extends BaseFragment {


    private LinearLayout mLlSwitchNode;
    private LinearLayout mLlClearCache;
    private TextView mTvCache;
    private LinearLayout mLlCheckUpdate;
    private TextView mTvVersion;


    /**
     * Filled in initViews with "v" plus the installed version name.
     */
    @BindView(R.id.tv_version)
    TextView tvVersion;


    /**
     * Shows the formatted cache size from setCacheText, and a fixed zero text after a clear.
     */
    @BindView(R.id.tv_cache)
    TextView tvCache;


    /**
     * Created once, by the first pollingUrls call. The worker thread sends 0 when a host answers
     * with state 1, and 1 when no host does.
     */
    private Handler mPollingHandler;

    @Override
    public int getContentLayout() {
        return R.layout.fragment_more_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("更多设置");
        initViews();
    }


    private void initViews() {
        mLlSwitchNode = (LinearLayout) findViewById(R.id.ll_switch_node);
        mLlClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
        mTvCache = (TextView) findViewById(R.id.tv_cache);
        mLlCheckUpdate = (LinearLayout) findViewById(R.id.ll_check_update);
        mTvVersion = (TextView) findViewById(R.id.tv_version);

        // Because getAppInfo is read from the hosting activity, the view must already be attached
        // to one.
        tvVersion.setText("v" + AppUtil.getAppInfo(_mActivity).getVersionName());
        setCacheText();
    }

    @OnClick(R.id.ll_switch_node)
    public void nodeCheck() {
        pollingUrls(new NodeSwitchListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show("切换成功");
            }

            @Override
            public void onFailure() {
                ToastUtil.show("网络异常，请稍后再试");
            }
        });

    }

    @OnClick(R.id.ll_check_update)
    public void updateCheck() {
        getAppVersion();
    }

    @OnClick(R.id.ll_clear_cache)
    public void clearCache() {
        new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("是否清除缓存")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CacheUtils.clearCache(_mActivity);
                        ToastUtil.show("清理缓存成功");
                        // The label is set to a fixed zero text instead of being measured again
                        // after the clear.
                        tvCache.setText("0K");
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * The cache size from CacheManager goes through calculateSize and formatSize. Any exception is
     * only printed, so the label keeps its layout text.
     */
    private void setCacheText() {

        try {
            String cacheSize = CacheUtils.formatSize(CacheUtils.calculateSize(CacheManager.getInstance().getCacheSize(_mActivity)));
            tvCache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected String getBaseFragmentTag() {
        return null;
    }


    //节点检测
    Runnable pollingUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // The hosts are tried in array order. The first host whose /ok.txt parses as JSON with
            // state 1 wins, and the rest are not contacted.
            final String[] hosts = ApiUrls.hostUrls;
            for (int i = 0; i < hosts.length; i++) {
                String result = null;
                try {
                    // execute() is a blocking call, which is why this runnable runs on its own
                    // thread. The connect timeout is 3000 ms per host.
                    result = OkGo.get(hosts[i] + "/ok.txt")
                            .connTimeOut(3000)
                            .execute()
                            .body()
                            .string();
                    AppLogger.info("pollingUrlRunnable result :" + result);
                    try {
                        // A body that is not JSON, or JSON whose state is not 1, falls through to
                        // the next host, just like an IOException does.
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.optInt("state");
                        if (state == 1) {
                            // For example, if hosts holds A and B, A times out and B returns
                            // {"state":1}, then apiUrl becomes B plus apiPath and message 0 is
                            // sent.
                            ApiUrls.apiUrl = hosts[i] + ApiUrls.apiPath;
                            mPollingHandler.sendEmptyMessage(0);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached only when every host failed or none returned state 1.
            mPollingHandler.sendEmptyMessage(1);

        }
    };

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper. Called from a click,
     * the listener callbacks therefore run on the UI thread, where toasts are allowed. The handler
     * is built only when null, so it keeps the listener from the first call.
     */
    public void pollingUrls(final NodeSwitchListener listener) {
        if (mPollingHandler == null) {
            mPollingHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onFailure();
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // Each call starts a new probe thread, even while an earlier one is still running.
        new Thread(pollingUrlRunnable).start();
    }


    /**
     * Runs when the update row is clicked. The reply is parsed as BaseBean<VersionBean>. Nothing
     * is shown when the state is not OK or the data is null.
     */
    private void getAppVersion() {

        ApiClient.getInstance().getVersionInfo(this, new DataCallback() {
            @Override
            public void onData(String data) {

                // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
                // VersionBean inside BaseBean.
                Type type = new TypeToken<BaseBean<VersionBean>>() {
                }.getType();
                BaseBean<VersionBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    if (baseBean.getData() != null) {
                        // A dialog is shown only when the server version code is strictly greater
                        // than the installed one. An equal code gets the up-to-date toast.
                        if (baseBean.getData().getVercode() > AppUtil.getAppInfo(_mActivity).getVersionCode()) {
                            SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
                            // The flag is cleared before the dialog opens, so the update button
                            // reuses a saved APK only if a download finished after this point.
                            settingsStore.putBoolean("isDownLoadApk", false);
                            try {
                                showUpdataDialog(baseBean.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show("已是最新版本");
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新对话框
     */
    private CenterDialog updataDialog;

    /**
     * The dialog is built only once. Its width is the screen width minus 40 dp, and back and
     * outside touches do not close it. The button listeners and the visibility of the cancel
     * button come from the versionBean of the first call. Only the update message text is
     * refreshed on every call.
     */
    private void showUpdataDialog(VersionBean versionBean) {

        if (updataDialog == null) {
            updataDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_update, null), ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            updataDialog.setCanceledOnTouchOutside(false);
            updataDialog.setCancelable(false);

            TextView btnCancel = (TextView) ButterKnife.findById(updataDialog, R.id.btn_cancel);
            btnCancel.setOnClickListener((v) -> {

                if (updataDialog != null && updataDialog.isShowing()) {
                    updataDialog.dismiss();
                }
            });

            // Forced updates (isforce == 1) hide the cancel button, which leaves update as the
            // only way out.
            btnCancel.setVisibility((versionBean.getIsforce() == 1) ? View.GONE : View.VISIBLE);
            ButterKnife.findById(updataDialog, R.id.btn_update).setOnClickListener((v) -> {

                SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
                String savePath = settingsStore.getString("downLoadApkPath");
                if (updataDialog != null && updataDialog.isShowing()) {
                    updataDialog.dismiss();
                }
                // The saved APK is installed directly only when a path was stored, the flag is
                // true and the file is still on disk. Any other case starts a new download.
                if (!TextUtils.isEmpty(savePath)) {
                    File apkFile = new File(savePath);
                    if (settingsStore.getBoolean("isDownLoadApk") && apkFile.exists()) {
                        ApkInstallUtil.install(_mActivity, apkFile);
                        return;
                    }
                }
                showDownloadDialog(versionBean);
            });
        }
        TextView tvUpdateMessage = (TextView) ButterKnife.findById(updataDialog, R.id.tv_update_message);
        tvUpdateMessage.setText(versionBean.getUpdateContent());
        updataDialog.show();
    }


    private CenterDialog downloadDialog;
    NumberProgressBar progressBar;
    private TextView tvNetSpeed, count, textView;

    /**
     * The download dialog is also built once. Every call shows it and starts a new download
     * through downloadApk.
     */
    private void showDownloadDialog(VersionBean versionBean) {

        if (downloadDialog == null) {
            downloadDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_download, null), ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            downloadDialog.setCanceledOnTouchOutside(false);
            // Forced updates also block the back key. Outside touches are blocked in both cases.
            if (versionBean.getIsforce() == 1) {
                downloadDialog.setCancelable(false);
            }
            ButterKnife.findById(downloadDialog, R.id.cancel).setOnClickListener((v) -> {

                // Cancels every OkGo request tagged with this fragment, which includes the
                // download started in downloadApk.
                OkGo.getInstance().cancelTag(MoreSettingFragment.this);
                downloadDialog.dismiss();
                if(versionBean.getIsforce() == 1){

                }
            });

            tvNetSpeed = (TextView) ButterKnife.findById(downloadDialog, R.id.tvNetSpeed);
            count = (TextView) ButterKnife.findById(downloadDialog, R.id.count);
            textView = (TextView) ButterKnife.findById(downloadDialog, R.id.textview);
            textView.setText("已完成：" + "0.00M" + "/" + "0.00M");
            progressBar = (NumberProgressBar) ButterKnife.findById(downloadDialog, R.id.progress);
        }

        downloadDialog.show();

        downloadApk(versionBean);
    }

    /**
     * The file name is the app name plus "_v", the version code, "_" and isforce. For example,
     * version 12 with isforce 1 gives <app_name>_v12_1 in the download directory.
     */
    private void downloadApk(VersionBean versionBean) {
        String appName = getResources().getString(R.string.app_name);
        final SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
        String filePath = appName + "_v" + versionBean.getVercode() + "_" + versionBean.getIsforce();
        OkGo.get(versionBean.getAppdir()).tag(this).execute(new FileCallback(FileDirUtil.getDownloadDir(), filePath) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                count.setText("正在下载...");
                // The path is stored and the flag cleared before any bytes arrive, so a download
                // that is cut off is never taken as complete.
                settingsStore.putString("downLoadApkPath", FileDirUtil.getDownloadDir() + "/" + filePath);
                settingsStore.putBoolean("isDownLoadApk", false);

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(File file, Call call, Response response) {
                count.setText("下载完成");
                // Only a finished download sets the flag. That is what lets the update button skip
                // a download on a later run.
                settingsStore.putBoolean("isDownLoadApk", true);

                showInstallDialog(file.getPath());
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                String downloadLength = Formatter.formatFileSize(_mActivity.getApplicationContext(), currentSize);
                String totalLength = Formatter.formatFileSize(_mActivity.getApplicationContext(), totalSize);
                textView.setText(downloadLength + "/" + totalLength);
                String netSpeed = Formatter.formatFileSize(_mActivity.getApplicationContext(), networkSpeed);
                tvNetSpeed.setText(netSpeed + "/S");
                progressBar.setMax(100);
                progressBar.setProgress((int) (100 * progress));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                e.printStackTrace();
                settingsStore.putBoolean("isDownLoadApk", false);
                // A cancel from the dialog cancels the call, so no failure text is shown then. A
                // null call counts as a real failure.
                if (call == null || !call.isCanceled()) {
                    count.setText("下载失败");
                    ToastUtil.show("下载失败，请稍后再试");
                }
            }
        });
    }

    /**
     * Neither the back key nor an outside touch closes this prompt. Only "yes" starts the install
     * of the file at filePath.
     */
    private void showInstallDialog(final String filePath) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("是否安装新版本？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ApkInstallUtil.install(_mActivity, new File(filePath));

                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


}
