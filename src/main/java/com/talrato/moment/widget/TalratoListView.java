package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The older inbox's list: a ListView that is refreshed by pulling it down from its top. A pull
 * past a fifth of its height, let go, tells the refresh listener, once until onRefreshComplete.
 */
public class TalratoListView extends ListView {

  public interface OnRefreshListener {
    void onRefresh();
  }

  private OnRefreshListener refreshListener;
  private boolean refreshing;
  private float pullStartY = -1;

  public TalratoListView(Context context) {
    super(context);
  }

  public TalratoListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  /** The refresh that the listener started is done; the list may be pulled again. */
  public void onRefreshComplete() {
    refreshing = false;
  }

  private boolean atTop() {
    return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        pullStartY = atTop() ? event.getY() : -1;
        break;
      case MotionEvent.ACTION_MOVE:
        if (pullStartY < 0 && atTop()) pullStartY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        if (pullStartY >= 0 && event.getY() - pullStartY > getHeight() / 5f && !refreshing && refreshListener != null) {
          refreshing = true;
          refreshListener.onRefresh();
        }
        pullStartY = -1;
        break;
      case MotionEvent.ACTION_CANCEL:
        pullStartY = -1;
        break;
    }
    return super.onTouchEvent(event);
  }
}
