/*
 * SlidingPaneLayout that decides at each ACTION_DOWN whether the gesture may slide the pane and
 * keeps that answer in isSlidingEnabled for the rest of the gesture. Sliding is allowed when the
 * pane is open, or when the touch starts in a narrow left-edge strip, which also shows a highlight
 * view. It is also allowed when the touch does not start on a ViewPager or SeekBar anywhere in the
 * hierarchy. Blocked gestures are still intercepted, and onTouchEvent forwards them to the second
 * child. ACTION_UP hides the highlight.
 */
package ro.m.ghidurban;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class CustomSlidingPaneLayout extends SlidingPaneLayout {
    private LinearLayout contentSlideIndicator;
    private boolean isSlidingEnabled = false;


	public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isOpen()){
					isSlidingEnabled = true;
				} else {
					int x=(int)ev.getRawX();
					int y=(int)ev.getRawY();
					// Raw screen pixels: (20, 300) qualifies, while (20, 50) and (40, 300) do not.
					if ((y>100)&&(x<35)) {
						isSlidingEnabled = true;
						showSlideIndicator();
					} else {
						isSlidingEnabled = !isSwipeStartOnScrollEnableControl(this, x, y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				hideSlideIndicator();
				break;

		}
    	
    	// Returning true takes every event of a blocked gesture away from the children, so
    	// onTouchEvent can route them itself.
    	if (isSlidingEnabled) return super.onInterceptTouchEvent(ev); else return true;
    }


    public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
		    case MotionEvent.ACTION_UP:
			    hideSlideIndicator();
			    break;
	    }

	    if (isSlidingEnabled){
		    return super.onTouchEvent(event);
	    } else {
		    // Index 1 is the second child, which SlidingPaneLayout treats as the content pane.
		    View view = getChildAt(1);
		    if (view!=null) view.dispatchTouchEvent(event);
	    }

	    return(true);
    }
    
    
    private boolean isSwipeStartOnScrollEnableControl(ViewGroup group, int x, int y) {
    	boolean result=false;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = group.getChildAt(i);

            if ((child instanceof ViewPager) || (child instanceof SeekBar)) {
	    		int[] location = new int[2];
	    		child.getLocationOnScreen(location);            
	    		int left = location[0];
	    		int top = location[1];
	    		// Inclusive hit test in screen coordinates against the control's bounds. The
	    		// search is depth-first and stops at the first hit.
	    		result = (left<=x)&&(x<=left+child.getWidth()) && (top<=y)&&(y<=top+child.getHeight());
            } else if (child instanceof ViewGroup) {
                final boolean innerViewEnabled = isSwipeStartOnScrollEnableControl((ViewGroup)child, x, y);
                result=innerViewEnabled;
            }
            if (result) break;
        }
        return result;
    }

    private void showSlideIndicator(){
	    int color = Color.argb(150, 8, 127, 176);
	    if (contentSlideIndicator==null) contentSlideIndicator = (LinearLayout)findViewById(R.id.contentSlideIndicator);
        if (contentSlideIndicator!=null){
	        contentSlideIndicator.setBackgroundColor(color);
	        contentSlideIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideSlideIndicator(){
        if (contentSlideIndicator==null) contentSlideIndicator = (LinearLayout)findViewById(R.id.contentSlideIndicator);
        if (contentSlideIndicator!=null){
            contentSlideIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
