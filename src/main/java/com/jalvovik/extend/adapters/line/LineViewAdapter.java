/*
 * Binds line items from a list of LineModel into card rows, on top of ViewFooterAdapter, which
 * handles every view type other than 1. For each row, onBindViewHolder loads the cover image and
 * fills title, price and a place line. It hides rows whose values are empty, then sizes the label
 * area from the screen width and the measured title height before handing it to
 * HelperMethod.loadLabelList. Item click and long-click go to the inherited listener, when one is
 * set.
 */
package com.jalvovik.extend.adapters.line;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.utils.SizeUtil;

import java.util.List;

public class LineViewAdapter extends ViewFooterAdapter {

    public LineViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the line layout; any other type is left to the superclass.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_line, parent, false);
            return new ItemViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The superclass binds first, so footer or other holders are handled there and the rest of
        // this method runs only for the line holder.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            LineModel model = (LineModel) data.get(position);

            HelperMethod.loadImage(context, mHolder.img, model.getImage(), true);
            HelperMethod.setAdapterBitmapDrawable(context, mHolder.imgPlace, R.drawable.img_address1);

            mHolder.txtTitle.setText(model.getTitle());
            mHolder.txtPrice.setText(HelperMethod.getMoneyNoUnit(model.getPrice()));
            // Place text is the destination, then " | ", then the day text. The separator stands
            // only between a destination and a day count.
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(model.getPlaceTo()))
                buffer.append(model.getPlaceTo());
            if (buffer.length() > 0 && model.getDays() > 0)
                buffer.append(" | ");
            if (model.getDays() > 0)
                buffer.append(model.getDaysGBK());
            mHolder.txtPlace.setText(buffer.toString());
            ((LinearLayout) mHolder.txtPrice.getParent()).setVisibility(model.getPrice() > 0.0d ? View.VISIBLE : View.GONE);
            ((LinearLayout) mHolder.txtPlace.getParent()).setVisibility(buffer.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            // measure(0, 0) measures the title unconstrained, so its measured height is available
            // here before layout and can be used for h below.
            mHolder.txtTitle.measure(0, 0);
            // Label area width is the screen width minus 10dp, both card side paddings and 140dp;
            // on a 360px, density-1 screen with 4px card padding this is 360 - 10 - 8 - 140 =
            // 202px.
            int w = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 10f)
                    - mHolder.cardView.getPaddingLeft() * 2 - SizeUtil.dip2px(context, 140f);
            // The labels get whatever is left of 70dp below the title, so a title taller than 70dp
            // gives a negative height.
            int h = SizeUtil.dip2px(context, 70f) - mHolder.txtTitle.getMeasuredHeight();
            HelperMethod.loadLabelList(context, mHolder.layout, model.getTypes(), w, h);

            // Positions are read from getLayoutPosition at tap time rather than from the bound
            // position, so they stay correct after items move; the long-click returns true to
            // consume the event.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView img;
        ImageView imgPlace;
        TextView txtTitle;
        TextView txtPlace;
        TextView txtPrice;
        LinearLayout layout;

        public ItemViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);
            img = v.findViewById(R.id.img);
            imgPlace = v.findViewById(R.id.img_place);
            txtTitle = v.findViewById(R.id.txt_title);
            txtPlace = v.findViewById(R.id.txt_place);
            txtPrice = v.findViewById(R.id.txt_price);
            layout = v.findViewById(R.id.layout);
        }
    }
}
