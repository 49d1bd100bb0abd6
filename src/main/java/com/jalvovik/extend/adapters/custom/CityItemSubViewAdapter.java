/*
 * Shows the sub-items (CityItemModel) of one expanded city as cards inside the parent grid row,
 * reusing the city row layout and CityItemViewAdapter's holder type. onCreateViewHolder inflates
 * the same layout and can fix each card's height from setSize_W_H, which only takes effect if
 * called before views are created. Binding hides the nested-list container, since sub-items have
 * no further level, and shows the check mark from the item's own checked flag. Taps go to the
 * listener inherited from ViewFooterAdapter.
 */
package com.jalvovik.extend.adapters.custom;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.CityItemModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CityItemSubViewAdapter extends ViewFooterAdapter {
    /**
     * Card height in layout pixels; 0 leaves the height from the layout file.
     */
    private int size_W_H = 0;

    public CityItemSubViewAdapter(Context context, List data) {
        super(context, data);
    }

    public void setSize_W_H(int size_W_H) {
        this.size_W_H = size_W_H;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_city_item, parent, false);
        // Only positive values override, so the default 0 and any negative value keep the XML
        // height.
        if (size_W_H > 0) {
            CardView layout = (CardView) view.findViewById(R.id.layout);
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.height = size_W_H;
            layout.setLayoutParams(lp);
        }
        // Returns the parent adapter's holder, so the instanceof check in onBindViewHolder passes
        // and img and imgChk are available.
        return new CityItemViewAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof CityItemViewAdapter.ItemViewHolder) {
            CityItemViewAdapter.ItemViewHolder itemViewHolder = (CityItemViewAdapter.ItemViewHolder) holder;
            // data must hold CityItemModel entries, or this cast throws.
            CityItemModel cityModel = (CityItemModel) data.get(position);
            ((RelativeLayout)itemViewHolder.mRecyclerView.getParent()).setVisibility(View.GONE);
            // Unlike the parent adapter, a sub-item shows its check mark whenever it is checked.
            itemViewHolder.imgChk.setVisibility(cityModel.isChecked() ? View.VISIBLE : View.GONE);
            HelperMethod.loadImage(context, itemViewHolder.img, cityModel.getImage(), true);
            HelperMethod.setAdapterBitmapDrawable(context, itemViewHolder.imgChk, R.drawable.img_chk_select1);
            itemViewHolder.txt.setText(cityModel.getName());
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than capturing the bound
                        // position, so the index stays current after the list shifts.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press, so a click is not also fired.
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
        TextView txt;
        RecyclerView mRecyclerView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.txt);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.content_view);
        }
    }
}
