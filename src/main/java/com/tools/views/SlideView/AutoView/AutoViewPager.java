package com.tools.views.SlideView.AutoView;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager for slide shows: turns to the next page every setTime milliseconds once startTurn has
 * run, pausing while a finger is down, scrolls a page in setSpeed milliseconds, and sends each
 * selected page's position as the what of an empty message to the setHandlerPage handler.
 */
public class AutoViewPager extends ViewPager {
    private int time = 3000;
    private boolean isTurning = false;
    private Handler handlerPage;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, time);
        }
    };

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (handlerPage != null) {
                    handlerPage.sendEmptyMessage(position);
                }
            }
        });
    }

    /**
     * A looping adapter starts on the first item of its middle copy, so the user can swipe either
     * way from the start.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AutoViewPagerAdapter) {
            int dataCount = ((AutoViewPagerAdapter) adapter).getDataCount();
            if (dataCount > 1) {
                setCurrentItem(adapter.getCount() / 2 / dataCount * dataCount, false);
            }
        }
    }

    /**
     * Duration of one page change in milliseconds, for swipes and automatic turns alike.
     */
    public void setSpeed(int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new FixedSpeedScroller(getContext(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interval between automatic turns in milliseconds.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void setHandlerPage(Handler handlerPage) {
        this.handlerPage = handlerPage;
    }

    public void startTurn() {
        isTurning = true;
        removeCallbacks(turnTask);
        postDelayed(turnTask, time);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTurning) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(turnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, time);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isTurning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private static class FixedSpeedScroller extends Scroller {
        private final int duration;

        FixedSpeedScroller(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
