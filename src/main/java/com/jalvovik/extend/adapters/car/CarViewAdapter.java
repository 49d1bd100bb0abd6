/*
 * Binds car entries into RecyclerView rows, each with an image, an optional flag, a title, an
 * optional type text and a nested list of camp rows. The camp rows are rebuilt on every bind. Each
 * camp row's colours, button background and button text depend on whether the camp is free.
 * Booking a free camp stores it on the car model and hands the car to CarActivity.refreshListener.
 * View types other than 1 are left to the footer adapter base class.
 */
package com.jalvovik.extend.adapters.car;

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
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.haiertravel.car.CarActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CarViewAdapter extends ViewFooterAdapter {

    public CarViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the car row; other types come from the base class.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_car, parent, false);
            return new ItemViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder item = (ItemViewHolder) holder;
            final CarModel data = (CarModel) this.data.get(position);

            item.imgFlag.setVisibility(data.getFlag() == 1 ? View.VISIBLE : View.GONE);
            item.txtType.setVisibility(TextUtils.isEmpty(data.getTypesGBK()) ? View.GONE : View.VISIBLE);
            // The nested camp container is hidden when the car has no camps.
            item.layout.setVisibility(data.getCamps().size() > 0 ? View.VISIBLE : View.GONE);

            // The model's image string is parsed as an integer drawable resource. A non-numeric
            // string makes Integer.valueOf throw NumberFormatException.
            HelperMethod.setBitmapDrawable(context, item.img, Integer.valueOf(data.getImage()), new boolean[0]);
            HelperMethod.setAdapterBitmapDrawable(context, item.imgFlag, R.drawable.img_flag3);

            item.txtTitle.setText(data.getName());
            item.txtType.setText(data.getTypesGBK());

            // Recycled holders still contain the previous car's camp rows, so they are cleared
            // before new ones are added.
            item.layout.removeAllViews();
            for (final CampModel camp : data.getCamps()) {
                // With a null parent, LayoutInflater does not apply the XML root's layout
                // parameters; addView later supplies default ones.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_item_car_camp, null);
                TextView txtCamp = (TextView) view.findViewById(R.id.txt_camp);
                ImageView imgPlane = (ImageView) view.findViewById(R.id.img_plane);
                TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
                TextView btnAddress = (TextView) view.findViewById(R.id.btn_address);
                LinearLayout layoutPrice = (LinearLayout) view.findViewById(R.id.layout_price);
                TextView btnBook = (TextView) view.findViewById(R.id.btn_book);

                // A free camp gets the money colour for both price texts, the first button
                // background and the first fixed label. A camp that is not free gets hint colours,
                // the second background and the second label.
                imgPlane.setVisibility(camp.isFlight() ? View.VISIBLE : View.GONE);
                HelperMethod.setAdapterBitmapDrawable(context, imgPlane, R.drawable.img_plane);

                ((TextView) layoutPrice.getChildAt(0)).setTextColor(context.getResources().getColor(camp.isFree() ? R.color.font_money : R.color.font_hint));
                ((TextView) layoutPrice.getChildAt(1)).setTextColor(context.getResources().getColor(camp.isFree() ? R.color.font_money : R.color.font_hint));

                btnBook.setBackgroundResource(camp.isFree() ? R.drawable.text_bg_book1 : R.drawable.text_bg_book2);

                txtCamp.setText(camp.getName());
                txtAddress.setText(camp.getAddress());
                ((TextView) layoutPrice.getChildAt(1)).setText(HelperMethod.getMoneyNoUnit(camp.getPrice()));
                btnBook.setText(camp.isFree() ? "预订" : "已租完");

                btnAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // The click does nothing for a camp that is not free. For a free camp, the chosen
                // camp is recorded on the car before the car is passed on.
                btnBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (camp.isFree()) {
                            data.setCamp(camp);
                            CarActivity.refreshListener(context, data);
                        }
                    }
                });

                item.layout.addView(view);
            }

            // Row click handlers are installed only when a listener exists. They read the holder's
            // current position, because the row may have moved since binding.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, position);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Holds the car row's fixed child views; the per-camp views are looked up in each bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        ImageView imgFlag;
        TextView txtTitle;
        TextView txtType;
        LinearLayout layout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            imgFlag = (ImageView) itemView.findViewById(R.id.img_flag);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

    }
}
