/*
 * Binds CalendarDayModel items into the day cells of a price calendar in a RecyclerView on top of
 * ViewFooterAdapter. Each cell shows the day number, or "今天" for the current date, plus an
 * optional description. The background comes from the model's bgType, and the text colour from its
 * disabled state and whether it has a description. Clicks and long clicks go to the base adapter's
 * listener with the holder's position at the moment of the click.
 */
package com.jalvovik.extend.adapters.camp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.calendar.model.CalendarDayModel;

import java.util.Date;
import java.util.List;

/**
 * 价格日历
 */
public class CampPriceViewAdapter extends ViewFooterAdapter {
    public CampPriceViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_calendar_day, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; only ItemViewHolder instances are handled below, and any
        // other holder type is left to it.
        super.onBindViewHolder(holder, position);

        //只处理子类
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder h = (ItemViewHolder) holder;
            final CalendarDayModel item = (CalendarDayModel) data.get(position);

            h.txtDesc.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);

            // Only enabled days that have a description get a coloured background. bgType 1 to 4
            // pick a drawable; any other value leaves bgId at 0 and falls to white, e.g. bgType 5
            // gives a white cell.
            if (!item.isDisable() && !TextUtils.isEmpty(item.getDesc())) {
                int bgId = 0;
                switch (item.getBgType()) {
                    case 1:
                        bgId = R.drawable.calendar_bg_item1;
                        break;
                    case 2:
                        bgId = R.drawable.calendar_bg_item2;
                        break;
                    case 3:
                        bgId = R.drawable.calendar_bg_item3;
                        break;
                    case 4:
                        bgId = R.drawable.calendar_bg_item4;
                        break;
                }

                // Every branch sets the background, so a recycled cell never keeps an earlier
                // day's colour. The cast requires txt_date to sit directly inside a
                // RelativeLayout.
                if (bgId > 0) {
                    ((RelativeLayout) h.txtDate.getParent()).setBackgroundResource(bgId);
                } else {
                    ((RelativeLayout) h.txtDate.getParent())
                            .setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
                }
            } else {
                ((RelativeLayout) h.txtDate.getParent())
                        .setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
            }

            // Disabled days use font_title, enabled days without a description use font_content,
            // and enabled days with one use white to sit on the coloured background.
            h.txtDate.setTextColor(context.getResources().getColor(item.isDisable() ? R.color.font_title
                    : (TextUtils.isEmpty(item.getDesc()) ? R.color.font_content : com.tools.R.color.white)));

            // Compares against a model built from the current time, so the cell for today reads
            // "今天" instead of its day number.
            h.txtDate.setText(item.getDate().equals(new CalendarDayModel(new Date()).getDate()) ? "今天" : item.getDay());
            h.txtDesc.setText(item.getDesc());

            //listener
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after items move.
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
        // Counts only the data items; nothing extra is added here.
        return data.size();
    }

    /**
     * Holds the date and description views; txt_date's parent is the cell whose background is
     * changed.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;
        TextView txtDesc;

        public ItemViewHolder(View itemView) {
            super(itemView);

            txtDate = (TextView) itemView.findViewById(R.id.txt_date);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
        }
    }
}
