/*
 * Binds a list of cities into RecyclerView rows, each showing the city's name and, for the checked
 * city, a fixed label beneath it. Rows come from one layout through ItemViewHolder, and taps and
 * long presses on the name go to the inherited listener with the row's current layout position.
 */
package com.jalvovik.extend.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.travel.CityModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CityViewAdapter extends ViewFooterAdapter {

    public CityViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_item_city, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The superclass bind runs first, and only rows whose holder is an ItemViewHolder are
        // filled in here.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Each element of data is cast to CityModel, so every bound position must hold a
            // CityModel.
            final CityModel city = (CityModel) data.get(position);
            itemHolder.txtName.setText(city.getName());
            // Unchecked cities get empty text, so a recycled row never keeps the label from an
            // earlier checked city.
            itemHolder.txtDesc.setText(city.isChecked() ? "当前定位城市" : "");
            if (listener != null) {
                itemHolder.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, so it
                        // stays correct after items move without a rebind.
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
                itemHolder.txtName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the data size alone, with no extra row added here.
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtDesc;

        public ItemViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        }
    }
}
