package com.altarel.im.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.circle.PublicMessage;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.me.collection.CollectionPopupWindow;
import com.altarel.im.chat.ui.me.collection.MyCollection;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;

import java.util.List;

/**
 * The favourites list: who and when, and a line of the content. Item type 2 (select or forward)
 * shows a check box; a long press opens the delete / report menu.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    private final Context context;
    private final List<PublicMessage> messages;
    private boolean selectMode;
    private int itemType = 1;
    private OnItemClickListener listener;

    public CollectionAdapter(Context context, ApiConfig appConfig, List<PublicMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PublicMessage message = messages.get(position);
        holder.nameView.setText(message.getNickName());
        holder.timeView.setText(TimeUtil.formatDateTime(message.getTime() * 1000));
        holder.contentView.setText(describe(message.getBody(), message.getFileName()));
        holder.checkBox.setVisibility(selectMode || itemType == 2 ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(MyCollection.selectedIds.containsKey(message.getEmojiId()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder);
            }
        });
        holder.itemView.setOnLongClickListener(v -> showMenu(v, message));
    }

    private String describe(PublicMessage.Body body, String fileName) {
        switch (body.getType()) {
            case 2:
            case 8:
                return context.getString(R.string.collection_kind_image, body.getImages().size());
            case 3:
                return context.getString(R.string.collection_kind_audio);
            case 4:
            case 9:
                return context.getString(R.string.collection_kind_video);
            case 5:
                return context.getString(R.string.collection_kind_file, fileName);
            case 6:
                return context.getString(R.string.collection_kind_link, body.getSdkTitle());
            default:
                return TextUtils.isEmpty(body.getText()) ? "" : body.getText();
        }
    }

    private boolean showMenu(View anchor, PublicMessage message) {
        CollectionPopupWindow popup = new CollectionPopupWindow(context);
        popup.setDeleteVisible(context instanceof MyCollection);
        popup.setItemClickListener(v -> {
            popup.dismiss();
            if (v.getId() == R.id.llDelete) {
                ((MyCollection) context).deleteOne(message.getEmojiId());
            } else {
                ToastUtil.show(context, R.string.report_received);
            }
        });
        popup.showAsDropDown(anchor);
        return true;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final TextView contentView;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.collection_name);
            timeView = view.findViewById(R.id.collection_time);
            contentView = view.findViewById(R.id.collection_content_text);
            checkBox = view.findViewById(R.id.collection_check);
        }
    }
}
