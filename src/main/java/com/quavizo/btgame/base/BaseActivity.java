/*
 * Base screen for the app's activities: it builds the content view from a layout the subclass
 * supplies, attaches a presenter when the activity is also an MvpView, and reshapes the status bar
 * across platform levels and MIUI/Flyme. It also hosts flows that subclasses and fragments call
 * into: a loading dialog, hiding the keyboard on outside touches, a no-network dialog, login and
 * account refresh through ApiClient with Gson-parsed BaseBean replies, invite sharing through
 * UMShare with a QR code and copy link, title-bar helpers and game-detail navigation. The
 * lifecycle ties these together. onCreate sets up the presenter, view and status bar in a fixed
 * order, and onStart/onStop register and unregister the EventBus subscriber. onDestroy detaches
 * the presenter and cancels every Rx subscription added through addSubscription.
 */
package com.quavizo.btgame.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.event.MainEvent;
import com.quavizo.btgame.event.NetWorkEvent;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.EventBusManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.AppJumpInfoBean;
import com.quavizo.btgame.model.bean.InviteInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.tinker.TinkerHelper;
import com.quavizo.btgame.ui.AppJumpHandler;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.LoginFragment;
import com.quavizo.btgame.ui.fragment.gamedetail.NewBTGameDetailFragment;
import com.quavizo.btgame.ui.fragment.gamedetail.NewGameDetailFragment;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameTagListFragment;
import com.quavizo.btgame.ui.listener.NetworkContinueListener;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ImageSaveUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.QrCodeUtil;
import com.quavizo.btgame.utils.ResourceUtil;
import com.quavizo.btgame.utils.RomUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.ViewPresenterHelper;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.common.NetworkUtil;
import com.quavizo.btgame.utils.common.PermissionUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * Activity基类
 */
public abstract class BaseActivity<T extends BasePresenter<MvpView>> extends SupportActivity implements BaseView {

    /**
     * Set from getPresenter() in onCreate and attached only when this activity also implements
     * MvpView. onDestroy detaches it and sets it to null.
     */
    protected BasePresenter presenter;

    /**
     * Inflated root from createView. The title and status-bar helpers search inside it, so they
     * only work after onCreate has set it.
     */
    protected View rootView;

    /**
     * Status bar height, read at the very start of onCreate. It stays 0 until then.
     */
    protected float statusBarHeight = 0;

    /**
     * Created lazily by addSubscription and cancelled as a whole in onDestroy. It is null until
     * the first subscription is added.
     */
    protected CompositeSubscription subscriptions;

    /**
     * Built on the first no-network event and reused afterwards. A connected event hides it again.
     */
    private Dialog networkDialog;

    /**
     * Inflated once into loadingDialog on its first show and reused afterwards, so the spinner
     * animation is started only once.
     */
    private View loadingView;
    private ImageView loadingImage;
    private TextView loadingMessage;
    private ProgressDialog loadingDialog;

    /**
     * Filled by loadInviteInfo and read by showInviteDialog and shareToPlatform. While it is null,
     * shareToPlatform shares nothing because the resulting exception is caught.
     */
    protected InviteInfoBean inviteInfo;
    private CenterDialog inviteDialog;

    /**
     * Views of the cached wifi tip dialog. The cancel handler is set once, while the continue
     * handler is set again on every showWifiTip call.
     */
    private TextView wifiCancelView;
    private TextView wifiContinueView;
    private CenterDialog wifiTipDialog;

    /**
     * Built on the first showCommentRule call and reused.
     */
    private CenterDialog commentRuleDialog;

    /**
     * Built on the first showQrCodeDialog call. Its handlers keep the bitmap passed by that first
     * call.
     */
    private CenterDialog saveImageDialog;

    private ViewPresenterHelper userInfoHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Read first, so the field already holds the height for every later step of onCreate.
        statusBarHeight = DensityUtil.getStatusBarHeight(this);

        super.onCreate(savedInstanceState);

        // The presenter is attached before the view exists, so bindView can use it. The order is:
        // attach, then the initPresenter hook, status bar, inflation, content view, status-bar
        // padding and bindView.
        presenter = getPresenter();
        if (null != presenter && this instanceof MvpView) {
            presenter.attachView((MvpView) this);
        }

        initPresenter();

        initStatusBar();

        // Null inflater and container: createView falls back to the activity's own inflater and
        // returns an unattached root.
        rootView = createView(null, null, savedInstanceState);

        setContentView(rootView);

