/*
 * Binds CityModel items into rows from layout_item_city_1 for a city list grouped by pinyin
 * initial. A row can show a one-letter section title from the city's pinyin, the city name, and a
 * fixed description label for the checked city. The first child of the name's grandparent
 * LinearLayout is hidden for an item marked first and for the checked city. Clicks and long clicks
 * on the name go to the inherited listener with the current layout position.
 */
package com.jalvovik.extend.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CitySelectViewAdapter extends ViewFooterAdapter {
    public CitySelectViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_city_1, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final CityModel cityModel = (CityModel) data.get(position);
            // A null or empty pinyin gives no letter to show, so the title is suppressed even for
            // a first item.
            boolean isTitleShow = TextUtils.isEmpty(cityModel.getPinyin()) ? false : true;
            // The title shows only on the first item of a group that is not the checked city; the
            // checked city gets the description label instead.
            viewHolder.txtTitle.setVisibility((isTitleShow && cityModel.isFirst() && !cityModel.isChecked() ? View.VISIBLE : View.GONE));
            ((LinearLayout) viewHolder.txtName.getParent().getParent()).getChildAt(0).setVisibility(cityModel.isFirst() || cityModel.isChecked() ? View.GONE : View.VISIBLE);
            // The title is the first pinyin character, e.g. "beijing" yields "b"; the isTitleShow
            // guard keeps substring from running on an empty string.
            viewHolder.txtTitle.setText(isTitleShow ? cityModel.getPinyin().substring(0, 1) : "");
            viewHolder.txtName.setText(cityModel.getName());
            // Other rows get empty text so a recycled holder does not keep the label from the
            // checked city.
            viewHolder.txtDesc.setText(cityModel.isChecked() ? "当前定位城市" : "");
            if (listener != null) {
                viewHolder.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reading the position at click time keeps it correct after rows move,
                        // since the listener outlives the bind that created it.
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
                viewHolder.txtName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, position);
                        // Consuming the long press stops the plain click from firing after it.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Only the data entries are counted; nothing is added for extra rows.
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtName, txtDesc;

        public ItemViewHolder(View view) {
            super(view);
            this.txtTitle = (TextView) view.findViewById(R.id.txt_title);
            this.txtName = (TextView) view.findViewById(R.id.txt_name);
            this.txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        }
    }

}
