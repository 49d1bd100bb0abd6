/*
 * Shows images from string sources, loaded through HelperMethod.loadImage, as swipeable ViewPager
 * pages with a row of page dots and optional timed auto-advance. initImageUrl may be called again:
 * initData cancels any pending advance and replaces the handler and lists, and initUI removes all
 * child views before inflating the layout again. The adapter, showDot, the advance Runnable and
 * the page listener share the image and dot lists and currentItem. SlideShowTask is posted when
 * the listener is created and when the pager goes idle after a settle, and is cancelled on each
 * drag and by destroy.
 */
package com.tools.views.SlideView;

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
import android.widget.LinearLayout;

import com.tools.R;
import com.tools.helpers.HelperMethod;

import java.util.ArrayList;
import java.util.List;

public class SlideNetShowView extends FrameLayout {
	private List<ImageView> imageViewsList;
	private List<View> dotViewsList;
	private ViewPager viewPager;
	/**
	 * Seconds, converted with *1000 at each postDelayed; 3 gives 3000 ms.
	 */
	private int TIME_INTERVAL=2;
	/**
	 * Replaced on each init; null when auto-play is off, and all uses check for null.
	 */
	private Handler handlerTask;
	/**
	 * Image sources handed to HelperMethod.loadImage, one page each.
	 */
	private String[] imageUrls;
	private boolean isAutoPlay=true;
	private boolean isPlaceholder=true;
	private ImageView.ScaleType ScaleType=ImageView.ScaleType.FIT_XY;
	/**
	 * Shared by showDot, SlideShowTask and the edge wrap; not reset by init.
	 */
	private int currentItem = 0;
	private Context context;

	public SlideNetShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public SlideNetShowView(Context context) {
		this(context, null);
	}

	public SlideNetShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Replaces the sources and rebuilds everything; a flag sets auto-play, omitting it keeps the
	 * current setting.
	 */
	public void initImageUrl(String[] imageUrls,boolean... isAutoPlay) {
		this.imageUrls = imageUrls;
		init(context, isAutoPlay);
	}

	public void init(Context context,boolean... isAutoPlay) {
		if (isAutoPlay.length>0)
			this.isAutoPlay = isAutoPlay[0];
		initData();
		initUI(context);
	}
	
	/**
	 * Cancels the pending advance first, so it cannot fire against the cleared lists.
	 */
	public void destroy() {
		if (handlerTask!=null) {
			handlerTask.removeCallbacks(SlideShowTask);
		}
		destroyBitmaps();
		if (!HelperMethod.isNullOrEmpty(imageViewsList)) {
			imageViewsList.clear();
		}
		if (!HelperMethod.isNullOrEmpty(dotViewsList)) {
			dotViewsList.clear();
		}
	}

	public void setInterval(int TIME_INTERVAL){
		this.TIME_INTERVAL=TIME_INTERVAL;
	}
	
	public void setPlaceholder(boolean isPlaceholder){
		this.isPlaceholder=isPlaceholder;
	}
	
	public void setScaleType(ImageView.ScaleType ScaleType){
		this.ScaleType=ScaleType;
	}
	
	public void setCurrentItem(int item){
		this.currentItem=item;
	}
	
	public ViewPager getViewPager(){
		return viewPager;
	}
	
	public void setHeight(int height){
		ViewGroup.LayoutParams layoutParams=viewPager.getLayoutParams();
		layoutParams.height=height;
		viewPager.setLayoutParams(layoutParams);
	}
	
	public List<ImageView> getImageViewsList(){
		return imageViewsList;
	}
	
	/**
	 * Read only while initUI builds pages; each click then sends a message whose what is the page
	 * index.
	 */
	public Handler handlerClick;
	
	private void initData() {
		// Cancels the advance from a previous init before dropping its handler, so no old task
		// fires against the new lists.
		if (handlerTask!=null) {
			handlerTask.removeCallbacks(SlideShowTask);
			handlerTask=null;
		}
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		if (isAutoPlay) {
			handlerTask=new Handler();
		}
	}

