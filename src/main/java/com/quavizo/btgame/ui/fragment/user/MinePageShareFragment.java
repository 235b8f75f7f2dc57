/*
 * Builds a shareable profile card and lets the user share it or save it as an image. The profile
 * bean passed in the arguments fills the nickname, avatar, level, four badge images and label
 * chips. A share-info request then fills four condition lines and a QR code built from the
 * returned URL. The share button opens a bottom dialog whose items capture mScrollView as a bitmap
 * or file and hand it to WeChat, QQ or Qzone, or save it to the image cache and gallery. The
 * bottom QR strip is visible only while that dialog is open, so it appears in every capture taken
 * from the dialog.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ImageSaveUtil;
import com.quavizo.btgame.utils.Md5Util;
import com.quavizo.btgame.utils.QrCodeUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.UserShareInfoBean;
import com.quavizo.btgame.model.bean.user.UserMineInfoBean;
import com.quavizo.btgame.tinker.SampleApplicationLike;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MinePageShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the fragment arguments in bindView; when it is null, setLayoutView leaves every
     * profile view untouched.
     */
    private UserMineInfoBean userMineInfoBean;

    private ScrollView mScrollView;
    private LinearLayout mLlBg;
    private LinearLayout mLlShareMainPage;
    private TextView mTvUserNickname;
    private FrameLayout mLlUserLabels;
    private FrameLayout mFlMedalMoney;
    private FrameLayout mFlMedalSignIn;
    private FrameLayout mFlMedalComment;
    private FrameLayout mFlMedalAnswer;
    private CircleImageView mProfileImage;
    private TextView mTvMainPageConditions1;
    private TextView mTvMainPageConditions2;
    private TextView mTvMainPageConditions3;
    private TextView mTvMainPageConditions4;
    private ImageView mIvBadgeType1;
    private ImageView mIvBadgeType2;
    private ImageView mIvBadgeType3;
    private ImageView mIvBadgeType4;
    private FlexboxLayout mFlexboxLayout;
    private ImageView mIvQrCode;
    private ImageView mIvShareSlogan;

    private TextView mTvShare;
    private ImageView mIvClose;
    private FrameLayout mFlUserLevel;
    private TextView mTvUserLevel;
    private LinearLayout mLlBottomQrCode;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // The bean must be read before initViews, because initViews calls setLayoutView, which
        // reads it.
        if (getArguments() != null) {
            userMineInfoBean = (UserMineInfoBean) getArguments().getSerializable("UserMineInfoBean");
        }
        initViews();
        // The share-info request is asynchronous, so the condition lines and QR code fill in after
        // the profile views are already showing.
        initData();
    }

    private void initViews() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mLlBg = (LinearLayout) findViewById(R.id.ll_bg);
        mLlShareMainPage = (LinearLayout) findViewById(R.id.ll_share_main_page);
        mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        mLlUserLabels = (FrameLayout) findViewById(R.id.ll_user_labels);
        mFlMedalMoney = (FrameLayout) findViewById(R.id.fl_medal_money);
        mFlMedalSignIn = (FrameLayout) findViewById(R.id.fl_medal_sign_in);
        mFlMedalComment = (FrameLayout) findViewById(R.id.fl_medal_comment);
        mFlMedalAnswer = (FrameLayout) findViewById(R.id.fl_medal_answer);
        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        mTvMainPageConditions1 = (TextView) findViewById(R.id.tv_main_page_conditions_1);
        mTvMainPageConditions2 = (TextView) findViewById(R.id.tv_main_page_conditions_2);
        mTvMainPageConditions3 = (TextView) findViewById(R.id.tv_main_page_conditions_3);
        mTvMainPageConditions4 = (TextView) findViewById(R.id.tv_main_page_conditions_4);
        mIvBadgeType1 = (ImageView) findViewById(R.id.iv_badge_type_1);
        mIvBadgeType2 = (ImageView) findViewById(R.id.iv_badge_type_2);
        mIvBadgeType3 = (ImageView) findViewById(R.id.iv_badge_type_3);
        mIvBadgeType4 = (ImageView) findViewById(R.id.iv_badge_type_4);
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_layout);
        mIvQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        mIvShareSlogan = (ImageView) findViewById(R.id.iv_share_slogan);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mFlUserLevel = (FrameLayout) findViewById(R.id.fl_user_level);
        mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        mLlBottomQrCode = (LinearLayout) findViewById(R.id.ll_bottom_qr_code);

        mIvClose.setOnClickListener(this);
        mTvShare.setOnClickListener(this);

        setLayoutView();

        GradientDrawable mGroupDrawable = new GradientDrawable();
        // Uses the inherited density scale factor, so the radius is 48dp; at density 3 that is
        // 144px.
        mGroupDrawable.setCornerRadius(24 * 2 * density);
        mGroupDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvShare.setBackground(mGroupDrawable);
    }

    private void setLayoutView() {
        if (userMineInfoBean != null) {
            mTvUserNickname.setText(userMineInfoBean.getUser_nickname());
            // The avatar is decoded as a Bitmap into a SimpleTarget and applied only when a
            // non-null bitmap arrives, so a failed load leaves the default image in place.
            Glide.with(this).load(userMineInfoBean.getUser_icon()).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        mProfileImage.setImageBitmap(resource);
                    }
                }
            });

            // The level frame becomes visible only when a profile bean was supplied; the level
            // text comes from an inherited mapping of the numeric level.
            mFlUserLevel.setVisibility(View.VISIBLE);
            mTvUserLevel.setText(getUserLevelTxt(userMineInfoBean.getUser_level()));

            // Each badge image is chosen by an inherited mapping from the matching level value:
            // pay, sign-in, comment and answer, in slots 1 to 4.
            mIvBadgeType1.setImageResource(getUserPayLevelRes(userMineInfoBean.getPay_level()));
            mIvBadgeType2.setImageResource(getUserSignLevelRes(userMineInfoBean.getSign_level()));
            mIvBadgeType3.setImageResource(getUserCommentLevelRes(userMineInfoBean.getComment_level()));
            mIvBadgeType4.setImageResource(getUserAnswerLevelRes(userMineInfoBean.getAnswer_level()));

            // Clearing the container first keeps a repeated call from stacking duplicate chips; a
            // null label list leaves it empty.
            mFlexboxLayout.removeAllViews();
            if (userMineInfoBean.getLabels() != null) {
                for (String s : userMineInfoBean.getLabels()) {

                    TextView textView = new TextView(_mActivity);
                    textView.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_666666));
                    textView.setTextSize(12);
                    textView.setGravity(Gravity.CENTER);
                    GradientDrawable groupDrawable = new GradientDrawable();
                    // Each chip is a rounded translucent white pill 25dp high with an 8dp side
                    // padding and a 16dp corner radius. At density 2 that gives a 50px height, a
                    // 32px radius, 16px padding, and margins of 6px left and right and 10px top
                    // and bottom.
                    groupDrawable.setCornerRadius(8 * 2 * density);
                    groupDrawable.setColor(Color.parseColor("#75FFFFFF"));
                    textView.setBackground(groupDrawable);
                    textView.setText(s);

                    textView.setPadding((int) (8 * density), 0, (int) (8 * density), 0);

                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, (int) (25 * density));

                    params.setMargins((int) (3 * density), (int) (5 * density), (int) (3 * density), (int) (5 * density));

                    mFlexboxLayout.addView(textView, params);
                }
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_mine_page_share;
    }

    @Override
    public void onClick(View v) {
        // Share opens the platform picker dialog; close pops this fragment off the stack.
        switch (v.getId()) {
            case R.id.tv_share:
                showMinePageShareDialog();
                break;
            case R.id.iv_close:
                pop();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the response carried no data. The QR bitmap is sized from the ImageView's
     * measured width and height at the moment the response arrives.
     */
    private void setViewData(UserShareInfoBean mShareInfoBean) {
        if (mShareInfoBean != null) {
            mTvMainPageConditions1.setText(mShareInfoBean.getReg_info());
            mTvMainPageConditions2.setText(mShareInfoBean.getUser_level_info());
            mTvMainPageConditions3.setText(mShareInfoBean.getMedal_info());
            mTvMainPageConditions4.setText(mShareInfoBean.getCount_info());

            Bitmap bitmap = QrCodeUtil.createQrCode(_mActivity, mShareInfoBean.getUrl(), mIvQrCode.getMeasuredWidth(), mIvQrCode.getMeasuredHeight());
            mIvQrCode.setImageBitmap(bitmap);
        }
    }

    private void initData() {
        // The TypeToken keeps the generic BaseBean<UserShareInfoBean> type so Gson can parse the
        // nested data. A null parse result is ignored silently, and a non-OK state only shows the
        // server message.
        ApiClient.getInstance().requestShareInfo(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<UserShareInfoBean>>() {
                }.getType();
                BaseBean<UserShareInfoBean> mBaseBean = new Gson().fromJson(data, type);
                if (mBaseBean != null) {
                    if (mBaseBean.isStateOK()) {
                        setViewData(mBaseBean.getData());
                    } else {
                        ToastUtil.show(mBaseBean.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Created lazily on the first share tap and reused after that; the button fields below belong
     * to its layout.
     */
    private CenterDialog minePageShareDialog;

    private TextView mBtnShareCircle;
    private TextView mBtnShareWechat;
    private TextView mBtnShareQq;
    private TextView mBtnShareQzone;
    private TextView mBtnShareCopy;

    /**
     * A single listener instance is shared by all five dialog buttons and dispatches on the view
     * id.
     */
    View.OnClickListener shareItemListener = this::onShareItemClick;

    /**
     * Each capture happens before the dialog is dismissed at the end of this method, so the QR
     * strip is still visible in the image. The dismissal then triggers the listener that hides the
     * strip again.
     */
    final void onShareItemClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_circle:
                sharePicToWechatCircle();
                break;
            case R.id.btn_share_wechat:
                sharePicToWechat();
                break;
            case R.id.btn_share_qq:
                // QQ and Qzone take a local file path, so the inherited helper first writes the
                // ScrollView capture to a file.
                String pathQQ = getShootBitmapPath(mScrollView);
                sharePicToQQ(pathQQ);
                break;
            case R.id.btn_share_qzone:
                String pathQZone = getShootBitmapPath(mScrollView);
                sharePicToQzone(pathQZone);
                break;
            case R.id.btn_share_copy:
                // Its boolean result is not used here; feedback reaches the user through its
                // toasts.
                saveMineSharePage();
                break;
            default:

                break;
        }
        if (minePageShareDialog != null && minePageShareDialog.isShowing()) {
            minePageShareDialog.dismiss();
        }
    }

    private void showMinePageShareDialog() {
        // The views are looked up and the listeners are attached only once, when the dialog is
        // first built.
        if (minePageShareDialog == null) {
            minePageShareDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_share_mine_page, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            mBtnShareCircle = (TextView) minePageShareDialog.findViewById(R.id.btn_share_circle);
            mBtnShareWechat = (TextView) minePageShareDialog.findViewById(R.id.btn_share_wechat);
            mBtnShareQq = (TextView) minePageShareDialog.findViewById(R.id.btn_share_qq);
            mBtnShareQzone = (TextView) minePageShareDialog.findViewById(R.id.btn_share_qzone);
            mBtnShareCopy = (TextView) minePageShareDialog.findViewById(R.id.btn_share_copy);

            mBtnShareCircle.setOnClickListener(shareItemListener);
            mBtnShareWechat.setOnClickListener(shareItemListener);
            mBtnShareQq.setOnClickListener(shareItemListener);
            mBtnShareQzone.setOnClickListener(shareItemListener);
            mBtnShareCopy.setOnClickListener(shareItemListener);

            // Hides the QR strip whenever the dialog closes, including after a back press or an
            // outside tap, so it stays off the visible page.
            minePageShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLlBottomQrCode.setVisibility(View.GONE);
                }
            });
        }
        // Set on every show, before show(), so the strip is back for the next capture after an
        // earlier dismissal hid it.
        mLlBottomQrCode.setVisibility(View.VISIBLE);
        minePageShareDialog.show();
    }

    /**
     * Sends the captured file path to QQ through the application-wide Tencent instance. Any
     * exception thrown while starting the share is caught and printed, and the user gets no toast
     * in that case.
     */
    private void sharePicToQQ(String picUrl) {
        try {
            Bundle params = new Bundle();
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", picUrl);

            SampleApplicationLike.mTencent.shareToQQ(_mActivity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // Only completion calls onShareSuccess; error and cancel only log and show a
                    // toast.
                    AppLogger.log("shareToQQ------" + "分享成功");
                    ToastUtil.show("分享成功");
                    onShareSuccess();
                }

                @Override
                public void onError(UiError uiError) {
                    AppLogger.log("shareToQQ------" + "分享失败");
                    ToastUtil.show("分享失败");
                    // The error details go only to the log; the user sees the generic failure
                    // toast.
                    AppLogger.log("errorCode=" + uiError.errorCode + "\n" + "errorMessage=" + uiError.errorMessage + "\n" + "errorDetail=" + uiError.errorDetail);
                }

                @Override
                public void onCancel() {
                    AppLogger.log("shareToQQ------" + "分享取消");
                    ToastUtil.show("分享取消");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Qzone takes a list of image paths, here holding the single captured file, plus a fixed
     * summary text.
     */
    private void sharePicToQzone(String picUrl) {
        try {
            //分享类型
            Bundle params = new Bundle();
            params.putInt("req_type", 3);

            //摘要
            params.putString("summary", "说点什么把");

            //图片本地URL地址
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(picUrl);
            params.putStringArrayList("imageUrl", imageUrls);


            // Uses the same callback pattern as the QQ share: success shows a toast and calls
            // onShareSuccess, error logs the SDK details, and cancel only shows a toast.
            SampleApplicationLike.mTencent.publishToQzone(_mActivity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    AppLogger.log("shareToQzone------" + "分享成功");
                    ToastUtil.show("分享成功");
                    onShareSuccess();
                }

                @Override
                public void onError(UiError uiError) {
                    AppLogger.log("shareToQzone------" + "分享失败");
                    ToastUtil.show("分享失败");
                    AppLogger.log("errorCode=" + uiError.errorCode + "\n" + "errorMessage=" + uiError.errorMessage + "\n" + "errorDetail=" + uiError.errorDetail);
                }

                @Override
                public void onCancel() {
                    AppLogger.log("shareToQzone------" + "分享取消");
                    ToastUtil.show("分享取消");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sharePicToWechatCircle() {
        // WeChat moments and WeChat chat both pass the ScrollView itself to the inherited
        // sharePicOnly helper and differ only in the target platform.
        sharePicOnly(_mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mScrollView);
    }

    private void sharePicToWechat() {
        sharePicOnly(_mActivity, SHARE_MEDIA.WEIXIN, mScrollView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Tencent SDK with the inherited iUiListener, so the SDK
        // can process the result of a QQ or Qzone flow that returns through this fragment.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }


    /**
     * Returns false without any toast when no user is logged in or the capture fails. It returns
     * true only when a non-empty saved path comes back.
     */
    private boolean saveMineSharePage() {
        boolean result = false;
        UserInfoBean mUserInfoBean = UserManager.getInstance().getUserInfo();
        if (mUserInfoBean != null) {
            Bitmap mBitmap = getViewGroupBitmap(mScrollView);
            if (mBitmap != null) {
                // The file name depends only on the uid; for example, uid 42 gives the MD5 of
                // "42_mine_page_share" plus ".png", so each save by one user uses the same name in
                // the image cache directory.
                String nameMd5 = Md5Util.md5(mUserInfoBean.getUid() + "_mine_page_share");
                String newFileName = nameMd5 + ".png";
                String path = ImageSaveUtil.saveBitmap(mBitmap, CacheManager.getInstance().getImageCacheDir().getPath(), newFileName);
                // An empty or null path from saveBitmap counts as a failure, and then nothing is
                // inserted into the gallery.
                if (!TextUtils.isEmpty(path)) {
                    result = true;
                    ImageSaveUtil.insertToGallery(_mActivity, path, newFileName);
                    ToastUtil.show("保存成功");
                    // The ScrollView's drawing cache is released on both the success and failure
                    // paths after the capture.
                    mScrollView.destroyDrawingCache();
                } else {
                    ToastUtil.show("保存失败");
                    mScrollView.destroyDrawingCache();
                }
            }
        }
        return result;
    }
}
