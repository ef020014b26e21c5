/*
 * Inspects every touch before the list handles it. A press records the start point and row. A move
 * that passes the touch slop sideways while staying within it vertically becomes a slide, and from
 * then on the list only receives one cancel event. On release, a slide that is long or fast enough
 * reports its direction and adapter position to the listener. The velocity tracker lives from
 * press until release or cancel.
 */
package com.gardarel.ncp.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 说明：可左右滑动条目的ListView。在某一行上横向滑动时，通过RemoveListener报告滑动方向和该行在适配器中的位置；
 * 本控件不删除该行，由监听者决定如何处理（确认删除、显示删除图标等）
 */
public class SlideCutListView extends ListView {
	/** 认定为快速滑动的横向速度（像素/秒） */
	private static final int SNAP_VELOCITY = 600;
	/** 滑动监听 */
	private RemoveListener mRemoveListener;
	/** 系统认定为滑动的最小距离 */
	private int touchSlop;
	private VelocityTracker velocityTracker;
	/** 按下时的坐标和所在行 */
	private float downX, downY;
	private int slidePosition = INVALID_POSITION;
	/** 是否正在横向滑动 */
	private boolean isSlide = false;

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 说明：设置滑动监听
	 */
	public void setRemoveListener(RemoveListener removeListener) {
		this.mRemoveListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// This is INVALID_POSITION when the press is not on a row, which blocks any slide for
			// this gesture.
			slidePosition = pointToPosition((int) downX, (int) downY);
			isSlide = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			// Each gesture gets a fresh tracker; a leftover one from a gesture that never saw UP
			// or CANCEL is recycled first.
			velocityTracker = VelocityTracker.obtain();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过最小距离且纵向未动时认定为横向滑动，取消列表自身的点击和滚动
			if (!isSlide && slidePosition != INVALID_POSITION && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				isSlide = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The synthetic cancel clears the list's pressed state and any pending click or
				// scroll, because the events that follow bypass super.
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		default:
			break;
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		if (!isSlide) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// Units of 1000 give pixels per second, the unit SNAP_VELOCITY uses.
			velocityTracker.computeCurrentVelocity(1000);
			float deltaX = ev.getX() - downX;
			// 滑过四分之一宽度或速度足够快时报告
			if (Math.abs(deltaX) > getWidth() / 4 || Math.abs(velocityTracker.getXVelocity()) > SNAP_VELOCITY) {
				// ListView positions count header rows: with one header, row 3 is reported as
				// adapter position 2. Footer rows fail the range check and are not reported.
				int position = slidePosition - getHeaderViewsCount();
				if (mRemoveListener != null && position >= 0
						&& position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					mRemoveListener.removeItem(deltaX > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT, position);
				}
			}
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			isSlide = false;
			velocityTracker.recycle();
			velocityTracker = null;
		}
		// Every event of a slide is consumed here.
		return true;
	}

	/**
	 * 滑动方向：RIGHT向右滑，LEFT向左滑
	 */
	public enum RemoveDirection {
		RIGHT, LEFT
	}

	/**
	 * 说明：条目横向滑动的回调，position为该行在适配器中的位置
	 */
	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}
}
