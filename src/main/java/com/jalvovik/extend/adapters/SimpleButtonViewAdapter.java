/*
 * Shows a list of SimpleModel names as tappable buttons and reports taps to the base adapter's
 * listener. onCreateViewHolder always builds an item row, onBindViewHolder fills it and wires
 * clicks, and getItemCount returns exactly the data size.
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
 * One 45.5dp button per SimpleModel, labelled with its name (the map apps of HelperMethod.openMap).
 * The whole row is the button. No footer row is added.
 */
public class SimpleButtonViewAdapter extends ViewFooterAdapter {

    public SimpleButtonViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: since getItemCount equals data.size(), every position is a data
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_simple_button, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SimpleModel model = (SimpleModel) data.get(position);
            viewHolder.btnName.setText(model.getName());

            if (listener != null) {
                // Listeners go on btnName rather than on itemView, but the listener still receives
                // the row view, as in the other adapters.
                viewHolder.btnName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays right after items are inserted or removed above.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                viewHolder.btnName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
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
        TextView btnName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            btnName = (TextView) itemView.findViewById(R.id.btn_name);
        }
    }
}
