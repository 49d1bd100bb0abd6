/*
 * Builds an image carousel. initImageUrl stores the URL array, and init recreates the page and dot
 * lists. initUI then inflates layout_slide_pager into this view, creates one ImageView page and
 * one indicator dot per URL, pads the pages with copies, and hands them to an AutoViewPager
 * through the inner AutoAdapter. The pager reports page changes to a Handler that calls showDot,
 * which folds the position into a URL index and resizes the dots into a sliding window around the
 * current one. Scale type, placeholder, bottom margin, interval and handlerClick are read only
 * while initUI runs, so they must be set before initImageUrl.
 */
package com.tools.views.SlideView;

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

import com.tools.R;
import com.tools.helpers.HelperMethod;
import com.tools.utils.SizeUtil;
import com.tools.views.SlideView.AutoView.AutoViewPager;
import com.tools.views.SlideView.AutoView.AutoViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动轮播图
 */
public class SlideAutoPageView extends FrameLayout {
	/**
	 * Assigned only inside initUI when the URL array is non-empty, so setHeight and getViewPager
	 * depend on that having happened.
	 */
	private AutoViewPager viewPager;
	/**
	 * Holds every pager page, including the repeated copies, so it can be longer than imageUrls.
	 */
	private List<ImageView> lstViewImg;
	/**
	 * One dot per URL, in URL order; showDot indexes it by URL position.
	 */
	private List<View> lstViewDot;
	private String[] imageUrls;
	/**
	 * In seconds; initUI multiplies it by 1000 before passing it to setTime.
	 */
	private int TIME_INTERVAL = 2; // 自定义轮播图的轮播时间，单位秒，默认2秒
	private boolean isAutoPlay = true; // 是否自动轮播
	/**
	 * Receives a message whose what is the URL index of the tapped image, copies included;
	 * listeners are attached only if this is non-null when initUI runs.
	 */
	public Handler handlerClick; // 图片点击事件
	private boolean isPlaceholder = true; // 占位图
	private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_XY;
	private int bottomMargin = 0;
	private Context context;

	public SlideAutoPageView(Context context) {
		this(context, null);
	}

	public SlideAutoPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideAutoPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The bAutoPlay values are passed to init, which reads only the first one; with none, auto
	 * play stays on.
	 */
	public void initImageUrl(String[] imgUrls, boolean... bAutoPlay) {
		this.imageUrls = imgUrls;
		init(this.context, bAutoPlay);
	}

	public void init(Context context, boolean... bAutoPlay) {
		if (bAutoPlay.length > 0) {
			this.isAutoPlay = bAutoPlay[0];
		}
		initData();
		initUI(context);
	}

	/**
	 * Releases bitmaps through HelperMethod and empties both lists; later showDot calls then skip
	 * every dot.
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

	/**
	 * 设置轮播间隔时间
	 * 
	 * @param timeInterval
	 *            ：轮播间隔时间  单位：秒
	 */
	public void setInterval(int timeInterval) {
		this.TIME_INTERVAL = timeInterval;
	}

	/**
	 * 设置占位图
	 * 
	 * @param isPlaceholder
	 */
	public void setPlaceholder(boolean isPlaceholder) {
		this.isPlaceholder = isPlaceholder;
	}

	/**
	 * 设置缩放类型
	 */
	public void setScaleType(ImageView.ScaleType ScaleType) {
		this.ScaleType = ScaleType;
	}

