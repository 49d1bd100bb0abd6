/*
 * Binds SimpleModel groups to menu rows and reports row taps through the base adapter's listener.
 * Each bind derives every visual state from the model: count visibility, side bar, text colour and
 * background. The caller marks a group by setting its checked flag and refreshing. getItemCount is
 * the data size, so no footer row appears.
 */
package com.jalvovik.extend.adapters.custom;

import android.content.Context;
import android.graphics.Color;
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
 * Left-hand group menu of the city pickers (CityChinaFragment, CityForeignFragment,
 * CityHotFragment): each SimpleModel row shows the group name and its city count. The checked
 * group gets a white background, the theme colour and a side bar; the others sit on grey.
 */
public class CityMenuViewAdapter extends ViewFooterAdapter {

    public CityMenuViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_city_menu, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SimpleModel model = (SimpleModel) data.get(position);

            viewHolder.txtName.setText(model.getName());
            // The count text is always set, then hidden with GONE when it is zero or negative, so
            // a 0 never shows and the row closes up around it.
            viewHolder.txtCount.setText(String.valueOf(model.getCount()));
            viewHolder.txtCount.setVisibility(model.getCount() > 0 ? View.VISIBLE : View.GONE);

            // INVISIBLE rather than GONE keeps the bar's space, so the names line up whether or
            // not a group is checked.
            viewHolder.viewFlag.setVisibility(model.isChecked() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.txtName.setTextColor(context.getResources().getColor(model.isChecked() ? R.color.main_theme : R.color.font_content));
            // The background is set in both cases, because recycled rows would otherwise keep the
            // white of a group that was checked earlier.
            holder.itemView.setBackgroundColor(model.isChecked() ? Color.WHITE : Color.parseColor("#F5F5F5"));

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it matches the list as it is now.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // true consumes the long press, so it is not followed by a click.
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
        View viewFlag;
        TextView txtName, txtCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            viewFlag = itemView.findViewById(R.id.view_flag);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtCount = (TextView) itemView.findViewById(R.id.txt_count);
        }
    }
}
