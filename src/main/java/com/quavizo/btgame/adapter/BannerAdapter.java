package com.quavizo.btgame.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavizo.btgame.model.bean.SliderInfoBean;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home banner: one picture per slider, loaded with the wide placeholder. A tap
 * reports the page's position and its slider to the click listener.
 */
public class BannerAdapter extends PagerAdapter {

    /** Hears taps on a banner: its view, position and slider bean. */
    public interface BannerItemClickListener {
        void onItemClick(View v, int position, Object data);
    }

    private final Context mContext;
    private final List<SliderInfoBean> mBanners = new ArrayList<>();
    private BannerItemClickListener mBannerItemClickListener;

    public BannerAdapter(Context context, List<SliderInfoBean> banners) {
        this.mContext = context;
        if (banners != null) {
            mBanners.addAll(banners);
        }
    }

    public void setBannerItemClickListener(BannerItemClickListener listener) {
        this.mBannerItemClickListener = listener;
    }

    /** Removes all banners; call notifyDataSetChanged afterwards. */
    public void clear() {
        mBanners.clear();
    }

    /** Appends banners; call notifyDataSetChanged afterwards. */
    public void addData(List<SliderInfoBean> banners) {
        if (banners != null) {
            mBanners.addAll(banners);
        }
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every data change, so replaced banners do not linger. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final SliderInfoBean banner = mBanners.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().loadBanner(banner.getPic(), imageView);
        imageView.setOnClickListener(v -> {
            if (mBannerItemClickListener != null) {
                mBannerItemClickListener.onItemClick(v, position, banner);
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
