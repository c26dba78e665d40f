/*
 * Wraps one child view and lets a downward drag shift it. When the drag is released far enough,
 * the registered listener is told to refresh. startY carries the gesture from interception to
 * touch handling, and refreshing blocks new pulls until onRefreshComplete runs.
 */
package com.nornemex.shop.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one refreshable child (given in the layout). A pull down while the child is ready for it,
 * let go past the threshold, calls the listener once and keeps the child shifted down until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private OnRefreshListener<T> onRefreshListener;
	private final int touchSlop;
	/**
	 * This is 60dp in pixels, for example 120 at density 2. The child moves half the finger's
	 * travel, so the finger must move 240.
	 */
	private final int threshold;
	/**
	 * A negative value means the current gesture is not a pull.
	 */
	private float startY = -1;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @return true when a pull down may start, e.g. the child is scrolled to its top
	 */
	protected abstract boolean isReadyForPull();

	@SuppressWarnings("unchecked")
	public T getRefreshableView() {
		// The unchecked cast assumes the first child really is a T.
		return (T) getChildAt(0);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		if (getRefreshableView() != null) {
			getRefreshableView().setTranslationY(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A pull can begin only when no refresh is running, a child exists, and the subclass
			// says it is ready.
			startY = !refreshing && getRefreshableView() != null && isReadyForPull() ? ev.getY() : -1;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startY >= 0) {
			// Only a downward move past the touch slop is intercepted. From then on, events come
			// to onTouchEvent instead of the child.
			return ev.getY() - startY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (startY < 0) {
			return super.onTouchEvent(ev);
		}
		// The child follows the finger at half its travel.
		float pull = Math.max(0, ev.getY() - startY) / 2;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				getRefreshableView().setTranslationY(pull);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only a real release past the threshold refreshes. CANCEL, a short pull, or no
				// listener all spring back to 0.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= threshold && onRefreshListener != null) {
					refreshing = true;
					// The child is held at the threshold until onRefreshComplete resets it.
					getRefreshableView().setTranslationY(threshold);
					onRefreshListener.onRefresh(this);
				} else {
					getRefreshableView().setTranslationY(0);
				}
				break;
		}
		return true;
	}
}
