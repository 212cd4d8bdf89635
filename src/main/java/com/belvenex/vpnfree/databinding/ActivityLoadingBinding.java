/*
 * Gives the loading screen's code typed references to its root layout, progress bar and two status
 * texts. inflate builds R.layout.activity_loading and passes the root to bind, which finds each
 * child by id and either returns a full binding or throws naming the first id it could not find;
 * getRoot is the view to set as content.
 */
package com.belvenex.vpnfree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belvenex.vpnfree.R;

/**
 * Binding for activity_loading: the progress bar and the two status texts.
 */
public final class ActivityLoadingBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textviewDownloading;

  @NonNull
  public final TextView textviewNetworkError;

  public ActivityLoadingBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView textviewDownloading, @NonNull TextView textviewNetworkError) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.textviewDownloading = textviewDownloading;
    this.textviewNetworkError = textviewNetworkError;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added afterwards, so bind works on the same tree
    // either way; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.progress_bar;
      // findChildViewById searches below rootView by id and its generic result is cast to the
      // declared type, so a view of another class under this id throws ClassCastException.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textview_downloading;
      TextView textviewDownloading = ViewBindings.findChildViewById(rootView, id);
      if (textviewDownloading == null) {
        break missingId;
      }

      id = R.id.textview_network_error;
      TextView textviewNetworkError = ViewBindings.findChildViewById(rootView, id);
      if (textviewNetworkError == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout, or this cast throws.
      return new ActivityLoadingBinding((RelativeLayout) rootView, progressBar,
          textviewDownloading, textviewNetworkError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
