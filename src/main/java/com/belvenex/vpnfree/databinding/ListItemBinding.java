/*
 * Binds a list_item row: a RelativeLayout root that doubles as layout_item, holding two ImageViews
 * and three TextViews. inflate inflates R.layout.list_item, optionally attaches it to the parent,
 * and calls bind. bind resolves the children in order and builds the object only when all are
 * present, otherwise throwing NullPointerException with the first missing id. getRoot returns the
 * row root.
 */
package com.belvenex.vpnfree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belvenex.vpnfree.R;

public final class ListItemBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final ImageView imgQuality;

  @NonNull
  public final RelativeLayout layoutItem;

  @NonNull
  public final TextView textCity;

  @NonNull
  public final TextView textCountry;

  @NonNull
  public final TextView textIp;

  public ListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgFlag,
      @NonNull ImageView imgQuality, @NonNull RelativeLayout layoutItem,
      @NonNull TextView textCity, @NonNull TextView textCountry, @NonNull TextView textIp) {
    this.rootView = rootView;
    this.imgFlag = imgFlag;
    this.imgQuality = imgQuality;
    this.layoutItem = layoutItem;
    this.textCity = textCity;
    this.textCountry = textCountry;
    this.textIp = textIp;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflated row is returned directly because attachToRoot is false. Adding it afterwards
    // keeps bind working on the row rather than on the parent.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step records its id before searching, so breaking out of this block leaves id on the
    // first view not found; for example, if img_quality is absent, the message names img_quality
    // even when text_ip is missing too.
    missingId: {
      id = R.id.img_flag;
      ImageView imgFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgFlag == null) {
        break missingId;
      }

      id = R.id.img_quality;
      ImageView imgQuality = ViewBindings.findChildViewById(rootView, id);
      if (imgQuality == null) {
        break missingId;
      }

      // This step sits between lookups but needs no check, because the root serves as layout_item,
      // making layoutItem and rootView the same object. A root that is not a RelativeLayout throws
      // ClassCastException here, before text_city is searched.
      RelativeLayout layoutItem = (RelativeLayout) rootView;

      id = R.id.text_city;
      TextView textCity = ViewBindings.findChildViewById(rootView, id);
      if (textCity == null) {
        break missingId;
      }

      id = R.id.text_country;
      TextView textCountry = ViewBindings.findChildViewById(rootView, id);
      if (textCountry == null) {
        break missingId;
      }

      id = R.id.text_ip;
      TextView textIp = ViewBindings.findChildViewById(rootView, id);
      if (textIp == null) {
        break missingId;
      }

      // The constructor call lists the views in field order. Its cast of rootView repeats the one
      // above, so it cannot fail once that one passed.
      return new ListItemBinding((RelativeLayout) rootView, imgFlag, imgQuality, layoutItem,
          textCity, textCountry, textIp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
