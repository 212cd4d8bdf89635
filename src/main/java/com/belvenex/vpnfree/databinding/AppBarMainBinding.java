/*
 * Holds typed references to the views of an app bar layout whose root is a CoordinatorLayout,
 * including a nested ContentMainBinding for the content_view child. The static bind is the only
 * way shown to build one from a view tree. It looks up each required child by id and hands
 * content_view to ContentMainBinding.bind. It constructs the object only when every lookup
 * succeeded, and otherwise throws a NullPointerException naming the resource id that was missing.
 */
package com.belvenex.vpnfree.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.belvenex.vpnfree.R;

public final class AppBarMainBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Button btnChangeServer;

  @NonNull
  public final ContentMainBinding contentView;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final TextView textviewCountry;

  @NonNull
  public final Toolbar toolbar;

  public AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnChangeServer,
      @NonNull ContentMainBinding contentView, @NonNull ImageView imgFlag,
      @NonNull TextView textviewCountry, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnChangeServer = btnChangeServer;
    this.contentView = contentView;
    this.imgFlag = imgFlag;
    this.textviewCountry = textviewCountry;
    this.toolbar = toolbar;
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step sets id before its lookup, so a null result breaks out with id still naming the
    // view that failed. Lookups run in a fixed order, so only the first absent view is reported.
    missingId: {
      id = R.id.btn_change_server;
      Button btnChangeServer = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeServer == null) {
        break missingId;
      }

      id = R.id.content_view;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }
      // ContentMainBinding.bind throws on its own missing views, so an error raised here names an
      // id from the content layout rather than one from this layout.
      ContentMainBinding binding_contentView = ContentMainBinding.bind(contentView);

      id = R.id.img_flag;
      ImageView imgFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgFlag == null) {
        break missingId;
      }

      id = R.id.textview_country;
      TextView textviewCountry = ViewBindings.findChildViewById(rootView, id);
      if (textviewCountry == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a root that is not a CoordinatorLayout
      // fails here with ClassCastException.
      return new AppBarMainBinding((CoordinatorLayout) rootView, btnChangeServer,
          binding_contentView, imgFlag, textviewCountry, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
