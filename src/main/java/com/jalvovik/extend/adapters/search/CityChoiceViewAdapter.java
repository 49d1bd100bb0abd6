/*
 * Binds a list of CityModel items into RecyclerView rows inflated from layout_item_city_2, each
 * showing a city name and an optional flag marker. One adapter-wide switch, set through setFlag,
 * decides whether the flag column appears at all. Each item's own flag value then decides whether
 * its marker is drawn inside that column. Clicks and long clicks on the name go to the inherited
 * listener with the row's current position.
 */
package com.jalvovik.extend.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CityChoiceViewAdapter extends ViewFooterAdapter {

    /**
     * Read only during binding, so a change shows on rows only when they are bound again, which
     * means the adapter must be refreshed after setFlag.
     */
    private boolean isFlag = false;

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public CityChoiceViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_city_2, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Every entry of data must be a CityModel, or this cast throws a ClassCastException.
            final CityModel cityModel = (CityModel) data.get(position);
            ((RelativeLayout) viewHolder.txtFlag.getParent()).setVisibility(isFlag ? View.VISIBLE : View.GONE);
            // Only a flag value of exactly 1 shows the marker; INVISIBLE rather than GONE keeps
            // its space, so names stay aligned within the column.
            viewHolder.txtFlag.setVisibility(cityModel.getFlag() == 1 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.txtName.setText(cityModel.getName());
            // Listeners are set again on each bind because holders are recycled. The position is
            // read at click time with getLayoutPosition, so a moved row reports where it is now,
            // not where it was bound.
            if (listener != null) {
                viewHolder.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
                viewHolder.txtName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press, so the plain click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the data size alone, so no extra row is counted here.
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtFlag, txtName;

        public ItemViewHolder(View view) {
            super(view);
            this.txtFlag = (TextView) view.findViewById(R.id.txt_flag);
            this.txtName = (TextView) view.findViewById(R.id.txt_name);
        }
    }

}
