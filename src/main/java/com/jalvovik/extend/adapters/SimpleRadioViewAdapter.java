/*
 * Binds SimpleModel entries to radio rows and reports row taps through the base adapter's
 * listener. Every bind derives the text colour and the mark image from model.isChecked(), so the
 * caller changes the selection by updating those flags and refreshing the adapter.
 */
package com.jalvovik.extend.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.SimpleModel;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

/**
 * Radio rows of HelperMethod.showPopupListRadioWindow: each 70.7dp row shows a SimpleModel name
 * and a radio mark that is on for the checked model. No footer row is added.
 */
public class SimpleRadioViewAdapter extends ViewFooterAdapter {

    public SimpleRadioViewAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since getItemCount returns data.size() and every position is a data
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_simple_radio, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SimpleModel model = (SimpleModel) data.get(position);
            viewHolder.txtName.setText(model.getName());
            // Both states set a colour, so a recycled row does not keep the colour of an earlier
            // checked entry.
            viewHolder.txtName.setTextColor(context.getResources().getColor(model.isChecked() ? R.color.main_theme : R.color.font_content));
            // Unlike SimpleCheckViewAdapter, unchecked rows show the visible normal mark instead
            // of hiding it.
            HelperMethod.setAdapterBitmapDrawable(context, viewHolder.imgChk, model.isChecked() ? R.drawable.img_chk_select1 : R.drawable.img_chk_normal1);

            if (listener != null) {
                // The whole row is clickable, not only the mark.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken at tap time, so it reflects inserts or removals
                        // made after binding.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // true consumes the long press, so it is not followed by a click.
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        ImageView imgChk;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            imgChk = (ImageView) itemView.findViewById(R.id.img_chk);
        }
    }
}
