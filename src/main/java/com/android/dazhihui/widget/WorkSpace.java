/*
 * Pages its children inside one frame. setCurrentPage leaves only the chosen child visible and
 * reports the index to the hosting WindowsManager. Every touch also goes through a gesture
 * detector whose horizontal flings step one page. onInterceptTouchEvent takes a clearly sideways
 * drag away from the children.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.dazhihui.WindowsManager;

/** 分页部件：每个子视图一页，只显示当前页；左右滑动换页，换页时通知界面 onIndexChanged */
public class WorkSpace extends FrameLayout {
	private int currentPage;
	private final GestureDetector detector;
	private final int touchSlop;
	private float downX, downY;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
				// A leftward fling (negative velocityX) goes to the next page and a rightward one
				// to the previous. The fling is dropped when vertical speed dominates or the
				// target falls outside 0..count-1, as with a left fling on the last page.
				int page = currentPage + (velocityX < 0 ? 1 : -1);
				if (Math.abs(velocityX) > Math.abs(velocityY) && page >= 0 && page < getChildCount()) {
					setCurrentPage(page);
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector is fed before normal dispatch, so flings are seen even when a child
		// consumes the events.
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/** 手指明显横向移动后由本部件接过手势，于是滑动只换页，不再是对子视图的点击 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		float dx = Math.abs(event.getX() - downX);
		// For example, with a slop of 16, a move of 20 across and 5 down is intercepted.
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(event.getY() - downY);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
		((WindowsManager) getContext()).onIndexChanged(page);
	}
}
