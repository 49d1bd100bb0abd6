/*
 * Supplies ViewPager pages of HotModel cards. addCardItem and addCardList append to data and add a
 * null slot to the parallel views list. instantiateItem inflates a page, binds it and stores its
 * CardView in that slot, so getCardViewAt can hand it out. bind picks a single-offer or
 * multi-offer layout from the model and routes taps to ProductFragment's static handlers.
 */
package com.jalvovik.extend.adapters.hot;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.home.HotItemModel;
import com.jalvovik.extend.models.home.HotModel;
import com.jalvovik.haiertravel.fragment.ProductFragment;

import java.util.ArrayList;
import java.util.List;

public class HotPagerAdapter extends PagerAdapter implements CardAdapter {
    private float mBaseElevation;
    /**
     * Kept index-aligned with data; a slot stays null until its page is first instantiated.
     */
    private List<CardView> views;
    private List<HotModel> data;
    public Context context;

    public HotPagerAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
        views = new ArrayList<>();
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Returns null for an empty pager or for a page not yet instantiated; position must be
        // below the card count.
        return (views.size() == 0 ? null : views.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page's root view is itself the key returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_hot, container, false);
        container.addView(view);
        bind(data.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        // A base of 0 means unset, so the first card's elevation is used; an elevation of 4 gives
        // a maximum of 32. A card whose elevation is 0 leaves it unset, so it is read again.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Compat padding only when there is more than one page.
        cardView.setUseCompatPadding(data.size() > 1);
        // Uses set, not add, so the slot must already exist from addCardItem.
        views.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The CardView stays in views after its page is destroyed.
        container.removeView((View) object);
    }

    public void addCardItem(HotModel item) {
        // The null placeholder keeps views the same length as data, so instantiateItem can fill
        // the slot at the same position.
        views.add(null);
        data.add(item);
    }

    public void addCardList(List<HotModel> array) {
        for (int i = 0; i < array.size(); i++) {
            addCardItem(array.get(i));
        }
    }

    /**
     * Both lists are cleared together to keep their indexes aligned.
     */
    public void clear() {
        views.clear();
        data.clear();
    }

    private void bind(final HotModel item, View view) {
        // This id comes from the com.tools library's R class, not the app's.
        ImageView image = (ImageView) view.findViewById(com.tools.R.id.image);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
        HelperMethod.loadImage(context, image, item.getImage(), true);

        // The action button always passes the whole HotModel, whichever layout follows.
        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductFragment.refreshListListener(context, item);
            }
        });
        layout.removeAllViews();
        // A view value of 1 makes the whole page open the HotModel itself, shown with the
        // single-offer layout; any other value uses its list.
        if (item.getView() == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductFragment.refreshDetailListener(context, item);
                }
            });
            layout.addView(getLayoutItem1(item));
        } else {
            // With several offers, each gets its own row with an image and its own tap handler; no
            // handler is set on the page root.
            if (item.getList().size() > 1) {
                for (int i = 0; i < item.getList().size(); i++) {
                    final HotItemModel model = (HotItemModel) item.getList().get(i);
                    View v = getLayoutItem2(model);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductFragment.refreshDetailListener(context, model);
                        }
                    });
                    layout.addView(v);
                }
            } else {
                // Here the list must hold at least one entry; the page root opens that first
                // offer.
                final HotItemModel model = (HotItemModel) item.getList().get(0);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductFragment.refreshDetailListener(context, model);
                    }
                });
                layout.addView(getLayoutItem1(model));
            }
        }
    }

    private View getLayoutItem1(HotItemModel model) {
        // Inflating with a null parent drops the root's layout params from the XML.
        View layout = LayoutInflater.from(context).inflate(R.layout.include_layout_hot_1, null);

        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        TextView desc = (TextView) layout.findViewById(R.id.txt_desc);
        TextView btn = (TextView) layout.findViewById(R.id.btn);

        title.setText(model.getTitle());
        desc.setText(model.getDesc());
        // Flag 1 picks the first label and any other value the second, but the button shows only
        // for flags 1 and 2.
        btn.setText(model.getFlag() == 1 ? "开始定制" : "预订");

        // A null or empty description hides its view.
        desc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);
        btn.setVisibility(model.getFlag() == 1 || model.getFlag() == 2 ? View.VISIBLE : View.GONE);
        return layout;
    }

    /**
     * Like getLayoutItem1, but also loads the offer's own image; the label and visibility rules
     * are the same.
     */
    private View getLayoutItem2(HotItemModel model) {
        View layout = LayoutInflater.from(context).inflate(R.layout.include_layout_hot_2, null);

        ImageView image = (ImageView) layout.findViewById(R.id.img);
        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        TextView desc = (TextView) layout.findViewById(R.id.txt_desc);
        TextView btn = (TextView) layout.findViewById(R.id.btn);

        HelperMethod.loadImage(context, image, model.getImage(), true);
        title.setText(model.getTitle());
        desc.setText(model.getDesc());
        btn.setText(model.getFlag() == 1 ? "开始定制" : "预订");

        desc.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);
        btn.setVisibility(model.getFlag() == 1 || model.getFlag() == 2 ? View.VISIBLE : View.GONE);
        return layout;
    }
}
