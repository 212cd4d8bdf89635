/*
 * Binds MainActivity's own views, colours and strings once the base class's bindings are done.
 * Each view is looked up by id in the source and then cast to the field's declared type. Colours
 * are resolved against the context's current theme, and strings are read from its resources. The
 * unbinder produced by the base bind is reused and returned as is, so this subclass adds no
 * unbinding work of its own.
 */
package com.belvenex.vpnfree.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.belvenex.vpnfree.R;

public class MainActivity$$ViewBinder<T extends com.belvenex.vpnfree.activity.MainActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The base class binds its own fields first, so its views exist before anything below runs.
    // The cast assumes super.bind returns an InnerUnbinder; createUnbinder below is overridden to
    // supply this class's InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error carrying the quoted field description if the layout has
    // no view with this id, so every id in this list must be present in the bound layout.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    // castView converts the found View to the field's declared type; a mismatch between layout
    // element and field type fails here, again naming the field in the message.
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.img_flag, "field 'flagImageView'");
    target.flagImageView = finder.castView(view, R.id.img_flag, "field 'flagImageView'");
    view = finder.findRequiredView(source, R.id.textview_country, "field 'countryTextView'");
    target.countryTextView = finder.castView(view, R.id.textview_country, "field 'countryTextView'");
    view = finder.findRequiredView(source, R.id.btn_upgrade_premium, "field 'premiumButton'");
    target.premiumButton = finder.castView(view, R.id.btn_upgrade_premium, "field 'premiumButton'");
    view = finder.findRequiredView(source, R.id.layout_parent, "field 'parentLayout'");
    target.parentLayout = finder.castView(view, R.id.layout_parent, "field 'parentLayout'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.layout_detail, "field 'detailLayout'");
    target.detailLayout = finder.castView(view, R.id.layout_detail, "field 'detailLayout'");
    view = finder.findRequiredView(source, R.id.btn_connect, "field 'connectButton'");
    target.connectButton = finder.castView(view, R.id.btn_connect, "field 'connectButton'");
    view = finder.findRequiredView(source, R.id.progress_circular, "field 'circularProgressBar'");
    target.circularProgressBar = finder.castView(view, R.id.progress_circular, "field 'circularProgressBar'");
    view = finder.findRequiredView(source, R.id.textview_status, "field 'statusTextView'");
    target.statusTextView = finder.castView(view, R.id.textview_status, "field 'statusTextView'");
    view = finder.findRequiredView(source, R.id.img_power, "field 'powerImageView'");
    target.powerImageView = finder.castView(view, R.id.img_power, "field 'powerImageView'");
    view = finder.findRequiredView(source, R.id.textview_guide, "field 'guideTextView'");
    target.guideTextView = finder.castView(view, R.id.textview_guide, "field 'guideTextView'");
    view = finder.findRequiredView(source, R.id.layout_top_content, "field 'topContentLayout'");
    target.topContentLayout = finder.castView(view, R.id.layout_top_content, "field 'topContentLayout'");
    view = finder.findRequiredView(source, R.id.layout_button_progress, "field 'buttonProgressLayout'");
    target.buttonProgressLayout = finder.castView(view, R.id.layout_button_progress, "field 'buttonProgressLayout'");
    view = finder.findRequiredView(source, R.id.textview_downloaded, "field 'downloadedTextView'");
    target.downloadedTextView = finder.castView(view, R.id.textview_downloaded, "field 'downloadedTextView'");
    view = finder.findRequiredView(source, R.id.textview_uploaded, "field 'uploadedTextView'");
    target.uploadedTextView = finder.castView(view, R.id.textview_uploaded, "field 'uploadedTextView'");
    view = finder.findRequiredView(source, R.id.layout_progress_ip, "field 'loadingIpProgress'");
    target.loadingIpProgress = finder.castView(view, R.id.layout_progress_ip, "field 'loadingIpProgress'");
    view = finder.findRequiredView(source, R.id.textview_country_detail, "field 'countryDetailTextView'");
    target.countryDetailTextView = finder.castView(view, R.id.textview_country_detail, "field 'countryDetailTextView'");
    view = finder.findRequiredView(source, R.id.textview_ip, "field 'ipTextView'");
    target.ipTextView = finder.castView(view, R.id.textview_ip, "field 'ipTextView'");
    view = finder.findRequiredView(source, R.id.layout_map_container, "field 'containerMapLayout'");
    target.containerMapLayout = finder.castView(view, R.id.layout_map_container, "field 'containerMapLayout'");
    view = finder.findRequiredView(source, R.id.layout_ads_repost, "field 'adsRepostLayout'");
    target.adsRepostLayout = finder.castView(view, R.id.layout_ads_repost, "field 'adsRepostLayout'");
    // The frame that MainActivity fills with native ads and empties for premium users.
    view = finder.findRequiredView(source, R.id.fl_adplaceholder_content, "field 'nativeFrameLayout'");
    target.nativeFrameLayout = finder.castView(view, R.id.fl_adplaceholder_content, "field 'nativeFrameLayout'");
    // Resources come from the same context that the views were found in, so colours and strings
    // match its configuration.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // Utils.getColor resolves each colour with the theme passed in, so themed colour resources
    // give this activity's values. The two "Disconnect" colours are the ones MainActivity shows
    // while connected.
    target.colorPrimary = Utils.getColor(res, theme, R.color.colorPrimary);
    target.colorPrimaryDark = Utils.getColor(res, theme, R.color.colorPrimaryDark);
    target.colorPrimaryDisconnect = Utils.getColor(res, theme, R.color.colorPrimaryDisconnect);
    target.colorPrimaryDarkDisconnect = Utils.getColor(res, theme, R.color.colorPrimaryDarkDisconnect);

    // Strings are read once at bind time and held as plain fields on the activity.
    target.appName = res.getString(R.string.app_name);
    target.textConnected = res.getString(R.string.connected);
    target.textConnecting = res.getString(R.string.connecting);
    target.networkErrorMsg = res.getString(R.string.network_error_message);
    target.textOptimalServer = res.getString(R.string.optimal_server);
    target.textServerErrorLoadingProfile = res.getString(R.string.server_error_loading_profile);
    return unbinder;
  }

  /**
   * Overridden so that the base binding code, if it calls createUnbinder, produces this subclass's
   * InnerUnbinder, which the cast in bind relies on.
   */
  @Override public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Declares no fields and no unbind work; everything is left to the base InnerUnbinder, because
   * only resources and views are bound here.
   */
  protected static class InnerUnbinder<T extends com.belvenex.vpnfree.activity.MainActivity> extends BaseActivity$$ViewBinder.InnerUnbinder<T> {
    public InnerUnbinder(T target) {
      super(target);
    }
  }
}
