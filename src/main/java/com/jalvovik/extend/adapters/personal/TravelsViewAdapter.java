/*
 * Binds travel entries into RecyclerView cards, creating its own holder for view type 1 and
 * leaving other view types to the base adapter. For each card, onBindViewHolder reads one
 * TravelsModel from the shared data list and shows or hides sub-views based on the model's state,
 * title, video and label fields. It then sizes the picture container through setImageSize and
 * loads the picture, avatar and label row through HelperMethod. Click and long-click handlers are
 * attached only when the base class listener is set, and they report the holder's current layout
 * position.
 */
package com.jalvovik.extend.adapters.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.utils.SizeUtil;

import java.util.List;

@SuppressWarnings("all")
public class TravelsViewAdapter extends ViewFooterAdapter {

    private int size_W_H = 0;

    public int getSize_W_H() {
        return size_W_H;
    }

    public void setSize_W_H(int size_W_H) {
        this.size_W_H = size_W_H;
    }

    public TravelsViewAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * Attach callbacks are handed to differently named base adapter methods, so any attach-time
     * behaviour lives in the base class.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.getViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.getAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only view type 1 inflates a travel card; every other type is built by the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is a content item
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_travels, parent, false);
            return new ItemViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first for every holder, so holders of other types still get the base
        // handling and then skip the block below.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The position must index a TravelsModel in data; any other element type fails this
            // cast.
            final TravelsModel tm = (TravelsModel) data.get(position);

            // The title line is hidden only when both title and content are empty; further down,
            // the text shows the title, falling back to the content.
            itemHolder.txtTitle.setVisibility((TextUtils.isEmpty(tm.getTitle()) && TextUtils.isEmpty(tm.getContent())) ? View.GONE : View.VISIBLE);
            // getTypes() must not be null; an empty label list hides the label row.
            itemHolder.layout.setVisibility(tm.getTypes().size() > 0 ? View.VISIBLE : View.GONE);
            itemHolder.imgPlay.setVisibility(TextUtils.isEmpty(tm.getVideo()) ? View.GONE : View.VISIBLE);

            ((LinearLayout) itemHolder.img.getParent()).setVisibility(tm.getState() == 0 ? View.VISIBLE : View.GONE);
            // With the line above, state 0 shows the avatar's container and hides the time, and
            // any other state shows the time instead.
            itemHolder.txtTime.setVisibility(tm.getState() == 0 ? View.GONE : View.VISIBLE);

            // Only state 2 hides the like row.
            itemHolder.layoutLike.setVisibility(tm.getState() == 2 ? View.GONE : View.VISIBLE);

            // Without stored dimensions the container height can only be chosen once the bitmap
            // arrives, so sizing waits for the Glide callback; with stored dimensions the height
            // is set before the load starts.
            if (tm.getWidth() <= 0 || tm.getHeight() <= 0) {
                // size unknown: measure from the loaded bitmap
                HelperMethod.loadImage(context, itemHolder.image, tm.getImage(), true, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        setImageSize(itemHolder, resource.getWidth(), resource.getHeight());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some other reason.
                        // if you are referencing the bitmap somewhere else too other than this imageView
                        // clear it here as you can no longer have the bitmap
                    }
                });
            } else {
                setImageSize(itemHolder, tm.getWidth(), tm.getHeight());
                HelperMethod.loadImage(context, itemHolder.image, tm.getImage(), true);
            }

            // An avatar path that becomes empty after replaceResourcePath falls back to the
            // bundled icon2 drawable; otherwise the path as stored in the model, not the replaced
            // one, is passed on.
            if (TextUtils.isEmpty(HelperMethod.replaceResourcePath(tm.getPersonImage()))) {
                HelperMethod.loadPersonalHeader(context, itemHolder.img, R.drawable.icon2);
            } else {
                HelperMethod.loadPersonalHeader(context, itemHolder.img, tm.getPersonImage());
            }

            HelperMethod.setAdapterBitmapDrawable(context, itemHolder.imgPlay, R.drawable.img_play);
            HelperMethod.setAdapterBitmapDrawable(context, itemHolder.layoutLike.getChildAt(0), R.drawable.img_like);

            itemHolder.txtTitle.setText(TextUtils.isEmpty(tm.getTitle()) ? tm.getContent() : tm.getTitle());
            itemHolder.txtName.setText(TextUtils.isEmpty(tm.getPersonName()) ? context.getResources().getString(R.string.person_default_name) : tm.getPersonName());
            itemHolder.txtTime.setText(tm.getTime());
            ((TextView) itemHolder.layoutLike.getChildAt(1)).setText(HelperMethod.getBigNum(tm.getNumLike()));

            // Label row width is half of the screen width less 5dp, minus twice the card's left
            // padding and another 10dp. For a 1080px screen at density 3 with 24px padding: (1080
            // - 15) / 2 = 532 in integer division, minus 48 gives 484, minus 30 gives 454px.
            int itemWidth = ((SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 5)) / 2) - itemHolder.cardView.getPaddingLeft() * 2 - SizeUtil.dip2px(context, 10);
            HelperMethod.loadTravelLabelList(context, itemHolder.layout, tm.getTypes(), itemWidth);

            // Handlers read getLayoutPosition at click time rather than the bound position, so a
            // card that has moved since binding reports where it now sits.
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

                        // Returning true consumes the long press so it is not also delivered as a
                        // normal click.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Sets only the height of the image's RelativeLayout parent: 226dp when the image is taller
     * than it is wide, 179dp otherwise. A 600x800 picture gets 226dp and an 800x800 one gets
     * 179dp. CENTER_CROP then fills that box whatever the source ratio.
     */
    private void setImageSize(ItemViewHolder holder, int width, int height) {
        RelativeLayout layout = (RelativeLayout) holder.image.getParent();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // portrait images get a taller container
        params.height = SizeUtil.dip2px(context, width < height ? 226 : 179);
        layout.setLayoutParams(params);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Looks up the card's sub-views once per inflated layout; image uses an id from the com.tools
     * resources while the rest use the app's own ids.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView image, imgPlay, img;
        TextView txtTitle, txtName, txtTime;
        LinearLayout layout, layoutLike;

        public ItemViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.cardView);
            image = view.findViewById(com.tools.R.id.image);
            imgPlay = view.findViewById(R.id.img_play);
            txtTitle = view.findViewById(R.id.txt_title);
            layout = view.findViewById(R.id.layout);
            img = view.findViewById(R.id.img);
            txtName = view.findViewById(R.id.txt_name);
            txtTime = view.findViewById(R.id.txt_time);
            layoutLike = view.findViewById(R.id.layout_like);
        }
    }
}
