/*
 * Butter Knife binding for YsPlayBackListActivity. The constructor looks up the title, the two
 * time labels, the search label and the recording list, and assigns them to the activity's fields.
 * It also wires start, end, search and back to the activity's onViewClicked through debouncing
 * listeners, and onViewClicked chooses the action by view id. unbind nulls the fields and detaches
 * those four listeners.
 */
package com.dalvoza.itbgp.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;

public class YsPlayBackListActivity_ViewBinding implements Unbinder {
  private YsPlayBackListActivity target;

  /**
   * Kept only so unbind can remove the listener; the back view has no activity field at all.
   */
  private View startTimeView;

  private View endTimeView;

  private View searchView;

  private View backView;

  @UiThread
  public YsPlayBackListActivity_ViewBinding(final YsPlayBackListActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // One lookup serves two bindings: the view is cast to TextView for the field and also given
    // the click listener.
    view = Utils.findRequiredView(source, R.id.start_time_tv, "field 'startTimeTv' and method 'onViewClicked'");
    target.startTimeTv = Utils.castView(view, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_tv, "field 'endTimeTv' and method 'onViewClicked'");
    target.endTimeTv = Utils.castView(view, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_tv, "field 'searchTv' and method 'onViewClicked'");
    target.searchTv = Utils.castView(view, R.id.search_tv, "field 'searchTv'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // segment_rv gets no click listener here; row taps go through the adapter's item listener,
    // which the activity sets up.
    target.segmentRv = Utils.findRequiredViewAsType(source, R.id.segment_rv, "field 'segmentRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    YsPlayBackListActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.searchTv = null;
    target.segmentRv = null;

    // Detaching the listeners releases the activity that each anonymous listener captured.
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
