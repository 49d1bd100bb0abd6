/*
 * Binds SimpleModel names to plain text rows and forwards taps on a row, with its current
 * position, to the listener held by the base adapter. Only item rows are created, since
 * getItemCount is the data size.
 */
package com.jalvovik.extend.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.SimpleModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * Plain text rows of the popup list (HelperMethod.showPopupListWindow), one SimpleModel name per
 * 45.5dp row. No footer row is added.
 */
public class SimpleViewAdapter extends ViewFooterAdapter {

    public SimpleViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read; every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_simple, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first; this class then fills only ItemViewHolder rows.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SimpleModel model = (SimpleModel) data.get(position);
            viewHolder.txtName.setText(model.getName());

            // Without a listener no click handlers are attached, and taps do nothing.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at tap time, so the index stays correct after items move.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Consuming the long press keeps a click from firing after it.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
