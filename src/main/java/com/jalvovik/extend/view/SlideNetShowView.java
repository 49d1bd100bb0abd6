/*
 * Shows a pager of images loaded from URLs, with a page counter and optional automatic advance.
 * initImageUrl stores the URLs and calls init, which creates the image list and, when auto-play is
 * on, a Handler. It then inflates the layout, builds one ImageView per URL and attaches an adapter
 * that reuses those views. The page-change listener updates the counter, notifies the hosting
 * detail activity and re-posts the slide task when the pager comes to rest, which keeps auto-play
 * going. Scale type, the placeholder choice and the click handler take effect only if set before
 * initImageUrl.
 */
package com.jalvovik.extend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SlideNetShowView extends FrameLayout {

    /**
     * If set before init, tapping an image sends an empty message whose what is that image's
     * index.
     */
    public Handler handlerClick;
    private List<ImageView> lstViewImg;
    private Handler handlerTask;
    private TextView txtPage;
    /**
     * Delay between automatic slides, in seconds; it is multiplied by 1000 at each post, so a new
     * value applies from the next post.
     */
    private int TIME_INTERVAL = 2;

    private Context context;
    private ViewPager viewPager;
    private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_XY;
    private boolean isPlaceholder = true, isAutoPlay = true;
    private int currentItem = 0;
    private String[] imageUrls;

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The ImageView is only detached, so instantiateItem can add the same view again
            // later.
            int temp = getItemIndex(position);
            container.removeView(lstViewImg.get(temp));
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            int temp = getItemIndex(position);

            ImageView view = lstViewImg.get(temp);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            return lstViewImg.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state when it is recreated.
            return null;
        }
    };

    public SlideNetShowView(Context context) {
        this(context, null);
    }

    public SlideNetShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideNetShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void initImageUrl(String[] imageUrl, boolean...isAutoPlay) {
        this.imageUrls = imageUrl;
        init(context, isAutoPlay);
    }

    public void init(Context context, boolean...isAutoPlay) {
        // Only the first flag is read; with no flag the current value is kept, and it starts as
        // true.
        if (isAutoPlay.length > 0) this.isAutoPlay = isAutoPlay[0];
        initData();
        initUI(context);
    }

    public void destroy() {
        // The pending task is removed first, so the loop stops before the images are released.
        if(handlerTask != null) handlerTask.removeCallbacks(SlideShowTask);
        destroyBitmaps();
        if(!HelperMethod.isNullOrEmpty(lstViewImg)) lstViewImg.clear();

    }

    public void setInterval(int second) {
        TIME_INTERVAL = second;
    }

    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        ScaleType = scaleType;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams para = viewPager.getLayoutParams();
        para.height = height;
        viewPager.setLayoutParams(para);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<ImageView> getLstViewImg() {
        return lstViewImg;
    }

    private void initData() {
        lstViewImg = new ArrayList<>();
        // Without auto-play the handler stays null, and every post or removal of SlideShowTask is
        // skipped.
        if(isAutoPlay) handlerTask = new Handler();

    }

    private void initUI(Context context) {
        // With no URLs nothing is inflated and viewPager stays null, so setHeight needs at least
        // one URL to have been given.
        if (imageUrls == null || imageUrls.length == 0) return;

        LayoutInflater.from(context).inflate(R.layout.layout_slide_show, this, true);
        txtPage = (TextView) findViewById(com.cosmoplat.rv.R.id.txt_page);
        // The counter is hidden when there is only one image.
        txtPage.setVisibility(imageUrls.length > 1 ? VISIBLE : GONE);
        for (int i = 0; i < imageUrls.length; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ScaleType);
            if (isPlaceholder) HelperMethod.loadImage(context, image, imageUrls[i]);
            else HelperMethod.loadImage2(context, image, imageUrls[i]);
            if (handlerClick != null) {
                final int index = i;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerClick.sendEmptyMessage(index);
                    }
                });
            }

            lstViewImg.add(image);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(adapter);
        // Building the listener shows the counter for currentItem and posts the first slide, so it
        // must run after the images are in the list.
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }

    private void showDot(int position) {
        int index = getItemIndex(position);
        // Example: position 4 with 3 images gives index 1 and the text 2/3.
        txtPage.setText((index + 1) + "/" + lstViewImg.size());
        currentItem = index;
        if (context instanceof TravelsDetailActivity) {
            // The activity receives the raw pager position, not the folded index.
            TravelsDetailActivity.refreshListener(context, position);
        } else if (context instanceof StrategyDetailActivity) {
            StrategyDetailActivity.refreshListener(context, position);
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean isScrolling = false, isLeft = false, isRight = false;

        public MyPageChangeListener() {
            showDot(currentItem);
            if(handlerTask != null) handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL * 1000);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// viewPager什么都没做
                    // A drag usually passes through settling, which clears isScrolling, so the
                    // idle state after it re-posts the task; if idle follows a drag directly,
                    // nothing is posted.
                    if (isScrolling) {

                        if (isLeft) {
                        } else if (isRight) {
                        }
                    } else {
                        if(handlerTask != null) handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL * 1000);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING://viewPager开始滚动
                    isScrolling = true;
                    // Dragging cancels the pending slide so the automatic advance does not
                    // override the user's swipe.
                    if(handlerTask != null) handlerTask.removeCallbacks(SlideShowTask);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScrolling = false;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isScrolling) {
                if (positionOffset == 0) {
                    // When the pager is at rest during a drag, these flags mark whether it is on
                    // the first or the last image.
                    isLeft = currentItem == 0;
                    isRight = currentItem == lstViewImg.size() - 1;
                } else {
                    isLeft = false;
                    isRight = false;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            showDot(position);
        }
    }

    /**
     * 执行轮播图切换任务
     */
    private Runnable SlideShowTask = new Runnable() {

        @Override
        public void run() {
            // Example with 3 images: currentItem 2 becomes (2+1)%3 = 0 and wraps to the first
            // image. The task does not post itself again; the idle callback after the page change
            // does.
            currentItem = getItemIndex(currentItem + 1);
            viewPager.setCurrentItem(currentItem);
        }
    };

    private int getItemIndex(int position) {
        return position % lstViewImg.size();
    }

    private void destroyBitmaps() {
        HelperMethod.clearBitmapDrawable(context);
    }
}
