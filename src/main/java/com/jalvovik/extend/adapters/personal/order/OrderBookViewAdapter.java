/*
 * Renders order cards in a RecyclerView, creating its own holder for view type 1 and leaving other
 * types to the base adapter. Binding reads an OrderBookModel and drives two independent switches.
 * The status decides which controls are visible, the status label and the text colours. The order
 * type decides the icon, the labels and which nested camp, line or car order supplies the name,
 * time and detail text. Cancel and pay taps go to static OrderBookActivity methods with the bound
 * model, and row clicks go to the base class listener when it is set.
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
import com.jalvovik.extend.models.order.OrderBookModel;
import com.jalvovik.haiertravel.personal.order.OrderBookActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

@SuppressWarnings("all")
public class OrderBookViewAdapter extends ViewFooterAdapter {

    public OrderBookViewAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * Every view type other than 1 is created by the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is a content item
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_order_book, parent, false);
            return new ItemViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The local named data shadows the adapter's list field, which is why the list is
            // reached through this.data; the anonymous listeners below capture this model.
            final OrderBookModel data = (OrderBookModel) this.data.get(position);

            // Status 1 shows both action buttons, shows the clock row only when a clock time is
            // present, and hides the status label. Any other status hides the buttons and clock
            // and shows the label.
            itemHolder.layoutClock.setVisibility((data.getStatus() == 1 && !TextUtils.isEmpty(data.getClockTime())) ? View.VISIBLE : View.GONE);
            itemHolder.btnCancel.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);
            itemHolder.btnPay.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);
            itemHolder.txtStatus.setVisibility(data.getStatus() == 1 ? View.GONE : View.VISIBLE);

            // A status outside 1 to 4 keeps the empty label and zero colour, so the colour call
            // below is skipped and the text keeps whatever colour the recycled view last had.
            String statusText = "";
            int statusColor = 0;
            switch (data.getStatus()) {
                case 1:
                    statusText = "待支付";
                    statusColor = R.color.color_ff725c;
                    break;
                case 2:
                    statusText = "已支付";
                    statusColor = R.color.color_ff725c;
                    break;
                case 3:
                    statusText = "已取消";
                    statusColor = R.color.color_aaaaaa;
                    break;
                case 4:
                    statusText = "已完成";
                    statusColor = R.color.color_ff725c;
                    break;
            }
            if (statusColor != 0)
                itemHolder.txtStatus.setTextColor(context.getResources().getColor(statusColor));

            // Status 3 greys the name and both money texts; every other status sets the normal
            // content and money colours, which matters because a recycled view may still carry the
            // grey.
            if (data.getStatus() == 3) {
                itemHolder.txtName.setTextColor(context.getResources().getColor(R.color.color_666666));
                ((TextView) itemHolder.layoutOrderMoney.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.color_666666));
                ((TextView) itemHolder.layoutOrderMoney.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_666666));
            } else {
                itemHolder.txtName.setTextColor(context.getResources().getColor(R.color.font_content));
                ((TextView) itemHolder.layoutOrderMoney.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.font_money));
                ((TextView) itemHolder.layoutOrderMoney.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.font_money));
            }

            HelperMethod.setAdapterBitmapDrawable(context, itemHolder.layoutClock.getChildAt(0), R.drawable.img_clock2);

            // Order type picks which nested order object is read, and each branch needs that
            // object and every object it chains through to be non-null. A type outside 1 to 3
            // writes none of these views, leaving recycled text in place.
            switch (data.getOrderType()) {
                case 1:
                    HelperMethod.setAdapterBitmapDrawable(context, itemHolder.layoutOrderType.getChildAt(0), R.drawable.img_order_flag1);
                    ((TextView) itemHolder.layoutOrderType.getChildAt(1)).setText("营地订单");
                    itemHolder.txtName.setText(data.getCampOrder().getCamp().getName());
                    ((TextView) itemHolder.layoutTime.getChildAt(0)).setText("入住时间：");
                    ((TextView) itemHolder.layoutTime.getChildAt(1)).setText(data.getCampOrder().getRoom().getTimeGBK());
                    ((TextView) itemHolder.layoutContent.getChildAt(0)).setText("营地类型：");
                    ((TextView) itemHolder.layoutContent.getChildAt(1)).setText(data.getCampOrder().getRoom().getName());
                    break;
                case 2:
                    HelperMethod.setAdapterBitmapDrawable(context, itemHolder.layoutOrderType.getChildAt(0), R.drawable.img_order_flag2);
                    ((TextView) itemHolder.layoutOrderType.getChildAt(1)).setText("旅行订单");
                    itemHolder.txtName.setText(data.getLineOrder().getLine().getTitle());
                    ((TextView) itemHolder.layoutTime.getChildAt(0)).setText("出行时间：");
                    ((TextView) itemHolder.layoutTime.getChildAt(1)).setText(data.getLineOrder().getLine().getTimeGBK());
                    ((TextView) itemHolder.layoutContent.getChildAt(0)).setText("出发城市：");
                    ((TextView) itemHolder.layoutContent.getChildAt(1)).setText(data.getLineOrder().getLine().getPlaceFrom());
                    break;
                case 3:
                    HelperMethod.setAdapterBitmapDrawable(context, itemHolder.layoutOrderType.getChildAt(0), R.drawable.img_order_flag3);
                    ((TextView) itemHolder.layoutOrderType.getChildAt(1)).setText("租车订单");
                    // Unlike the camp and line branches, which show ready-made time text, this one
                    // formats the car's begin time with a minute-precision date pattern.
                    itemHolder.txtName.setText(data.getCarOrder().getCar().getName());
                    ((TextView) itemHolder.layoutTime.getChildAt(0)).setText("提车时间：");
                    ((TextView) itemHolder.layoutTime.getChildAt(1)).setText(HelperMethod.getDate(data.getCarOrder().getCar().getBeginTime(), "yyyy-MM-dd HH:mm"));
                    ((TextView) itemHolder.layoutContent.getChildAt(0)).setText("提车地点：");
                    ((TextView) itemHolder.layoutContent.getChildAt(1)).setText(data.getCarOrder().getCar().getCamp().getName());
                    break;
            }

            // Label and clock text are set for every status, even where those views were hidden
            // above. Only the second money child gets the amount, via getMoneyNoUnit, while the
            // first child is only recoloured.
            itemHolder.txtStatus.setText(statusText);
            ((TextView) itemHolder.layoutClock.getChildAt(1)).setText(data.getClockTime());
            ((TextView) itemHolder.layoutOrderMoney.getChildAt(1)).setText(HelperMethod.getMoneyNoUnit(data.getOrderMoney()));

            // The cancel and pay handlers are attached for every status, but the buttons are
            // visible only for status 1. Both pass the model captured at bind time rather than
            // re-reading it by position.
            itemHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderBookActivity.refreshCancelListener(context, data);
                }
            });
            itemHolder.btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderBookActivity.refreshPayListener(context, data);
                }
            });

            // Row handlers look up getLayoutPosition when tapped, so a shifted row reports its
            // current place; the long press returns true to consume the event.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = itemHolder.getLayoutPosition();
                        listener.onItemClick(itemHolder.itemView, position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = itemHolder.getLayoutPosition();
                        listener.onItemLongClick(itemHolder.itemView, position);

                        return true;
                    }
                });
            }
        }
    }

    /**
     * Holds the card's views. Several LinearLayouts have children 0 and 1 addressed by index
     * during binding and cast to TextView where text is set. The item layout's child order must
     * therefore keep a TextView at each index that is cast.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtStatus, txtName, btnCancel, btnPay;
        LinearLayout layoutOrderType, layoutClock, layoutTime, layoutContent, layoutOrderMoney;

        public ItemViewHolder(View view) {
            super(view);

            layoutOrderType = view.findViewById(R.id.layout_order_type);
            layoutClock = view.findViewById(R.id.layout_clock);
            txtStatus = view.findViewById(R.id.txt_status);
            txtName = view.findViewById(R.id.txt_name);
            layoutTime = view.findViewById(R.id.layout_time);
            layoutContent = view.findViewById(R.id.layout_content);
            layoutOrderMoney = view.findViewById(R.id.layout_order_money);
            btnCancel = view.findViewById(R.id.btn_cancel);
            btnPay = view.findViewById(R.id.btn_pay);
        }
    }
}
