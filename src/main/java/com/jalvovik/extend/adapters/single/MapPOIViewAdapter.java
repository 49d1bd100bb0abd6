/*
 * Shows MapModel rows with the chosen place marked. Item rows use the POI layout, and every other
 * view type is built by the base adapter. Because getItemCount is not overridden, the base adapter
 * decides the total count and where the footer goes. On each bind, a model's checked flag sets
 * both the name color and the visibility of the check image. Clicks go to the base listener, using
 * the position the row holds when it is tapped.
 */
package com.jalvovik.extend.adapters.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.MapModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * Nearby places of MapPOIActivity: name, address (hidden when empty) and a check mark on the place
 * already chosen, with the loading footer after the last row for paging.
 */
public class MapPOIViewAdapter extends ViewFooterAdapter {

    public MapPOIViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_ITEM gets the POI row layout; any other type, such as the footer, is handed to
        // the base adapter unchanged.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_map_poi, parent, false);
            return new ItemViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The instanceof test lets non-item holders pass through untouched, so only real rows read
        // a MapModel from data.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            MapModel model = (MapModel) data.get(position);

            viewHolder.txtName.setText(model.getName());
            // A checked model gets the main_theme color and a visible check mark; an unchecked one
            // gets font_content and a hidden mark. Both are set on every bind so that recycled
            // rows do not keep the previous row's state.
            viewHolder.txtName.setTextColor(context.getResources().getColor(model.isChecked() ? R.color.main_theme : R.color.font_content));
            viewHolder.txtAddress.setText(model.getAddress());
            viewHolder.txtAddress.setVisibility(TextUtils.isEmpty(model.getAddress()) ? View.GONE : View.VISIBLE);
            viewHolder.imgChk.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
            // The check drawable is set on every bind, whether or not the mark is visible.
            HelperMethod.setAdapterBitmapDrawable(context, viewHolder.imgChk, R.drawable.img_chk_select1);

            // Listeners are attached only when a listener already exists at bind time.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken at click time, so it follows moves made after
                        // binding.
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtAddress;
        ImageView imgChk;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
            imgChk = (ImageView) itemView.findViewById(R.id.img_chk);
        }
    }
}
