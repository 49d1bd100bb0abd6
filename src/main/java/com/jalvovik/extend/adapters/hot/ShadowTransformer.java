package com.jalvovik.extend.adapters.hot;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;

/**
 * Lifts and enlarges the card in front while the card pager scrolls. It listens to the pager
 * itself and reaches the cards through CardAdapter.getCardViewAt, so it works with the pager's side
 * padding: the front card gets the maximum elevation (base times MAX_ELEVATION_FACTOR) and, with
 * scaling enabled, 1.1 times its size; both fade back to the base as the card moves away.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener {

    private static final float SCALE_FACTOR = 0.1f;

    private ViewPager mViewPager;
    private CardAdapter mAdapter;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Turns the enlargement of the front card on or off, animating the card currently shown.
     */
    public void enableScaling(boolean enable) {
        CardView currentCard = mAdapter.getCount() == 0 ? null : mAdapter.getCardViewAt(mViewPager.getCurrentItem());
        if (currentCard != null && mScalingEnabled != enable) {
            float scale = enable ? 1 + SCALE_FACTOR : 1;
            currentCard.animate().scaleX(scale).scaleY(scale);
        }
        mScalingEnabled = enable;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float realOffset;
        float baseElevation = mAdapter.getBaseElevation();
        // A falling offset means the user drags towards the previous card, so the card on the
        // right (position + 1) is the one leaving the front.
        boolean goingLeft = mLastOffset > positionOffset;
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            realCurrentPosition = position;
            nextPosition = position + 1;
            realOffset = positionOffset;
        }

        // The last card has no neighbour to hand over to.
        if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
            mLastOffset = positionOffset;
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt(realCurrentPosition);
        if (currentCard != null) {
            if (mScalingEnabled) {
                currentCard.setScaleX(1 + SCALE_FACTOR * (1 - realOffset));
                currentCard.setScaleY(1 + SCALE_FACTOR * (1 - realOffset));
            }
            currentCard.setCardElevation(baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
        }

        CardView nextCard = mAdapter.getCardViewAt(nextPosition);
        if (nextCard != null) {
            if (mScalingEnabled) {
                nextCard.setScaleX(1 + SCALE_FACTOR * realOffset);
                nextCard.setScaleY(1 + SCALE_FACTOR * realOffset);
            }
            nextCard.setCardElevation(baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * realOffset);
        }

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
