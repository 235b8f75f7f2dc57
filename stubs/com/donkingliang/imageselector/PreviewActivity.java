/*
 * Stands in for donkingliang's ImageSelector PreviewActivity (com.donkingliang.imageselector),
 * which no registry serves; the app opened it by an obfuscated name (a). Written from the app's
 * calls: a full-screen pager that shows the images it is given, loaded with Glide, starting at a
 * given one.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Image preview: one page per image on black, swiped sideways.
 */
public class PreviewActivity extends Activity {

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SHOW_INDEX = "show_index";
    private static final String EXTRA_TAP_TO_CLOSE = "tap_to_close";

    /**
     * Opens the preview.
     *
     * @param images     the images, in page order
     * @param showIndex  whether to show "page/count" at the top
     * @param position   index of the image shown first
     * @param tapToClose whether a tap on an image closes the preview
     */
    public static void openActivity(Activity activity, ArrayList<Image> images, boolean showIndex,
                                    int position, boolean tapToClose) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_SHOW_INDEX, showIndex);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TAP_TO_CLOSE, tapToClose);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final ArrayList<Image> images = (ArrayList<Image>) intent.getSerializableExtra(EXTRA_IMAGES);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        final boolean tapToClose = intent.getBooleanExtra(EXTRA_TAP_TO_CLOSE, false);
        int position = Math.max(0, Math.min(intent.getIntExtra(EXTRA_POSITION, 0), images.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(PreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                load(images.get(index), imageView);
                if (tapToClose) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (intent.getBooleanExtra(EXTRA_SHOW_INDEX, false)) {
            final TextView indexView = new TextView(this);
            indexView.setTextColor(Color.WHITE);
            indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            indexView.setPadding(padding, padding, padding, padding);
            indexView.setText((position + 1) + "/" + images.size());
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    indexView.setText((index + 1) + "/" + images.size());
                }
            });
            root.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }

        pager.setCurrentItem(position, false);
        setContentView(root);
    }

    /** Loads the high-resolution address when there is one, else the path. */
    private void load(Image image, ImageView into) {
        String address = !TextUtils.isEmpty(image.getHighPath()) ? image.getHighPath() : image.getPath();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (image.getType() == Image.TYPE_URL) {
            Glide.with(this).load(address).into(into);
        } else {
            Glide.with(this).load(new File(address)).into(into);
        }
    }
}
