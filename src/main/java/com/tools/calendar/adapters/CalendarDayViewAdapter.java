/*
 * Binds a list of CalendarDayModel days into RecyclerView cells inflated from
 * layout_item_calendar_day, colouring each cell from the model's disabled, checked and
 * background-type values. onCreateViewHolder builds an ItemViewHolder that caches the date and
 * description views, onBindViewHolder fills it, and a tap on a cell hands that day's model to
 * CalendarUtil.refreshListener.
 */
package com.tools.calendar.adapters;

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
import com.tools.calendar.CalendarUtil;
import com.tools.calendar.model.CalendarDayModel;

import java.util.Date;
import java.util.List;

public class CalendarDayViewAdapter extends ViewFooterAdapter {

    public CalendarDayViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_calendar_day, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent adapter binds first; only ItemViewHolder cells are filled here, so any other
        // holder type keeps whatever the parent set.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            CalendarDayModel model = (CalendarDayModel) data.get(position);
            viewHolder.txtDesc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);

            // Every branch sets the background explicitly because holders are recycled, and a cell
            // reused from a checked day would otherwise keep its coloured drawable. Only an
            // enabled, checked day gets a drawable: bgType 1 to 4 selects calendar_bg_item1 to
            // calendar_bg_item4, and any other value leaves bgRes at 0 and falls back to white.
            // The date view's parent must be a RelativeLayout for the cast to succeed.
            if (!model.isDisable() && model.isChecked()) {
                int bgRes = 0;
                switch (model.getBgType()) {
                    case 1:
                        bgRes = R.drawable.calendar_bg_item1;
                        break;
                    case 2:
                        bgRes = R.drawable.calendar_bg_item2;
                        break;
                    case 3:
                        bgRes = R.drawable.calendar_bg_item3;
                        break;
                    case 4:
                        bgRes = R.drawable.calendar_bg_item4;
                        break;
                }
                if (bgRes > 0) {
                    ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundResource(bgRes);
                } else {
                    ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
                }
            } else {
                ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
            }

            // Disabled takes priority (font_title), then checked (white, to stand out on the
            // coloured background), otherwise font_content.
            viewHolder.txtDate.setTextColor(context.getResources().getColor(model.isDisable() ? R.color.font_title : (model.isChecked() ? com.tools.R.color.white : R.color.font_content)));
            // Today is found by comparing getDate() with that of a model built from the current
            // time, so today's cell shows the label 今天 instead of its day number.
            viewHolder.txtDate.setText(model.getDate().equals(new CalendarDayModel(new Date()).getDate()) ? "今天" : model.getDay());
            viewHolder.txtDesc.setText(model.getDesc());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarUtil.refreshListener(context, model);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtDesc;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtDesc = itemView.findViewById(R.id.txt_desc);
        }
    }

}
