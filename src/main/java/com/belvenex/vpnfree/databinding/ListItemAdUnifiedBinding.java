/*
 * Binds the list_item_ad_unified layout, whose LinearLayout root is also the layout_item_ad view
 * and holds a TemplateView for a native ad. inflate works as in the other bindings here: it
 * inflates without attaching, optionally adds the view to the parent, then calls bind. bind
 * resolves the one child by id and throws NullPointerException naming native_ad_layout if it is
 * absent.
 */
package com.belvenex.vpnfree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.belvenex.vpnfree.R;

public final class ListItemAdUnifiedBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutItemAd;

  @NonNull
  public final TemplateView nativeAdLayout;

  public ListItemAdUnifiedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutItemAd, @NonNull TemplateView nativeAdLayout) {
    this.rootView = rootView;
    this.layoutItemAd = layoutItemAd;
    this.nativeAdLayout = nativeAdLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAdUnifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_ad_unified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAdUnifiedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The root itself is layout_item_ad, so it is taken by cast with no lookup or null check.
      // rootView and layoutItemAd therefore refer to the same object, and a non-LinearLayout root
      // throws ClassCastException before any search.
      LinearLayout layoutItemAd = (LinearLayout) rootView;

      id = R.id.native_ad_layout;
      TemplateView nativeAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdLayout == null) {
        break missingId;
      }

      // The repeated cast of rootView cannot fail once the cast above succeeded.
      return new ListItemAdUnifiedBinding((LinearLayout) rootView, layoutItemAd, nativeAdLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
