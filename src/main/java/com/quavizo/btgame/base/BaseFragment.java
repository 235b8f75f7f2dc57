package com.quavizo.btgame.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.AppJumpInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.InviteInfoBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.ui.fragment.PictureFragment;
import com.quavizo.btgame.ui.fragment.SearchFragment;
import com.quavizo.btgame.ui.fragment.kefu.NewKefuFragment;
import com.quavizo.btgame.ui.listener.NetworkContinueListener;
import com.quavizo.btgame.utils.ImageSaveUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ResourceUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.widget.CenterDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Fragment base of every screen. A subclass names its layout (getContentLayout), its presenter
 * (getPresenter) and a tag for page statistics (getBaseFragmentTag); onCreateView inflates the
 * layout and binds it with ButterKnife, and bindView runs once the view exists.
 * <p>
 * The host is a BaseActivity (a FragmentHolderActivity, MainActivity or a game page). Helpers
 * that BaseActivity already has (login check, status bar, loading dialog, share dialog, game
 * detail jump ...) are handed to it. A fragment started from a host that keeps no fragment stack
 * opens in a FragmentHolderActivity of its own.
 */
public abstract class BaseFragment extends SupportFragment implements BaseView {

    /**
     * The request code under which {@link #album()} and {@link #camera()} hand the picked picture
     * (written to the file given to {@link #setFileAvatar(File)}) to onActivityResult.
     */
    protected static final int REQUEST_CODE_AVATAR = 2000;

    private static final int REQUEST_CODE_ALBUM = 2001;
    private static final int REQUEST_CODE_CAMERA = 2002;

    /** The host activity as a Context, set when the fragment is attached. */
    protected Context mContext;

    /** Screen density (px per dp) of the host. */
    protected float density;

    /** The inflated layout, or null before onCreateView. */
    protected View rootView;

    protected BasePresenter presenter;

    /** Invite texts and link the share dialog ({@link #showShareDialog()}) shares. */
    protected InviteInfoBean inviteInfoBean;

    /** Receives the result of a QQ share; hand it to Tencent.onActivityResultData. */
    protected IUiListener iUiListener;

    /** Request codes of screens this fragment opened in a FragmentHolderActivity for a result. */
    private final Set<Integer> holderRequestCodes = new HashSet<>();

    private File fileAvatar;

    private CenterDialog bindPhoneDialog;

