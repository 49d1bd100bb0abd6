/*
 * Builds each month row in code with no layout file: a vertical LinearLayout holding a padded,
 * centred title on a light grey band above a nested RecyclerView laid out as a 7-column grid.
 * onCreateViewHolder creates these views once and keeps them in ItemViewHolder. onBindViewHolder
 * then sets the month text and gives the grid a new CalendarDayViewAdapter over that month's days
 * list.
 */
package com.tools.calendar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.calendar.model.CalendarMonthModel;
import com.tools.utils.SizeUtil;

import java.util.List;

/**
 * One row per month: the month title above a 7-column grid of its days. The day cells, their
 * taps included, are handled by CalendarDayViewAdapter.
 */
public class CalendarMonthViewAdapter extends RecyclerView.Adapter<CalendarMonthViewAdapter.ItemViewHolder> {
    private Context context;
    private List<CalendarMonthModel> data;

    public CalendarMonthViewAdapter(Context context, List<CalendarMonthModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txtMonth = new TextView(context);
        // 10 dp is converted to pixels for the screen density, then used as padding on all four
        // sides.
        int padding = SizeUtil.dip2px(context, 10);
        txtMonth.setPadding(padding, padding, padding, padding);
        txtMonth.setGravity(Gravity.CENTER);
        txtMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtMonth.setTextColor(Color.parseColor("#333333"));
        txtMonth.setBackgroundColor(Color.parseColor("#F5F5F5"));
        layout.addView(txtMonth, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView rvDays = new RecyclerView(context);
        // Seven columns give one week per grid row; list order alone decides which column each day
        // falls in.
        rvDays.setLayoutManager(new GridLayoutManager(context, 7));
        // The outer list scrolls; the month grid only sizes itself to its rows.
        rvDays.setNestedScrollingEnabled(false);
        layout.addView(rvDays, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ItemViewHolder(layout, txtMonth, rvDays);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        CalendarMonthModel model = data.get(position);
        holder.txtMonth.setText(model.getMonth());
        // A new day adapter is made on every bind, since a recycled row may have shown another
        // month; the old adapter is simply replaced.
        holder.rvDays.setAdapter(new CalendarDayViewAdapter(context, model.getDays()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the two child views so binding needs no findViewById; the root LinearLayout goes to
     * the base class.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtMonth;
        RecyclerView rvDays;

        ItemViewHolder(LinearLayout itemView, TextView txtMonth, RecyclerView rvDays) {
            super(itemView);
            this.txtMonth = txtMonth;
            this.rvDays = rvDays;
        }
    }
}
