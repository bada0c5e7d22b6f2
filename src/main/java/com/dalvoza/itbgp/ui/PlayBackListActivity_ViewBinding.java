/*
 * Binds PlayBackListActivity's title, two time labels, search label and segment list to its
 * fields, and sends clicks on the time labels, search label and back view to its onViewClicked.
 * The four clickable views are kept so unbind can detach their listeners after clearing the
 * activity's fields. unbind works once per instance and throws on a second call.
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

public class PlayBackListActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here means the binding has already been released.
   */
  private PlayBackListActivity target;

  private View startTimeView;

  private View endTimeView;

  private View searchView;

  private View backView;

  @UiThread
  public PlayBackListActivity_ViewBinding(final PlayBackListActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    // Each time label is both a field and a click target, so it is looked up once and then cast;
    // the description names both uses for the failure message.
    view = Utils.findRequiredView(source, R.id.tv_startTime, "field 'startTimeTv' and method 'onViewClicked'");
    target.startTimeTv = Utils.castView(view, R.id.tv_startTime, "field 'startTimeTv'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_endTime, "field 'endTimeTv' and method 'onViewClicked'");
    target.endTimeTv = Utils.castView(view, R.id.tv_endTime, "field 'endTimeTv'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'searchTv' and method 'onViewClicked'");
    target.searchTv = Utils.castView(view, R.id.tv_search, "field 'searchTv'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.segmentRv = Utils.findRequiredViewAsType(source, R.id.rv_segment, "field 'segmentRv'", RecyclerView.class);
    // The back view has no field, so backView is the only reference unbind can use to remove its
    // listener.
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
    PlayBackListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.searchTv = null;
    target.segmentRv = null;

    // The activity fields are already null, but these saved references still reach the views, so
    // listeners that capture the activity can be removed.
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
