/*
 * Binds camp entries from the shared data list into RecyclerView card rows, and leaves every view
 * type other than 1 to the footer adapter base class. Each card shows either a slideshow of the
 * camp's images or, when a panoramic picture URL is present, one wide image inside a horizontal
 * scroll view. The scroll position of that image turns a pointer icon. The panorama's centred
 * origin and the last scroll offset are stored on the CampModel, so a recycled row scrolls back to
 * where the user left it.
 */
package com.jalvovik.extend.adapters.camp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.view.SlideCampShowView;
import com.tools.adapters.ViewFooterAdapter;
import com.tools.scrollview.ObservableHorizontalScrollView;
import com.tools.utils.SizeUtil;

import java.util.List;

public class CampViewAdapter extends ViewFooterAdapter {

    public CampViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the camp card; any other type is created by the base class.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_camp, parent, false);
            return new ItemViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder item = (ItemViewHolder) holder;
            final CampModel data = (CampModel) this.data.get(position);

            // Types are joined with " · ", so types A and B give "A · B".
            StringBuffer sbLabel = new StringBuffer();
            for (int i = 0; i < data.getTypes().size(); i++) {
                if (sbLabel.length() > 0) {
                    sbLabel.append(" · ");
                }
                sbLabel.append(((TypeModel) data.getTypes().get(i)).getName());
            }
            // Features follow after " | " when a type label precedes them, and all of them sit in
            // one grey font span. Types A, B and features x, y give "A · B | <font
            // color='#777777'>x · y</font>", which Html.fromHtml renders below. With no types, the
            // span starts without a separator.
            for (int i = 0; i < data.getFeatures().size(); i++) {
                if (sbLabel.length() > 0) {
                    sbLabel.append(i == 0 ? " | " : " · ");
                }
                if (i == 0) {
                    sbLabel.append("<font color='#777777'>");
                }
                sbLabel.append(data.getFeatures().get(i));
                if (i == data.getFeatures().size() - 1) {
                    sbLabel.append("</font>");
                }
            }

            // A non-empty panoramic URL hides the slideshow and shows the pointer's grandparent
            // RelativeLayout instead. Otherwise the reverse applies, so exactly one of the two is
            // visible.
            boolean chkPanoramicPicture = !TextUtils.isEmpty(data.getPanoramicPicture());
            item.mSlideView.setVisibility(chkPanoramicPicture ? View.GONE : View.VISIBLE);
            ((RelativeLayout) item.imgPointer.getParent().getParent()).setVisibility(chkPanoramicPicture ? View.VISIBLE : View.GONE);
            item.imgFlag.setVisibility(data.getType() == 2 ? View.VISIBLE : View.GONE);
            // The label hides when there are neither types nor features. The price container two
            // levels above txtPrice shows only for camps that are not free and have a nonzero
            // price.
            item.txtLabel.setVisibility(sbLabel.length() > 0 ? View.VISIBLE : View.GONE);
            ((LinearLayout) item.txtPrice.getParent().getParent()).setVisibility(!data.isFree() && data.getPrice() != 0 ? View.VISIBLE : View.GONE);

            HelperMethod.setAdapterBitmapDrawable(context, item.imgPointer, R.drawable.img_pointer);
            HelperMethod.setAdapterBitmapDrawable(context, item.imgFlag, R.drawable.img_flag2);

            item.txtTitle.setText(data.getName());
            item.txtLabel.setText(Html.fromHtml(sbLabel.toString()));
            item.txtPrice.setText(HelperMethod.getMoneyNoUnit(data.getPrice()));

            // Card content width is the screen width minus 20dp, minus the card's left padding
            // counted twice, minus a further 30dp. On a 1080px screen at density 3 with 12px
            // padding, this gives 1080 - 60 - 24 - 90 = 906px for the recommendation labels.
            int maxWidth = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 20) - item.cardView.getPaddingLeft() * 2 - SizeUtil.dip2px(context, 30);
            HelperMethod.loadCampLabelList11(context, item.layoutReason, data.getRecommends(), maxWidth);
            HelperMethod.loadCampLabelList2(context, item.layoutLabel, data.getPromotions());

            // Only one of the two display modes is set up, matching the visibility chosen above.
            if (!chkPanoramicPicture) {
                refreshSlide(holder, position);
            } else {
                showPanoramicPicture(holder, position);
            }

            item.mHorizontalScrollView.setOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ObservableHorizontalScrollView scrollView, int offset, int y, int oldOffset, int oldY) {
                    // Saving the offset on the model lets setImageSize restore it when this row is
                    // bound again.
                    data.setOffset(offset);
                    // Reads the holder's current position rather than the one captured at bind
                    // time, because the row may have moved since.
                    int position = holder.getLayoutPosition();
                    refreshPointer(holder, position, offset);
                }
            });

            // Taps on the panorama are routed to the row, so they reach the listener only when the
            // row's click handler was installed below.
            item.imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.performClick();
                }
            });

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
     * Builds the slideshow from every image URL. When the image list is empty, it falls back to a
     * one-element array holding the single cover image.
     */
    private void refreshSlide(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder item = (ItemViewHolder) holder;
        final CampModel data = (CampModel) this.data.get(position);
        int size = data.getImages().size();
        String imgArray[];
        if (size > 0) {
            imgArray = new String[size];
            for (int i = 0; i < size; i++) {
                imgArray[i] = ((ImageModel) data.getImages().get(i)).getUrl();
            }
        } else {
            imgArray = new String[]{data.getImage()};
        }
        // The slideshow reports taps through this handler, and the handler turns them into a row
        // click.
        item.mSlideView.handlerClick = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    holder.itemView.performClick();
                }
            }
        };
        item.mSlideView.setInterval(4);
        item.mSlideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.mSlideView.initImageUrl(imgArray, false);
    }

    /**
     * With known dimensions, the image is sized at once. Otherwise it is sized when the bitmap
     * arrives.
     */
    private void showPanoramicPicture(final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder item = (ItemViewHolder) holder;
        final CampModel data = (CampModel) this.data.get(position);
        if (data.getWidth() > 0 && data.getHeight() > 0) {
            HelperMethod.loadImage(context, item.imgPic, data.getPanoramicPicture(), true);
            setImageSize(holder, position, data.getWidth(), data.getHeight());
        } else {
            HelperMethod.loadImage(context, item.imgPic, data.getPanoramicPicture(), true, new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The holder may have been recycled for another row before the load finished.
                    // Resizing happens only if it still sits at the same position and the list
                    // still holds the same model object.
                    if (holder.getAdapterPosition() == position && CampViewAdapter.this.data.get(position) == data) {
                        setImageSize(holder, position, resource.getWidth(), resource.getHeight());
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Sets the image view width so the image keeps its aspect ratio at a height of 300 dp units.
     * It then centres the scroll or restores the saved offset.
     */
    private void setImageSize(final RecyclerView.ViewHolder holder, final int position, int width, int height) {
        final ItemViewHolder item = (ItemViewHolder) holder;
        final CampModel data = (CampModel) this.data.get(position);
        // A 2000x500 image gives 2000 * 300 / 500 = 1200 dp of width.
        float size = width * 300F / height;
        final int scrollWidth = SizeUtil.dip2px(context, size);
        ViewGroup.LayoutParams lp = item.imgPic.getLayoutParams();
        lp.width = scrollWidth;
        item.imgPic.setLayoutParams(lp);
        // Posted so the scroll runs after the new width has been laid out; scrolling earlier would
        // be clamped to the old width.
        item.mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                int currentWidth = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 20) - item.cardView.getPaddingLeft() * 2;
                // The origin is the offset that centres the image. For a 3600px image in a 996px
                // viewport, it is (3600 - 996) / 2 = 1302.
                data.setOrigin((scrollWidth - currentWidth) / 2F);
                // A saved offset of exactly 0 counts as none, so such a row returns to the centre.
                item.mHorizontalScrollView.scrollTo((int) ((data.getOffset() > 0 ? data.getOffset() : data.getOrigin())), 0);
            }
        });
    }

    /**
     * Maps the scroll offset to a pointer angle between -90 and 90 degrees.
     */
    private void refreshPointer(final RecyclerView.ViewHolder holder, final int position, float offset) {
        ItemViewHolder item = (ItemViewHolder) holder;
        CampModel data = (CampModel) this.data.get(position);
        // The full scroll range is twice the origin. With origin 1302, offset 0 gives -90, 1302
        // gives 0 and 2604 gives 90. A panorama no wider than the viewport has origin <= 0 and
        // leaves the pointer at 0.
        int degrees = data.getOrigin() > 0 ? Math.round((offset - data.getOrigin()) * 90F / data.getOrigin()) : 0;
        item.imgPointer.setRotation(degrees);
    }

    /**
     * Looks up each card's child views once per inflated card, so binding does not repeat
     * findViewById.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ObservableHorizontalScrollView mHorizontalScrollView;
        SlideCampShowView mSlideView;
        ImageView imgPic;
        ImageView imgPointer;
        ImageView imgFlag;
        TextView txtTitle;
        TextView txtLabel;
        TextView txtPrice;
        LinearLayout layoutReason;
        LinearLayout layoutLabel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            mHorizontalScrollView = (ObservableHorizontalScrollView) itemView.findViewById(R.id.horizontalScrollView);
            mSlideView = (SlideCampShowView) itemView.findViewById(R.id.slideshowView);
            imgPic = (ImageView) itemView.findViewById(R.id.img_pic);
            imgPointer = (ImageView) itemView.findViewById(R.id.img_pointer);
            imgFlag = (ImageView) itemView.findViewById(R.id.img_flag);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtLabel = (TextView) itemView.findViewById(R.id.txt_label);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            layoutReason = (LinearLayout) itemView.findViewById(R.id.layout_reason);
            layoutLabel = (LinearLayout) itemView.findViewById(R.id.layout_label);
        }

    }
}
