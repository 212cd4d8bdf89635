/*
 * Extends the base binding for FreeFragment targets. After the base binder fills recyclerView,
 * bind finds the pull-to-refresh layout, the spinner and the downloading text view by id and casts
 * each into its field. The cast of super.bind's result succeeds because createUnbinder is
 * overridden, so the base bind already built this subclass's InnerUnbinder. Its unbind clears the
 * base field first, then the three added fields.
 */
package com.belvenex.vpnfree.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belvenex.vpnfree.R;

public class FreeFragment$$ViewBinder<T extends FreeFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ptr_pull_to_refresh, "field 'ptrClassicFrameLayout'");
    target.ptrClassicFrameLayout = finder.castView(view, R.id.ptr_pull_to_refresh, "field 'ptrClassicFrameLayout'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.textview_downloading, "field 'downloadingTextView'");
    target.downloadingTextView = finder.castView(view, R.id.textview_downloading, "field 'downloadingTextView'");
    return unbinder;
  }

  @Override
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FreeFragment> extends BaseFragment$$ViewBinder.InnerUnbinder<T> {
    public InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      super.unbind(target);
      target.ptrClassicFrameLayout = null;
      target.spinner = null;
      target.downloadingTextView = null;
    }
  }
}
