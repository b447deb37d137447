/*
 * Lists image URLs in a RecyclerView, one ImageView per item, each loaded through ImageLoader.
 * Tapping an image opens MultiImagePreviewActivity with the adapter's current list and the tapped
 * position. The preview can then page through every image, starting at the one that was tapped.
 */
package com.altarel.im.mall.buyer.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 图片适配器
 */
class DetailImageAdapter extends RecyclerView.Adapter<DetailImageAdapter.DetailImageViewHolder> {

    private List<String> images = new ArrayList<>();

    @NonNull
    @Override
    public DetailImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_detail_vertical_image, parent, false);
        return new DetailImageViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailImageViewHolder holder,
                                 int position) {

        holder.bindImage(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    void setImages(Collection<String> images) {
        this.images = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    /**
     * Not static: the click handler reads the outer adapter's images field at click time, so it
     * sees the list from the latest setImages call.
     */
    class DetailImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        DetailImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivImage);

            // Attached once when the holder is created; the position is read with
            // getLayoutPosition at click time, so a recycled holder reports the item it currently
            // shows.
            imageView.setOnClickListener(this::onImageClicked);
        }

        private void onImageClicked(View v) {
            MultiImagePreviewActivity.start(v.getContext(), images, getLayoutPosition());
        }

        public void bindImage(String url) {
            ImageLoader.loadImage(itemView.getContext(), url, imageView);
        }
    }
}
