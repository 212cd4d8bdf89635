/*
 * Binds VipFragment targets through the base binder and then finds list_view again, assigning
 * recyclerView a second time with the same view. Unbinding likewise clears recyclerView in the
 * base step and again here. The overridden createUnbinder makes the base bind return this
 * subclass's unbinder, which the cast relies on.
 */
package com.belvenex.vpnfree.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belvenex.vpnfree.R;

public class VipFragment$$ViewBinder<T extends VipFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list_view, "field 'recyclerView'");
    return unbinder;
  }

  @Override
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends VipFragment> extends BaseFragment$$ViewBinder.InnerUnbinder<T> {
    public InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      super.unbind(target);
      target.recyclerView = null;
    }
  }
}
