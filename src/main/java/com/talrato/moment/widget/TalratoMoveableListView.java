/*
 * A ListView whose vertical drags first move a separate layout by changing its top margin between
 * two limits, and only scroll the list once that layout reaches its top limit. onTouchEvent
 * switches between the two modes through state and bypasses the list's own handling while dragging
 * the layout. setMoveLayout and both limit setters must be called before a drag in drag mode,
 * since moveParams and moveLayout are used then. Item clicks are dropped when the finger was
 * released more than 10 pixels from where it went down.
 */
package com.talrato.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class TalratoMoveableListView extends ListView {

	/**
	 * Raw Y of the previous handled move; reset on each move past the threshold, so contentDiffY
	 * is a per-step delta.
	 */
	private float downY;
	/**
	 * Raw Y at touch-down; never updated during moves, so the 5 and 10 pixel checks measure
	 * distance from the touch-down point.
	 */
	private float lastY;

	/** 1 = move events drag moveLayout / 0 = move events scroll the list */
	private int state;

	private ViewGroup moveLayout;
	/**
	 * Top margin last applied to moveLayout; setLimitBottomY resets it, so the layout is taken to
	 * start at the bottom limit.
	 */
	private int currentY = 0;
	private RelativeLayout.LayoutParams moveParams;
	/** moveLayout可以移动到的最小topMargin */
	private int limitTopY;
	/** moveLayout可以移动到的最大topMargin */
	private int limitBottomY;
    boolean moved = false;

	/**
	 * Forwards item clicks only when the last release was not a drag.
	 */
	class MoveableItemClickListener implements AdapterView.OnItemClickListener {
		OnItemClickListener _l;
		MoveableItemClickListener(OnItemClickListener l) {
			_l = l;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (moved)
				return;
			_l.onItemClick(parent, view, position, id);
		}
	}

	public TalratoMoveableListView(Context context) {
		super(context);
		// Starts in drag mode, so the first moves move moveLayout instead of scrolling.
		state = 1;
	}

	public TalratoMoveableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = 1;
	}

	public TalratoMoveableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = 1;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		// A null listener is passed through unwrapped so it still clears the listener.
		super.setOnItemClickListener(l == null ? null : new MoveableItemClickListener(l));
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean result = true;

		// Screen coordinates, unaffected by this view's own position.
		float motionY = ev.getRawY();
		float DIFF = 1.0f;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downY = motionY;
			this.lastY = motionY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(lastY - motionY) > 5) {// 移动超过5个像素才算真正移动
				// DIFF is 1, so no scaling: touch-down at 300, a move to 320 gives a delta of 20.
				float contentDiffY = (motionY - this.downY) / DIFF;
				this.downY = motionY;

				// Returns to drag mode only when the finger moves down, the layout sits at its top
				// limit and the list shows its first row flush at the top; that move itself still
				// goes to the list.
				if (this.state == 0) {
					if (contentDiffY > 0 && currentY == limitTopY && getFirstVisiblePosition() == 0
							&& (getChildAt(0) == null || getChildAt(0).getTop() == 0)) {
						// 如果listview滚动到最顶部，moveLayout又是向下移动的
						this.state = 1;
					}
				} else {
					// moveLayout跟随手指移动，listview不滚动
					// 限定currentY在limitTopY与limitBottomY之间
					if (currentY + contentDiffY > limitBottomY) {
						// Clamp: currentY 180, delta 30, limitBottomY 200 gives 210, clamped to
						// 200.
						currentY = Math.min(Math.round(currentY + contentDiffY), limitBottomY);
					} else if (currentY + contentDiffY < limitTopY) {
						currentY = Math.max(Math.round(currentY + contentDiffY), limitTopY);
					} else {
						// The cast truncates, so a fraction such as 12.7 becomes 12 and the
						// remainder is lost for that step.
						currentY = (int) (currentY + contentDiffY);
					}

					moveParams.topMargin = currentY;
					moveLayout.setLayoutParams(moveParams);
					if (contentDiffY < 0 && currentY == limitTopY) {
						// moveLayout已经移到最顶部，交给listView滚动
						this.state = 0;
					}
					// Returning without calling super keeps the list from scrolling while the
					// layout follows the finger.
					return result;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// 移动超过10个像素视为拖动
			moved = Math.abs(motionY - lastY) > 10;
			break;
		}
		
		result = super.onTouchEvent(ev);
		return result;
	}
	
	/**
	 * The layout's params must be RelativeLayout.LayoutParams or the cast throws
	 * ClassCastException.
	 */
	public void setMoveLayout(ViewGroup moveLayout) {
		this.moveParams = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
		this.moveLayout = moveLayout;
	}

	/**
	 * Also snaps the tracked position to the bottom limit; the margin itself is applied only on
	 * the next drag step.
	 */
	public void setLimitBottomY(int limitBottomY) {
		this.limitBottomY = limitBottomY;
		this.currentY = limitBottomY;
	}

	public void setLimitTopY(int limitTopY) {
		this.limitTopY = limitTopY;
	}
}
