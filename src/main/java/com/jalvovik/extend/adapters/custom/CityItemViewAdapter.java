/*
 * Shows cities (CityModel) in a grid. A city that is checked and has sub-items spans a full row
 * and shows a nested two-column grid of them through CityItemSubViewAdapter.
 * onAttachedToRecyclerView installs the span rule, and onBindViewHolder toggles the nested
 * container using the same condition, so the wide cell and the visible sub-grid always match. Row
 * taps go to the listener inherited from ViewFooterAdapter. Sub-item taps go through
 * refreshListener to the OnRefreshListener given to setOnRefreshListener.
 */
package com.jalvovik.extend.adapters.custom;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.CityItemModel;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.interfaces.OnItemClickListener;
import com.tools.interfaces.OnRefreshListener;

import java.util.List;

public class CityItemViewAdapter extends ViewFooterAdapter {
    private int size_W_H = 0;
    /**
     * Null until setOnRefreshListener is called; refreshListener then does nothing.
     */
    public OnRefreshListener mListener;

    public CityItemViewAdapter(Context context, List data) {
        super(context, data);
    }

    public void setSize_W_H(int size_W_H) {
        this.size_W_H = size_W_H;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    public void refreshListener(Context context, Object data) {
        if (mListener != null) {
            mListener.onRefresh(context, data);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The layout manager must already be set when the adapter is attached, or no span lookup
        // is installed.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager g = (GridLayoutManager) lm;
            g.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    CityModel cityModel = (CityModel) data.get(position);
                    // With a span count of 3, a checked city with 2 sub-items gets span 3 (the
                    // whole row); an unchecked city, or a checked one with none, gets 1.
                    return cityModel.isChecked() && cityModel.getList().size() > 0 ? g.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_city_item, parent, false);
        if (size_W_H > 0) {
            CardView layout = (CardView) view.findViewById(R.id.layout);
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.height = size_W_H;
            layout.setLayoutParams(lp);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            CityModel cityModel = (CityModel) data.get(position);
            ((RelativeLayout)itemViewHolder.mRecyclerView.getParent()).setVisibility((cityModel.isChecked() && cityModel.getList().size() > 0 ? View.VISIBLE : View.GONE));
            // A new sub-adapter is built on every bind, so the nested grid always reflects the
            // model's current list.
            if (cityModel.isChecked() && cityModel.getList().size() > 0) {
                // The sub-items show two to a row at the grid's cell size; a tap on one is passed
                // on through refreshListener.
                final List<CityItemModel> lstSub = cityModel.getList();
                CityItemSubViewAdapter adapterSub = new CityItemSubViewAdapter(context, lstSub);
                // Sub-item cards get the same fixed height as the city cards.
                adapterSub.setSize_W_H(size_W_H);
                adapterSub.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from the sub-adapter's layout position, so it indexes
                        // lstSub, which is the model's own list.
                        refreshListener(context, lstSub.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                // Always two columns, whatever the outer grid's span count.
                itemViewHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                itemViewHolder.mRecyclerView.setAdapter(adapterSub);
            }
            // The check mark only marks checked cities with no sub-items; for example, a checked
            // city with 3 sub-items shows the nested grid and no mark.
            itemViewHolder.imgChk.setVisibility((cityModel.isChecked() && cityModel.getList().size() == 0 ? View.VISIBLE : View.GONE));
            HelperMethod.loadImage(context, itemViewHolder.img, cityModel.getImage(), true);
            HelperMethod.setAdapterBitmapDrawable(context, itemViewHolder.imgChk, R.drawable.img_chk_select1);
            itemViewHolder.txt.setText(cityModel.getName());
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time so it reflects later changes to the list.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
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

    /**
     * Package-visible fields let CityItemSubViewAdapter bind through this holder as well.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img, imgChk;
        TextView txt;
        RecyclerView mRecyclerView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            txt = (TextView) itemView.findViewById(R.id.txt);
            imgChk = (ImageView) itemView.findViewById(R.id.img_chk);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.content_view);
        }
    }
}
