/*
 * Shows PhotoModel tiles in a grid. Each tile is made square with size_W_H at the moment its
 * holder is created, so setSize_W_H must be called before the RecyclerView builds its views. On
 * bind, a path beginning with "http" in any letter case is loaded through HelperMethod.loadImage;
 * any other path is read as a local File. A tap on a tile's delete mark goes to a static
 * refreshListener, chosen by the class of the context.
 */
package com.jalvovik.extend.adapters.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.PhotoModel;
import com.jalvovik.haiertravel.personal.travels.TravelsNewActivity;
import com.jalvovik.haiertravel.single.comment.CommentNewActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.io.File;
import java.util.List;

/**
 * Photo grid of the editors (CommentNewActivity, TravelsNewActivity). A PhotoModel with flag 0 is
 * the "add" tile the editor puts last; the others show their picture with a delete mark that hands
 * the position to the editor's refreshListener. Once max_num photos are chosen the add tile is no
 * longer counted, so it disappears.
 */
public class PhotoViewAdapter extends ViewFooterAdapter {

    /**
     * Most photos one editor takes.
     */
    private int max_num = 9;

    /**
     * Width and height of a square tile in pixels; 0 or less keeps the layout's own size.
     */
    private int size_W_H = 0;

    public PhotoViewAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * max_num is set only in its declaration and has no setter, so this always returns 9.
     */
    public int getMax_num() {
        return max_num;
    }

    public int getSize_W_H() {
        return size_W_H;
    }

    /**
     * The new size applies only to holders created after this call; tiles that already exist keep
     * their current size.
     */
    public void setSize_W_H(int size_W_H) {
        this.size_W_H = size_W_H;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_photo, parent, false);
        // For example, size_W_H = 240 makes the tile 240 by 240. A value of 0 or below skips this
        // block.
        if (size_W_H > 0) {
            // The layout's R.id.layout view must be a RelativeLayout, or this cast throws.
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = size_W_H;
            lp.height = size_W_H;
            layout.setLayoutParams(lp);
        }
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            PhotoModel model = (PhotoModel) data.get(position);

            // Flag 0 marks the add tile: its delete mark is hidden and it shows the add image. Any
            // other flag value is treated as a photo.
            if (model.getFlag() == 0) {
                viewHolder.btnDelete.setVisibility(View.GONE);
                HelperMethod.setAdapterBitmapDrawable(context, viewHolder.img, R.drawable.img_add);
            } else {
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
                // The delete icon goes on the first child of the delete container.
                HelperMethod.setAdapterBitmapDrawable(context, viewHolder.btnDelete.getChildAt(0), R.drawable.action_delete);
                // Pictures already on the server come as URLs, new ones as local file paths.
                String path = model.getUrlPath();
                if (path.toLowerCase().startsWith("http")) {
                    HelperMethod.loadImage(context, viewHolder.img, path, true);
                } else {
                    HelperMethod.setBitmapDrawable(context, viewHolder.img, new File(path));
                }
            }

            // This listener is set on every tile, including the add tile, where the mark is GONE
            // and so cannot be tapped.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it matches the tile's current place
                    // after earlier deletions.
                    int pos = holder.getLayoutPosition();
                    // Any context that is not a TravelsNewActivity is sent to CommentNewActivity.
                    if (context instanceof TravelsNewActivity) {
                        TravelsNewActivity.refreshListener(context, pos);
                    } else {
                        CommentNewActivity.refreshListener(context, pos);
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

    @Override
    public int getItemCount() {
        // Caps the count at max_num. With 9 photos plus the add tile, data.size() is 10, the count
        // is 9, and the add tile at index 9 is never shown. With 4 photos plus the add tile, the
        // count is 5.
        return data.size() > max_num ? max_num : data.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        RelativeLayout btnDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            btnDelete = (RelativeLayout) itemView.findViewById(R.id.btn_delete);
        }
    }
}
