/*
 * Fills RecyclerView rows with camp booking orders taken from the list held by the
 * ViewFooterAdapter superclass, which also supplies context and listener. Each bind reads the
 * order's status code (1, 2 or 3), which decides whether the cancel and pay buttons or the status
 * label show and which colours the texts take. Cancel and pay taps hand the row's order to static
 * methods on OrderCampBookActivity, and row clicks go to the optional item listener.
 */
package com.jalvovik.extend.adapters.personal.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.haiertravel.personal.order.OrderCampBookActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * 订单适配类
 */
public class OrderCampBookViewAdapter extends ViewFooterAdapter {
    public OrderCampBookViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the parent,
        // and RecyclerView attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_order_camp_book, parent, false);
        RecyclerView.ViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The superclass binds first. Only holders made by onCreateViewHolder here are filled
        // below, and any other holder is left as the superclass bound it.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The position indexes data directly, so every element reached here must be an
            // OrderCampBookModel or the cast throws.
            final OrderCampBookModel data = (OrderCampBookModel) this.data.get(position);

            // For a status outside 1 to 3, these defaults stay: the label text is set to empty and
            // its colour is not touched.
            int res = 0;
            String status = "";

            // 状态：1 待支付，2 已支付，3 已取消
            ((LinearLayout) itemHolder.txtType.getParent()).setVisibility(TextUtils.isEmpty(data.getRoom().getName()) ? View.GONE : View.VISIBLE);
            // Status 1 shows both buttons and hides the label, and any other status does the
            // reverse. Every bind sets all three views, so a recycled row keeps no stale state.
            // The line above hides the room row when the room name is empty.
            itemHolder.btnCancel.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);
            itemHolder.btnPay.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);
            itemHolder.txtStatus.setVisibility(data.getStatus() == 1 ? View.GONE : View.VISIBLE);

            switch (data.getStatus()) {
                case 1:
                    status = "待支付";
                    res = R.color.color_fe450e;
                    break;
                case 2:
                    status = "已支付";
                    res = R.color.color_2a9eec;
                    break;
                case 3:
                    status = "已取消";
                    res = R.color.font_title;
                    break;
            }
            // res is still 0 only when no case matched. Resources.getColor would throw for id 0,
            // so that call is skipped.
            if (res != 0) {
                itemHolder.txtStatus.setTextColor(context.getResources().getColor(res));
            }
            // Cancelled orders grey every text with font_title. Other orders use font_content, and
            // the amount uses font_money. Both branches set all six fields so recycled rows get
            // new colours.
            if (data.getStatus() == 3) {
                itemHolder.txtOrderNum.setTextColor(context.getResources().getColor(R.color.font_title));
                itemHolder.txtOrderTime.setTextColor(context.getResources().getColor(R.color.font_title));
                itemHolder.txtOrderMoney.setTextColor(context.getResources().getColor(R.color.font_title));
                itemHolder.txtName.setTextColor(context.getResources().getColor(R.color.font_title));
                itemHolder.txtType.setTextColor(context.getResources().getColor(R.color.font_title));
                itemHolder.txtTime.setTextColor(context.getResources().getColor(R.color.font_title));
            } else {
                itemHolder.txtOrderNum.setTextColor(context.getResources().getColor(R.color.font_content));
                itemHolder.txtOrderTime.setTextColor(context.getResources().getColor(R.color.font_content));
                itemHolder.txtOrderMoney.setTextColor(context.getResources().getColor(R.color.font_money));
                itemHolder.txtName.setTextColor(context.getResources().getColor(R.color.font_content));
                itemHolder.txtType.setTextColor(context.getResources().getColor(R.color.font_content));
                itemHolder.txtTime.setTextColor(context.getResources().getColor(R.color.font_content));
            }

            itemHolder.txtOrderNum.setText(data.getOrderNum());
            itemHolder.txtOrderTime.setText(data.getOrderTime());
            // The amount is formatted by HelperMethod.getCNY rather than shown raw.
            itemHolder.txtOrderMoney.setText(HelperMethod.getCNY(data.getOrderMoney()));
            itemHolder.txtName.setText(data.getCamp().getName());
            itemHolder.txtType.setText(data.getRoom().getName());
            // The formatted start date gets a nights suffix only when days is positive. With days
            // = 2 it reads the date plus "（2晚）", and with 0 it is the date alone.
            itemHolder.txtTime.setText(HelperMethod.dealTime2Date(data.getRoom().getBeginTime()) + (data.getRoom().getDays() > 0 ? "（" + data.getRoom().getDays() + "晚）" : ""));
            itemHolder.txtStatus.setText(status);

            // A new listener is made on every bind and captures this row's data, so a recycled
            // holder acts on the order it now shows.
            itemHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderCampBookActivity.refreshCancelListener(context, data);
                }
            });
            itemHolder.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderCampBookActivity.refreshPayListener(context, data);
                }
            });

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so the listener gets the row's
                        // current position rather than the one it had when bound.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is exactly the data size, so this override adds no extra row to it.
        return data.size();
    }

    /**
     * Looks up the row's views once when the holder is made, so each bind only sets their values.
     * The cancel and pay controls are TextViews used as buttons.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtOrderNum;
        TextView txtOrderTime;
        TextView txtOrderMoney;
        TextView txtName;
        TextView txtType;
        TextView txtTime;
        TextView txtStatus;
        TextView btnCancel;
        TextView btnPay;


        public ItemViewHolder(View itemView) {
            super(itemView);
            txtOrderNum = (TextView) itemView.findViewById(R.id.txt_order_num);
            txtOrderTime = (TextView) itemView.findViewById(R.id.txt_order_time);
            txtOrderMoney = (TextView) itemView.findViewById(R.id.txt_order_money);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
            btnCancel = (TextView) itemView.findViewById(R.id.btn_cancel);
            btnPay = (TextView) itemView.findViewById(R.id.btn_pay);
        }
    }
}
