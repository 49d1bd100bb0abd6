/*
 * Shows a swipeable image pager with a "current/total" page label and optional timed advancing.
 * initImageUrl stores the URLs, init reads the autoplay flag, initData creates the image list and,
 * for autoplay, a Handler, and initUI inflates the layout, builds one clickable image per URL and
 * wires the adapter and page-change listener. Timed advancing is a loop between SlideShowTask,
 * which moves to the next page, and the listener, which re-posts the task once the pager goes
 * idle; a drag cancels it. Each page change updates the label, stores the index in currentItem and
 * notifies the host activity if it is one of two detail screens.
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

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SlidePageShowView extends FrameLayout {
    /**
     * Receives a Message whose what is the tapped image index; listeners are attached only if this
     * is set before init.
     */
    public Handler handlerClick;
	private Context context;
	private String[] imageUrls;		//图片URL
	private int TIME_INTERVAL = 2; 	//滑动的时间间隔
	private boolean isAutoPlay = true;	//是否自动播放
	private boolean isPlaceholder = true;	//是否默认图片
	private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_XY;	//图片拉伸方式
	/**
	 * Index of the shown page; set before init it picks the starting page, and every page change
	 * overwrites it.
	 */
	private int currentItem = 0;
	
	private ViewPager viewPager;		//滚动图片的ViewPager
	private List<ImageView> lstViewImg;		//滚动图片视图
	private TextView txtPage;
	
	/**
	 * Created only when autoplay is on, so every scheduling call checks it for null.
	 */
	private Handler handlerTask;
	
	public SlidePageShowView(Context context) {
        this(context, (AttributeSet)null);
    }
	
	public SlidePageShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SlidePageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
	
	/**
	 * 初始化图片URL
	 * @param imageUrls
	 */
	public void initImageUrl(String[] imageUrls, boolean... params){
		this.imageUrls = imageUrls;
		init(context, params);
	}
	
	/** 
     * 初始化界面
     * @param context
     * @param params 第一个值为是否自动播放
     */
	public void init(Context context, boolean... params){
		// Only the first flag is read; with none, autoplay keeps its previous value, initially
		// true.
		if(params.length > 0)
			this.isAutoPlay = params[0];
		
		initData();
		initUI(context);
	}
	
	/**
     * 释放资源
     */
	public void destroy(){
		// Cancelling the pending task first keeps it from moving the pager after the images are
		// cleared.
		if(handlerTask != null)
			handlerTask.removeCallbacks(SlideShowTask);
		
		destroyBitmaps();
		if(!HelperMethod.isNullOrEmpty(lstViewImg))
			lstViewImg.clear();
	}
	
	/**
     * 设置滚动图片的切换时间
     * @param interval
     */
    public void setInterval(int interval){
    	this.TIME_INTERVAL = interval;
    }
    
    /**
     * 设置是否使用默认图片
     * @param isPlaceholder
     */
    public void setPlaceholder(boolean isPlaceholder){
    	this.isPlaceholder = isPlaceholder;
    }
    
    /**
     * 设置图片拉伸方式
     * @param ScaleType
     */
    public void setScaleType(ImageView.ScaleType ScaleType){
    	this.ScaleType = ScaleType;
    }
    
    public void setCurrentItem(int index){
		this.currentItem = index;
	}
    
    public void setHeight(int height){
    	ViewGroup.LayoutParams params = viewPager.getLayoutParams();
    	params.height = height;
    	viewPager.setLayoutParams(params);
    }
    
    public ViewPager getViewPager(){
    	return viewPager;
    }
    
    /**
     * 获取滚动图片视图
     * @return
     */
    public List<ImageView> getLstViewImg(){
    	return lstViewImg;
    }
    
    private void initData(){
    	lstViewImg = new ArrayList<>();
    	
    	// Autoplay is decided here, so changing it after init does not change scheduling.
    	if(isAutoPlay)
    		handlerTask = new Handler();
    }
    
    private void initUI(Context context){
    	if(imageUrls == null || imageUrls.length == 0)
    		return;
    	
    	final LayoutInflater inflater = LayoutInflater.from(context);
    	inflater.inflate(R.layout.layout_slide_page, this, true);
    	
    	//设置视图类实体
		txtPage = (TextView)findViewById(R.id.txt_page);
		// The page label is hidden for a single image.
		txtPage.setVisibility(imageUrls.length > 1 ? View.VISIBLE : View.GONE);
		
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType);
			HelperMethod.loadImage(context, imageView, imageUrls[i], isPlaceholder);
			if(handlerClick != null){
				final int index = i;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handlerClick.sendMessage(handlerClick.obtainMessage(index));
					}
				});
			}
			lstViewImg.add(imageView);
		}
		
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(adapter);
		// The start index is reduced modulo the image count, e.g. 5 with 3 images opens index 2.
		viewPager.setCurrentItem(getItemIndex(currentItem), false);
		// Constructing the listener shows the first label and schedules the first advance.
		viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }
    
    /** 
     * 显示页码并通知当前页
     * @param viewPosition 视图位置
     */
    private void showDot(int viewPosition) {
    	int dotPosition = getItemIndex(viewPosition);
    	// The label is one-based, e.g. index 0 of 3 images reads 1/3.
    	txtPage.setText((dotPosition + 1) + "/" + lstViewImg.size());
    	currentItem = dotPosition;

		// The callback goes through the context, and only to these two activity types; any other
		// host gets none.
		if(context instanceof TravelsDetailActivity)
			TravelsDetailActivity.refreshListener(context, dotPosition);
		else if(context instanceof StrategyDetailActivity)
			StrategyDetailActivity.refreshListener(context, dotPosition);
    }
    
    private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// There is one page per image, so position is already in range and the modulo leaves
			// it unchanged; each ImageView serves as its own page.
			int imgPosition = getItemIndex(position);
			container.removeView(lstViewImg.get(imgPosition));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int imgPosition = getItemIndex(position);
			ImageView imageView = lstViewImg.get(imgPosition);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return lstViewImg.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved for the pager to restore.
			return null;
		}
	};
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		private boolean isScrolling = false;
		private boolean isLeft = false;
		private boolean isRight = false;
		
		public MyPageChangeListener(){
			showDot(currentItem);
			// The first advance fires after TIME_INTERVAL seconds, e.g. 2000 ms by default.
			if(handlerTask != null)
				handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL * 1000);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// A user drag cancels the pending advance.
			case ViewPager.SCROLL_STATE_DRAGGING://滑动状态
				isScrolling = true;
				if(handlerTask != null)
		    		handlerTask.removeCallbacks(SlideShowTask);
				break;
			case ViewPager.SCROLL_STATE_IDLE: //闲置状态
				// An idle state that follows a settle re-posts the advance; this is also how a
				// page turn made by SlideShowTask, which settles without a drag, schedules the
				// next one.
				if(!isScrolling){
					if(handlerTask != null)
						handlerTask.postDelayed(SlideShowTask, TIME_INTERVAL * 1000);
				}
				break;
			case ViewPager.SCROLL_STATE_SETTLING://惯性滑动状态
				// Clearing the flag here lets the following idle state restart the timer after a
				// fling.
				isScrolling = false;
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// While dragging, records whether the pager rests on the first or last image; any
			// offset in between clears both flags.
			if(isScrolling){
				if(positionOffset == 0){
					isLeft = (currentItem == 0);
					isRight = (currentItem == lstViewImg.size() - 1);
				}
				else{
					isLeft = isRight = false;
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			showDot(position);
		}
	}
	
	private Runnable SlideShowTask = new Runnable() {
		
		@Override
		public void run() {
			// Wraps from the last image to the first, e.g. with 3 images index 2 becomes 0.
			currentItem = getItemIndex(currentItem + 1); // 获取当前显示图片的下一张是第几张
			viewPager.setCurrentItem(currentItem);
		}
	};
    
    private int getItemIndex(int position){
    	// Modulo over the image count, so the image list must be non-empty when this runs.
    	return position % lstViewImg.size();
    }
    
    private void destroyBitmaps() {
    	HelperMethod.clearBitmapDrawable(context);
    }
}
