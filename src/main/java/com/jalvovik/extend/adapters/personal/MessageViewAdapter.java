/*
 * Binds MessageModel entries to message rows and leaves every other row type to the base adapter.
 * onCreateViewHolder inflates an item row only for TYPE_ITEM and otherwise delegates to the base
 * class. getItemCount is not overridden, so the base adapter's count is used.
 */
package com.jalvovik.extend.adapters.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.personal.MessageModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * Message list of MessageActivity: time and content of each MessageModel, with a dot on messages
 * still unread (status 2), and the loading footer after the last row.
 */
public class MessageViewAdapter extends ViewFooterAdapter {

    public MessageViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_message, parent, false);
            return new ItemViewHolder(view);
        }
        // Any other view type, such as the footer, is built by the base class.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The instanceof check skips base-class rows, so data.get is only reached for rows this
        // class created.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            MessageModel model = (MessageModel) data.get(position);

            viewHolder.txtTime.setText(model.getTime());
            viewHolder.txtContent.setText(model.getContent());
            // The dot is hidden for every status other than 2, and GONE frees its space.
            viewHolder.viewDot.setVisibility(model.getStatus() == 2 ? View.VISIBLE : View.GONE);

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at tap time, so the index matches the current list after rows
                        // change.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // true consumes the long press, so no click follows.
                        return true;
                    }
                });
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        View viewDot;
        TextView txtTime, txtContent;

        public ItemViewHolder(View itemView) {
            super(itemView);
            viewDot = itemView.findViewById(R.id.view_dot);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtContent = (TextView) itemView.findViewById(R.id.txt_content);
        }
    }
}
