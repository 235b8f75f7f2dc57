/*
 * Connects RewardRecordFragment to its inflated layout. The constructor looks up each required
 * view by id in the source view, assigns it to the matching fragment field, and routes clicks on
 * the customer-service icon to goToKefu through a debouncing listener. unbind reverses this by
 * clearing the fields and the click listener.
 */
package com.quavizo.btgame.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;

public class RewardRecordFragment_ViewBinding<T extends RewardRecordFragment> implements Unbinder {
  protected T target;

  /**
   * The icon view is kept here so unbind can later remove its click listener.
   */
  private View kefuView;

  @UiThread
  public RewardRecordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.iv_no_data = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'iv_no_data'", ImageView.class);
    target.layoutNoData = Utils.findRequiredView(source, R.id.layout_no_data, "field 'layoutNoData'");
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'mRootView'", LinearLayout.class);
    target.mLRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mLRecyclerView'", XRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_kefu, "method 'goToKefu'");
    kefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToKefu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails at this point, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_no_data = null;
    target.layoutNoData = null;
    target.mRootView = null;
    target.mLRecyclerView = null;

    kefuView.setOnClickListener(null);
    kefuView = null;

    this.target = null;
  }
}