    /**
     * The name of the page for statistics.
     */
    protected abstract String getBaseFragmentTag();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
        BaseActivity host = getHostActivity();
        if (host != null) {
            iUiListener = host.qqListener;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = getPresenter();
        if (null != presenter && this instanceof MvpView) {
            presenter.attachView((MvpView) this);
        }
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getBaseFragmentTag())) {
            MobclickAgent.onPageStart(getBaseFragmentTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getBaseFragmentTag())) {
            MobclickAgent.onPageEnd(getBaseFragmentTag());
        }
    }

    @Override
    public void onDestroy() {
        if (null != presenter && this instanceof MvpView) {
            presenter.detachView();
            presenter = null;
        }
        BaseActivity host = getHostActivity();
        if (host != null && host.shareFragment == this) {
            host.shareFragment = null;
        }
        super.onDestroy();
    }

    /**
     * The host as a BaseActivity, or null when the host is none.
     */
    private BaseActivity getHostActivity() {
        return _mActivity instanceof BaseActivity ? (BaseActivity) _mActivity : null;
    }

    /**
     * The view with this id in the fragment's layout, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    // --------------------------------------fragment stack----------------------------------------

    /**
     * Opens toFragment on top of this screen: on the stack of a FragmentHolderActivity host, or
     * in a FragmentHolderActivity of its own when the host keeps no stack.
     */
    @Override
    public void start(SupportFragment toFragment) {
        if (_mActivity instanceof FragmentHolderActivity) {
            super.start(toFragment);
        } else {
            FragmentHolderActivity.startFragment(_mActivity, toFragment);
        }
    }

    /**
     * Like {@link #start(SupportFragment)}; toFragment's result reaches onFragmentResult with
     * requestCode either way.
     */
    @Override
    public void startForResult(SupportFragment toFragment, int requestCode) {
        if (_mActivity instanceof FragmentHolderActivity) {
            super.startForResult(toFragment, requestCode);
        } else {
            holderRequestCodes.add(requestCode);
            FragmentHolderActivity.startFragmentForResult(this, toFragment, requestCode);
        }
    }

    /**
     * Also makes the result that of the FragmentHolderActivity when this fragment is its root, so
     * the screen that opened the activity for a result gets it.
     */
    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        super.setFragmentResult(resultCode, bundle);
        if (_mActivity instanceof FragmentHolderActivity && getPreFragment() == null) {
            _mActivity.setResult(resultCode, bundle == null ? null : new Intent().putExtras(bundle));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (holderRequestCodes.remove(requestCode)) {
            // A screen opened by startForResult in its own FragmentHolderActivity.
            onFragmentResult(requestCode, resultCode, data == null ? null : data.getExtras());
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            if (copyToAvatarFile(data)) {
                onActivityResult(REQUEST_CODE_AVATAR, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK
                && data != null && data.getExtras() != null) {
            if (saveToAvatarFile((Bitmap) data.getExtras().get("data"))) {
                onActivityResult(REQUEST_CODE_AVATAR, resultCode, data);
            }
        }
    }

    // --------------------------------------action bar----------------------------------------

    /**
     * Shows title in the layout's action bar (ic_actionbar_title) and a back arrow
     * (ic_actionbar_back) that closes this screen.
     */
    protected void initActionBackBarAndTitle(String title) {
        initActionBackBarAndTitle(title, true);
    }

    /**
     * Like {@link #initActionBackBarAndTitle(String)}; showBack false hides the back arrow.
     */
    protected void initActionBackBarAndTitle(String title, boolean showBack) {
        View back = findViewById(R.id.ic_actionbar_back);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            back.setOnClickListener(v -> pop());
        }
        setTitle(title);
    }

    protected void setTitle(String title) {
        TextView titleView = findViewById(R.id.ic_actionbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setTitleColor(int color) {
        TextView titleView = findViewById(R.id.ic_actionbar_title);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * The picture of the back arrow.
     */
    protected void setActionBackBar(int resId) {
        ImageView back = findViewById(R.id.ic_actionbar_back);
        if (back != null) {
            back.setImageResource(resId);
        }
    }

    // --------------------------------------status bar----------------------------------------

    /**
     * The host's status bar in light mode; darkMode asks for dark icons.
     */
    protected void setImmersiveStatusBar(boolean darkMode) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.setStatusBarLightMode(darkMode);
        }
    }

    protected void setImmersiveStatusBar(boolean darkMode, int color) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.setStatusBarLightMode(darkMode, color);
        }
    }

    /**
     * Colours the host's status bar strip (fl_status_bar) where the system can't darken the
     * status bar icons (see BaseActivity.setStatusBarBackground).
     */
    protected void setStatusBar(int color) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.setStatusBarBackground(color);
        }
    }

    /**
     * Colours the host's status bar strip (fl_status_bar) on every system.
     */
    protected void setStatusBarNoLimit(int color) {
        BaseActivity host = getHostActivity();
        if (host != null && host.getView() != null) {
            View statusBar = host.getView().findViewById(R.id.fl_status_bar);
            if (statusBar != null) {
                statusBar.setBackgroundColor(color);
            }
        }
    }

    /**
     * {@link #setImmersiveStatusBar(boolean, int)}, with the strip coloured on every system.
     */
    protected void setImmersiveStatusBarNoLimit(boolean darkMode, int color) {
        setImmersiveStatusBar(darkMode, color);
        setStatusBarNoLimit(color);
    }

    /**
     * Full screen (no status bar) on or off for the host's window.
     */
    protected void full(boolean enable) {
        if (enable) {
            _mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // --------------------------------------loading----------------------------------------

    /**
     * The host's loading dialog; ApiClient shows it for requests tagged with this fragment.
     */
    public void loading() {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.showDefaultLoading();
        }
    }

    public void loading(String message) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.showLoadingDialog(message);
        }
    }

    public void loadingComplete() {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.dismissLoadingDialog();
        }
    }

    // --------------------------------------login and user----------------------------------------

    /**
     * True when a user is logged in; otherwise opens the login screen and answers false.
     */
    public boolean checkLogin() {
        BaseActivity host = getHostActivity();
        return host != null ? host.checkLogin() : UserManager.getInstance().isLoggedIn();
    }

    /**
     * Answers of {@link #getUserInfo(RefreshCallback)}.
     */
    public abstract static class RefreshCallback {

        /** The request goes out. */
        public void onStart() {
        }

        /** The user is stored anew in UserManager. */
        public abstract void onSuccess();

        /** The server gave no user. */
        public void onFailure() {
        }
    }

    /**
     * Receives the user's points.
     */
    public interface UserIntegralCallback {
        void onUserIntegral(int integral);
    }

    /**
     * Fetches the logged-in user anew and stores it in UserManager (whose observers hear of it).
     */
    public void getUserInfo() {
        getUserInfo(null);
    }

    public void getUserInfo(final RefreshCallback callback) {
        UserInfoBean user = UserManager.getInstance().getUserInfo();
        if (user == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        ApiClient.getInstance().getUserInfo(null, user.getUsername(), user.getToken(), new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null && baseBean.isStateOK() && baseBean.getData() != null) {
                    UserManager.getInstance().setUserInfo(baseBean.getData());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Fetches the user anew and hands the user's points to callback.
     */
    public void getUserIntegral(final UserIntegralCallback callback) {
        getUserInfo(new RefreshCallback() {
            @Override
            public void onSuccess() {
                String integral = UserManager.getInstance().getUserInfo().getIntergral();
                callback.onUserIntegral(TextUtils.isEmpty(integral) ? 0 : Integer.parseInt(integral));
            }
        });
    }

    /**
     * True when the logged-in user has bound a phone; otherwise shows the bind-phone tips (or the
     * login screen when nobody is logged in) and answers false.
     */
    public boolean checkUserBindPhoneTips1() {
        if (!checkLogin()) {
            return false;
        }
        if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getMob())) {
            showBindPhoneDialogTips();
            return false;
        }
        return true;
    }

    /**
     * Tells the user to bind a phone first; confirming opens the bind-phone screen.
     */
    public void showBindPhoneDialogTips() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CenterDialog(_mActivity,
                    LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_bind_phone_tips, null),
                    ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            Button cancelButton = (Button) bindPhoneDialog.findViewById(R.id.btn_cancel);
            Button confirmButton = (Button) bindPhoneDialog.findViewById(R.id.btn_confirm);
            cancelButton.setOnClickListener(v -> bindPhoneDialog.dismiss());
            confirmButton.setOnClickListener(v -> {
                bindPhoneDialog.dismiss();
                start(BindPhoneFragment.newInstance(false, ""));
            });
        }
        bindPhoneDialog.show();
    }

    /**
     * "Lv.N" for user level N.
     */
    public String getUserLevelTxt(int level) {
        return "Lv." + level;
    }

    /** The badge picture of a pay level (badge_list_1), 0 for level 0. */
    public int getUserPayLevelRes(int level) {
        return getBadgeLevelRes(R.array.badge_list_1, level);
    }

    /** The badge picture of a sign-in level (badge_list_2), 0 for level 0. */
    public int getUserSignLevelRes(int level) {
        return getBadgeLevelRes(R.array.badge_list_2, level);
    }

    /** The badge picture of a comment level (badge_list_3), 0 for level 0. */
    public int getUserCommentLevelRes(int level) {
        return getBadgeLevelRes(R.array.badge_list_3, level);
    }

    /** The badge picture of an answer level (badge_list_4), 0 for level 0. */
    public int getUserAnswerLevelRes(int level) {
        return getBadgeLevelRes(R.array.badge_list_4, level);
    }

    /**
     * The mipmap named for level in a badge list (items "level@picture name@condition"), or 0
     * when the list has no such level.
     */
    private int getBadgeLevelRes(int arrayId, int level) {
        for (String item : _mActivity.getResources().getStringArray(arrayId)) {
            String[] parts = item.split("@", -1);
            if (parts.length > 1 && parts[0].equals(String.valueOf(level))) {
                return ResourceUtil.getResourceId(_mActivity, "mipmap", parts[1]);
            }
        }
        return 0;
    }

    // --------------------------------------navigation----------------------------------------

    /**
     * Opens the detail page of a game of the given game_type.
     */
    public void goGameDetail(String gameid, String type) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            // A null type would break BaseActivity's switch; "" is an unknown type (nothing opens).
            host.jumpToGameDetail(gameid, type == null ? "" : type);
        }
    }

    /**
     * Opens the search over all game types.
     */
    protected void search() {
        start(new SearchFragment());
    }

    protected void goToNewKefu() {
        start(new NewKefuFragment());
    }

    /**
     * Back to the home tab of the main page, closing the screens above it.
     */
    protected void toMainPage() {
        Intent intent = new Intent(_mActivity, MainActivity.class);
        intent.putExtra("mainpage_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * A tap on a home ad: its game's detail page, or else its link in the browser.
     */
    protected void IndexAdBeanJump(IndexAdBean adBean) {
        if (adBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(adBean.getGameid())) {
            goGameDetail(adBean.getGameid(), adBean.getGame_type());
        } else if (!TextUtils.isEmpty(adBean.getUrl())) {
            BrowserActivity.launch(_mActivity, adBean.getUrl());
        }
    }

    /**
     * A tap on a home banner: the banner's url is the id of the game it shows.
     */
    protected void onBannerItemClick(SliderInfoBean bean, String gameType) {
        goGameDetail(bean.getUrl(), gameType);
    }

    /**
     * Where an app banner (AppJumpInfoBean) leads; BaseActivity.handleAppJump does it.
     */
    protected void AppJumpAction(AppJumpInfoBean appJumpInfoBean) {
        BaseActivity host = getHostActivity();
        if (host != null && appJumpInfoBean != null) {
            host.handleAppJump(appJumpInfoBean);
        }
    }

    /**
     * Shows one picture full screen; isCps is handed on to PictureFragment.
     */
    protected void ShowOnePicDetail(int isCps, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        start(PictureFragment.newInstance(urls, 0, isCps));
    }

    /**
     * Runs callback now on Wi-Fi, after asking on a mobile network, never without a network.
     */
    public void checkWiFiType(NetworkContinueListener callback) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.checkNetworkAndRun(callback);
        }
    }

    // --------------------------------------lists----------------------------------------

    /**
     * Shows topView (a back-to-top button) once the list's first visible item is past the first
     * one, hides it near the top.
     */
    protected void selectItem(LinearLayoutManager layoutManager, View topView) {
        selectItem(layoutManager, topView, 0);
    }

    /**
     * Shows topView once the list's first visible item is past position, hides it otherwise.
     */
    protected void selectItem(LinearLayoutManager layoutManager, View topView, int position) {
        if (topView != null) {
            topView.setVisibility(layoutManager.findFirstVisibleItemPosition() > position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the action bar's search icon once the list's header (which holds the search box,
     * after XRecyclerView's refresh header) has scrolled away.
     */
    protected void actionSearchView(LinearLayoutManager layoutManager, View searchView) {
        selectItem(layoutManager, searchView, 1);
    }

    // --------------------------------------dialogs----------------------------------------

    protected void showCommentRuleDialog() {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.showCommentRule();
        }
    }

    protected void showAnswerRuleDialog() {
        showRuleDialog(R.string.base_rule_answer_title, R.string.base_rule_answer);
    }

    protected void showRankingRuleDialog() {
        showRuleDialog(R.string.base_rule_ranking_title, R.string.base_rule_ranking);
    }

    protected void showTransactionRule() {
        showRuleDialog(R.string.base_rule_transaction_title, R.string.base_rule_transaction);
    }

    protected void showHeadPortraitRule() {
        showRuleDialog(R.string.base_rule_head_portrait_title, R.string.base_rule_head_portrait);
    }

    private void showRuleDialog(int titleId, int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(_mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.base_rule_confirm, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        setDefaultSystemDialogTextSize(dialog);
    }

    /**
     * Gives a shown dialog's message and buttons the app's standard text sizes (15sp, 16sp).
     */
    protected void setDefaultSystemDialogTextSize(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
    }

    /**
     * Shows text in a small window under anchor; a tap outside closes it.
     */
    protected void showFloatView(String text, View anchor) {
        TextView textView = new TextView(_mActivity);
        int padding = (int) (8 * density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC333333);
        textView.setText(text);
        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(anchor);
    }

    // --------------------------------------share----------------------------------------

    /**
     * The host's invite share dialog over {@link #inviteInfoBean}; a share made from it calls
     * this fragment's {@link #onShareSuccess()}.
     */
    protected void showShareDialog() {
        BaseActivity host = getHostActivity();
        if (host != null && inviteInfoBean != null) {
            host.inviteInfo = inviteInfoBean;
            host.shareFragment = this;
            host.showInviteDialog(_mActivity);
        }
    }

    /**
     * Loads the user's invite texts and shows the host's share dialog with them.
     */
    public void justShowShareDialog() {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.shareFragment = this;
            host.loadInviteInfo(_mActivity);
        }
    }

    /**
     * Called when a share started from this fragment succeeded.
     */
    protected void onShareSuccess() {
    }

    /**
     * Shares the whole content of scrollView as a picture to platform (through the host's share);
     * a successful share calls {@link #onShareSuccess()}.
     */
    protected void sharePicOnly(Activity activity, SHARE_MEDIA platform, ScrollView scrollView) {
        BaseActivity host = getHostActivity();
        String path = getShootBitmapPath(scrollView);
        if (host == null || path == null) {
            ToastUtil.show("分享失败");
            return;
        }
        host.shareFragment = this;
        host.shareToPlatform(activity, platform, null, null, null, path);
    }

    /**
     * Shows bitmap blurred in imageView (scaled down and back up with filtering).
     */
    protected void setBlurImage(Context context, ImageView imageView, Bitmap bitmap) {
        int width = Math.max(1, bitmap.getWidth() / 16);
        int height = Math.max(1, bitmap.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), blurred));
    }

    /**
     * The whole content of scrollView (not only its visible part) drawn into a bitmap.
     */
    protected Bitmap getViewGroupBitmap(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * {@link #getViewGroupBitmap(ScrollView)} saved in the image cache; its path, or null.
     */
    protected String getShootBitmapPath(ScrollView scrollView) {
        Bitmap bitmap = getViewGroupBitmap(scrollView);
        if (bitmap == null) {
            return null;
        }
        String path = ImageSaveUtil.saveBitmap(bitmap, CacheManager.getInstance().getImageCacheDir().getPath(),
                "share_shoot.png");
        return TextUtils.isEmpty(path) ? null : path;
    }

    // --------------------------------------avatar picture----------------------------------------

    /**
     * The file that {@link #album()} and {@link #camera()} write the picked picture to.
     */
    protected void setFileAvatar(File file) {
        this.fileAvatar = file;
    }

    /**
     * Lets the user pick a picture from the gallery; it reaches onActivityResult under
     * {@link #REQUEST_CODE_AVATAR}, written to the avatar file.
     */
    protected void album() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startPicker(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * Lets the user take a photo; it reaches onActivityResult under {@link #REQUEST_CODE_AVATAR},
     * written to the avatar file.
     */
    protected void camera() {
        startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    private void startPicker(Intent intent, int requestCode) {
        if (intent.resolveActivity(_mActivity.getPackageManager()) == null) {
            ToastUtil.show("没有可用的应用");
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    private boolean copyToAvatarFile(Intent data) {
        if (fileAvatar == null) {
            return false;
        }
        try (InputStream in = _mActivity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(fileAvatar)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("图片读取失败");
            return false;
        }
    }

    private boolean saveToAvatarFile(Bitmap bitmap) {
        if (fileAvatar == null || bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(fileAvatar)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("图片保存失败");
            return false;
        }
    }

    /**
     * Drops the picture an ImageView shows, so that its bitmap can be freed.
     */
    protected void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(null);
    }
}
