/*
 * Full-screen picture viewer that pages through a list of image URLs. The factory methods pack the
 * URL list, the starting index and either a numeric flag or a type string into the arguments
 * bundle. bindView reads them back and, when a list is present, builds the inner adapter and jumps
 * to the starting page. The adapter makes one image view per page, and a tap on any page pops this
 * fragment. onStart enters full screen and onStop leaves it, so the two must stay paired.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.util.ArrayList;

public class PictureFragment extends BaseFragment {
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Set only from the arguments in bindView; when it stays null, no adapter is attached and the
     * pager stays empty.
     */
    private ArrayList<String> mUrls;
    private int position;
    private boolean isCps;
    private String game_type;

    /**
     * Delegates to the int overload with 0, which bindView reads as a false flag.
     */
    public static PictureFragment newInstance(ArrayList<String> mUrls, int position) {
        return newInstance(mUrls, position, 0);
    }

    /**
     * No flag key is stored here, so bindView falls back to 0 for it, while game_type arrives as
     * given.
     */
    public static PictureFragment newInstance(ArrayList<String> mUrls, int position, String game_type) {
        PictureFragment fragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("mUrls", mUrls);
        bundle.putInt("position", position);
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PictureFragment newInstance(ArrayList<String> mUrls, int position, int isCps) {
        PictureFragment fragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("mUrls", mUrls);
        bundle.putInt("position", position);
        bundle.putInt("isCps", isCps);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "游戏介绍_大图查看";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mUrls = getArguments().getStringArrayList("mUrls");
            position = getArguments().getInt("position");
            // Only an exact 1 counts as true, and a missing type string falls back to "1".
            isCps = getArguments().getInt("isCps", 0) == 1;
            game_type = getArguments().getString("game_type", "1");
        }

        if (mUrls != null) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(_mActivity, mUrls);
            // With the limit equal to the list size, every page is kept alive once laid out, so
            // swiping back does not reload an image.
            mViewPager.setOffscreenPageLimit(mUrls.size());
            mViewPager.setAdapter(adapter);
            // ViewPager clamps the index, so for a list of 3 a position of 5 opens page 2.
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undone in onStop, which also restores visible system UI.
        full(true);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        full(false);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_pictrue;
    }

    class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> urls;
        private Context context;

        public ImagePagerAdapter(Context context, ArrayList<String> urls) {
            this.urls = urls;
            this.context = context;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the image view itself as the page key, so identity
            // comparison matches it.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseImageView iv = new BaseImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The placeholder shows while the URL for this page loads.
            iv.loadImage(urls.get(position), R.mipmap.ic_placeholder_vertical);
            // tapping the picture closes the viewer
            iv.setOnClickListener(view -> {
                pop();
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
            super.destroyItem(container, position, object);
        }
    }
}
