/*
 * Collects typed, non-null references to the main content views under a ConstraintLayout root:
 * buttons, images, layout containers, a native ad template, a circular progress bar and a group of
 * text fields. Only the static bind builds it here, and AppBarMainBinding.bind calls it with its
 * content_view child, so the root given here is that child rather than a separately inflated
 * layout. bind resolves twenty-seven children by id in a fixed order. It then passes them, plus
 * the cast root, to the constructor, whose parameter order must match the order in that final
 * call.
 */
package com.belvenex.vpnfree.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.belvenex.vpnfree.R;

public final class ContentMainBinding {
  /**
   * This is the view handed to bind, cast to ConstraintLayout. A root of another type makes bind
   * fail with ClassCastException, but only after all twenty-seven child lookups have passed.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This field is declared as ImageButton while most clickable views here are Button.
   * findChildViewById returns its result under the generic type of the assignment, so a view of
   * another class under btn_connect raises ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ImageButton btnConnect;

  @NonNull
  public final Button btnUpgradePremium;

  @NonNull
  public final Button btnWebBrowser;

  @NonNull
  public final FrameLayout flAdplaceholder;

  @NonNull
  public final ImageView imgBrowser;

  @NonNull
  public final ImageView imgPower;

  @NonNull
  public final LinearLayout layoutAds;

  @NonNull
  public final RelativeLayout layoutButtonProgress;

  @NonNull
  public final LinearLayout layoutDetail;

  @NonNull
  public final LinearLayout layoutMapContainer;

  @NonNull
  public final LinearLayout layoutNativeContainer;

  @NonNull
  public final RelativeLayout layoutParent;

  @NonNull
  public final LinearLayout layoutProgressIp;

  @NonNull
  public final RelativeLayout layoutTopContent;

  @NonNull
  public final RelativeLayout layoutWebBrowser;

  /**
   * TemplateView comes from the Google native ads templates library. The same id,
   * native_ad_layout, is also bound by ListItemAdUnifiedBinding in its own layout.
   */
  @NonNull
  public final TemplateView nativeAdLayout;

  /**
   * This field has the CircularProgressBar type from a third-party library. Like every field here
   * it is final, set once in the constructor and never replaced.
   */
  @NonNull
  public final CircularProgressBar progressCircular;

