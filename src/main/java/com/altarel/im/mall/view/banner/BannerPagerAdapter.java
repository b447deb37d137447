/*
 * Supplies one centre-cropped ImageView per URL to a ViewPager, loading URLs that end in .gif as
 * animated images and the rest as still images. Tapping a page opens a multi-image preview at that
 * index. setUrls copies the given collection and refreshes the pager. Pages are added to and
 * removed from the container directly, and each page view also serves as its own key object.
 */
package com.altarel.im.mall.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> urls = null;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        urls = new ArrayList<>();
    }

    /**
     * Copies the collection, so later changes to the caller's collection do not reach the pager. A
     * null collection throws from the ArrayList copy constructor.
     */
    void setUrls(Collection<String> urls) {
        this.urls = new ArrayList<>(urls);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it undoes the
        // addView there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        // A plain, case-sensitive suffix check on the raw URL string.
        if (urls.get(position).endsWith(".gif")) {
            //gif
            ImageLoader.loadGif(container.getContext(), urls.get(position), imageView);
        } else {
            ImageLoader.loadImage(container.getContext(), urls.get(position), imageView);
        }
        imageView.setOnClickListener(v -> onImageClick(position, v));
        return imageView;
    }

    private void onImageClick(int position, View v) {
        // Passes the full URL list with the tapped position as the starting image.
        MultiImagePreviewActivity.start(v.getContext(), urls, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
