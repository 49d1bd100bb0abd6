/*
 * Builds an auto-scrolling image carousel from an array of image URLs. initUI inflates a layout
 * and creates, for each URL, an image view, a full-size click target and an indicator bar, then
 * hands the images to an AutoViewPager. The interval, placeholder and scale-type setters and the
 * public handlerClick are read only while initUI builds the views, so they must be set before
 * initImageUrl or init. The pager reports page changes through a Handler to showDot, which maps
 * the pager position back to a URL index and updates the visible click target and the highlighted
 * bar.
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

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.utils.SizeUtil;
import com.tools.views.SlideView.AutoView.AutoViewPager;
import com.tools.views.SlideView.AutoView.AutoViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SlideHomeShowView extends FrameLayout {
    /**
     * Receives a Message whose what is the index of the tapped image; listeners are attached only
     * if this is non-null when initUI runs.
     */
    public Handler handlerClick;
	private Context context;
	private String[] imageUrls;		//图片URL
	/**
	 * Seconds between automatic page turns; multiplied by 1000 when passed to the pager.
	 */
	private int TIME_INTERVAL = 2; 	//滑动的时间间隔
	private boolean isAutoPlay = true;	//是否自动播放
	private boolean isPlaceholder = true;	//是否默认图片
	private ImageView.ScaleType ScaleType = ImageView.ScaleType.FIT_XY;	//图片拉伸方式
	
	private AutoViewPager viewPager;		//自定义的ViewPager，有滑动速度控制		
	private List<View> lstViewDot;			//滚动图片，点视图
	private List<View> lstViewBtn;			//滚动图片，按钮视图
	private List<ImageView> lstViewImg;		//滚动图片视图
	
	public SlideHomeShowView(Context context) {
        this(context, (AttributeSet)null);
    }
	
	public SlideHomeShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SlideHomeShowView(Context context, AttributeSet attrs, int defStyle) {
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
		// Only the first flag is read; with no flags the previous autoplay setting, initially
		// true, is kept.
		if(params.length > 0)
			this.isAutoPlay = params[0];
		
		// The lists are recreated before the UI is built, so a repeated init fills fresh lists
		// instead of appending to the old views.
		initData();
		initUI(context);
	}
	
	/**
     * 释放资源
     */
	public void destroy(){
		destroyBitmaps();
		if(!HelperMethod.isNullOrEmpty(lstViewImg))
			lstViewImg.clear();
		if(!HelperMethod.isNullOrEmpty(lstViewDot))
			lstViewDot.clear();
		if(!HelperMethod.isNullOrEmpty(lstViewBtn))
			lstViewBtn.clear();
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
    public void setHeight(int height){
    	// Requires a prior init with at least one URL, because viewPager is only assigned inside
    	// initUI.
    	ViewGroup.LayoutParams params = viewPager.getLayoutParams();
    	params.height = height;
    	viewPager.setLayoutParams(params);
    }
    
    public AutoViewPager getViewPager(){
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
    	lstViewDot = new ArrayList<>();
    	lstViewBtn = new ArrayList<>();
    }
    
    private void initUI(Context context){
    	// With no URLs the layout is left untouched and no pager is configured.
    	if(imageUrls == null || imageUrls.length == 0)
    		return;
    	
    	final LayoutInflater inflater = LayoutInflater.from(context);
    	// Clearing first lets init run again without stacking a second copy of the layout.
    	removeAllViews();
    	inflater.inflate(R.layout.layout_slide_home, this, true);
    	
    	//设置按钮视图类实体
		LinearLayout layoutBtn = (LinearLayout)findViewById(R.id.layout_btn);
		layoutBtn.removeAllViews();
		
		//设置点视图类实体
		LinearLayout layoutDot = (LinearLayout)findViewById(R.id.layout_dot);
		// The indicator row is hidden when there is only one image.
		layoutDot.setVisibility(imageUrls.length > 1 ? View.VISIBLE : View.GONE);
		
		//设置点集合
		layoutDot.removeAllViews();	
		// dp values converted to pixels: each indicator is a 25x3 dp bar with 5 dp between bars.
		int dotWidth = SizeUtil.dip2px(context, 25);
		int dotHeight = SizeUtil.dip2px(context, 3);
		int dotMargin = SizeUtil.dip2px(context, 5);
		
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType);
			HelperMethod.loadImage(context, imageView, imageUrls[i], isPlaceholder);
			lstViewImg.add(imageView);
			
			View btnView = new View(context);
			btnView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Copying i into a final local gives each listener its own index.
			if(handlerClick != null){
				final int index = i;
				btnView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handlerClick.sendMessage(handlerClick.obtainMessage(index));
					}
				});
			}
			layoutBtn.addView(btnView);
			lstViewBtn.add(btnView);
			
			View dotView = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotHeight);
			// The first bar gets no left margin, so the row starts flush.
			lp.leftMargin = i == 0 ? 0 : dotMargin;
			layoutDot.addView(dotView, lp);
			lstViewDot.add(dotView);
		}
		
		// 多于一张图片时，追加图片副本用于循环显示
		viewPager = (AutoViewPager)findViewById(R.id.view_pager);
		if (lstViewImg.size() > 1) {
			// The bound shrinks as copies are added while i grows, so the loop stops early: with 3
			// URLs the list goes 3, 6, 9 and with 2 URLs it goes 2, 4, 6, 8; only lstViewImg gets
			// copies, while buttons and bars stay one per URL.
			for (int i = 0; i < 10 - lstViewImg.size(); i++) {
				for (int j = 0; j < imageUrls.length; j++) {
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ScaleType);
					HelperMethod.loadImage(context, imageView, imageUrls[j], isPlaceholder);
					lstViewImg.add(imageView);
				}
			}
		}

		//显示圆点
		showDot(0);
		
		viewPager.setAdapter(new AutoAdapter(context, lstViewImg));
		viewPager.setSpeed(200);
		// Seconds to milliseconds, e.g. the default 2 gives 2000.
		viewPager.setTime(TIME_INTERVAL * 1000);
		viewPager.setHandlerPage(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the pager position, which can exceed the URL count because of
				// the appended copies; showDot reduces it with a modulo.
				showDot(msg.what);
			}
		});
        if(isAutoPlay)
        	viewPager.startTurn();
    }
    
    /** 
     * 显示圆点
     * @param viewPosition 视图位置
     */
    private void showDot(int viewPosition) {
    	// E.g. with 3 URLs, position 7 maps to index 1.
    	int dotPosition = getItemIndex(viewPosition);
    	
    	for(int i = 0; i < imageUrls.length; i++){
    		if(i < lstViewBtn.size()){
    			View view = lstViewBtn.get(i); //只显示选中项的按钮
				// Only the current image's click target stays visible, so a tap in the button row
				// reaches the handler with the index of the image being shown.
				view.setVisibility(i == dotPosition ? View.VISIBLE : View.GONE);
    		}
    		if(i < lstViewDot.size()){
    			View view = lstViewDot.get(i); //高亮选中的圆点
				view.setBackgroundColor(context.getResources().getColor(i == dotPosition ? com.tools.R.color.white : com.tools.R.color.shade_white30));
    		}
    	}
    }
    
    /**
     * Pages are the views in lstViewImg, fetched by position from the base adapter's data; each
     * view is its own page key, so isViewFromObject compares identity.
     */
    private class AutoAdapter extends AutoViewPagerAdapter<View>{

		public AutoAdapter(Context context) {
			super(context);
		}
		
		public AutoAdapter(Context context, List lstView) {
			super(context);
			addDatas(lstView);
		}
    	
    	@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View viewItem = getItem(position);
			container.addView(viewItem);
			return viewItem;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
    	
    }
    
    private int getItemIndex(int position){
    	// Uses the URL count rather than the image list size, because the image list holds copies.
    	return position % imageUrls.length;
    }
    
    private void destroyBitmaps() {
    	HelperMethod.clearBitmapDrawable(context);
    }
}