  /**
   * This field is bound through R.id.scrollView, the only id in this class written in camelCase
   * rather than snake_case. Renaming it in the layout means changing that reference in bind.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textviewCity;

  @NonNull
  public final TextView textviewCountry;

  @NonNull
  public final TextView textviewDownloaded;

  @NonNull
  public final TextView textviewGuide;

  @NonNull
  public final TextView textviewIp;

  @NonNull
  public final TextView textviewIsp;

  @NonNull
  public final TextView textviewRegion;

  @NonNull
  public final TextView textviewStatus;

  @NonNull
  public final TextView textviewUploaded;

  public ContentMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnConnect,
      @NonNull Button btnUpgradePremium, @NonNull Button btnWebBrowser,
      @NonNull FrameLayout flAdplaceholder, @NonNull ImageView imgBrowser,
      @NonNull ImageView imgPower, @NonNull LinearLayout layoutAds,
      @NonNull RelativeLayout layoutButtonProgress, @NonNull LinearLayout layoutDetail,
      @NonNull LinearLayout layoutMapContainer, @NonNull LinearLayout layoutNativeContainer,
      @NonNull RelativeLayout layoutParent, @NonNull LinearLayout layoutProgressIp,
      @NonNull RelativeLayout layoutTopContent, @NonNull RelativeLayout layoutWebBrowser,
      @NonNull TemplateView nativeAdLayout, @NonNull CircularProgressBar progressCircular,
      @NonNull ScrollView scrollView, @NonNull TextView textviewCity,
      @NonNull TextView textviewCountry, @NonNull TextView textviewDownloaded,
      @NonNull TextView textviewGuide, @NonNull TextView textviewIp, @NonNull TextView textviewIsp,
      @NonNull TextView textviewRegion, @NonNull TextView textviewStatus,
      @NonNull TextView textviewUploaded) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnUpgradePremium = btnUpgradePremium;
    this.btnWebBrowser = btnWebBrowser;
    this.flAdplaceholder = flAdplaceholder;
    this.imgBrowser = imgBrowser;
    this.imgPower = imgPower;
    this.layoutAds = layoutAds;
    this.layoutButtonProgress = layoutButtonProgress;
    this.layoutDetail = layoutDetail;
    this.layoutMapContainer = layoutMapContainer;
    this.layoutNativeContainer = layoutNativeContainer;
    this.layoutParent = layoutParent;
    this.layoutProgressIp = layoutProgressIp;
    this.layoutTopContent = layoutTopContent;
    this.layoutWebBrowser = layoutWebBrowser;
    this.nativeAdLayout = nativeAdLayout;
    this.progressCircular = progressCircular;
    this.scrollView = scrollView;
    this.textviewCity = textviewCity;
    this.textviewCountry = textviewCountry;
    this.textviewDownloaded = textviewDownloaded;
    this.textviewGuide = textviewGuide;
    this.textviewIp = textviewIp;
    this.textviewIsp = textviewIsp;
    this.textviewRegion = textviewRegion;
    this.textviewStatus = textviewStatus;
    this.textviewUploaded = textviewUploaded;
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The labelled block is the single exit for every failed lookup. Leaving it skips the
    // constructor call and falls through to the error lines after the block, with id holding the
    // last id tried.
    missingId: {
      // The lookup order follows the field order. With several views absent, the message names
      // whichever comes first in this sequence; for example, if both btn_connect and textview_ip
      // are missing, only btn_connect is reported.
      id = R.id.btn_connect;
      ImageButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_upgrade_premium;
      Button btnUpgradePremium = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradePremium == null) {
        break missingId;
      }

      id = R.id.btn_web_browser;
      Button btnWebBrowser = ViewBindings.findChildViewById(rootView, id);
      if (btnWebBrowser == null) {
        break missingId;
      }

      id = R.id.fl_adplaceholder;
      FrameLayout flAdplaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flAdplaceholder == null) {
        break missingId;
      }

      id = R.id.img_browser;
      ImageView imgBrowser = ViewBindings.findChildViewById(rootView, id);
      if (imgBrowser == null) {
        break missingId;
      }

      id = R.id.img_power;
      ImageView imgPower = ViewBindings.findChildViewById(rootView, id);
      if (imgPower == null) {
        break missingId;
      }

      id = R.id.layout_ads;
      LinearLayout layoutAds = ViewBindings.findChildViewById(rootView, id);
      if (layoutAds == null) {
        break missingId;
      }

      id = R.id.layout_button_progress;
      RelativeLayout layoutButtonProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonProgress == null) {
        break missingId;
      }

      id = R.id.layout_detail;
      LinearLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.layout_map_container;
      LinearLayout layoutMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutMapContainer == null) {
        break missingId;
      }

      id = R.id.layout_native_container;
      LinearLayout layoutNativeContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutNativeContainer == null) {
        break missingId;
      }

      id = R.id.layout_parent;
      RelativeLayout layoutParent = ViewBindings.findChildViewById(rootView, id);
      if (layoutParent == null) {
        break missingId;
      }

      id = R.id.layout_progress_ip;
      LinearLayout layoutProgressIp = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgressIp == null) {
        break missingId;
      }

      id = R.id.layout_top_content;
      RelativeLayout layoutTopContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopContent == null) {
        break missingId;
      }

      id = R.id.layout_web_browser;
      RelativeLayout layoutWebBrowser = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebBrowser == null) {
        break missingId;
      }

      // This lookup finds native_ad_layout anywhere under this root, not only among its direct
      // children, so the template may be nested inside one of the containers bound above.
      id = R.id.native_ad_layout;
      TemplateView nativeAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdLayout == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textview_city;
      TextView textviewCity = ViewBindings.findChildViewById(rootView, id);
      if (textviewCity == null) {
        break missingId;
      }

      id = R.id.textview_country;
      TextView textviewCountry = ViewBindings.findChildViewById(rootView, id);
      if (textviewCountry == null) {
        break missingId;
      }

      id = R.id.textview_downloaded;
      TextView textviewDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (textviewDownloaded == null) {
        break missingId;
      }

      id = R.id.textview_guide;
      TextView textviewGuide = ViewBindings.findChildViewById(rootView, id);
      if (textviewGuide == null) {
        break missingId;
      }

      id = R.id.textview_ip;
      TextView textviewIp = ViewBindings.findChildViewById(rootView, id);
      if (textviewIp == null) {
        break missingId;
      }

      id = R.id.textview_isp;
      TextView textviewIsp = ViewBindings.findChildViewById(rootView, id);
      if (textviewIsp == null) {
        break missingId;
      }

      id = R.id.textview_region;
      TextView textviewRegion = ViewBindings.findChildViewById(rootView, id);
      if (textviewRegion == null) {
        break missingId;
      }

      id = R.id.textview_status;
      TextView textviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textviewStatus == null) {
        break missingId;
      }

      id = R.id.textview_uploaded;
      TextView textviewUploaded = ViewBindings.findChildViewById(rootView, id);
      if (textviewUploaded == null) {
        break missingId;
      }

      // This line is reached only if all twenty-seven lookups returned a view, so the object is
      // never built with a partly bound set of references.
      return new ContentMainBinding((ConstraintLayout) rootView, btnConnect, btnUpgradePremium,
          btnWebBrowser, flAdplaceholder, imgBrowser, imgPower, layoutAds, layoutButtonProgress,
          layoutDetail, layoutMapContainer, layoutNativeContainer, layoutParent, layoutProgressIp,
          layoutTopContent, layoutWebBrowser, nativeAdLayout, progressCircular, scrollView,
          textviewCity, textviewCountry, textviewDownloaded, textviewGuide, textviewIp, textviewIsp,
          textviewRegion, textviewStatus, textviewUploaded);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws rather than returning null, so callers always get either a complete binding or
    // an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
