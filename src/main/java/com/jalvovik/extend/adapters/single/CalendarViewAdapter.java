/*
 * Shows each calendar day model as one RecyclerView row with a date and an optional description.
 * onCreateViewHolder always inflates the day layout. onBindViewHolder lets the base adapter bind
 * first, then styles the row from the model's disabled, checked and background-type flags. The
 * click and long-click listeners are attached only when the inherited listener is set, and they
 * pass the row's current position on.
 */
package com.jalvovik.extend.adapters.single;

import android.content.Context;
import android.content.res.Resources;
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

public class CalendarViewAdapter extends ViewFooterAdapter {

    public CalendarViewAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored, so every holder created here is an ItemViewHolder with
        // the day layout.
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_calendar_day, parent, false);
        return new ItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // `data` is the inherited list, so every element must be a CalendarDayModel or this cast
        // throws.
        CalendarDayModel model = (CalendarDayModel) data.get(position);

        // A null or empty description hides its view entirely instead of leaving an empty gap.
        viewHolder.txtDesc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);

        // Only enabled, checked days get a drawable; bgType 1 to 4 picks one, e.g. bgType 3 gives
        // calendar_bg_item3, while any other value (say 5) leaves bgRes at 0 and falls back to
        // white.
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
            // Each branch sets a background because holders are reused, so a row once checked
            // would otherwise keep its old drawable; txtDate's parent must be a RelativeLayout for
            // these casts.
            if (bgRes > 0) {
                ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundResource(bgRes);
            } else {
                ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
            }
        } else {
            ((RelativeLayout) viewHolder.txtDate.getParent()).setBackgroundColor(context.getResources().getColor(com.tools.R.color.white));
        }

        Resources resources = context.getResources();
        // Disabled wins over checked: a day that is both gets font_title; checked alone gets
        // white, and neither gets font_content.
        viewHolder.txtDate.setTextColor(resources.getColor(model.isDisable() ? R.color.font_title : (model.isChecked() ? com.tools.R.color.white : R.color.font_content)));
        // The date is compared with that of a model built from the current time; a match shows the
        // fixed label "今天" ("today") instead of the day number.
        viewHolder.txtDate.setText(model.getDate().equals(new CalendarDayModel(new Date()).getDate()) ? "今天" : model.getDay());
        viewHolder.txtDesc.setText(model.getDesc());

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at click time, rather than capturing the bound
                    // position, reports where the row is now if items have moved.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    listener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, with no extra row added here.
        return data.size();
    }

    /**
     * Holds the two text views looked up once per inflated row, so binding does not search the
     * view tree again.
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
