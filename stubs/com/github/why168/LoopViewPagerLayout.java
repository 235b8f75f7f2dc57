/*
 * Stands in for why168's LoopViewPagerLayout banner (com.github.why168), which no registry serves.
 * Written from the app's calls: a ViewPager that shows the given banners in an endless loop, turns
 * the page every loop_ms while started, shows one dot per banner and reports taps and image loads
 * to the app's listeners.
 */
package com.github.why168;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.github.why168.listener.OnBannerItemClickListener;
import com.github.why168.listener.OnLoadImageViewListener;
import com.github.why168.model.BannerInfo;
import com.github.why168.model.IndicatorLocation;
import com.github.why168.model.LoopStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Looping banner. Set the style and indicator first, then call {@link #initializeView(Context)}
 * once to build the pager, then {@link #setLoopData} with the banners (again on every refresh) and
 * {@link #startLoop()} / {@link #stopLoop()} to turn the auto-play on and off.
 */
public class LoopViewPagerLayout extends FrameLayout {

    /** How many copies of the banner list the looping adapter offers; paging starts in the middle. */
    private static final int LOOP_COPIES = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;

    private int loop_ms = 4000;
    private int loop_duration = 800;
    private LoopStyle loop_style = LoopStyle.Empty;
    private IndicatorLocation indicatorLocation = IndicatorLocation.Center;
    private int normalBackground;
    private int selectedBackground;

    private OnLoadImageViewListener mOnLoadImageViewListener;
    private OnBannerItemClickListener mOnBannerItemClickListener;
    private PagerAdapter mInnerPagerAdapter;
    private ArrayList<BannerInfo> mBannerInfos = new ArrayList<>();

    /** True between startLoop and stopLoop. */
    private boolean mLooping;
    /** True while the auto-play itself turns the page, so the scroller uses loop_duration. */
    private boolean mAutoScrolling;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = 0;
                }
                mAutoScrolling = true;
                mViewPager.setCurrentItem(next, true);
                mAutoScrolling = false;
            }
            mHandler.postDelayed(this, loop_ms);
        }
    };

    public LoopViewPagerLayout(Context context) {
        super(context);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the time each page stays, in milliseconds. */
    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    /** Sets how long the auto-play's page turn takes, in milliseconds. */
    public void setLoop_duration(int loop_duration) {
        this.loop_duration = loop_duration;
    }

    /** Sets the page style; takes effect in {@link #initializeView(Context)}. */
    public void setLoop_style(LoopStyle loop_style) {
        this.loop_style = loop_style;
    }

    /** Sets where the dots sit; takes effect in {@link #initializeView(Context)}. */
    public void setIndicatorLocation(IndicatorLocation indicatorLocation) {
        this.indicatorLocation = indicatorLocation;
    }

    /** Drawable resource of the dots of the pages not shown. */
    public void setNormalBackground(int normalBackground) {
        this.normalBackground = normalBackground;
    }

    /** Drawable resource of the dot of the page shown. */
    public void setSelectedBackground(int selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setOnLoadImageViewListener(OnLoadImageViewListener listener) {
        this.mOnLoadImageViewListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.mOnBannerItemClickListener = listener;
    }

    /**
     * Makes the banner show this adapter's pages instead of its own image pages. Its pages are
     * shown in order and the auto-play goes back to the first after the last. It takes effect on
     * the next {@link #setLoopData} call, whose list then only sets the number of dots.
     */
    public void setmInnerPagerAdapter(PagerAdapter adapter) {
        this.mInnerPagerAdapter = adapter;
    }

    public ViewPager getLoopViewPager() {
        return mViewPager;
    }

    /**
     * Builds the pager and the dot row with the style and indicator set so far.
     */
    public void initializeView(Context context) {
        removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;

        mViewPager = new ViewPager(context);
        if (loop_style == LoopStyle.Gallery) {
            int side = (int) (24 * density);
            mViewPager.setPadding(side, 0, side, 0);
            mViewPager.setClipToPadding(false);
            mViewPager.setPageMargin((int) (8 * density));
            mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // 1.0 for the centred page, 0.9 from one page away on.
                    float distance = Math.min(1f, Math.abs(position));
                    page.setScaleY(1f - 0.1f * distance);
                }
            });
        }
        useLoopDurationForAutoPlay();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(realPosition(position));
            }
        });
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | horizontalGravity(indicatorLocation));
        indicatorParams.bottomMargin = (int) (8 * density);
        addView(mIndicatorLayout, indicatorParams);
    }

    private static int horizontalGravity(IndicatorLocation location) {
        switch (location) {
            case Center:
            default:
                return Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Gives the pager a scroller whose page turns take loop_duration while the auto-play turns the
     * page; a swipe keeps the pager's own timing.
     */
    private void useLoopDurationForAutoPlay() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, mAutoScrolling ? loop_duration : duration);
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The pager keeps its own scroller and timing.
        }
    }

    /**
     * Shows these banners (replacing the previous ones) and one dot per banner.
     */
    public void setLoopData(ArrayList<BannerInfo> banners) {
        mBannerInfos = banners != null ? banners : new ArrayList<BannerInfo>();
        if (mInnerPagerAdapter != null) {
            mViewPager.setAdapter(mInnerPagerAdapter);
        } else {
            mViewPager.setAdapter(new LoopAdapter(mBannerInfos));
            if (mBannerInfos.size() > 1) {
                // The middle copy, so that both directions can be swiped a long way.
                mViewPager.setCurrentItem(mBannerInfos.size() * (LOOP_COPIES / 2), false);
            }
        }
        buildIndicator();
    }

    /** Starts turning the page every loop_ms. */
    public void startLoop() {
        mLooping = true;
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, loop_ms);
    }

    /** Stops the auto-play. */
    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopRunnable);
    }

    /** Index into the banner list of the pager position. */
    private int realPosition(int position) {
        int count = mBannerInfos.size();
        if (mInnerPagerAdapter != null || count == 0) {
            return position;
        }
        return position % count;
    }

    private void buildIndicator() {
        mIndicatorLayout.removeAllViews();
        int count = mBannerInfos.size();
        for (int i = 0; i < count; i++) {
            mIndicatorLayout.addView(new View(getContext()));
        }
        mIndicatorLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        updateIndicator(realPosition(mViewPager.getCurrentItem()));
    }

    private void updateIndicator(int selected) {
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            int res = i == selected ? selectedBackground : normalBackground;
            View dot = mIndicatorLayout.getChildAt(i);
            dot.setBackgroundResource(res);
            LinearLayout.LayoutParams params = dotParams(res);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
        }
    }

    /** The drawable's own size, or 6 dp where it has none. */
    private LinearLayout.LayoutParams dotParams(int res) {
        int fallback = (int) (6 * getResources().getDisplayMetrics().density);
        Drawable drawable = res != 0 ? ContextCompat.getDrawable(getContext(), res) : null;
        int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        return new LinearLayout.LayoutParams(width, height);
    }

    /** Holds the auto-play while a finger is down, so it does not turn the page under it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mLooping) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mLoopRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mLoopRunnable);
                mHandler.postDelayed(mLoopRunnable, loop_ms);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLooping) {
            mHandler.removeCallbacks(mLoopRunnable);
            mHandler.postDelayed(mLoopRunnable, loop_ms);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Offers LOOP_COPIES copies of the banner list, each page an image view filled by the image
     * loader listener; a tap reports the banner's index in the list.
     */
    private class LoopAdapter extends PagerAdapter {

        private final ArrayList<BannerInfo> items;

        LoopAdapter(ArrayList<BannerInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size() <= 1 ? items.size() : items.size() * LOOP_COPIES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % items.size();
            BannerInfo info = items.get(index);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(info.getTitle());
            if (mOnLoadImageViewListener != null) {
                mOnLoadImageViewListener.onLoadImageView(imageView, info.getUrl());
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBannerItemClickListener != null) {
                        mOnBannerItemClickListener.onBannerClick(index, items);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