	/**
	 * 设置滚动条的位置
	 */
	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}
	
	/**
	 * 设置高度
	 */
	public void setHeight(int height) {
		// viewPager is null until initUI has run with at least one URL, so this must be called
		// after initImageUrl.
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height = height;
		viewPager.setLayoutParams(params);
	}

	/**
	 * 返回自定义轮播图的翻页引擎
	 * 
	 * @return 自定义轮播图的翻页引擎
	 */
	public AutoViewPager getViewPager() {
		return viewPager;
	}

	public List<ImageView> getLstViewImg() {
		return lstViewImg;
	}

	private void initData() {
		lstViewImg = new ArrayList<ImageView>();
		lstViewDot = new ArrayList<View>();
	}

	private void initUI(Context context) {
		// With no URLs nothing is inflated, viewPager stays unassigned and the fresh lists stay
		// empty.
		if (imageUrls == null || imageUrls.length == 0)
			return;

		// Attaches to this view (attachToRoot true), so the findViewById calls below search the
		// inflated tree.
		LayoutInflater.from(context).inflate(R.layout.layout_slide_pager, this, true);
		LinearLayout layoutDot = (LinearLayout) findViewById(R.id.layout_dot);
		// A single image gets no indicator row.
		layoutDot.setVisibility(imageUrls.length > 1 ? View.VISIBLE : View.GONE);
		layoutDot.removeAllViews();
		// Only a positive margin overrides the layout's own; the cast requires layout_dot to sit
		// in a RelativeLayout.
		if (bottomMargin > 0) {
			RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) layoutDot.getLayoutParams();
			laParams.bottomMargin = bottomMargin;
			layoutDot.setLayoutParams(laParams);
		}

		for (int i = 0; i < imageUrls.length; i++) {
			// 默认轮播图片
			ImageView img = new ImageView(context);
			img.setScaleType(ScaleType);
			HelperMethod.loadImage(context, img, imageUrls[i], isPlaceholder);
			if (handlerClick != null) {
				// index is the URL position, captured per iteration for its listener.
				final int index = i;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handlerClick.sendEmptyMessage(index);
					}
				});
			}
			lstViewImg.add(img);

			// 点
			ImageView view = new ImageView(context);
			layoutDot.addView(view);
			lstViewDot.add(view);
		}

		viewPager = (AutoViewPager) findViewById(R.id.view_pager);
		// The outer loop re-reads the growing list size, so copying stops near ten pages: 3 URLs
		// go 3 → 6 (0 < 7) → 9 (1 < 4), then 2 < 1 ends at 9; 2 URLs end at 8; 5 URLs end at 10;
		// ten or more get no copies.
		if (lstViewImg.size() > 1) {
			// 重复加入imageView，实现无限轮播的效果
			for (int i = 0; i < 10 - lstViewImg.size(); i++) {
				for (int j = 0; j < imageUrls.length; j++) {
					ImageView img = new ImageView(context);
					img.setScaleType(ScaleType);
					HelperMethod.loadImage(context, img, imageUrls[j], isPlaceholder);
					if (handlerClick != null) {
						// j maps each copy's click back to its original URL index.
						final int index = j;
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								handlerClick.sendEmptyMessage(index);
							}
						});
					}
					lstViewImg.add(img);
				}
			}
		}

		// 初始选择第一个点
		showDot(0);
		AutoAdapter adapter = new AutoAdapter(context, lstViewImg);
		viewPager.setAdapter(adapter);
		viewPager.setSpeed(200);
		viewPager.setTime(TIME_INTERVAL * 1000);
		// msg.what is taken as the pager position; showDot reduces it to a URL index.
		viewPager.setHandlerPage(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showDot(msg.what);
			}
		});
		if (isAutoPlay) {
			viewPager.startTurn();
		}
	}

	// ---------------private start------------------

	private void showDot(int position) {
		// Example with 10 URLs and pos 5: dots 0–1 hidden, 2 small, 3–4 medium, 5 big, 6–7 medium,
		// 8 small, 9 hidden.
		int pos = getItemIndex(position);
		int distance = SizeUtil.dip2px(context, 2.5f); // 间隔
		int bigSize = SizeUtil.dip2px(context, 10f);	// 当前大小
		int midSize = SizeUtil.dip2px(context, 6f);	// 两端按钮大小
		int smallSize = SizeUtil.dip2px(context, 4f);	// 两端按钮大小
		for (int i = 0; i < imageUrls.length; i++) {
			// Skips indices that have no dot, as after destroy has emptied the list.
			if (i >= lstViewDot.size())
				continue;

			ImageView dot = (ImageView) lstViewDot.get(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dot.getLayoutParams();
			layoutParams.rightMargin = distance;
			layoutParams.leftMargin = distance;
			
			// 大小
			int sz = midSize;
			boolean bVisible = true;
			// count is how many dots follow pos; when two or fewer remain, arg widens to 4 − count
			// so the window extends further left. For 10 dots and pos 9: arg 4, last 5, dots 0–3
			// hidden, 4 small, 5–8 medium.
			if (i < pos) {
				int arg = 2;
				int count = lstViewDot.size() - 1 - pos;
				if (count <= arg) {
					arg = arg + (arg - count);
				}
				int last = pos - arg;
				if (i < last) {
					sz = smallSize;
				}
				if (i < --last) {
					bVisible = false;
				}
			} else if (i <= pos) {
				// 当前大点
				sz = bigSize;
			} else {
				// Dots up to pos + 2 stay medium (up to 4 while pos ≤ 2, so the start still shows
				// five); the next one is small and the rest are hidden. For pos 0: dots 1–4
				// medium, 5 small, 6 onward hidden.
				int last = 4;
				if (pos > 2) {
					last = pos + 2;
				}
				if (i > last) {
					sz = smallSize;
				}
				if (i > ++last) {
					bVisible = false;
				}
			}

			layoutParams.height = sz;
			layoutParams.width = sz;
			dot.setLayoutParams(layoutParams);
			dot.setVisibility(bVisible ? VISIBLE : GONE);
			dot.setBackgroundResource((i == pos) ? R.drawable.dot_select : R.drawable.dot_normal2);
		}
	}

	/**
	 * Maps a pager position onto a URL index in 0..length−1 for non-negative input.
	 */
	private int getItemIndex(int realIndex) {
		return (realIndex % imageUrls.length);
	}

	private void destroyBitmaps() {
		// 手动回收图片
		HelperMethod.clearBitmapDrawable(context);
	}

	// ---------------private end------------------------

	private class AutoAdapter extends AutoViewPagerAdapter<View> {

		public AutoAdapter(Context context) {
			super(context);
		}

		/**
		 * The list becomes the adapter's data, one page per entry.
		 */
		public AutoAdapter(Context context, List lstData) {
			super(context);
			addDatas(lstData);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored ImageView itself; an Android view can have only one parent, so
			// destroyItem removing it is what lets it be added again later.
			View view = (View) getItem(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, so identity comparison matches it.
			return view == object;
		}

	}
}
