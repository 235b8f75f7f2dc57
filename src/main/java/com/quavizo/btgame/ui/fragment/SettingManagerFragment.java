/*
 * Renders the settings screen, which shows the app version, the image cache size, the current API
 * node and a logout button. It reacts to taps on each of these. Taps on the cache and logout rows
 * open a yes/no dialog before acting. The node row starts a background scan of ApiUrls.hostUrls
 * through pollingUrlRunnable. The runnable rewrites the shared static ApiUrls.apiUrl and reports
 * back through mPollingHandler with message code 0 for success or 1 for failure. The handler then
 * calls the NodeSwitchListener given to pollingUrls on the thread that created it.
 */
package com.quavizo.btgame.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.event.MainEvent;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.glide.GlideCacheUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.AppUtil;
import com.quavizo.btgame.model.EventBusManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.listener.NodeSwitchListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManagerFragment extends BaseFragment {

    /**
     * These views are injected from the layout by ButterKnife, so they can only be used once the
     * view is bound, which is when bindView reads them.
     */
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.tv_node)
    TextView tvNode;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    @Override
    protected String getBaseFragmentTag() {
        return "设置管理";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.tv_cache)
    public void clearCache() {
        // On "yes", the cache label is set to "0.0B" only when GlideCacheUtil reports the clear
        // succeeded; on failure the old size stays and no toast appears.
        new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("是否清除缓存")
                .setPositiveButton("是", (dialog, which) -> {
                    dialog.dismiss();
                    boolean clearCache = GlideCacheUtil.getInstance().clearCache(_mActivity);
                    if(clearCache){
                        ToastUtil.show("清理缓存成功");
                        tvCache.setText("0.0B");
                    }
                })
                .setNegativeButton("否", (dialog, which) -> dialog.dismiss())
                .create()
                .show();


    }

    @OnClick(R.id.tv_version)
    public void checkUpdate() {
        ToastUtil.show("已是最新版本");
    }

    @OnClick(R.id.btn_logout)
    public void logout() {
        // Logout runs in a fixed order: clear the stored user, reset the global AppConfig flag,
        // post MainEvent.LOGOUT so other screens can react, then close the dialog and pop this
        // screen.
        new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("是否退出登录")
                .setPositiveButton("是", (dialog, which) -> {
                    UserManager.getInstance().logout();
                    AppConfig.isLoggedIn = false;
                    EventBusManager.getInstance().post(new MainEvent(MainEvent.LOGOUT));
                    dialog.dismiss();
                    pop();
                })
                .setNegativeButton("否", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @OnClick(R.id.tv_node)
    public void nodeCheck() {
        // The success callback can read ApiUrls.apiUrl directly because the runnable writes the
        // new node before it sends message 0.
        pollingUrls(new NodeSwitchListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show("节点连接成功\n当前节点为："+ ApiUrls.apiUrl);
                setNodeText();
            }

            @Override
            public void onFailure() {
                ToastUtil.show("网络异常，请稍后再试");
            }
        });
    }

    @Override
    public void bindView(Bundle bundle) {
        initActionBackBarAndTitle("设置管理");

        // The version label is "v" followed by the version name, for example "v1.2".
        tvVersion.setText("v" + AppUtil.getAppInfo(_mActivity).getVersionName());
        setCacheText();
        setNodeText();

        // The logout button is shown only while UserManager says a user is logged in; otherwise it
        // is GONE and takes no space.
        btnLogout.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Any exception while measuring the cache is printed and the label keeps its layout default.
     */
    private void setCacheText() {
        try {
            String totalCacheSize = GlideCacheUtil.getInstance().getCacheSize(_mActivity);
            tvCache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNodeText(){
        tvNode.setText(ApiUrls.apiUrl);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_setting_manager;
    }

    /**
     * Created on the first pollingUrls call. Because the no-argument Handler constructor binds to
     * the current thread's Looper, pollingUrls must run on a Looper thread such as the main
     * thread, so that listener callbacks can touch views.
     */
    private Handler mPollingHandler;

    @SuppressLint("HandlerLeak")
    public void pollingUrls(NodeSwitchListener l) {
        // The handler is built only once and reused on later polls.
        if (mPollingHandler == null) {
            mPollingHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // 0 means a host answered with state 1 and apiUrl was switched; 1 means no
                    // host qualified.
                    switch (msg.what) {
                        case 0:  //切换成功
                            if (l != null) l.onSuccess();
                            break;
                        case 1:  //失败
                            if (l != null) l.onFailure();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // The scan runs on a new thread because OkGo's execute() is a blocking call, and Android
        // forbids network calls on the main thread.
        new Thread(pollingUrlRunnable).start();
    }

    /**
     * Tries ApiUrls.hostUrls in array order and stops at the first host whose "/ok.txt" returns JSON
     * with state 1. That host plus apiPath becomes the current API address.
     */
    Runnable pollingUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // The array is read when the scan starts, so hosts are tried strictly in array order.
            String[] urls = ApiUrls.hostUrls;
            for (int i = 0; i < urls.length; i++) {
                okhttp3.Response response = null;
                try {
                    // The 3000 ms connect timeout caps how long each unreachable host can stall
                    // the loop; three dead hosts cost roughly 9 seconds before failure is
                    // reported.
                    response = OkGo.get(urls[i] + "/ok.txt").connTimeOut(3000).execute();
                    String result = response.body().string();
                    AppLogger.info("pollingUrlRunnable result :" + result);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // optInt returns 0 when "state" is missing or not numeric, so such a reply
                        // counts as not ready and the loop moves to the next host.
                        int state = jsonObject.optInt("state");
                        if (state == 1) {
                            ApiUrls.apiUrl = urls[i] + ApiUrls.apiPath;
                            mPollingHandler.sendEmptyMessage(0);
                            // Returning here skips the failure message below.
                            return;
                        }
                    } catch (JSONException e) {
                        // A non-JSON reply from one host is logged and the next host is tried.
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // A connection or read error on one host is also just logged; it does not end
                    // the scan.
                    e.printStackTrace();
                }
            }
            // Reached when every host failed or none reported state 1, and also at once when
            // hostUrls is empty.
            mPollingHandler.sendEmptyMessage(1);

        }
    };
}
