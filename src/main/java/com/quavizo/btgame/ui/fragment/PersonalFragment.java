/*
 * Shows the logged-in user's profile screen and lets the user edit the nickname, replace the
 * avatar, and open the pages for phone binding, real-name details, passwords and bank card. The
 * cached user info from UserManager fills the account, nickname and avatar rows, and two network
 * requests fill the remaining rows and set the boolean flags. Those flags decide which click
 * handlers open a child page, show a toast or do nothing. Child pages are started for a result,
 * and onFragmentResult re-runs the matching requests so the rows and flags pick up the change. A
 * new avatar is compressed with Luban before it is uploaded.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.event.MainEvent;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.EventBusManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralWithdrawalBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.net.UploadApiClient;
import com.quavizo.btgame.ui.DeveloperOptionsFragment;
import com.quavizo.btgame.ui.fragment.integral.BankAlipayFragment;
import com.quavizo.btgame.ui.fragment.integral.BankCardFragment;
import com.quavizo.btgame.ui.fragment.kefu.CertificationFragment;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.common.FileDirUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private Button mBtnLogout;

    private LinearLayout mLlUserAccount;
    private TextView mTvUserAccount;
    private LinearLayout mLlUserNickname;
    private TextView mTvUserNickname;
    private LinearLayout mLlUserPortrait;
    private CircleImageView mIvUserPortrait;
    private ImageView mImageView;

    /**
     * Request code passed to CertificationFragment; onFragmentResult matches it to know the
     * certification page returned and the account info must be reloaded.
     */
    private int ACTION_CERTIFICATION = 1908;

    @Override
    protected String getBaseFragmentTag() {
        return "个人资料";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Asks for confirmation first. On "yes" it clears the session in UserManager, resets the
     * global login flag and posts a LOGOUT event before returning to the main page, so other
     * screens already know about the logout when they are shown again.
     */
    @OnClick(R.id.btn_logout)
    public void logout() {
        new AlertDialog.Builder(_mActivity)
                .setTitle("提示")
                .setMessage("是否退出登录")
                .setPositiveButton("是", (dialog, which) -> {
                    UserManager.getInstance().logout();
                    AppConfig.isLoggedIn = false;
                    EventBusManager.getInstance().post(new MainEvent(MainEvent.LOGOUT));
                    dialog.dismiss();
                    toMainPage();
                })
                .setNegativeButton("否", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Passes the current phone text along with the bound flag, so when nothing is bound the page
     * receives the placeholder text written by setViewValue. A result of 210 on request 200
     * triggers a refresh.
     */
    @OnClick(R.id.ll_bind_phone)
    public void bindPhone() {
        startForResult(BindPhoneFragment.newInstance(isSetBindViewPhone, tvBindViewPhone.getText().toString()), 200);
    }

    /**
     * Opens the edit page only while no real name is stored, so a name that is already set cannot
     * be changed from this screen.
     */
    @OnClick(R.id.ll_real_name)
    public void realName() {
        if (!isSetRealName) {
            startForResult(SimpleFragment.newInstance(1), 200);
        }
    }

    /**
     * Same rule as realName, keyed on the ID-card flag and opening SimpleFragment with argument 2.
     */
    @OnClick(R.id.ll_id_card)
    public void idCard() {
        if (!isSetCardID) {
            startForResult(SimpleFragment.newInstance(2), 200);
        }
    }

    /**
     * Both pay-password actions need a bound phone. With no pay password yet it opens the setup
     * page; otherwise it opens the modify page with request 17476, which has no branch in
     * onFragmentResult, so returning from it does not refresh the rows.
     */
    @OnClick(R.id.ll_pay)
    public void payPassword() {
        if (isSetBindViewPhone) {
            if (!isSetPayPassword) {
                startForResult(new SettingPayPasswordFragment(), 200);
            } else {
                startForResult(ModifyPasswordFragment.newInstance(2), 17476);
            }
        } else {
            ToastUtil.show("您还未绑定手机号");
        }
    }

    /**
     * Opens the modify page with argument 1 as a plain start, not for a result, so nothing on this
     * screen is reloaded when it closes.
     */
    @OnClick(R.id.ll_modify)
    public void modifyPassword() {
        if (isSetBindViewPhone) {
            start(ModifyPasswordFragment.newInstance(1));
        } else {
            ToastUtil.show("您还未绑定手机号");
        }
    }

    @OnClick(R.id.iv_right)
    public void test() {
    }


    private TextView tvBindViewPhone, tvRealName, tvIdCard, tvEncrypted, tvPay;

    private LinearLayout llBindViewPhone, llRealName, llIdCard, llEncrypted, llPay, llModify;

    @BindView(R.id.iv_arrow_1)
    ImageView ivArrow1;
    @BindView(R.id.iv_arrow_2)
    ImageView ivArrow2;

    /**
     * All six flags start false and change only when setViewValue or getUserBankInfo handle a
     * response. Until then the phone-gated actions show the "not bound" toast and the guarded
     * pages still open.
     */
    boolean isSetBindViewPhone = false;
    boolean isSetRealName = false;
    boolean isSetCardID = false;
    boolean isSetPayPassword = false;
    boolean isBindCardInfo = false;
    boolean isBindAlipay = false;

    /**
     * Screen density from DensityUtil, used to turn dp values into pixels for drawables built in
     * code.
     */
    private float density = 0;

    private TextView mTvUnSave;

    private TextView mTvBankInfo;
    /**
     * Original text colors of the bank row, saved so a bound card can be shown in them again after
     * the unbound state has turned the text red.
     */
    private ColorStateList mBankInfoDefaultColors;
    private LinearLayout mLlBankInfo;
    private ImageView mIvArrow3;

    private TextView mTvRealNameSystem;
    private ImageView mIvArrowRealNameSystem;
    private LinearLayout mLlRealNameSystem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * density must be read before initViews, because initViews multiplies it into the button's
     * corner radius. initViews must also run before initData and setPersonInfo, since their
     * callbacks write into the views it looks up.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        density = DensityUtil.getDensity(_mActivity);
        initActionBackBarAndTitle("个人资料");

        initViews();
        initData();

        setPersonInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImageView(mImageView);
        recycleImageView(mIvUserPortrait);

    }

    /**
     * Starts both network loads: the account details that drive the phone, name, ID and pay rows,
     * and the bank card info.
     */
    private void initData() {
        getAccountInfo();

        getUserBankInfo();
    }

    private void initViews() {

        mLlUserAccount = (LinearLayout) findViewById(R.id.ll_user_account);
        mTvUserAccount = (TextView) findViewById(R.id.tv_user_account);
        mLlUserNickname = (LinearLayout) findViewById(R.id.ll_user_nickname);
        mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        mLlUserPortrait = (LinearLayout) findViewById(R.id.ll_user_portrait);
        mIvUserPortrait = (CircleImageView) findViewById(R.id.iv_user_portrait);

        // Seven taps within 1.5 seconds open the developer options
        mLlUserAccount.setOnClickListener(new View.OnClickListener() {
            // Holds the times of the last seven taps, oldest first. Each slot starts at 0, so
            // fewer than seven taps leave clickTimes[0] at 0 and the time gap stays far above the
            // limit.
            long[] clickTimes = new long[7];

            @Override
            public void onClick(View v) {
                // Shifts every time one slot left to drop the oldest, then stores the newest at
                // the end. Example: taps at 1000, 1200 … 2200 ms leave clickTimes[0] = 1000, and
                // 2200 − 1000 = 1200 ≤ 1500, so the page opens. An eighth tap at 2400 compares
                // against 1200 and opens it again.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 1500L) {
                    start(new DeveloperOptionsFragment(), 1);
                }
            }
        });


        llBindViewPhone = (LinearLayout) findViewById(R.id.ll_bind_phone);
        tvBindViewPhone = (TextView) findViewById(R.id.tv_bind_phone);

        llRealName = (LinearLayout) findViewById(R.id.ll_real_name);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);

        llIdCard = (LinearLayout) findViewById(R.id.ll_id_card);
        tvIdCard = (TextView) findViewById(R.id.tv_id_card);

        llEncrypted = (LinearLayout) findViewById(R.id.ll_encrypted);
        tvEncrypted = (TextView) findViewById(R.id.tv_encrypted);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        llModify = (LinearLayout) findViewById(R.id.ll_modify);

        mTvUnSave = (TextView) findViewById(R.id.tv_un_save);


        mBtnLogout = (Button) findViewById(R.id.btn_logout);

        mLlBankInfo = (LinearLayout) findViewById(R.id.ll_bank_info);
        mTvBankInfo = (TextView) findViewById(R.id.tv_bank_info);
        // Read here, before any response can recolor the text, so the layout's own colors are what
        // gets stored.
        mBankInfoDefaultColors = mTvBankInfo.getTextColors();
        mIvArrow3 = (ImageView) findViewById(R.id.iv_arrow_3);

        mLlRealNameSystem = (LinearLayout) findViewById(R.id.ll_real_name_system);
        mTvRealNameSystem = (TextView) findViewById(R.id.tv_real_name_system);
        mIvArrowRealNameSystem = (ImageView) findViewById(R.id.iv_arrow_real_name_system);


        mLlBankInfo.setOnClickListener(this);

        //按钮背景 圆角
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Converts 19 dp to pixels, for example 19 × 3.0 = 57 px on a density-3 screen. A density
        // still at 0 would give square corners.
        gradientDrawable.setCornerRadius(19 * density); // DP
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));

        mBtnLogout.setBackground(gradientDrawable);

        mImageView = (ImageView) findViewById(R.id.imageView);


        findViewById(R.id.btn_head_rule).setOnClickListener(v -> {
            showHeadPortraitRule();
        });

        mLlAlipayInfo = (LinearLayout) findViewById(R.id.ll_alipay_info);
        mTvAlipayInfo = (TextView) findViewById(R.id.tv_alipay_info);
        mIvArrow4 = (ImageView) findViewById(R.id.iv_arrow_4);

        // The Alipay row is hidden right after lookup, and no click listener is attached to it
        // here.
        mLlAlipayInfo.setVisibility(View.GONE);


    }

    /**
     * Both rows open their binding page only while nothing is bound. Both use request 1911, so
     * either one returning RESULT_OK reloads the account and bank info.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bank_info:
                if (!isBindCardInfo) {
                    startForResult(new BankCardFragment(), 1911);
                }
                break;
            case R.id.ll_alipay_info:
                if (!isBindAlipay) {
                    startForResult(new BankAlipayFragment(), 1911);
                }
                break;
        }
    }

    /**
     * Fills the account, nickname and avatar rows from the cached user, without a network call.
     * The avatar is loaded into a SimpleTarget, so the bitmap is set by hand and only when Glide
     * delivers a non-null one.
     */
    public void setPersonInfo() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();

        if (userInfoBean != null) {
            mTvUserAccount.setText(userInfoBean.getUsername());

            mTvUserNickname.setText(userInfoBean.getUser_nickname());

            Glide.with(_mActivity)
                    .load(userInfoBean.getUser_icon())
                    .asBitmap()
                    .placeholder(R.mipmap.ic_head_image_unlogin)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                mIvUserPortrait.setImageBitmap(resource);
                            }
                        }
                    });
            // The avatar file path is unique per username inside the app cache dir.
            // onActivityResult later reads the picked image from this same path.
            targetFileAvatar = new File(CacheManager.getInstance().getCacheDir(), userInfoBean.getUsername() + "_image_headPortrait.jpg");
            setFileAvatar(targetFileAvatar);
        }

        // The nickname and portrait listeners are attached even when no user info is cached.
        mLlUserNickname.setOnClickListener(view -> {
            setUserNickName();
        });
        mLlUserPortrait.setOnClickListener(view -> {
            userPortraitPick();
        });
    }

    AlertDialog nickNameDialog;
    private AppCompatEditText mEtNickName;

    /**
     * Builds the dialog and keeps its edit field on the first call, then reuses both, so text left
     * in the field shows up the next time unless a successful change clears it.
     */
    private void setUserNickName() {
        if (nickNameDialog == null) {
            View inflate = LayoutInflaterUtil.from(_mActivity)
                    .inflate(R.layout.layout_dialog_edit, null);

            mEtNickName = (AppCompatEditText) inflate.findViewById(R.id.et_nick_name);

            nickNameDialog = new AlertDialog.Builder(_mActivity)
                    .setTitle("请输入昵称")
                    .setView(inflate)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String nickName = mEtNickName.getText().toString().trim();
                            // Blank or whitespace-only input is not sent; the field's hint is
                            // shown as a toast instead. The dialog's standard button still closes
                            // the dialog after this listener runs.
                            if (TextUtils.isEmpty(nickName)) {
                                ToastUtil.show(mEtNickName.getHint());
                            } else {
                                //修改昵称请求
                                modifyNickName(nickName);
                            }
                        }
                    })
                    .create();
        }

        // Raises the keyboard for the field before showing the dialog.
        showSoftInput(mEtNickName);
        nickNameDialog.show();
    }

    CenterDialog userPortraitPickDialog;

    private TextView mTvAlbum;
    private TextView mTvCamera;
    private TextView mTvCancel;

    /**
     * Creates the bottom sheet, full width and content height, only once; later calls just show it
     * again.
     */
    private void userPortraitPick() {
        if (userPortraitPickDialog == null) {
            View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_user_portrait_pick, null);
            userPortraitPickDialog = new CenterDialog(_mActivity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            mTvAlbum = (TextView) userPortraitPickDialog.findViewById(R.id.tv_album);
            mTvCamera = (TextView) userPortraitPickDialog.findViewById(R.id.tv_camera);
            mTvCancel = (TextView) userPortraitPickDialog.findViewById(R.id.tv_cancel);


            mTvCancel.setOnClickListener(v -> {
                if (userPortraitPickDialog != null && userPortraitPickDialog.isShowing()) {
                    userPortraitPickDialog.dismiss();
                }
            });

            // The sheet is closed before album() or camera() is called. The isShowing check makes
            // the dismiss a no-op if the sheet is already closed.
            mTvAlbum.setOnClickListener(v -> {
                if (userPortraitPickDialog != null && userPortraitPickDialog.isShowing()) {
                    userPortraitPickDialog.dismiss();
                }
                album();
            });

            mTvCamera.setOnClickListener(v -> {
                if (userPortraitPickDialog != null && userPortraitPickDialog.isShowing()) {
                    userPortraitPickDialog.dismiss();
                }
                camera();
            });
        }
        userPortraitPickDialog.show();
    }

    /**
     * Set only by setPersonInfo when user info exists, and read by onActivityResult for request
     * 2000.
     */
    private File targetFileAvatar = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2000 the returned intent only has to be non-null. The image is read from
        // targetFileAvatar, not from the intent, and goes on to compression and upload.
        switch (requestCode) {
            case 2000:
                if (data != null) {
                    String path = targetFileAvatar.getPath();
                    AppLogger.debug("path:" + path);
                    try {
                        compressAction(new File(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_personal;
    }

    /**
     * Three refresh rules: request 200 reloads account info only when the result is 210, request
     * 1911 with RESULT_OK also reloads the bank info, and the certification request with RESULT_OK
     * reloads account info.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 210) {
            getAccountInfo();
        }

        if (requestCode == 1911 && resultCode == RESULT_OK) {
            getAccountInfo();

            getUserBankInfo();
        }

        if (requestCode == ACTION_CERTIFICATION && resultCode == RESULT_OK) {
            getAccountInfo();
        }
    }

    /**
     * Turns one UserInfoBean into row text, arrow visibility and the isSet flags that the click
     * handlers check. A null bean leaves every view and flag as it was.
     */
    private void setViewValue(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            /* 判断是否设置手机*/
            if (!TextUtils.isEmpty(userInfoBean.getMob())) {
                tvBindViewPhone.setText(userInfoBean.getMob());
                isSetBindViewPhone = true;
                mTvUnSave.setVisibility(View.GONE);
            } else {
                tvBindViewPhone.setText("未设置");
                mTvUnSave.setVisibility(View.VISIBLE);
                isSetBindViewPhone = false;
            }

            /*判断是否设置真实姓名*/
            if (!TextUtils.isEmpty(userInfoBean.getSfzname())) {
                tvRealName.setText(userInfoBean.getSfzname());
                isSetRealName = true;
                // The arrows hide once a value exists, matching realName and idCard, which stop
                // opening their pages at that point.
                ivArrow1.setVisibility(View.GONE);
            } else {
                tvRealName.setText("未设置");
                isSetRealName = false;
                ivArrow1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(userInfoBean.getSfzid())) {
                tvIdCard.setText(userInfoBean.getSfzid());
                isSetCardID = true;
                ivArrow2.setVisibility(View.GONE);
            } else {
                tvIdCard.setText("未设置");
                isSetCardID = false;
                ivArrow2.setVisibility(View.VISIBLE);
            }


            // Any non-zero has_pay_pwd counts as set, and payPassword then opens the modify page
            // instead of the setup page.
            if (userInfoBean.getHas_pay_pwd() == 0) {
                tvPay.setText("未设置");
                isSetPayPassword = false;
            } else {
                tvPay.setText("修改");
                isSetPayPassword = true;
            }

            String sfzname = userInfoBean.getSfzname();
            String sfzid = userInfoBean.getSfzid();


            // The real-name row is complete only when both name and ID are non-empty; otherwise
            // the certification page can be opened.
            if (!TextUtils.isEmpty(sfzname)
                    && !TextUtils.isEmpty(sfzid)) {

                // The row shows the values after DensityUtil's formatRealName and formatIdCard,
                // not the raw ones.
                String name = DensityUtil.formatRealName(sfzname);
                String idCard = DensityUtil.formatIdCard(sfzid);


                mTvRealNameSystem.setText(name + "," + idCard);
                mIvArrowRealNameSystem.setVisibility(View.GONE);

                // The listener is removed when the values are present, so an earlier "not set"
                // listener cannot open certification again.
                mLlRealNameSystem.setOnClickListener(null);
            } else {
                mTvRealNameSystem.setText("未设置");
                mIvArrowRealNameSystem.setVisibility(View.VISIBLE);
                // The current values, which may be empty, are passed to CertificationFragment, and
                // ACTION_CERTIFICATION routes its result back to getAccountInfo.
                mLlRealNameSystem.setOnClickListener(v -> {
                    startForResult(CertificationFragment.newInstance(sfzname, sfzid), ACTION_CERTIFICATION);
                });
            }
        }
    }

    /**
     * Does nothing when no user is cached. Otherwise it calls getUserInfo and, on success, reads
     * the user from UserManager again and applies it with setViewValue.
     */
    public void getAccountInfo() {
        if (UserManager.getInstance().getUserInfo() != null) {
            getUserInfo(new RefreshCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    setViewValue(UserManager.getInstance().getUserInfo());
                }
            });
        }

    }

    /**
     * Shows a loading dialog and compresses with Luban's third gear and 200 as the max size. A
     * null file does nothing.
     */
    private void compressAction(File file) {
        if (file != null) {
            loading("图片压缩中...");
            Luban.compress(_mActivity, file)
                    .putGear(Luban.THIRD_GEAR)
                    .setMaxSize(200)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            AppLogger.debug("compress start");
                        }

                        @Override
                        public void onSuccess(File file) {
                            //压缩成功后调用，返回压缩后的图片文件
                            userPortraitUpload(file);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            //当压缩过程出现问题时调用
                            AppLogger.debug("compress error");
                            // On compression failure the loading dialog is closed here, because no
                            // upload runs to close it.
                            throwable.printStackTrace();
                            loadingComplete();
                            ToastUtil.show("图片压缩失败,请联系客服");
                        }
                    });
        }
    }

    /**
     * Sends the api name in the form fields and the compressed image under the upload_user_icon
     * key, using TreeMap for both maps.
     */
    private void userPortraitUpload(final File file) {
        Map<String, String> params = new TreeMap<>();
        params.put("api", "user_modify_icon");

        Map<String, File> fileMap = new TreeMap<>();
        fileMap.put("upload_user_icon", file);

        UploadApiClient.getInstance().upload(params, fileMap, new DataCallback() {
            @Override
            public void onNoLogin() {
                super.onNoLogin();
                // A no-login reply goes to checkLogin.
                checkLogin();
            }

            @Override
            public void onBefore() {
                super.onBefore();
                loading("上传中...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Closes the loading dialog and deletes the compressed file given to this method.
                loadingComplete();
                //删除无用缓存
                FileDirUtil.deleteFile(file);
            }

            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                // On success the new image is decoded straight from the uploaded file, so it shows
                // without waiting for the server, and getUserInfo then refreshes the cached user.
                // On failure the server's message is shown.
                if (bean.isStateOK()) {
                    ToastUtil.show(R.string.string_commit_tips);

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        mIvUserPortrait.setImageBitmap(bitmap);
                    }

                    getUserInfo();
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        });
    }


    /**
     * Sends the username, token and new nickname from the cached user. With no cached user,
     * nothing is sent.
     */
    private void modifyNickName(final String nickName) {

        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().modifyNickName(this, userInfoBean.getUsername(), userInfoBean.getToken(), nickName, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> bean = new Gson().fromJson(data, type);
                    if (bean.isStateOK()) {
                        if (nickNameDialog != null && nickNameDialog.isShowing()) {
                            nickNameDialog.dismiss();
                        }
                        // Clears the field so the reused dialog opens empty next time, then
                        // updates the label locally before the refresh.
                        mEtNickName.getText().clear();

                        mTvUserNickname.setText(nickName);
                        ToastUtil.show(R.string.string_commit_tips);

                        getUserInfo();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            });
        }

    }

    private TextView mTvAlipayInfo;
    private ImageView mIvArrow4;
    private LinearLayout mLlAlipayInfo;

    /**
     * Requests the bank info with a null first argument. On a successful state the row is shown,
     * and the data object decides bound or unbound; a null bean is ignored.
     */
    private void getUserBankInfo() {
        ApiClient.getInstance().getUserBankInfo(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<IntegralWithdrawalBean.BankInfoBean>>() {
                }.getType();
                BaseBean<IntegralWithdrawalBean.BankInfoBean> bean = new Gson().fromJson(data, type);
                if (bean != null) {
                    if (bean.isStateOK()) {
                        mLlBankInfo.setVisibility(View.VISIBLE);
                        if (bean.getData() != null) {
                            // A bound card shows the data object's toString in the saved default
                            // colors, hides the arrow and sets isBindCardInfo, so tapping the row
                            // no longer opens BankCardFragment.
                            mTvBankInfo.setText(bean.getData().toString());
                            mTvBankInfo.setTextColor(mBankInfoDefaultColors);
                            mIvArrow3.setVisibility(View.GONE);
                            isBindCardInfo = true;
                        } else {
                            // An unbound card shows red placeholder text with the arrow visible,
                            // and tapping the row opens the binding page.
                            mTvBankInfo.setText("未绑定");
                            mTvBankInfo.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff0000));
                            mIvArrow3.setVisibility(View.VISIBLE);
                            isBindCardInfo = false;
                        }
                    } else {
                        // A failed state only shows the message; the row's visibility and the
                        // isBindCardInfo flag keep their earlier values.
                        ToastUtil.show(bean.getMsg());
                    }
                }
            }
        });
    }
}
