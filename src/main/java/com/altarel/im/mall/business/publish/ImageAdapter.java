/*
 * Shows the goods' pictures in a RecyclerView, then one add tile at the end, loading each picture
 * by its URL or path through ImageLoader. The owner fills the list with setImages and hears taps
 * through two callbacks: onAdd for the tile, and onRemove with the picture's string. The adapter
 * never changes its list by itself, so the owner must call setImages again to show a picture being
 * added or removed.
 */
package com.altarel.im.mall.business.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods' pictures (URLs or local paths), each with a remove button, and an "add" tile last.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private final Context context;
    private final OnRemoveListener onRemove;
    private final OnAddListener onAdd;
    /**
     * The adapter's own list, refilled by setImages, so later changes to the caller's list don't
     * show until setImages is called again.
     */
    private final List<String> images = new ArrayList<>();

    public ImageAdapter(Context context, OnRemoveListener onRemove, OnAddListener onAdd) {
        this.context = context;
        this.onRemove = onRemove;
        this.onAdd = onAdd;
    }

    public void setImages(List<String> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.mall_item_publish_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        // The position one past the last picture is the add tile: with 3 pictures, positions 0 to
        // 2 show pictures and 3 shows the tile.
        if (position == images.size()) {
            holder.image.setImageResource(R.drawable.shop_ic_add);
            holder.remove.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onAdd.onAdd());
            return;
        }
        String image = images.get(position);
        ImageLoader.loadImage(context, image, holder.image);
        holder.remove.setVisibility(View.VISIBLE);
        holder.remove.setOnClickListener(v -> onRemove.onRemove(image));
        // Holders are recycled, so this clears the click listener an add tile may have left on
        // this holder.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // One extra item for the add tile, so an empty list still shows the tile.
        return images.size() + 1;
    }

    public interface OnRemoveListener {
        void onRemove(String filePath);
    }

    public interface OnAddListener {
        void onAdd();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View remove;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            remove = itemView.findViewById(R.id.ivRemove);
        }
    }
}