	private void initUI(Context context) {
		// Clearing the children and the pager reference first lets init run repeatedly; with no
		// images the view is left empty and viewPager null.
		removeAllViews();
		viewPager = null;
		if (imageUrls == null || imageUrls.length == 0)
			return;
		LayoutInflater.from(context).inflate(R.layout.layout_slide_show, this,true);
		LinearLayout linear_dot = (LinearLayout) findViewById(R.id.layout_dot);
		// Dots show only for two or more images.
		linear_dot.setVisibility(imageUrls.length>1?VISIBLE:GONE);
		linear_dot.removeAllViews();
		for (int i=0;i<imageUrls.length;i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType);
			HelperMethod.loadImage(context, imageView, imageUrls[i],isPlaceholder);
			if (handlerClick!=null) {
				final int position=i;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handlerClick.sendMessage(handlerClick.obtainMessage(position));
					}
				});
			}
			imageViewsList.add(imageView);

			ImageView imageViewDot = new ImageView(context);
			// Raw pixel sizes: 20x20 dots with margins of 4.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.leftMargin = 4;
			params.rightMargin = 4;
			linear_dot.addView(imageViewDot, params);
			dotViewsList.add(imageViewDot);
		}
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(adapter);
		// Constructing the listener marks the dot for currentItem and posts the first advance.
		viewPager.addOnPageChangeListener(new MyPageChangeListener());

	}

	/**
	 * Each page is its prebuilt image view, so identity decides isViewFromObject and
	 * instantiateItem returns the view it adds.
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewsList.get(position));
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	};

	/**
	 * Storing position lets the next advance continue from a page the user swiped to.
	 */
	private void showDot(int position) {
		for (int i=0;i<dotViewsList.size();i++) {
			int resId=(i==position?R.drawable.dot_select:R.drawable.dot_normal1);
			dotViewsList.get(i).setBackgroundResource(resId);
		}
		this.currentItem = position;
	}

	private Runnable SlideShowTask = new Runnable() {
		@Override
		public void run() {
			// With 4 images, item 3 wraps to (3+1)%4 = 0; the next post comes from the listener
			// once the pager is idle.
			currentItem=(currentItem+1)%imageViewsList.size();
			viewPager.setCurrentItem(currentItem);
		}
	};
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * isScrolling marks a user drag; isLeft and isRight note it rested on the first or last
		 * page.
		 */
		private boolean isScrolling = false;
		private boolean isLeft = false;
		private boolean isRight = false;

		public MyPageChangeListener() {
			showDot(currentItem);
			if (handlerTask!=null) {
				handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL*1000);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (isScrolling) {
				// A zero offset mid-drag means the pager has not moved off its page, as at an
				// edge; any movement clears both flags.
				if (positionOffset == 0) {
					isLeft = currentItem == 0;
					isRight =currentItem == imageViewsList.size() - 1;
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

		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag cancels the pending advance.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolling = true;
				if (handlerTask!=null) {
					handlerTask.removeCallbacks(SlideShowTask);
				}
				break;
			// A fling that settles clears the drag flag, so its idle reaches the repost below.
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolling = false;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				if (isScrolling) {
					if (!isLeft && !isRight)
						return;
					// At an edge the pager goes to the opposite end; with a single image both
					// flags hold, isLeft wins and it stays on 0.
					if (isLeft) {
						currentItem = imageViewsList.size() - 1;
					} else if (isRight) {
						currentItem = 0;
					}
					viewPager.setCurrentItem(currentItem);
				}else {
					// Idle after a fling or a programmatic move schedules the next advance.
					if (handlerTask!=null) {
						handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL*1000);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Delegates to HelperMethod.clearBitmapDrawable with the stored context.
	 */
	private void destroyBitmaps() {
		HelperMethod.clearBitmapDrawable(context);
	}
	
}
