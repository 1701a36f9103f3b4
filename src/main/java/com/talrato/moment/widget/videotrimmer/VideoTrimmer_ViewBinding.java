/*
 * Butter Knife view binding for VideoTrimmer. The constructor looks up each view by id in source
 * and assigns it straight into the trimmer's fields, so those fields must be accessible from this
 * package. The findRequired lookups throw if an id is absent from the layout, and the typed
 * variants also check the view's class. unbind nulls the same fields and can succeed only once.
 */
package com.talrato.moment.widget.videotrimmer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class VideoTrimmer_ViewBinding implements Unbinder {
  private VideoTrimmer target;

  public VideoTrimmer_ViewBinding(VideoTrimmer target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mCeilView = Utils.findRequiredView(source, R.id.ceil, "field 'mCeilView'");
    target.mFloorView = Utils.findRequiredView(source, R.id.floor, "field 'mFloorView'");
    target.mStartView = Utils.findRequiredView(source, R.id.trimmer_start, "field 'mStartView'");
    target.mEndView = Utils.findRequiredView(source, R.id.trimmer_end, "field 'mEndView'");
    target.mTrimmerStart = Utils.findRequiredView(source, R.id.trimmer_start_view, "field 'mTrimmerStart'");
    target.mTrimmerEnd = Utils.findRequiredView(source, R.id.trimmer_end_view, "field 'mTrimmerEnd'");
    target.mIndicatorView = Utils.findRequiredView(source, R.id.indicator, "field 'mIndicatorView'");
    target.mDurationView = Utils.findRequiredView(source, R.id.duration, "field 'mDurationView'");
    target.mDurationTextView = Utils.findRequiredViewAsType(source, R.id.textview_duration, "field 'mDurationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoTrimmer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any second unbind call reaches the exception
    // above.
    this.target = null;

    target.mListView = null;
    target.mCeilView = null;
    target.mFloorView = null;
    target.mStartView = null;
    target.mEndView = null;
    target.mTrimmerStart = null;
    target.mTrimmerEnd = null;
    target.mIndicatorView = null;
    target.mDurationView = null;
    target.mDurationTextView = null;
  }
}
