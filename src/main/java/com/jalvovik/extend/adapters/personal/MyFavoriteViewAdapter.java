/*
 * Shows a user's favourites from a list of FavoriteModel, building each row by inflating a
 * different content layout into the card's container according to the model's type. Types 3 and 4
 * share a travel layout with cover, author avatar and name, and a like count, and type 8 shows a
 * titled cover with labels. Type 9 repeats LineViewAdapter's line binding using the model's line.
 * The label-area widths start from the same screen-based width w, and the heights subtract the
 * measured title height from a fixed budget. View types other than 1 are created by
 * ViewFooterAdapter, and item clicks go to the inherited listener when one is set.
 */
package com.jalvovik.extend.adapters.personal;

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

public class MyFavoriteViewAdapter extends ViewFooterAdapter {

    public MyFavoriteViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the favourites card; any other type is left to the superclass.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_search, parent, false);
            return new ItemViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            FavoriteModel model = (FavoriteModel) data.get(position);

            // Holders are recycled, so the container is cleared first; without this, each rebind
            // would stack another content view under the previous one.
            mHolder.layout.removeAllViews();
            // Available width is the screen width minus 10dp and both card side paddings; each
            // case subtracts its own image allowance from it.
            int w = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 10f) - mHolder.cardView.getPaddingLeft() * 2;

            // Types 3 and 4 share one layout, 8 and 9 each have their own, and any other type
            // leaves the container empty while the row stays clickable.
            switch (model.getType()) {
                case 3:
                case 4: {
                    // With a null parent, the inflated root's layout_ attributes are not applied,
                    // so it takes the container's default parameters when added.
                    View view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_32, null);

                    ImageView img = view.findViewById(R.id.img);
                    TextView txtTitle = view.findViewById(R.id.txt_title);
                    LinearLayout layoutPerson = view.findViewById(R.id.layout_person);
                    LinearLayout layoutLike = view.findViewById(R.id.layout_like);

                    HelperMethod.loadImage(context, img, model.getModelImage(), true);
                    // getTravels must be non-null for these types. If the person image is empty
                    // after replaceResourcePath, the bundled default avatar is loaded instead of
                    // the path.
                    if (TextUtils.isEmpty(HelperMethod.replaceResourcePath(model.getTravels().getPersonImage())))
                        HelperMethod.loadPersonalHeader(context, layoutPerson.getChildAt(0), R.drawable.icon2);
                    else
                        HelperMethod.loadPersonalHeader(context, layoutPerson.getChildAt(0), model.getTravels().getPersonImage());
                    HelperMethod.setAdapterBitmapDrawable(context, layoutLike.getChildAt(0), R.drawable.img_like);

                    txtTitle.setText(model.getModelTitle());
                    ((TextView) layoutPerson.getChildAt(1)).setText(TextUtils.isEmpty(model.getTravels().getPersonName()) ? context.getResources().getString(R.string.person_default_name) : model.getTravels().getPersonName());
                    ((TextView) layoutLike.getChildAt(1)).setText(HelperMethod.getBigNum(model.getTravels().getNumLike()));

                    mHolder.layout.addView(view);
                    break;
                }
                case 8: { //营地
                    View view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_22, null);

                    ImageView img = view.findViewById(R.id.img);
                    TextView txtTitle = view.findViewById(R.id.txt_title);
                    LinearLayout layout = view.findViewById(R.id.layout);

                    HelperMethod.loadImage(context, img, model.getModelImage(), true);
                    txtTitle.setText(model.getModelTitle());

                    txtTitle.measure(0, 0);
                    // The camp labels get the width left after 140dp and the height left under the
                    // title within 100dp. With w = 300px at density 1 and a 30px title, that is
                    // 160px by 70px.
                    int lw = w - SizeUtil.dip2px(context, 140f);
                    int lh = SizeUtil.dip2px(context, 100f) - txtTitle.getMeasuredHeight();
                    HelperMethod.loadLabelList(context, layout, model.getCamp().getTypes(), lw, lh);

                    mHolder.layout.addView(view);
                    break;
                }
                case 9: { //线路
                    View view = LayoutInflater.from(context).inflate(R.layout.include_layout_search_1, null);

                    ImageView img = view.findViewById(R.id.img);
                    ImageView imgPlace = view.findViewById(R.id.img_place);
                    TextView txtTitle = view.findViewById(R.id.txt_title);
                    TextView txtPlace = view.findViewById(R.id.txt_place);
                    TextView txtPrice = view.findViewById(R.id.txt_price);
                    LinearLayout layout = view.findViewById(R.id.layout);

                    HelperMethod.loadImage(context, img, model.getModelImage(), true);
                    HelperMethod.setAdapterBitmapDrawable(context, imgPlace, R.drawable.img_address1);

                    txtTitle.setText(model.getModelTitle());
                    // Type 9 needs a non-null getLine; price, place text and labels all read from
                    // it.
                    txtPrice.setText(HelperMethod.getMoneyNoUnit(model.getLine().getPrice()));
                    StringBuffer buffer = new StringBuffer();
                    if (!TextUtils.isEmpty(model.getLine().getPlaceTo()))
                        buffer.append(model.getLine().getPlaceTo());
                    if (buffer.length() > 0 && model.getLine().getDays() > 0)
                        buffer.append(" | ");
                    if (model.getLine().getDays() > 0)
                        buffer.append(model.getLine().getDaysGBK());
                    txtPlace.setText(buffer.toString());
                    ((LinearLayout) txtPrice.getParent()).setVisibility(model.getLine().getPrice() > 0.0d ? View.VISIBLE : View.GONE);
                    ((LinearLayout) txtPlace.getParent()).setVisibility(buffer.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    txtTitle.measure(0, 0);
                    int lw = w - SizeUtil.dip2px(context, 140f);
                    // The line layout gives labels 70dp minus the title height, less than the
                    // 100dp the camp layout allows.
                    int lh = SizeUtil.dip2px(context, 70f) - txtTitle.getMeasuredHeight();
                    HelperMethod.loadLabelList(context, layout, model.getLine().getTypes(), lw, lh);

                    mHolder.layout.addView(view);
                    break;
                }
            }

            // Click positions come from getLayoutPosition at tap time, and the long-click returns
            // true so no click follows it.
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout layout;

        public ItemViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);
            layout = v.findViewById(R.id.layout);
        }
    }
}
