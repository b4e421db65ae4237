/*
 * A horizontal pager that stretches each child to the full screen width inside one inner row and
 * snaps to a whole page on release. Touch down records the scroll offset, the time and the nearest
 * page. Moves scroll freely. Release picks the next, previous or same page from speed and
 * distance. Every snap goes through scrollToSmoothly, which clamps the target and reports the page
 * index to the PageChangeListener.
 */
package com.dorrafen.adlib.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ViewFullPager extends HorizontalScrollView {

	private LinearLayout linearLayout;
	private int width;
	private int width_half;

	private int startX = 0;
	private int startPage = 0;
	private long startTime = 0;

	public ViewFullPager(Context context) {
		super(context);

		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
		
		FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		linearLayout = new LinearLayout(context);
		addView(linearLayout, paramsLayout);
		
		DisplayMetrics dis = getResources().getDisplayMetrics();
		width = dis.widthPixels;
		// Page size comes from the screen width, not the view width, so pages line up only when
		// the pager spans the whole screen.
		width_half = dis.widthPixels / 2;
	}
	
	@Override
	public void addView(View child){
		FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		linearLayout.addView(child, paramsLayout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		
			startX = getScrollX();
			startTime = System.currentTimeMillis();
			
			// Rounds to the nearest page. With width 1080 and scroll 1800, page starts at 1, which
			// is 720 past its start and 360 short of the next, so page becomes 2 and startPage
			// becomes 2160.
			int page = startX / width;
			if (startX - (page * width) > ((page+1) * width - startX))
				page++;
			
			startPage = page * width;
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			result = super.onTouchEvent(ev);
			break;
			
		case MotionEvent.ACTION_UP:
			float length = (float)(this.getScrollX() - startX);
			float costTime = (float)(System.currentTimeMillis() - startTime);
			
			float velocity = length / costTime;
			// Integer division counts the half-screens dragged. With width 1080, a slow 600 px
			// drag gives 1 and moves one page forward, while a 400 px drag gives 0 and snaps back.
			int times = (int)length / width_half;
			
			if (velocity > 1) // > 1000 (px/s)
				scrollToSmoothly(startPage + width, 0);
			
			else if (velocity < -1) // < -1000 (px/s)
				scrollToSmoothly(startPage - width, 0);
			
			else if(times >= 1)
				scrollToSmoothly(startPage + width, 0);
			
			else if(times <= -1)
				scrollToSmoothly(startPage - width, 0);
			else
				scrollToSmoothly(startPage, 0);
			
			break;
		}
		return result;
	}
	
	@TargetApi(16)
	public void scrollToSmoothly(int x, int y){
		// kept between the first and the last page
		x = Math.max(0, Math.min(x, (linearLayout.getChildCount() - 1) * width));
		smoothScrollTo(x, y);
		
		// The listener gets the clamped target page at once, before the smooth scroll finishes.
		if(pageChangeListener != null)
			pageChangeListener.PageChanged(x / width);
	}
	
	public int getCurrentItem(){
		return this.getScrollX() / width;
	}
	
	public void setCurrentItem(int index){
		
		scrollToSmoothly(index * width, 0);
	}
	
	private PageChangeListener pageChangeListener = null;
	
	public void setPageChangeListener(PageChangeListener pageChangeListener){
		
		this.pageChangeListener = pageChangeListener;
	}
	
	public interface PageChangeListener{
		
		void PageChanged(int index);
	}
}
