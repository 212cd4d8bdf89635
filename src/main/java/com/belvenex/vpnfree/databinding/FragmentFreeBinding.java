/*
 * Binds the fragment_free layout: a ConstraintLayout root holding a RecyclerView, a Spinner, a
 * SwipeRefreshLayout and a TextView. inflate creates the view tree and feeds it to bind, while
 * bind alone can wrap a tree that was inflated elsewhere. getRoot returns the root view so a
 * caller can attach or return it.
 */
package com.belvenex.vpnfree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.belvenex.vpnfree.R;

public final class FragmentFreeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textviewDownloading;

  public FragmentFreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull Spinner spinner,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView textviewDownloading) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.spinner = spinner;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textviewDownloading = textviewDownloading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the parent supply layout params, and it
    // makes inflate return the new root rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.fragment_free, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException. A null parent
    // with false simply inflates without parent layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups stop at the first null, leaving id set to that view's id for the message below.
    // swipe_refresh_layout is searched through the whole subtree, so recycler_view may sit inside
    // it.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textview_downloading;
      TextView textviewDownloading = ViewBindings.findChildViewById(rootView, id);
      if (textviewDownloading == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a non-ConstraintLayout root
      // surfaces as ClassCastException rather than the missing-view error.
      return new FragmentFreeBinding((ConstraintLayout) rootView, recyclerView, spinner,
          swipeRefreshLayout, textviewDownloading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