        // Must follow setContentView, because setupStatusBarPadding looks up fl_status_bar and the
        // content frame's child, which exist only once the layout is attached.
        setupStatusBarPadding();

        // Runs last, so subclasses see bound views, the presenter and the adjusted status bar.
        bindView(savedInstanceState);
    }

    @Override
    @Nullable
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment-style signature is called from onCreate with a null inflater and
        // container.
        if (null == inflater) {
            inflater = LayoutInflaterUtil.from(this);
        }

        // With a null container and attachToRoot false, the layout's own root is returned, and
        // setContentView attaches it later.
        View rootView = inflater.inflate(getContentLayout(), container, false);

        // ButterKnife binds this activity's annotated fields against the inflated root, so they
        // are usable as soon as createView returns.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void initPresenter() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19 && isStatusBarEnabled()) {

        }
    }

    /**
     * Hook for status bar changes; empty by default.
     */
    protected void onStatusBarChanged(int statusBarHeight) {
    }

    /**
     * @return Is translucent mode enabled
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Resolves the string resource and then follows showLoadingDialog's rules.
     */
    public void showLoading(int resid) {
        showLoadingDialog(getResources().getString(resid));
    }

    public void showLoadingDialog(String message) {

        if (TextUtils.isEmpty(message)) {
        }

        // The dialog is created once per activity with the loadingDialog style. Touches outside it
        // do not close it.
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialog(this, R.style.loadingDialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // When the dialog is already showing, the call does nothing. A second call with new text
        // while it is visible therefore keeps the old message.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();

            // The custom layout replaces the dialog's content after its first show and is kept for
            // every later show.
            if (null == loadingView) {
                loadingView = LayoutInflaterUtil.from(this).inflate(R.layout.layout_base_loading, null);
                loadingDialog.setContentView(loadingView);
                loadingImage =  (ImageView) loadingView.findViewById(R.id.iv_loading);
                loadingMessage = (TextView) loadingView.findViewById(R.id.tv_loading_message);

                ((Animatable) loadingImage.getDrawable()).start();
            }
            // The text is updated on every show, so each new display carries the latest message.
            loadingMessage.setText(message);

        }
    }

    public void showDefaultLoading(){
        // Shows the loading dialog with a fixed Chinese loading message.
        showLoadingDialog("数据加载中..." );
    }

    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering here pairs with unregistering in onStop, so onEvent(NetWorkEvent) is
        // delivered only while the activity is started. EventBus throws if a subscriber registers
        // twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics session timing is paired: onResume here and onPause in onPause.
        MobclickAgent.onResume(this);

        // Marks the app as foreground for TinkerHelper. onPause marks it background again.
        TinkerHelper.setAppBackground(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);

        TinkerHelper.setAppBackground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Uses the same instanceof check as the attach in onCreate, so only a presenter that was
        // attached gets detached.
        if (null != presenter && this instanceof MvpView) {
            presenter.detachView();
            presenter = null;
        }

        // Cancels every subscription added so far. Any subscription added to the
        // CompositeSubscription after this is unsubscribed at once, as RxJava does.
        unsubscribeAll();

        // An exception thrown by the framework's own teardown is printed instead of propagating.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses return false to skip both the transparent status bar and the fl_status_bar sizing
     * in setupStatusBarPadding.
     */
    protected boolean isStatusBarFit() {
        return true;
    }

    /**
     * Set up the system status bar.
     */
    protected void setupStatusBarPadding() {
        if (isStatusBarFit()) {
            setStatusBarTransparent();
            // Looked up by name through ResourceUtil. Layouts without a view named fl_status_bar
            // are left untouched.
            FrameLayout statusBarLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId(this, "id", "fl_status_bar"));

            if (statusBarLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The bar gets exactly the status bar height, filling the strip that the system
                // bar covers once the content extends under it. The new LinearLayout params
                // replace the old ones, so the bar is expected to sit inside a LinearLayout.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lparams.height = DensityUtil.getStatusBarHeight(this);
                statusBarLayout.setLayoutParams(lparams);
            }
        }
    }

    /**
     * Set transparent state bar by SDK version
     */
    protected void setStatusBarTransparent() {
        // On Lollipop and later, the window draws the bar background in transparent, and the first
        // content child stops fitting system windows, so the layout extends under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            View mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (mContentView != null) {
                ViewCompat.setFitsSystemWindows(mContentView, false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null) {
                ViewCompat.setFitsSystemWindows(parentView, false);
            }
            int statusBarHeight = DensityUtil.getStatusBarHeight((Context)this);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (parentView != null && parentView.getLayoutParams() != null
                    && parentView.getLayoutParams().height == statusBarHeight) {
                contentFrameLayout.removeView(parentView);
                // Re-read after the removal, so the margin check applies to the real content view
                // and not to the removed bar view.
                parentView = contentFrameLayout.getChildAt(0);
            }
            if (parentView != null) {
                FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) parentView.getLayoutParams();
                if (localLayoutParams != null && localLayoutParams.topMargin >= statusBarHeight) {
                    localLayoutParams.topMargin -= statusBarHeight;
                    parentView.setLayoutParams(localLayoutParams);
                }
            }
        }
    }


    /**
     * Style bar background color
     *
     * @param barColor bar color
     */
    protected void setStatusBarColor(@ColorInt int barColor) {
        // From API 21 the window colours the bar itself, and the content is drawn under it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(barColor);
            View mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (mContentView != null) {
                ViewCompat.setFitsSystemWindows(mContentView, false);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DensityUtil.getStatusBarHeight((Context)this);
            View contentView = contentFrameLayout.getChildAt(0);
            if (contentView != null) {
                FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) contentView
                        .getLayoutParams();
                // The margin is added only when it is below the bar height and the child is not
                // itself a bar-height view, so repeated calls do not push the content twice.
                // Example: with a bar of 63, a topMargin of 0 becomes 63; the next call sees the
                // inserted bar view at index 0 and skips.
                if (localLayoutParams != null && localLayoutParams.topMargin < statusBarHeight
                        && localLayoutParams.height != statusBarHeight) {
                    ViewCompat.setFitsSystemWindows(contentView, false);
                    localLayoutParams.topMargin += statusBarHeight;
                    contentView.setLayoutParams(localLayoutParams);
                }
            }
            // If an earlier call already inserted the bar view at index 0, it is recoloured
            // instead of adding another one.
            View parent = contentFrameLayout.getChildAt(0);
            if (parent != null && parent.getLayoutParams() != null
                    && parent.getLayoutParams().height == statusBarHeight) {
                parent.setBackgroundColor(barColor);
            } else {
                View statusView = new View(this);
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusView.setBackgroundColor(barColor);
                contentFrameLayout.addView(statusView, 0, lParams);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture, at its
        // start. The event always continues to super, so views still receive the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Hiding requires a focused EditText, a touch outside its bounds, and
            // isHideKeyboardOnTouch returning true.
            if (isTouchOutsideEditText(v, ev) && isHideKeyboardOnTouch()) {
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether click blank view hide keyboard
     */
    protected boolean isHideKeyboardOnTouch() {
        return true;
    }

    /**
     * The EditText's window bounds are compared with the event coordinates using strict
     * inequalities, so a touch on the edge counts as outside. Example: left 100 and width 200 give
     * right 300; x = 300 is outside, x = 299 is inside. A focused view that is not an EditText is
     * made focusable, including in touch mode, and the method returns false; so does a null focus.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean isOutsideEditText = false;
        if (v != null) {
            if (v instanceof EditText) {
                int[] coordinate = {0, 0};
                v.getLocationInWindow(coordinate);
                int left = coordinate[0];
                int top = coordinate[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                isOutsideEditText = !(ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom);
            } else {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
            }
        }
        return isOutsideEditText;
    }

    /**
     * 隐藏软件盘
     *
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        // A null token skips the call. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 设置状态栏背景色
     */
    protected void setStatusBarBackground(@ColorInt int color){
        // The bar is painted only below M and off MIUI and Flyme. Those are the devices where
        // setStatusBarLightMode cannot darken the icons. rootView must already be set.
        View fl_status_bar = (View) rootView.findViewById(R.id.fl_status_bar);
        if (fl_status_bar != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!RomUtil.isMiui() && !RomUtil.isFlyme()) {
                    fl_status_bar.setBackgroundColor(color);
                }
            }
        }
    }

    public void setStatusBarLightMode(boolean bDarkMode) {
        // Applies a fixed background colour for those devices, then translucency, then the icon
        // tint where supported. Translucency comes first because setStatusBarDarkMode then edits
        // the visibility flags that setStatusBarTranslucent sets.
        setStatusBarBackground(0xffcccccc);

        setStatusBarTranslucent();
        // 6.0系统可以直接通过SystemUI来修改状态栏的图标颜色、view的背景色
        // MIUI、Flyme可以通过反射来修改状态栏图标颜色
        if (Build.VERSION.SDK_INT >= 23 || RomUtil.isMiui() || RomUtil.isFlyme()) {
            setStatusBarDarkMode(bDarkMode);
        }
    }

    public void setStatusBarLightMode(boolean bDarkMode, @ColorInt int nBackgroundColor) {
        // Same sequence as the other overload, with the caller's colour for the painted bar.
        setStatusBarBackground(nBackgroundColor);
        setStatusBarTranslucent();

        // 6.0系统可以直接通过SystemUI来修改状态栏的图标颜色、view的背景色
        // MIUI、Flyme可以通过反射来修改状态栏图标颜色
        if (Build.VERSION.SDK_INT >= 23 || RomUtil.isMiui() || RomUtil.isFlyme()) {
            setStatusBarDarkMode(bDarkMode);
        }
    }

    /**
     * On Lollipop and later, the translucent flag is cleared and the decor lays out fullscreen and
     * stable under a transparent bar drawn by the window. KitKat only has the translucent flag.
     */
    private void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }



    /**
     * Tries three independent routes in turn: MIUI's setExtraFlags through reflection, Flyme's
     * meizuFlags field, and the light-status-bar flag on M and later. Reflection failures are
     * printed and ignored, so on other ROMs only the last route has effect.
     */
    private void setStatusBarDarkMode(boolean darkMode) {
        if (RomUtil.isMiui()) {
            try {
                Window window = getWindow();
                Class clazz = getWindow().getClass();
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets the bit;
                // passing 0 with the flag as the mask clears only that bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkMode) {
                    extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window,0, darkModeFlag);//清除黑色字体
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (RomUtil.isFlyme()) {
            try {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static flag is read with a null instance. The bit is set or cleared in the
                // window attributes, which are then written back with setAttributes so the window
                // applies the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置浅色状态栏时的界面显示
            if (darkMode) {
                // Dark mode replaces the whole visibility value with fullscreen layout plus light
                // status bar, which drops other flags such as LAYOUT_STABLE. The other path clears
                // only the light bit and keeps the rest.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //恢复状态栏白色字体
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }
    }

    // --------------------订阅，取消订阅--------------------

    public void unsubscribeAll() {
        // Null means no subscription was ever added, so there is nothing to cancel.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    public void addSubscription(Subscription subscription) {
        // Created on first use, so activities that never subscribe allocate nothing.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil receives the result before super passes it on through the framework.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 网络连接变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetWorkEvent postEvent) {
        // State -1 shows the dialog, creating it once; it cannot be cancelled, and its positive
        // button opens wifi settings. State 1 hides it. Any other state leaves it as it is.
        if (postEvent.getState() == -1) {
            if (null == networkDialog) {
                networkDialog = new AlertDialog.Builder(this)
                        .setTitle("无网络连接")
                        .setMessage("去开启网络?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false).create();
            }
            // The check stops repeated no-network events from showing an open dialog again.
            if (!networkDialog.isShowing()) {
                networkDialog.show();
            }
        } else if (postEvent.getState() == 1) {
            if (null != networkDialog && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        }
    }

    // --------------------------------------登录相关操作----------------------------------------

    public interface LoginCallback {
        /**
         * Called only after a successful login has stored the user.
         */
        void onSuccess();
    }

    /**
     * 检测授权登录
     */
    public boolean checkLogin() {
        // When no user is stored, the login screen starts for a result with request code 30583,
        // and false tells the caller to stop.
        boolean isLogin;
        if (null == UserManager.getInstance().getUserInfo()) {
            isLogin = false;
            FragmentHolderActivity.startFragmentForResult(this,
                    new LoginFragment(), 30583);
        } else {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * Logs in again with the stored username, passing the stored token as the password. Only a
     * state-OK reply with data replaces the stored user; otherwise the old info stays. No toast or
     * callback follows.
     */
    protected void refreshUserInfo() {
        if (null != UserManager.getInstance().getUserInfo()) {
            final String username = UserManager.getInstance().getUserInfo().getUsername();
            final String password = UserManager.getInstance().getUserInfo().getToken();
            ApiClient.getInstance().login(null, username, password, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        if (null != baseBean.getData()) {
                            UserManager.getInstance().setUserInfo(baseBean.getData());
                        }
                    }

                }
            });

        }
    }

    protected void login(String username, String password) {
        // Defaults the callback to null.
        login(username, password, null);
    }

    protected void login(String username, String password, final LoginCallback loginCallback) {
        // Defaults isSwitch to false, so success shows the normal login toast.
        login(false, username, password, loginCallback);
    }

    /**
     * Success needs state OK and non-null data. Then, in order: a toast (switch text or login
     * text), the last user name and auth saved in BTGame_GeneralSettings, the user info set, the
     * last account saved, and the callback. A failure gives no toast and no callback.
     */
    protected void login(final boolean isSwitch, final String username, final String password, final LoginCallback loginCallback) {
        ApiClient.getInstance().login(null, username, password, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    if (null != baseBean.getData()) {
                        if (isSwitch) {
                            ToastUtil.show("切换账号成功");
                        } else {
                            ToastUtil.show("登录成功");
                        }
                        UserInfoBean mUserBean = baseBean.getData();
                        SettingsStore store = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
                        store.putString("lastUserName", mUserBean.getUsername());
                        store.putString("lastAuth", mUserBean.getAuth());

                        UserManager.getInstance().setUserInfo(mUserBean);
                        // Saves the username argument as typed, not the name from the reply.
                        UserManager.getInstance().saveLastAccount(username);

                        if (null != loginCallback) {
                            loginCallback.onSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * A status of 1 opens the switch and any other value closes it. AppConfig.switchOpen is
     * updated before the MainEvent is posted, so subscribers read the new value. A null reply, a
     * non-OK state or missing data leaves the flag unchanged and posts nothing.
     */
    protected void loadSwitchConfig(){
        ApiClient.getInstance().getSwitchStatus(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<SwitchStatus>>() {
                }.getType();
                BaseBean<SwitchStatus> baseBean = new Gson().fromJson(data, type);
                if (null != baseBean && baseBean.isStateOK() && baseBean.getData() != null) {
                    AppConfig.switchOpen = baseBean.getData().getStatus() == 1;
                    EventBusManager.getInstance().post(new MainEvent(AppConfig.switchOpen ? MainEvent.SWITCH_OPEN : MainEvent.SWITCH_CLOSE));
                }
            }
        });
    }

    class SwitchStatus {
        /**
         * Gson fills status from the reply's "a" key.
         */
        @SerializedName("a")
        int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    // --------------------------------------分享相关操作----------------------------------------

    /**
     * UMShare分享（指定分享平台）
     */
    public void shareToPlatform(Context context, SHARE_MEDIA shareMedia) {
        // Picks the title and description fields for the platform from inviteInfo, and
        // WEIXIN_CIRCLE uses wx_group for both. Any other platform shares nothing. Every
        // exception, including one from a null inviteInfo, is printed and dropped.
        try {
            if (shareMedia == SHARE_MEDIA.WEIXIN) {
                shareToPlatform(context, shareMedia, inviteInfo.getInvite_info().getWx_title(), inviteInfo.getInvite_info().getWx_description(),
                        inviteInfo.getInvite_info().getUrl(), inviteInfo.getInvite_info().getIcon());
            } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareToPlatform(context, shareMedia, inviteInfo.getInvite_info().getWx_group(), inviteInfo.getInvite_info().getWx_group(),
                        inviteInfo.getInvite_info().getUrl(), inviteInfo.getInvite_info().getIcon());
            } else if (shareMedia == SHARE_MEDIA.QZONE) {
                shareToPlatform(context, shareMedia, inviteInfo.getInvite_info().getQqzone_title(), inviteInfo.getInvite_info().getQqzone_description(),
                        inviteInfo.getInvite_info().getUrl(), inviteInfo.getInvite_info().getIcon());
            } else if (shareMedia == SHARE_MEDIA.QQ) {
                shareToPlatform(context, shareMedia, inviteInfo.getInvite_info().getQq_title(), inviteInfo.getInvite_info().getQq_description(),
                        inviteInfo.getInvite_info().getUrl(), inviteInfo.getInvite_info().getIcon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UMShare分享（指定分享平台）
     */
    public void shareToPlatform(Context context, SHARE_MEDIA shareMedia, String title, String description, String url, String icon) {
        // The context is cast to Activity, so it must be one. Empty or null fields are left off
        // the share rather than set blank. Only onResult reaches onShareSuccess; errors and
        // cancels only toast and log.
        ShareAction shareAction = new ShareAction((Activity) context);
        shareAction.setPlatform(shareMedia);
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                AppLogger.log("分享成功");
                ToastUtil.show("分享成功");
                onShareSuccess();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                AppLogger.log("分享失败");
                ToastUtil.show("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                AppLogger.log("分享取消");
                ToastUtil.show("分享取消");
            }
        });

        if (!TextUtils.isEmpty(title)) {
            shareAction.withTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            shareAction.withText(description);
        }
        if (!TextUtils.isEmpty(url)) {
            shareAction.withTargetUrl(url);
        }
        if (!TextUtils.isEmpty(icon)) {
            shareAction.withMedia(new UMImage(context, icon));
        }

        shareAction.share();
    }

    /**
     * The fragment whose share dialog is open (BaseFragment.showShareDialog), or null; it hears of
     * a successful share too.
     */
    BaseFragment shareFragment;

    /**
     * 分享成功回调
     */
    protected void onShareSuccess() {
        // Forwards to the fragment in shareFragment, if any. Overrides should call super to keep
        // that forwarding.
        if (shareFragment != null) {
            shareFragment.onShareSuccess();
        }
    }

    protected void showInviteDialog(final Activity activity) {
        // Does nothing until inviteInfo is loaded. The dialog and its listeners are built on the
        // first call only, capturing that call's activity. Later calls only show the dialog again.
        // The buttons read inviteInfo at click time, but the QR code keeps the URL from build
        // time.
        if (null != inviteInfo) {
            if (null == inviteDialog) {
                inviteDialog = new CenterDialog(activity,
                        LayoutInflaterUtil.from(activity).inflate(R.layout.layout_dialog_invite_friend, null),
                        ScreenUtil.getScreenWidth(activity),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                // Each share button starts the share for its platform and then hides the dialog.
                ButterKnife.findById(inviteDialog, R.id.btn_share_circle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //UMShare分享（指定朋友圈）
                        shareToPlatform(activity, SHARE_MEDIA.WEIXIN_CIRCLE);
                        if (null != inviteDialog && inviteDialog.isShowing()) {
                            inviteDialog.dismiss();
                        }
                    }
                });

                ButterKnife.findById(inviteDialog, R.id.btn_share_wechat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToPlatform(activity, SHARE_MEDIA.WEIXIN);
                        if (null != inviteDialog && inviteDialog.isShowing()) {
                            inviteDialog.dismiss();
                        }
                    }
                });

                ButterKnife.findById(inviteDialog, R.id.btn_share_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //UMShare分享（指定QQ分享）
                        shareToPlatform(activity, SHARE_MEDIA.QQ);
                        if (null != inviteDialog && inviteDialog.isShowing()) {
                            inviteDialog.dismiss();
                        }
                    }
                });

                ButterKnife.findById(inviteDialog, R.id.btn_share_qzone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //UMShare分享（指定Qzone分享）
                        shareToPlatform(activity, SHARE_MEDIA.QZONE);
                        if (null != inviteDialog && inviteDialog.isShowing()) {
                            inviteDialog.dismiss();
                        }
                    }
                });

                ButterKnife.findById(inviteDialog, R.id.btn_share_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is the title, the optional description on its own line, then
                        // the URL. Example: title "Play", an empty description and url "u" give
                        // "Play\nu"; with description "Join" it becomes "Play\nJoin\nu". The toast
                        // appears only when ClipboardUtil reports success, and the dialog closes
                        // either way.
                        String shareText = inviteInfo.getInvite_info().getCopy_title();
                        if (!TextUtils.isEmpty(inviteInfo.getInvite_info().getCopy_description())) {
                            shareText += '\n' + inviteInfo.getInvite_info().getCopy_description();
                        }
                        shareText += '\n' + inviteInfo.getInvite_info().getUrl();

                        if (ClipboardUtil.copyToClipboard(activity, shareText)) {
                            ToastUtil.show("链接已复制");
                        }

                        if (null != inviteDialog && inviteDialog.isShowing()) {
                            inviteDialog.dismiss();
                        }
                    }
                });

                final ImageView iv_qr_code = (ImageView) ButterKnife.findById(inviteDialog, R.id.iv_qr_code);
                // The one-element array lets the long-click listener read the bitmap created here.
                final Bitmap[] bitmaps = {null};
                // The size is taken from the image view's measured size while the dialog is being
                // built and before it is first shown.
                bitmaps[0] = QrCodeUtil.createQrCode(activity, inviteInfo.getInvite_info().getUrl(), iv_qr_code.getMeasuredWidth(), iv_qr_code.getMeasuredHeight());
                iv_qr_code.setImageBitmap(bitmaps[0]);

                iv_qr_code.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showQrCodeDialog(activity, bitmaps[0]);
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
            inviteDialog.show();
        }
    }

    protected void showQrCodeDialog(final Context context, final Bitmap bitmap) {
        // The dialog and its save handler are built once, so the bitmap saved is the one from the
        // first call. Each save writes the same file name into the image cache directory,
        // replacing the previous file, and then adds it to the gallery. An empty result name
        // counts as a failure.
        if (null == saveImageDialog) {
            saveImageDialog = new CenterDialog(context,
                    LayoutInflaterUtil.from(context).inflate(R.layout.layout_dialog_tip, null),
                    ScreenUtil.getScreenWidth(context),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            ButterKnife.findById(saveImageDialog, R.id.tv_save_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = CacheManager.getInstance().getImageCacheDir().getPath();
                    String fileName = "btgame_share.png";
                    String resultName = ImageSaveUtil.saveBitmap(bitmap, path, fileName);
                    if (!TextUtils.isEmpty(resultName)) {
                        ImageSaveUtil.insertToGallery(context, resultName, fileName);
                        ToastUtil.show("二维码保存成功");
                    } else {
                        ToastUtil.show("保存失败");
                    }

                    if (null != saveImageDialog && saveImageDialog.isShowing()) {
                        saveImageDialog.dismiss();
                    }

                }
            });

            ButterKnife.findById(saveImageDialog, R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != saveImageDialog && saveImageDialog.isShowing()) {
                        saveImageDialog.dismiss();
                    }
                }
            });
        }
        saveImageDialog.show();
    }


    protected void loadInviteInfo(final Activity activity) {
        // Runs only when checkLogin finds a user; otherwise checkLogin has already started the
        // login screen. An OK reply with data is stored and the dialog shown; any other reply
        // toasts the server message.
        if (checkLogin()) {

            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

            ApiClient.getInstance().getInviteInfo(null, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<InviteInfoBean>>() {
                    }.getType();
                    BaseBean<InviteInfoBean> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK() && baseBean.getData() != null) {
                        inviteInfo = baseBean.getData();
                        showInviteDialog(activity);

                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }

                }
            });
        }
    }

    // --------------------------------------标题相关----------------------------------------

    protected void showTitleBar(String title) {
        // Shows the back button as well as setting the text.
        setTitleBar(title, true);
    }

    protected void setTitleBar(String title, boolean visables) {

        // Sets the back button first, which also resets its click handler, and then the title
        // text.
        setBackButtonVisible(visables);
        setTitleText(title);

    }

    protected void showTitleBarRes(int title) {
        showTitleBar(getResources().getString(title));
    }

    protected void setTitleBar(int title, boolean visables) {
        setTitleBar(getResources().getString(title), visables);
    }

    protected void setTitleText(String title) {
        // The title view is looked up by name in rootView, and layouts without it ignore the call.
        TextView mTitleView = (TextView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_title"));
        if (null != mTitleView) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(int strid) {
        // Redirects the framework's setTitle to the custom title view instead of the window title.
        setTitleText(getResources().getString(strid));
    }

    protected void setTitleTextColor(int color) {
        TextView mTitleView = (TextView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_title"));
        if (null != mTitleView) {
            mTitleView.setTextColor(color);
        }
    }

    protected void setBackButtonVisible(final boolean visible) {
        // Besides visibility, this resets the click handler to finish(), replacing any listener
        // from setBackClickListener. Call setBackClickListener after setTitleBar or
        // setBackButtonVisible to keep a custom one. Hiding uses GONE.
        ImageView mBackButton = (ImageView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_back"));
        if (null != mBackButton) {
            mBackButton.setOnClickListener(this::onBackClicked);
            mBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    protected void setTitleVisible(boolean visibles) {
        TextView mTitleView = (TextView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_title"));
        if (null != mTitleView) {
            // INVISIBLE keeps the title's space in the layout, unlike the back button's GONE.
            mTitleView.setVisibility(visibles ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setBackIcon(int resid) {
        ImageView mBackView = (ImageView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_back"));
        if (null != mBackView) {
            mBackView.setImageResource(resid);
        }
    }

    protected void setBackClickListener(View.OnClickListener onClickListener) {
        ImageView mBackView = (ImageView) rootView.findViewById(
                ResourceUtil.getResourceId(this, "id", "ic_actionbar_back"));
        if (null != mBackView) {
            mBackView.setOnClickListener(onClickListener);
        }
    }

    // --------------------------------------WIFI Continue Tips----------------------------------------

    public void checkNetworkAndRun(NetworkContinueListener callback) {
        // A result of -1 toasts that there is no connection and skips the callback. 1 runs the
        // callback at once, 2 to 5 ask first through showWifiTip, and any other value does
        // nothing.
        int netState = NetworkUtil.getNetworkType(this);
        switch (netState) {
            case -1:
                ToastUtil.show("当前无网络链接，请先链接网络");
                break;
            case 1:
                if (null != callback) {
                    callback.onContinue();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                showWifiTip(callback);
                break;
            default:
                break;
        }
    }

    protected void showWifiTip(final NetworkContinueListener callback) {
        // The dialog and its cancel handler are created once.
        if (null == wifiTipDialog) {
            wifiTipDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_download_wifi_tips, null),
                    -1,
                    -2,
                    Gravity.CENTER);

            wifiCancelView = (TextView) wifiTipDialog.findViewById(R.id.tv_cancel);
            wifiContinueView = (TextView) wifiTipDialog.findViewById(R.id.tv_continue);

            wifiCancelView.setOnClickListener(this::dismissWifiTip);
        }
        // Replaced on every call, so continuing runs the callback of the latest call, not the
        // first.
        wifiContinueView.setOnClickListener(v -> onWifiContinue(callback, v));

        wifiTipDialog.show();
    }

    private void dismissWifiTip(View view) {
        if (wifiTipDialog != null && wifiTipDialog.isShowing()) {
            wifiTipDialog.dismiss();
        }
    }

    private void onWifiContinue(NetworkContinueListener callback, View view) {
        // The dialog closes before the callback runs, and a null callback only closes it.
        if (wifiTipDialog != null && wifiTipDialog.isShowing()) {
            wifiTipDialog.dismiss();
        }
        if (callback != null) {
            callback.onContinue();
        }
    }

    /**
     * 跳转游戏详情
     */
    public void jumpToGameDetail(String gameId, String type) {
        // A gameId of "-1" opens the tag list whatever the type. Type "1" opens the BT detail, and
        // types "2" to "4" open the other detail with the type passed on. Any other type does
        // nothing.
        if ("-1".equals(gameId)) {
            FragmentHolderActivity.startFragment(this, new GameTagListFragment());
            return;
        }
        switch (type) {
            case "1":
                FragmentHolderActivity.startFragment(this, NewBTGameDetailFragment.newInstance(gameId));
                break;
            case "2":
            case "3":
            case "4":
                FragmentHolderActivity.startFragment(this, NewGameDetailFragment.newInstance(gameId, type));
                break;
            default:
                break;
        }
    }

    public void showCommentRule() {
        if (null == commentRuleDialog) {
            // The width is the screen width minus 24 dp. Example: a 1080 px screen at density 3
            // gives 1080 − 72 = 1008 px.
            commentRuleDialog = new CenterDialog(this,
                    LayoutInflaterUtil.from(this).inflate(R.layout.layout_dialog_comment_rule, null),
                    ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 24.0F),
                    -2,
                    Gravity.CENTER);
            // The confirm button closes the dialog, which is kept for the next call.
            commentRuleDialog.findViewById(R.id.tv_confirm).setOnClickListener(this::dismissCommentRule);
        }
        commentRuleDialog.show();
    }

    private void dismissCommentRule(View view) {
        if (commentRuleDialog != null && commentRuleDialog.isShowing()) {
            commentRuleDialog.dismiss();
        }
    }

    // --------------------------------------页面跳转相关----------------------------------------

    protected void handleAppJump(String jsonStr) {
        // Logs the raw JSON; a fresh AppJumpHandler for this activity then resolves it on every
        // call.
        AppLogger.log("AppJumpAction Json = " + jsonStr);
        AppJumpHandler appJumpActionManager = new AppJumpHandler(this);
        appJumpActionManager.handleJson(jsonStr);
    }

    protected void handleAppJump(AppJumpInfoBean appJumpInfoBean) {
        // Same as the JSON overload for an already parsed bean, without logging.
        AppJumpHandler appJumpActionManager = new AppJumpHandler(this);
        appJumpActionManager.handle(appJumpInfoBean);
    }

    /**
     * Handles QR-SDK share results the same way as the UMShare callback. Success toasts and calls
     * onShareSuccess, an error toasts and logs its code, message and detail, and a cancel only
     * toasts.
     */
    protected IUiListener qqListener = new IUiListener(){
        @Override
        public void onComplete(Object o) {
            ToastUtil.show("分享成功");
            onShareSuccess();
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.show("分享失败");
            AppLogger.log("errorCode=" + uiError.errorCode + "\nerrorMessage=" + uiError.errorMessage + "\nerrorDetail=" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtil.show("分享取消");
        }

    };
}
