/*
 * Shows coupons from a list of CouponModel in cards and supports expanding one coupon's usage note
 * inline. Each row takes an effective status: state when positive, otherwise status. Status 1
 * gives the highlighted colours, background and icons, and anything else gives the muted ones.
 * Price, discount and spend-threshold blocks are shown according to type and use rule, and the
 * usage note text comes from the use range. The expand button either defers to CouponActivity's
 * static refresh methods or toggles checked flags across the whole list and rebinds. An optional
 * fixed height, size_H, is applied to each card when its holder is created.
 */
package com.jalvovik.extend.adapters.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.jalvovik.haiertravel.personal.coupon.CouponActivity;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.utils.DecimalUtil;

import java.util.List;

public class CouponViewAdapter extends ViewFooterAdapter {

    /**
     * Card height in pixels; 0 or less keeps the layout's own height. It is read only in
     * onCreateViewHolder, so it must be set before holders are created to affect every row.
     */
    private int size_H = 0;

    public CouponViewAdapter(Context context, List data) {
        super(context, data);
    }

    public int getSize_H() {
        return size_H;
    }

    public void setSize_H(int size_H) {
        this.size_H = size_H;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No view-type check here: every holder, whatever its type, gets the coupon layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_coupon, parent, false);

        if (size_H > 0) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = size_H;
            layout.setLayoutParams(params);
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            final CouponModel data = (CouponModel) this.data.get(position);

            // A positive state overrides status. For example, state 0 with status 1 gives show
            // true, while state 2 with status 1 gives 2 and show false.
            int status = data.getState() > 0 ? data.getState() : data.getStatus();
            boolean show = status == 1;

            // img_coupon5 is the fallback. With a positive state, only state 1 changes it, to
            // img_coupon4. Otherwise status 1, 2 or 3 map to img_coupon1 to img_coupon3, so state
            // 2 or status 4 both keep img_coupon5.
            int resource = R.drawable.img_coupon5;
            if (data.getState() > 0) {
                switch (data.getState()) {
                    case 1: resource = R.drawable.img_coupon4; break;
                }
            } else {
                switch (data.getStatus()) {
                    case 1: resource = R.drawable.img_coupon1; break;
                    case 2: resource = R.drawable.img_coupon2; break;
                    case 3: resource = R.drawable.img_coupon3; break;
                }
            }
            // The background goes on the card layout's first child, not on the layout itself.
            HelperMethod.setAdapterBitmapDrawable(context, mHolder.layout.getChildAt(0), resource);

            // The note text stays empty for any use range outside 1 to 5, and an empty text hides
            // the expand button below. Ranges 4 and 5 embed the coupon's camp or line name.
            String text = "";
            switch (data.getUseRange()) {
                case 1: text = "使用说明：" + "此优惠券适用于平台所有商品"; break;
                case 2: text = "使用说明：" + "此优惠券仅限营地产品使用"; break;
                case 3: text = "使用说明：" + "此优惠券仅限旅行产品使用"; break;
                case 4: text = "使用说明：此优惠券仅限指定“" + data.getCamp() + "”营地产品使用"; break;
                case 5: text = "使用说明：此优惠券仅限指定“" + data.getLine() + "”旅行产品使用"; break;
            }

