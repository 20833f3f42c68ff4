package ro.m.ghidurban.POI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;

/**
 * ScrollView that does not scroll while a touch starts on a SeekBar, so the bar can be dragged.
 */
public class CustomScrollView extends ScrollView {

	private boolean	isSwipeDisabled	= false;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getRawX();
				int y = (int) ev.getRawY();
				// Decided once per gesture at ACTION_DOWN using screen coordinates, which match
				// getLocationOnScreen.
				isSwipeDisabled = isSwipeStartOnScrollEnableControl(this, x, y);
				break;

			case MotionEvent.ACTION_UP:
				// Reset on release so the next gesture is judged afresh.
				isSwipeDisabled = false;
				break;
		}

		// Intercepting routes the rest of the gesture to onTouchEvent, which hands it to the
		// content.
		return isSwipeDisabled || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;

		// While a SeekBar is being dragged, forward the events to the content instead of scrolling
		if (isSwipeDisabled) {
			View v = getChildAt(0);
			if (v != null) {
				// Shifted by the scroll into the content's own coordinates, then back.
				float dx = getScrollX() - v.getLeft();
				float dy = getScrollY() - v.getTop();
				ev.offsetLocation(dx, dy);
				v.dispatchTouchEvent(ev);
				ev.offsetLocation(-dx, -dy);
			}
			ret = true;
		} else {
			ret = super.onTouchEvent(ev);
		}

		return ret;
	}

	// Checks recursively whether the screen point lies on a SeekBar inside the group
	private boolean isSwipeStartOnScrollEnableControl(ViewGroup vg, int x, int y) {
		boolean ret = false;

		int count = vg.getChildCount();

		for (int i = 0; i < count; i++) {
			View v = vg.getChildAt(i);

			if (v instanceof SeekBar) {
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);

				int left = loc[0];
				int top = loc[1];

				// Bounds are inclusive on all four edges.
				ret = (left <= x && x <= v.getWidth() + left && top <= y && y <= v.getHeight() + top);

			} else if (v instanceof ViewGroup) {
				ret = isSwipeStartOnScrollEnableControl((ViewGroup) v, x, y);
			}

			if (ret) {
				break;
			}
		}

		return ret;
	}

}
