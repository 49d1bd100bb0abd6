/*
 * RecyclerView adapter that wraps a data list with an optional header row at position 0 and a
 * footer row after the data. getItemCount and getItemViewType together fix the layout: the header
 * takes one row when it is set, and the data plus one footer row count only when the list is
 * non-empty. onCreateViewHolder builds holders for the header and footer types. The two span
 * helpers give every non-item row the full width in grid and staggered-grid layouts when they are
 * called.
 */
package com.tools.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.R;
import com.tools.interfaces.OnItemClickListener;

import java.util.List;

public class ViewFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_ITEM is the only type that the span helpers give a single cell; the header and footer
     * types get the full width.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_HEADER = 3;

    public List data;
    public Context context;
    public Fragment fragment;
    public OnItemClickListener listener;

    /**
     * A non-null header shifts every data position down by one.
     */
    public View headerView;
    /**
     * Assigned only when a footer holder is inflated, so setFooterVisibility does nothing before
     * the first footer is created.
     */
    public View footerView;

    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View view) {
            super(view);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports a new row at position 0, matching the growth of getItemCount by one when the
        // header goes from null to set.
        notifyItemInserted(0);
    }

    public void setFooterVisibility(boolean visibility) {
        if (footerView != null) {
            footerView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public ViewFooterAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    public ViewFooterAdapter(Fragment fragment, List data) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            // The holder wraps the caller's header view instance itself, not an inflated copy.
            return new HeadViewHolder(headerView);
        }
        if (viewType == TYPE_FOOTER) {
            // Passing parent with attachToRoot false gives the footer the parent's layout params
            // and leaves attaching to RecyclerView.
            footerView = LayoutInflater.from(context).inflate(R.layout.layout_item_foot, parent, false);
            return new FootViewHolder(footerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            // Each footer is hidden (GONE) when bound and stays hidden until
            // setFooterVisibility(true) is called.
            setFooterVisibility(false);
        }
    }

    public void getViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Header and footer rows span all columns in a staggered grid; item rows keep a single
            // column.
            p.setFullSpan(getItemViewType(holder.getLayoutPosition()) != TYPE_ITEM);
        }
    }

    public void getAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, the header and footer rows return 3 and item rows
                    // return 1.
                    return (getItemViewType(position) != TYPE_ITEM) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Converts an adapter position to a data index: with a header, position 1 maps to index 0.
        return (headerView == null) ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        int begin = headerView == null ? 0 : 1;
        // The footer counts only when there is data. With a header and 5 items this gives 1 + 6 =
        // 7; with a header and no data it gives 1.
        int end = data.size() == 0 ? 0 : data.size() + 1;
        return begin + end;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // The last position is the footer: with a count of 7, position 6 is the footer. With a
        // header and no data, position 0 has already returned the header.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

}