            // Type 1 shows only the price block, type 2 only the discount block, and any other
            // type neither; the threshold rule appears only for use rule 2 on a type-1 coupon.
            mHolder.layoutPrice.setVisibility(data.getType() == 1 ? View.VISIBLE : View.GONE);
            mHolder.layoutDiscount.setVisibility(data.getType() == 2 ? View.VISIBLE : View.GONE);
            mHolder.txtRule.setVisibility(data.getUseRule() == 2 && data.getType() == 1 ? View.VISIBLE : View.GONE);
            mHolder.btnAction.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps the view button's space, so the layout does not
            // shift between usable and unusable coupons.
            mHolder.btnView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            // The same show flag picks highlight or muted colours for the name, both children of
            // the price and discount blocks, the rule, and the note background, so all of them
            // change together.
            mHolder.txtName.setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_title));
            ((TextView)mHolder.layoutPrice.getChildAt(0)).setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_title));
            ((TextView)mHolder.layoutPrice.getChildAt(1)).setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_title));
            ((TextView)mHolder.layoutDiscount.getChildAt(0)).setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_title));
            ((TextView)mHolder.layoutDiscount.getChildAt(1)).setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_title));
            mHolder.txtRule.setTextColor(context.getResources().getColor(show ? R.color.color_ff7906 : R.color.font_hint));
            mHolder.txtDesc.setBackgroundColor(context.getResources().getColor(show ? R.color.color_fffbf3 : R.color.color_e3e3e3));

            mHolder.txtName.setText(data.getName());
            // The end date must be non-null here; every hyphen in it is replaced with a dot before
            // the prefix is added.
            mHolder.txtDate.setText("有效期至 " + data.getEndDate().replace("-", "."));

            ((TextView)mHolder.layoutPrice.getChildAt(1)).setText(DecimalUtil.toDecimalTrimZero(data.getPrice(), new int[]{2}));
            ((TextView)mHolder.layoutDiscount.getChildAt(0)).setText(DecimalUtil.toDecimalTrimZero(data.getDiscount(), new int[]{2}));
            mHolder.txtRule.setText("满" + DecimalUtil.toDecimalTrimZero(data.getRulePrice(), new int[]{2}) + "减" + DecimalUtil.toDecimalTrimZero(data.getPrice(), new int[]{2}));
            mHolder.txtDesc.setText(text);
            // The usage note is shown only for checked coupons, and the click handler below flips
            // that flag.
            mHolder.txtDesc.setVisibility(data.isChecked() ? View.VISIBLE : View.GONE);

            // One of four expand icons, chosen by the active or muted state and whether the note
            // is open.
            if (show) {
                HelperMethod.setAdapterBitmapDrawable(context, mHolder.btnAction.getChildAt(0), data.isChecked() ? R.drawable.action_show11 : R.drawable.action_show12);
            } else {
                HelperMethod.setAdapterBitmapDrawable(context, mHolder.btnAction.getChildAt(0), data.isChecked() ? R.drawable.action_show21 : R.drawable.action_show22);
            }


            // Inside CouponActivity the tap is passed to its static refreshDetailListener.
            // Elsewhere, every coupon whose id equals the tapped one toggles its checked flag and
            // all others are cleared, and the rebind then updates note visibility and icons. getId
            // must be non-null on each model.
            mHolder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof CouponActivity) {
                        CouponActivity.refreshDetailListener(context, data);
                    } else {
                        for (int i = 0; i < CouponViewAdapter.this.data.size(); i++) {
                            CouponModel model = (CouponModel) CouponViewAdapter.this.data.get(i);
                            if (model.getId().equals(data.getId())) {
                                model.setChecked(!model.isChecked());
                            }
                            else {
                                model.setChecked(false);
                            }
                            CouponViewAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });

            // Outside CouponActivity the view button replays a tap on the whole row, so it reaches
            // the item click listener if one is set.
            mHolder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof CouponActivity) {
                        CouponActivity.refreshPageListener(context, data);
                    }
                    else {
                        holder.itemView.performClick();
                    }
                }
            });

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

    /**
     * Counts only the coupon models, with no extra row beyond data.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView txtName;
        TextView txtDate;
        LinearLayout layoutPrice;
        LinearLayout layoutDiscount;
        TextView txtRule;
        TextView txtDesc;
        RelativeLayout btnAction;
        View btnView;

        public ItemViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            txtName = v.findViewById(R.id.txt_name);
            txtDate = v.findViewById(R.id.txt_date);
            layoutPrice = v.findViewById(R.id.layout_price);
            layoutDiscount = v.findViewById(R.id.layout_discount);
            txtRule = v.findViewById(R.id.txt_rule);
            txtDesc = v.findViewById(R.id.txt_desc);
            btnAction = v.findViewById(R.id.btn_action);
            btnView = v.findViewById(R.id.btn_view);
        }
    }
}
