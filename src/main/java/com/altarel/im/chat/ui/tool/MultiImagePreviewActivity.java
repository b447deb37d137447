/*
 * Displays a list of image addresses in a swipeable pager with a position counter above it. start
 * copies the list into a Serializable ArrayList extra and passes the starting index. onCreate
 * reads both back, builds one ImageView per page as the pager asks for it, and keeps the counter
 * in step with the selected page. The images field is read by both the adapter and the page
 * listener, and it is set before either is attached.
 */
package com.altarel.im.chat.ui.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen, one at a time; swiping moves between them. A tap closes it.
 */
public class MultiImagePreviewActivity extends BaseActivity {
    private List<String> images;

    public static void start(Context context, List<String> images, int position) {
        Intent intent = new Intent(context, MultiImagePreviewActivity.class);
        // The list is copied into an ArrayList because an extra must be Serializable and the
        // caller's List type need not be; later changes to the caller's list do not reach the
        // screen.
        intent.putExtra("images", (Serializable) new ArrayList<>(images));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_preview);
        getSupportActionBar().hide();
        // The screen relies on the images extra that start provides; the adapter below takes its
        // page count and each page's address from this list.
        images = (List<String>) getIntent().getSerializableExtra("images");
        TextView indexText = findViewById(R.id.preview_index);
        ViewPager pager = findViewById(R.id.preview_pager);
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
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView);
                // The pager creates pages as they are needed, so each image loads only when its
                // page, or a page next to it, is about to show.
                ImageLoader.loadImage(container.getContext(), images.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView that instantiateItem returned, which is why
                // isViewFromObject compares by identity.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: page 0 of 5 shows with the arguments 1 and 5.
                indexText.setText(getString(R.string.mall_banner_index, position + 1, images.size()));
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // This jump happens without animation. For index 0 on a fresh pager the page does not
        // change, so onPageSelected does not fire, and the next line sets the counter directly.
        pager.setCurrentItem(position, false);
        indexText.setText(getString(R.string.mall_banner_index, position + 1, images.size()));
    }
}
