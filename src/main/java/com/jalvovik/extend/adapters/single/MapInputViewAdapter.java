/*
 * Binds a list of MapModel entries into rows that show a name and an address. Each entry in data
 * is read by its position. Clicks and long clicks go to the listener held by the base adapter,
 * with the row's position read at the moment of the click. The row count is exactly data.size().
 */
package com.jalvovik.extend.adapters.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.single.MapModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * Input tips of MapInputActivity: the place name of each MapModel with its address below (hidden
 * when empty). No footer row is added.
 */
public class MapInputViewAdapter extends ViewFooterAdapter {

    public MapInputViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is never checked, so every row, whatever its type, gets the map input item
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_map_input, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // data must hold MapModel objects here; any other element type makes this cast throw
            // ClassCastException.
            MapModel model = (MapModel) data.get(position);

            viewHolder.txtName.setText(model.getName());
            viewHolder.txtAddress.setText(model.getAddress());
            // TextUtils.isEmpty is true for both null and "", so in either case the address view
            // is GONE and the name stands alone in the row.
            viewHolder.txtAddress.setVisibility(TextUtils.isEmpty(model.getAddress()) ? View.GONE : View.VISIBLE);

            // Listeners are attached only if one was set before this bind; a listener set later
            // reaches only rows bound after it.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time rather than captured at bind
                        // time, so a row that moved since binding reports where it is now.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Overrides the base count with data.size(), so only data rows are counted.
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtAddress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
        }
    }
}
