/*
 * Binds FavoriteModel items into card rows from layout_item_search, filling each card's container
 * with one of three inflated sub-layouts chosen by the item's type. Type 1 shows a line with
 * image, place and day text, price and a label list sized to the space left in a 70dp block. Type
 * 2 shows an image, title and a label list given only a width. Types 3 and 4 share a layout with
 * author avatar, author name and like count. The container is cleared before each fill, and clicks
 * on the whole card go to the inherited listener.
 */
package com.jalvovik.extend.adapters.search;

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
import com.jalvovik.extend.models.personal.FavoriteModel;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.utils.SizeUtil;

import java.util.List;

public class SearchViewAdapter extends ViewFooterAdapter {
    public SearchViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_search, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            FavoriteModel favoriteModel = (FavoriteModel) data.get(position);

            // Holders are recycled, so the previous item's sub-layout must be removed first or
            // views would pile up in the card.
            viewHolder.layout.removeAllViews();

            View view;
            // Content width in pixels: screen width minus 10dp and the card's left padding counted
            // for both sides. Example: with a 1080px screen, 10dp converting to 30px and 24px
            // padding, 1080 - 30 - 48 = 1002.
            int width = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 10) - viewHolder.cardView.getPaddingLeft() * 2;
            // A type outside 1 to 4 matches no case, so the card is left empty.
            switch (favoriteModel.getType()) {
                case 1:
                    // Inflated with no parent; it is attached to the holder's container by addView
                    // at the end of the case.
                    view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_1, null);
                    ImageView img = (ImageView) view.findViewById(R.id.img);
                    ImageView imgPlace = (ImageView) view.findViewById(R.id.img_place);
                    TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    TextView txtPlace = (TextView) view.findViewById(R.id.txt_place);
                    TextView txtPrice = (TextView) view.findViewById(R.id.txt_price);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

                    HelperMethod.loadImage(context, img, favoriteModel.getModelImage(), true);
                    HelperMethod.setAdapterBitmapDrawable(context, imgPlace, R.drawable.img_address1);
                    txtTitle.setText(favoriteModel.getModelTitle());
                    txtPrice.setText(HelperMethod.getMoneyNoUnit(favoriteModel.getLine().getPrice()));
                    // Place text joins the destination and the day text, e.g. "Dali" with 3 days
                    // gives "Dali | " plus getDaysGBK's text; either part alone appears without
                    // the separator.
                    StringBuffer buffer = new StringBuffer();
                    if (!TextUtils.isEmpty(favoriteModel.getLine().getPlaceTo()))
                        buffer.append(favoriteModel.getLine().getPlaceTo());
                    if (buffer.length() > 0 && favoriteModel.getLine().getDays() > 0) buffer.append(" | ");
                    if (favoriteModel.getLine().getDays() > 0)
                        buffer.append(favoriteModel.getLine().getDaysGBK());
                    // Below, the price row collapses when the price is not positive, while an
                    // empty place row turns INVISIBLE and so keeps its height.
                    txtPlace.setText(buffer.toString());

                    ((LinearLayout) txtPrice.getParent()).setVisibility(favoriteModel.getLine().getPrice() > 0 ? View.VISIBLE : View.GONE);
                    ((LinearLayout) txtPlace.getParent()).setVisibility(buffer.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    // Passing 0 for both specs measures UNSPECIFIED, so the title reports its
                    // natural height before layout, which the label height below needs.
                    txtTitle.measure(0, 0);
                    // Labels get the content width less 140dp, and 70dp less the title's height;
                    // e.g. 1002 - 420 = 582px wide when 140dp converts to 420px.
                    int w = width - SizeUtil.dip2px(context, 70 + 70);
                    int h = SizeUtil.dip2px(context, 70 - 0) - txtTitle.getMeasuredHeight();
                    HelperMethod.loadLabelList(context, layout, favoriteModel.getLine().getTypes(), w, h);
                    viewHolder.layout.addView(view);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_2, null);
                    img = (ImageView) view.findViewById(R.id.img);
                    txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    layout = (LinearLayout) view.findViewById(R.id.layout);

                    HelperMethod.loadImage(context, img, favoriteModel.getModelImage(), true);
                    txtTitle.setText(favoriteModel.getModelTitle());
                    // Here the labels get the content width less 20dp, and no height limit is
                    // passed.
                    w = width - SizeUtil.dip2px(context, 10 + 10);
                    HelperMethod.loadLabelList(context, layout, favoriteModel.getCamp().getTypes(), w);
                    viewHolder.layout.addView(view);
                    break;
                case 3:
                // Types 3 and 4 share one layout and both read their data from getTravels.
                case 4:
                    view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_3, null);
                    img = (ImageView) view.findViewById(R.id.img);
                    txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    LinearLayout layoutPerson = (LinearLayout) view.findViewById(R.id.layout_person);
                    LinearLayout layoutLike = (LinearLayout) view.findViewById(R.id.layout_like);

                    HelperMethod.loadImage(context, img, favoriteModel.getModelImage(), true);
                    // The path is tested after replaceResourcePath; if that yields empty, the
                    // bundled icon2 is shown in place of the raw path.
                    if (TextUtils.isEmpty(HelperMethod.replaceResourcePath(favoriteModel.getTravels().getPersonImage()))) {
                        HelperMethod.loadPersonalHeader(context, layoutPerson.getChildAt(0), R.drawable.icon2);
                    } else {
                        HelperMethod.loadPersonalHeader(context, layoutPerson.getChildAt(0), favoriteModel.getTravels().getPersonImage());
                    }
                    // In both layoutPerson and layoutLike, child 0 is the image slot and child 1
                    // is cast to the TextView, so the layout must keep that order.
                    HelperMethod.setAdapterBitmapDrawable(context, layoutLike.getChildAt(0), R.drawable.img_like);
                    // Below, an empty author name falls back to the person_default_name string,
                    // and the like count is formatted by getBigNum.
                    txtTitle.setText(favoriteModel.getModelTitle());
                    ((TextView) layoutPerson.getChildAt(1)).setText(TextUtils.isEmpty(favoriteModel.getTravels().getPersonName()) ? context.getResources().getString(R.string.person_default_name) : favoriteModel.getTravels().getPersonName());
                    ((TextView) layoutLike.getChildAt(1)).setText(HelperMethod.getBigNum(favoriteModel.getTravels().getNumLike()));
                    viewHolder.layout.addView(view);
                    break;
            }

            // Unlike the city adapters, the listeners sit on the whole card, and the position is
            // read at click time so moved rows report their current place.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int position = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, position);
                        // Returning true consumes the long press so no plain click follows it.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count equals the data size, with nothing added here for extra rows.
        return data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Read only for its left padding in the content width calculation.
         */
        CardView cardView;
        /**
         * Container that receives the single sub-layout inflated for each bind.
         */
        LinearLayout layout;

        public ItemViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardView);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }
    }

}
