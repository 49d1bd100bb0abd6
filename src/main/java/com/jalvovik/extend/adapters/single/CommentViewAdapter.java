/*
 * Binds comment models into RecyclerView rows, handing any non-comment view type back to the base
 * adapter. Each bind clears the row's container and has HelperMethod.loadCommentItem1 rebuild the
 * comment inside it, using the hosting activity. The hosting activity is recovered from the
 * context. Item click and long-click listeners are attached only when the inherited listener is
 * set.
 */
package com.jalvovik.extend.adapters.single;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.CommentModel;
import com.jalvovik.haiertravel.single.comment.CommentActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.adapters.ViewFooterAdapter;

import java.util.List;

public class CommentViewAdapter extends ViewFooterAdapter {

    public CommentViewAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is a regular comment item, others are handled by the footer adapter
        if (viewType == 1) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_comment, parent, false);
            return new ItemViewHolder(convertView);
        }
        // Every type other than 1 is created by the base class, so those holders fail the
        // instanceof check in onBindViewHolder and get no comment binding.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first for every holder; the guard below then stops for anything
        // that is not a comment row.
        super.onBindViewHolder(holder, position);
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        CommentModel model = (CommentModel) data.get(position);
        // The context must be a TravelsDetailActivity, a StrategyDetailActivity or a
        // CommentActivity; any other context fails the final cast.
        AppCompatActivity activity = context instanceof TravelsDetailActivity ? (TravelsDetailActivity) context : (context instanceof StrategyDetailActivity ? (StrategyDetailActivity) context : (CommentActivity) context);

        // The container is emptied first because holders are reused, so the previous comment's
        // views would otherwise remain alongside the new one.
        viewHolder.layout.removeAllViews();
        // The split flag passes through only when the model asks for it and the row is not the
        // last one by getItemCount(); with a count of 5, positions 0 to 3 can pass true and
        // position 4 always passes false.
        HelperMethod.loadCommentItem1(activity, viewHolder.layout, model, model.isSplit() && position < getItemCount() - 1, true);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects where the row is
                    // now.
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_comment);
        }
    }
}
