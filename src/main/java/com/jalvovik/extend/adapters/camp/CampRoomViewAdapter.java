/*
 * Binds RoomModel items into camp room cards in a RecyclerView on top of ViewFooterAdapter. A room
 * counts as available when its count is above zero. That decides the price colours, the button
 * background and the "预订"/"订完" label, and whether the remaining-count text is shown. Device names
 * are laid out at bind time as separator-joined TextViews in at most two rows, each limited to the
 * screen width minus 140dp. The book button passes the whole item to
 * CampDetailActivity.refreshBookListener.
 */
package com.jalvovik.extend.adapters.camp;

import android.content.Context;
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
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.utils.SizeUtil;

import java.util.List;

/**
 * 营地 -- 房间
 */
public class CampRoomViewAdapter extends ViewFooterAdapter {
    public CampRoomViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_camp_room, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        //只处理子类
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder h = (ItemViewHolder) holder;
            final RoomModel item = (RoomModel) data.get(position);

            // The image-count label appears only when there is more than one image, e.g. 3 images
            // show "3张".
            h.txtPage.setVisibility(item.getImages().size()>1?View.VISIBLE:View.GONE);
            // INVISIBLE rather than GONE keeps space reserved, so cards stay the same height
            // whether or not devices, promotion or count are shown.
            h.layout.setVisibility(item.getDevices().size() > 0 ? View.VISIBLE : View.INVISIBLE);
            h.txtDesc.setVisibility(!TextUtils.isEmpty(item.getPromotion()) ? View.VISIBLE : View.INVISIBLE);
            h.txtCount.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            HelperMethod.loadImage(context, h.img, item.getImage(), true);

            // Child 1 of btn_detail gets the arrow. Children 0 and 1 of btn_price are cast to
            // TextView below, so the layout must keep that child order.
            HelperMethod.setAdapterBitmapDrawable(context, h.btnDetail.getChildAt(1), R.drawable.action_arrow);//箭头

            ((TextView) h.btnPrice.getChildAt(0)).setTextColor(
                    context.getResources().getColor(item.getCount() > 0 ? R.color.font_money : R.color.font_hint));
            ((TextView) h.btnPrice.getChildAt(1)).setTextColor(
                    context.getResources().getColor(item.getCount() > 0 ? R.color.font_money : R.color.font_hint));
            h.btnSubmit.setBackgroundResource(item.getCount() > 0 ? R.drawable.text_bg_book1 : R.drawable.text_bg_book2);

            h.txtPage.setText(item.getImages().size()+"张");
            h.txtName.setText(item.getName());
            h.txtDesc.setText(item.getPromotion());
            h.txtCount.setText("仅剩" + item.getCount() + "间");
            ((TextView) h.btnPrice.getChildAt(1)).setText(HelperMethod.getMoneyNoUnit(item.getPrice()));
            h.btnSubmit.setText(item.getCount() > 0 ? "预订" : "订完");

            //设备
            h.layout.removeAllViews();

            int[] wh = SizeUtil.getWindowScreen(context);//屏幕
            // Maximum row width in pixels. For example, a screen 1080px wide at density 3 has
            // 140dp = 420px, which leaves 660px.
            int max = wh[0] - SizeUtil.dip2px(context, 140);//绘制的最大长度

            //行（放不下的设备留到下一行）
            for (int i = 0; i < item.getDevices().size(); ) {
                // After two rows the loop ends and remaining devices are dropped. This cap also
                // ends the loop when a single name is wider than max, which produces empty rows.
                if (h.layout.getChildCount() >= 2) break;//2行

                //2行
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);//线性

                //数量
                int len = 0;
                for (; i < item.getDevices().size(); i++) {
                    // Only devices 0 to 6 are ever shown across both rows; once i reaches 7 the
                    // rows stop filling.
                    if (i >= 7) break;//限制显示长度

                    // No separator for the very first device, "| " for the first device of the
                    // second row, and " | " otherwise. Devices Wifi and Bath on row one and
                    // Parking on row two give "Wifi", " | Bath" and "| Parking".
                    String desc = (h.layout.getChildCount() == 0 && linearLayout.getChildCount() == 0 ? "" :
                            (linearLayout.getChildCount() == 0 ? "| " : " | "));

                    TextView txt = new TextView(context);
                    txt.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    txt.setTextSize(11);
                    txt.setTextColor(context.getResources().getColor(R.color.font_title));
                    txt.setText(desc + ((TypeModel) item.getDevices().get(i)).getName());

                    // Measuring with unspecified specs gives the text's natural width. That width
                    // is added before the test, so the device that overflows is counted but not
                    // placed.
                    txt.measure(0, 0);
                    len += txt.getMeasuredWidth();
                    if (len > max) break;
                    linearLayout.addView(txt);
                }

                // The row is added even if it is empty, which counts toward the two-row cap.
                h.layout.addView(linearLayout);
            }

            // 预订
            h.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CampDetailActivity.refreshBookListener(context, item);
                }
            });

            // listener
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, as in the price calendar adapter.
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
     * Holds every view touched on bind; layout is the container for the device rows.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txtPage;
        TextView txtName;
        TextView txtDesc;
        TextView txtCount;
        LinearLayout btnDetail;
        LinearLayout btnPrice;
        LinearLayout layout;
        TextView btnSubmit;

        public ItemViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img);
            txtPage = (TextView) itemView.findViewById(R.id.txt_page);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
            txtCount = (TextView) itemView.findViewById(R.id.txt_count);
            btnDetail = (LinearLayout) itemView.findViewById(R.id.btn_detail);
            btnPrice = (LinearLayout) itemView.findViewById(R.id.btn_price);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            btnSubmit = (TextView) itemView.findViewById(R.id.btn_submit);
        }
    }
}
