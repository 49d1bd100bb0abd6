/*
 * Shows a looping image carousel with a row of indicator dots, built on AutoViewPager. Callers set
 * the options (interval, placeholder, scale type, dot margin, handlerClick) and then call
 * initImageUrl, which stores the URLs, makes fresh lists and builds the views; setters called
 * later do not change views already built. With more than one image, copies of the image views are
 * appended so the pager holds roughly ten pages. The pager reports page changes through a Handler,
 * and showDot folds each page back to its image index to resize and show or hide the dots. A tap
 * on any page sends handlerClick a message whose what is the image's index in the URL array.
 */
package com.jalvovik.extend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.utils.SizeUtil;
import com.tools.views.SlideView.AutoView.AutoViewPager;
import com.tools.views.SlideView.AutoView.AutoViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlideCampShowView extends FrameLayout {
    /**
     * Must be assigned before initImageUrl; click listeners are attached only if it is non-null
     * when the image views are built.
     */
    public Handler handlerClick;

    /**
     * Seconds between automatic page turns; initUI multiplies it by 1000 for the pager.
     */
    private int TIME_INTERVAL = 2;
    private boolean isAutoPlay = true;
    private boolean isPlaceholder = true;
    private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_XY;
    private int bottomMargin = 0;

    private List<ImageView> lstViewImg;
    private List<View> lstViewDot;

    private AutoViewPager viewPager;
    private Context context;
    private String[] imageUrls;

    public SlideCampShowView(Context context) {
        this(context, null);
    }

    public SlideCampShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideCampShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The optional flag overrides isAutoPlay; without it the earlier value, true by default, is
     * kept.
     */
    public void initImageUrl(String[] data, boolean... isAutoPlay) {
        imageUrls = data;
        init(context, isAutoPlay);
    }

    public void init(Context context, boolean... isAutoPlay) {
        if (isAutoPlay.length > 0) {
            this.isAutoPlay = isAutoPlay[0];
        }
        initData();
        initUI(context);
    }

    /**
     * Clears the shared bitmap drawables through HelperMethod and empties both view lists.
     */
    public void destroy() {
        destroyBitmaps();

        if (!HelperMethod.isNullOrEmpty(lstViewImg)) {
            lstViewImg.clear();
        }

        if (!HelperMethod.isNullOrEmpty(lstViewDot)) {
            lstViewDot.clear();
        }
    }

    public void setInterval(int timeInterval) {
        this.TIME_INTERVAL = timeInterval;
    }

    public void setPlaceholder(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.ScaleType = scaleType;
    }

    /** 点的margin */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * viewPager is set only by initUI after a non-empty URL array, so this needs initImageUrl to
     * have run with at least one URL.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams p = viewPager.getLayoutParams();
        p.height = height;
        viewPager.setLayoutParams(p);
    }

    public AutoViewPager getViewPager() {
        return viewPager;
    }

    public List<ImageView> getLstViewImg() {
        return lstViewImg;
    }

    private void initData() {
        lstViewImg = new ArrayList<>();
        lstViewDot = new ArrayList<>();
    }

    private void initUI(Context context) {
        // With no URLs the method returns before removeAllViews, so earlier content stays and
        // viewPager keeps its previous value.
        if (imageUrls == null || imageUrls.length == 0)
            return;

        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.layout_slide_camp, this, true);

        // 下方点布局
        LinearLayout layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
        layout_dot.setVisibility(imageUrls.length > 1 ? VISIBLE : GONE);
        layout_dot.removeAllViews();

        // 设置margin
        if (bottomMargin > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_dot.getLayoutParams();
            params.bottomMargin = bottomMargin;
            layout_dot.setLayoutParams(params);
        }

        // One image view and one dot per URL; dot sizes and visibility are set later in showDot.
        for (int i = 0; i < imageUrls.length; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ScaleType);
            HelperMethod.loadImage(context, image, imageUrls[i], isPlaceholder);

            if (handlerClick != null) {
                final int position = i;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerClick.sendMessage(handlerClick.obtainMessage(position));
                    }
                });
            }

            lstViewImg.add(image);

            // 点
            ImageView dot = new ImageView(context);
            layout_dot.addView(dot);
            lstViewDot.add(dot);
        }

        // 轮播视图的容器（变量）
        viewPager = (AutoViewPager) findViewById(R.id.view_pager);

        // 向轮播图中添加视图
        if (lstViewImg.size() > 1) {
            // 保持10页左右
            for (int i = 0; i < 10 - lstViewImg.size(); i++) {
                // The bound 10 - lstViewImg.size() is re-read on every pass while the list grows
                // by one full set per pass: 2 images give 2, 4, 6, 8 pages and stop; 3 give 9; 5
                // give 10; ten or more get no copies.
                for (int j = 0; j < imageUrls.length; j++) {
                    // Each copy is a new ImageView because the adapter adds the stored view itself
                    // to the pager, and one view cannot have two parents.
                    ImageView image = new ImageView(context);
                    image.setScaleType(ScaleType);
                    HelperMethod.loadImage(context, image, imageUrls[j], isPlaceholder);

                    if (handlerClick != null) {
                        // A copy reports j, its index in imageUrls, so the click handler sees the
                        // same value for an image and all its copies.
                        final int position = j;
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handlerClick.sendMessage(handlerClick.obtainMessage(position));
                            }
                        });
                    }

                    lstViewImg.add(image);
                }
            }
        }

        // Sizes the dots for page 0 before the pager reports any page change.
        showDot(0);

        // 循环使用适配器
        viewPager.setAdapter(new AutoAdapter(context, lstViewImg));
        // 速度
        viewPager.setSpeed(200);
        // 间隔时间
        viewPager.setTime(TIME_INTERVAL * 1000);
        // 用于接收页数数据
        viewPager.setHandlerPage(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showDot(msg.what);
            }
        });

        if (isAutoPlay) {
            // 开始轮播
            viewPager.startTurn();
        }
    }

    /** 显示点 */
    private void showDot(int what) {
        // 获取页标
        int index = getItemIndex(what);
        // 间距
        int margin = SizeUtil.dip2px(context, 2.5f);
        // 宽度标准
        int w1 = SizeUtil.dip2px(context, 10);
        int w2 = SizeUtil.dip2px(context, 6);
        int w3 = SizeUtil.dip2px(context, 4);

        for (int i = 0; i < imageUrls.length; i++) {
            if (i < lstViewDot.size()) {
                ImageView dot = ((ImageView) lstViewDot.get(i));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
                int width = 0;
                int visibility = 0;
                // s1 is 4 minus the number of dots after the selected one, capped at 2, so fewer
                // dots remain on the right when the selection nears the end.
                int s1 = 4 - (lstViewDot.size() - 1 - index <= 2 ? lstViewDot.size() - 1 - index : 2);
                int e1 = index - s1;

                if (i < index) {
                    if (i < e1) {
                        width = w3;
                    } else {
                        width = w2;
                    }

                    if (i < e1 - 1) {
                        visibility = View.GONE;
                    } else {
                        visibility = View.VISIBLE;
                    }
                } else if (i > index) {
                    // Up to index 2 the medium dots after the selection run to position 4, later
                    // to index + 2; the next dot is drawn small and any beyond it are hidden, so
                    // index 0 of 8 shows dots 0 to 5.
                    if (i > (index > 2 ? index + 2 : 4)) {
                        width = w3;
                    } else {
                        width = w2;
                    }

                    if (i > (index > 2 ? index + 2 : 4) + 1) {
                        visibility = View.GONE;
                    } else {
                        visibility = View.VISIBLE;
                    }
                } else {
                    width = w1;
                    visibility = View.VISIBLE;
                }

                params.rightMargin = margin;
                params.leftMargin = margin;
                params.height = width;
                params.width = width;

                dot.setLayoutParams(params);
                dot.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
                dot.setBackgroundResource(i == index ? R.drawable.text_bg_dot_select : R.drawable.text_bg_dot_normal);
            }
        }
    }

    /**
     * 获取页标
     * @return 页标
     */
    private int getItemIndex(int value) {
        // Padded copies repeat the URLs in order, so the remainder maps a page to its image; with
        // 3 URLs and 9 pages, page 7 gives 7 % 3 = 1.
        return value % imageUrls.length;
    }

    // 销毁布局时请调用此方法
    private void destroyBitmaps() {
        HelperMethod.clearBitmapDrawable(context);
    }

    /**
     * 适配器：AutoViewPager
     */
    private class AutoAdapter extends AutoViewPagerAdapter<View> {

        public AutoAdapter(Context context) {
            super(context);
        }

        public AutoAdapter(Context context, List lst) {
            super(context);
            addDatas(lst);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getItem(position);
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
