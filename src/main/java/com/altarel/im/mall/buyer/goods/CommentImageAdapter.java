/*
 * Feeds a RecyclerView with one image per URL string, loading each one through ImageLoader into
 * the item's ImageView. A tap reports the item's layout position to the listener given to
 * setListener. The listener is handed to each view holder only when the holder is created, so
 * setListener must run before the RecyclerView creates its holders for that listener to reach
 * them. setImages copies the given collection and redraws the whole list.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.CommentImageViewHolder> {

    public interface OnImageClickListener {
        void onItemClick(int position);
    }

    /**
     * Starts empty so getItemCount returns 0 before setImages is called; each setImages call
     * replaces this list with a new copy rather than changing it.
     */
    private List<String> images = new ArrayList<>();
    private OnImageClickListener listener;

    @NonNull
    @Override
    public CommentImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                     int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_comment_image, parent, false);
        return new CommentImageViewHolder(view, listener);
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CommentImageViewHolder holder,
                                 int position) {
        holder.bindImage(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setImages(Collection<String> images) {
        this.images = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    static class CommentImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private OnImageClickListener listener;

        CommentImageViewHolder(@NonNull View itemView, OnImageClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivImage);
            this.listener = listener;
        }

        public void bindImage(String url) {
            ImageLoader.loadImage(itemView.getContext(), url, imageView);
            // The click handler is reattached on every bind and uses the listener captured at
            // creation; when that listener is null a tap does nothing.
            itemView.setOnClickListener(this::onImageClicked);
        }

        private void onImageClicked(View v) {
            if (null != listener) {
                listener.onItemClick(getLayoutPosition());
            }
        }
    }
}
