/*
 * Binds the premium upgrade screen: a RelativeLayout root with five LinearLayout blocks, three
 * price texts and a spacer view. inflate builds R.layout.activity_upgrade_premium and hands the
 * root to bind, which looks up all nine children by id and builds the binding from them, or throws
 * with the resource name of the first child it cannot find. The fields are final, so each binding
 * keeps the views found at construction.
 */
package com.belvenex.vpnfree.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belvenex.vpnfree.R;

/**
 * Binding for activity_upgrade_premium: the blocks whose heights set viewPadding, the
 * subscription block and the three price texts. The buttons call onClick from the layout.
 */
public final class ActivityUpgradePremiumBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutClose;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutReasons;

  @NonNull
  public final LinearLayout layoutSubscribe;

  @NonNull
  public final TextView textviewPriceMonthly;

  @NonNull
  public final TextView textviewPriceOnetime;

  @NonNull
  public final TextView textviewPriceTrial;

  @NonNull
  public final View viewPadding;

  /**
   * Arguments are positional: five LinearLayouts and three TextViews share types, so keep the
   * order of the call at the end of bind.
   */
  public ActivityUpgradePremiumBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout layoutButtons, @NonNull LinearLayout layoutClose,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutReasons,
      @NonNull LinearLayout layoutSubscribe, @NonNull TextView textviewPriceMonthly,
      @NonNull TextView textviewPriceOnetime, @NonNull TextView textviewPriceTrial,
      @NonNull View viewPadding) {
    this.rootView = rootView;
    this.layoutButtons = layoutButtons;
    this.layoutClose = layoutClose;
    this.layoutContent = layoutContent;
    this.layoutReasons = layoutReasons;
    this.layoutSubscribe = layoutSubscribe;
    this.textviewPriceMonthly = textviewPriceMonthly;
    this.textviewPriceOnetime = textviewPriceOnetime;
    this.textviewPriceTrial = textviewPriceTrial;
    this.viewPadding = viewPadding;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradePremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_upgrade_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradePremiumBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run in the order of the constructor's parameters, so the id reported on failure is
    // the first missing one in that order.
    missingId: {
      id = R.id.layout_buttons;
      // Each lookup casts to the declared type: a view of another class at this id throws
      // ClassCastException instead of reaching the error path below.
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layout_close;
      LinearLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_reasons;
      LinearLayout layoutReasons = ViewBindings.findChildViewById(rootView, id);
      if (layoutReasons == null) {
        break missingId;
      }

      id = R.id.layout_subscribe;
      LinearLayout layoutSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscribe == null) {
        break missingId;
      }

      id = R.id.textview_price_monthly;
      TextView textviewPriceMonthly = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceMonthly == null) {
        break missingId;
      }

      id = R.id.textview_price_onetime;
      TextView textviewPriceOnetime = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceOnetime == null) {
        break missingId;
      }

      id = R.id.textview_price_trial;
      TextView textviewPriceTrial = ViewBindings.findChildViewById(rootView, id);
      if (textviewPriceTrial == null) {
        break missingId;
      }

      id = R.id.view_padding;
      // viewPadding is typed as plain View, so any view class at this id passes without a cast
      // error.
      View viewPadding = ViewBindings.findChildViewById(rootView, id);
      if (viewPadding == null) {
        break missingId;
      }

      // The cast makes a root that is not a RelativeLayout throw here, after all nine children
      // were found.
      return new ActivityUpgradePremiumBinding((RelativeLayout) rootView, layoutButtons,
          layoutClose, layoutContent, layoutReasons, layoutSubscribe, textviewPriceMonthly,
          textviewPriceOnetime, textviewPriceTrial, viewPadding);
    }
    // Reached only by a break; id still holds the lookup that failed, for example
    // R.id.layout_reasons when the first three were found and that block was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
