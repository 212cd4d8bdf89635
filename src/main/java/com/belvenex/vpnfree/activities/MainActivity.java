/*
 * Runs the app's main screen: it picks a server, starts and stops an OpenVPN connection through
 * the de.blinkt.openvpn library, and redraws the screen as the connection moves through the
 * STATUS_VPN states. A connect press goes through prepareVpnToStart, loadVpnProfile and startVpn,
 * and the VPN permission result returns in onActivityResult, which launches the profile. Status
 * changes arrive in updateState and reach updateUIWithConnectionStatus on the UI thread; that
 * method retries failed free servers and calls setupStatusUI, the only place that assigns
 * statusVpn. Once connected, a map shows either an IP lookup result or the server's country.
 * Lifecycle methods bind the VPN service and register the listeners, and ads, purchases and
 * analytics hang off these steps.
 */
package com.belvenex.vpnfree.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.chiaseapk.dialog.Alert;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvenex.module.browser.Activity.BrowserActivity;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.animation.ResizeAnimation;
import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;
import com.belvenex.vpnfree.databinding.ActivityMainBinding;
import com.belvenex.vpnfree.helpers.AdsManager;
import com.belvenex.vpnfree.helpers.AlarmManagerHelper;
import com.belvenex.vpnfree.helpers.DownloadManager;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.belvenex.vpnfree.helpers.NDKNativeKeyHelper;
import com.belvenex.vpnfree.helpers.PreferencesHelper;
import com.belvenex.vpnfree.helpers.RateAppHelper;
import com.belvenex.vpnfree.interfaces.UserInteractionRepositoryObserver;
import com.belvenex.vpnfree.models.Country;
import com.belvenex.vpnfree.models.FreeServer;
import com.belvenex.vpnfree.models.PremiumServer;
import com.belvenex.vpnfree.models.Server;
import com.belvenex.vpnfree.observable.UserInteractionRepository;
import com.belvenex.vpnfree.utils.AnalyticsUtils;
import com.belvenex.vpnfree.utils.BitmapGenerator;
import com.belvenex.vpnfree.utils.ConnectivityReceiver;
import com.belvenex.vpnfree.utils.FileUtils;
import com.belvenex.vpnfree.utils.IDefines;
import com.belvenex.vpnfree.utils.MapCreator;
import com.belvenex.vpnfree.utils.NavigationViewUtils;
import com.belvenex.vpnfree.utils.Utils;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Implements ByteCountListener and StateListener so VpnStatus can push traffic totals and
 * connection levels; both are registered in onResume and removed in onStop.
 */
public class MainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, VpnStatus.ByteCountListener, VpnStatus.StateListener, UserInteractionRepositoryObserver {

	/**
	 * Request code for the system VPN permission dialog; startVpn also passes it straight to
	 * onActivityResult when permission is already held.
	 */
	private static final int START_VPN_PROFILE = 70;

	/**
	 * Request code for SelectServerActivity, whose result carries the chosen server under
	 * SERVER_SELECTED.
	 */
	private static final int SERVER_ACTIVITY_CODE = 100;

	//---------------------------------------------------------------------------------------------------
	public ActivityMainBinding binding;

	//---------------------------------------------------------------------------------------------------
	@Nullable
	public Server currentServer = null;

	/**
	 * True until the first onResume ends; saved in onSaveInstanceState and restored in onCreate,
	 * so a recreated activity doesn't open the upgrade screen again.
	 */
	public boolean isFirstOpen = true;

	/**
	 * While true, the next onResume shows no interstitial; it starts true, is set before the
	 * upgrade screen from showUpgradeActivityIfNeed or the VPN permission dialog opens, and is
	 * cleared at the end of every onResume.
	 */
	public boolean cancelNextAds = true;

	/**
	 * Result of bindService in onResume; onPause unbinds only when it is true.
	 */
	public boolean isBindedService = false;

	/**
	 * Whether the top area has been animated to its raised, connected height, so the normal and
	 * connecting cases know to slide it back down.
	 */
	public boolean isMovedUp = false;

	/**
	 * Makes onResume size the top area only the first time.
	 */
	public boolean isSetupedHeightTop = false;

	/**
	 * Set on LEVEL_START and cleared when a new attempt starts or a not-connected level is
	 * handled; tells updateUIWithConnectionStatus that a drop belongs to an attempt already under
	 * way.
	 */
	public boolean startedConnect = false;

	/**
	 * True when the ending connection was asked for (button, server change, or a drop after being
	 * connected); it blocks automatic retries and failure logging.
	 */
	public boolean userWantDisconnect = false;

	/**
	 * Set once a native ad arrives in the scroll area; updateViews loads another only while it is
	 * false.
	 */
	public boolean loadedScrollNativeAd = false;

	/**
	 * Lets reloadAdsAfterConnected do its reload at most once for this activity; it is only ever
	 * set to true.
	 */
	public boolean reloadedAdsAfterConnected = false;

	/**
	 * Time the last VPN launch began, reset in onActivityResult; stopVpn uses it to hold a stop
	 * until 2000 ms after launch.
	 */
	public long timeStartConnectMillis = System.currentTimeMillis();

	/**
	 * Starts as empty so the first setupStatusUI call always applies, since no caller ever asks
	 * for empty.
	 */
	public STATUS_VPN statusVpn = STATUS_VPN.empty;

	/**
	 * Built by loadVpnProfile and launched in onActivityResult.
	 */
	@Nullable
	public VpnProfile vpnProfile;

	/**
	 * Binder to the OpenVPN service, set and cleared by serviceConnection; static, so every
	 * instance of this activity shares it.
	 */
	@Nullable
	public static IOpenVPNServiceInternal openVPNService;

	/**
	 * Forty-second watchdog for the current free-server attempt; null when none is running.
	 */
	public WaitConnectionAsync waitConnection;

	public BillingClientLifecycle billingClientLifecycle;

	//---------------------------------------------------------------------------------------------------
	public LinearLayout navHeaderLayout;

	//---------------------------------------------------------------------------------------------------
	public MapView mapView;

	/**
	 * Layer list of mapView, filled by MapCreator and used to add and remove markers.
	 */
	public Layers layers;

	/**
	 * Markers currently on the map, taken off before new ones are placed.
	 */
	public List<Marker> markerList;

	//---------------------------------------------------------------------------------------------------
	public ConnectionStatus oldConnectionStatus = ConnectionStatus.LEVEL_NOTCONNECTED;

	/**
	 * IPs of free servers that failed during the current connect request; excluded when picking a
	 * retry, cleared on each connect press and capped at 20 by newConnecting.
	 */
	public final List<String> oldFailedIps = new ArrayList<>();

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new Alert(this);

		super.onCreate(savedInstanceState);
		// The binding must exist before everything below, since almost every step reads views from
		// it.
		binding = ActivityMainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		// adsLayout is read by the top-area height formulas, so it is set right after inflation.
		adsLayout = binding.appBarMain.contentView.layoutAds;

		VPNFreeApplication app = (VPNFreeApplication) getApplication();
		billingClientLifecycle = app.getBillingClientLifecycle();

		PreferencesHelper.setMainActivityAlive(true);

		// A fresh start keeps the default true.
		if(savedInstanceState != null)
			isFirstOpen = savedInstanceState.getBoolean("isFirstOpen");

		// Unregistered in onDestroy.
		UserInteractionRepository.getInstance().registerObserver(this);

		setSupportActionBar(binding.appBarMain.toolbar);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		//--------------------------------------------------------
		View headerView = binding.navView.getHeaderView(0);
		// Kept because setupStatusUI recolors the drawer header for each status.
		navHeaderLayout = headerView.findViewById(R.id.layout_nav_header);

		setupNavigationView();

		// Sets the drawer items and upgrade button height from the purchase state before the rest
		// of the screen is built.
		updateViews();
		initMap();
		// Must run before initCurrentServer, which takes the first row of the server table; on an
		// empty table the bundled servers fill it first.
		loadLocalServersIfEmpty();
		initCurrentServer();
		showCurrentServer();
		subscribeUI();
		setupListeners();

		scheduleDownloadFreeServers();

		// Notifications from the VPN service open this activity.
		OpenVPNService.setNotificationActivityClass(MainActivity.class);

		// Only a fresh start offers the upgrade screen.
		if (isFirstOpen)
			showUpgradeActivityIfNeed();

		logEventPackageName();
		//--------------------------------------------------------
		new Handler().postDelayed(() -> {
			// First-open and user-type events are sent 3 seconds after creation.
			logFirstOpenApp();
			logEventTypeUserOpenApp();
		}, 3000);
	}

	//---------------------------------------------------------------------------------------------------
	private void showUpgradeActivityIfNeed() {
		// Posted 100 ms later and skipped for premium users or while an app-open ad is on screen;
		// cancelNextAds is set first so returning from the upgrade screen shows no interstitial.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (!IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
				if (!VPNFreeApplication.instance.isAppOpenAdShowing()) {
					cancelNextAds = true;
					openUpgradeActivity(false);
				}
			}
		}, 100);
	}

	//---------------------------------------------------------------------------------------------------
	private void setupNavigationView() {
		// The toggle links the toolbar's drawer icon to the drawer, and syncState sets the icon to
		// match the drawer's current open or closed state.
		ActionBarDrawerToggle toggle =
				new ActionBarDrawerToggle(this, binding.drawerLayout, binding.appBarMain.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		binding.drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		binding.navView.setNavigationItemSelectedListener(this);
	}

	//---------------------------------------------------------------------------------------------------
	public void setNavMenuItemThemeColors(int color) {
		int defaultNavigationItemColor = Color.parseColor("#000000");

		// ColorStateList picks the first state set that matches, so state_checked must stay first:
		// a checked item gets the given color, any other enabled item gets black.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_checked },
				new int[] { android.R.attr.state_enabled },
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }
		};

		int[] colors = new int[] {
				color,
				defaultNavigationItemColor,
				defaultNavigationItemColor,
				defaultNavigationItemColor,
				defaultNavigationItemColor
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);

		binding.navView.setItemTextColor(colorStateList);
		// Icons take the given color in every state.
		binding.navView.setItemIconTintList(ColorStateList.valueOf(color));

	}

	//---------------------------------------------------------------------------------------------------
	private void setHeightTopContent() {
		// Heights are known only after layout, so the work runs in a one-shot global layout
		// listener that removes itself on its first call.
		binding.appBarMain.contentView.layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				binding.appBarMain.contentView.layoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int layoutParentHeight = binding.appBarMain.contentView.layoutParent.getHeight();
				int spaceHeight = binding.appBarMain.contentView.layoutButtonProgress.getHeight();
				int adsAreaHeight = adsLayout.getHeight();
				int btnUpgradeHeight = binding.appBarMain.contentView.btnUpgradePremium.getHeight();
				// Half of the parent height plus the button area, minus ads and upgrade button:
				// for 1000, 200, 100 and 150 px this gives (1000 + 200 - 100 - 150) / 2 = 475 px.
				// Premium users have a 0 px upgrade button, so their top area is taller.
				int heightLayoutTopContent = (layoutParentHeight + spaceHeight - adsAreaHeight - btnUpgradeHeight) / 2;

				LinearLayout.LayoutParams layoutTopContentParams = (LinearLayout.LayoutParams) binding.appBarMain.contentView.layoutTopContent.getLayoutParams();
				layoutTopContentParams.height = heightLayoutTopContent;
				binding.appBarMain.contentView.layoutTopContent.setLayoutParams(layoutTopContentParams);
			}
		});
	}

	//---------------------------------------------------------------------------------------------------
	private void initMap() {
		// The mapsforge graphic factory must exist before any MapView or marker bitmap is made.
		AndroidGraphicFactory.createInstance(getApplication());

		mapView = new MapView(this);
		mapView.setClickable(false);
		mapView.getMapScaleBar().setVisible(false);
		mapView.setBuiltInZoomControls(false);
		// Zoom is held between levels 1 and 2 and clicks are off, so the map serves only as a
		// picture.
		mapView.setZoomLevelMin((byte) 1);
		mapView.setZoomLevelMax((byte) 2);
		mapView.setZoomLevel((byte) 2); // Set zoom level.
		mapView.getModel().displayModel.setBackgroundColor(ContextCompat.getColor(this, R.color.mapBackground));

		layers = mapView.getLayerManager().getLayers();
		MapCreator mapCreator = new MapCreator(this, layers);
		// Draws the world outline from a bundled GeoJSON file into the layer list.
		mapCreator.parseGeoJson("world_map.geo.json");

		binding.appBarMain.contentView.layoutMapContainer.addView(mapView);
	}

	//---------------------------------------------------------------------------------------------------
	private void scheduleDownloadFreeServers() {
		AlarmManagerHelper.scheduleDownloadServers(getBaseContext());
	}

	//---------------------------------------------------------------------------------------------------
	private void loadLocalServersIfEmpty() {
		// Only when the table is empty: bundled servers are parsed in so a server exists at once,
		// and a download is started.
		if (databaseHelper.getServersCount() == 0) {
			FileUtils.parseLocalServers(databaseHelper);
			DownloadManager.getInstance().downloadServers();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void reloadAdsAfterConnected() {
		// Skipped for premium users or with no network; reloadedAdsAfterConnected then stays
		// false, so the next connection tries again.
		if (!IAPHelper.Companion.getInstance().hasUpgradedPremium() && ConnectivityReceiver.isConnected()) {
			// Cleared so the native ad callback marks the new ad as loaded.
			loadedScrollNativeAd = false;
			reloadedAdsAfterConnected = true;
			checkToShowBanner();
			loadNativeAdScrollView();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void subscribeUI() {
		//--------------------------------------------------------
		billingClientLifecycle.getPurchaseUpdateEvent().observe(this, billingEvent ->
				this.runOnUiThread(this::updateViews)
		);
	}

	//---------------------------------------------------------------------------------------------------
	private void updateViews() {
		// Runs at creation and after each purchase event, so every view here is recomputed from
		// hasUpgradedPremium rather than toggled.
		Menu navMenu = binding.navView.getMenu();
		navMenu.findItem(R.id.nav_upgrade).setVisible(!IAPHelper.Companion.getInstance().hasUpgradedPremium());
		navMenu.findItem(R.id.nav_restore).setVisible(!IAPHelper.Companion.getInstance().hasUpgradedPremium());
		changeHeightUpgradeButton();

		// Premium: ads are removed, the native container is emptied, and the top area is resized
		// if idle. Free: a premium server left while idle is swapped out, and a native ad is
		// loaded if none has arrived.
		if (IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
			removeAds();
			updateHeightButtonLayout();

			binding.appBarMain.contentView.layoutNativeContainer.setVisibility(View.GONE);
			binding.appBarMain.contentView.layoutNativeContainer.removeAllViews();
		} else {
			switchToFreeServerIfNeed();

			if (!loadedScrollNativeAd)
				loadNativeAdScrollView();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void updateHeightButtonLayout() {
		// Only the idle layout is resized here; the slide animations size the others.
		if (statusVpn == STATUS_VPN.normal)
			setHeightTopContent();
	}

	//---------------------------------------------------------------------------------------------------
	private void changeHeightUpgradeButton() {
		// 50 dp in pixels, e.g. 100 px at density 2.0; premium users get 0, which collapses the
		// button and changes the top-area height formula.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		ViewGroup.LayoutParams btnUpgradeParams = binding.appBarMain.contentView.btnUpgradePremium.getLayoutParams();
		btnUpgradeParams.height = IAPHelper.Companion.getInstance().hasUpgradedPremium() ? 0 : height;
		binding.appBarMain.contentView.btnUpgradePremium.setLayoutParams(btnUpgradeParams);
	}

	//---------------------------------------------------------------------------------------------------
	private void slideConnectButtonUp() {
		// After the next layout pass, animates the top area over 400 ms from its current height to
		// the button area height plus 80 px, e.g. 200 px becomes 280 px.
		binding.appBarMain.contentView.layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				binding.appBarMain.contentView.layoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int spaceHeight = binding.appBarMain.contentView.layoutButtonProgress.getHeight();
				int heightLayoutTopContent = spaceHeight + 80;

				LinearLayout.LayoutParams layoutTopContentParams = (LinearLayout.LayoutParams) binding.appBarMain.contentView.layoutTopContent.getLayoutParams();

				ResizeAnimation animation = new ResizeAnimation(binding.appBarMain.contentView.layoutTopContent);
				animation.setDuration(400);
				animation.setParams(layoutTopContentParams.height, heightLayoutTopContent);
				binding.appBarMain.contentView.layoutTopContent.startAnimation(animation);
			}
		});

	}

	//---------------------------------------------------------------------------------------------------
	private void slideConnectButtonDown() {
		// After the next layout pass, animates the top area back to the idle height given by the
		// same formula as setHeightTopContent.
		binding.appBarMain.contentView.layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				binding.appBarMain.contentView.layoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int layoutParentHeight = binding.appBarMain.contentView.layoutParent.getHeight();
				int spaceHeight = binding.appBarMain.contentView.layoutButtonProgress.getHeight();
				int adsAreaHeight = adsLayout.getHeight();
				int btnUpgradeHeight = binding.appBarMain.contentView.btnUpgradePremium.getHeight();
				int heightLayoutTopContent = (layoutParentHeight + spaceHeight - adsAreaHeight - btnUpgradeHeight) / 2;

				LinearLayout.LayoutParams layoutTopContentParams = (LinearLayout.LayoutParams) binding.appBarMain.contentView.layoutTopContent.getLayoutParams();

				ResizeAnimation animation = new ResizeAnimation(binding.appBarMain.contentView.layoutTopContent);
				animation.setDuration(400);
				animation.setParams(layoutTopContentParams.height, heightLayoutTopContent);
				binding.appBarMain.contentView.layoutTopContent.startAnimation(animation);
			}
		});

	}

	//---------------------------------------------------------------------------------------------------
	private void initCurrentServer() {
		// When no VPN is up, the first stored server is chosen; when one is up, the server is
		// found by the IP startVpn saved, so the screen shows the server in use, with its optimal
		// flag taken from preferences.
		if (!isVPNConnected())
			setupCurrentServer();
		else {
			String ipServerConnected = PreferencesHelper.getIpServerConnected();

			FreeServer server = databaseHelper.getServerByIp(ipServerConnected);
			if (server != null) {
				server.setOptimalServer(PreferencesHelper.isOptimalServer() ? 1 : 0);
				currentServer = server;
			} else
				getOptimalFreeServer(null);
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * setup default server to current server
	 */
	private void setupCurrentServer() {
		getOptimalFreeServer(null);
	}

	//---------------------------------------------------------------------------------------------------
	private void getOptimalFreeServer(@Nullable List<String> withoutIps) {
		// With no exclusions the first stored server is taken, otherwise the first whose IP is not
		// listed; null remains when nothing matches. A pick is marked optimal, so
		// showCurrentServer shows the generic icon instead of a flag.
		if (withoutIps == null || withoutIps.size() == 0)
			currentServer = databaseHelper.getFirstServer();
		else
			currentServer = databaseHelper.getFirstServerWithout(withoutIps);

		if (currentServer != null)
			((FreeServer) currentServer).setOptimalServer(1);
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * show country flag on button server.
	 * Country flag images are located in file res/drawable.
	 */
	private void showCurrentServer() {
		if (currentServer != null) {
			// An optimal free server shows a generic cloud icon and label rather than its country.
			if (currentServer instanceof FreeServer && ((FreeServer) currentServer).isOptimalServer()) {
				binding.appBarMain.imgFlag.setImageResource(getResources().getIdentifier("ic_cloud_white", "drawable", getPackageName()));
				binding.appBarMain.textviewCountry.setText(getString(R.string.optimal_server));
			} else {
				String countryCode = currentServer.getCountryShort().toLowerCase();
				// The flag resource name comes from the lowercased country code, e.g. "US" gives
				// ic_flag_us; the code "do" uses ic_flag_dom instead.
				String resourceName = "ic_flag_" + (countryCode.equals("do") ? "dom" : countryCode);
				binding.appBarMain.imgFlag.setImageResource(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
				binding.appBarMain.textviewCountry.setText(currentServer.getCountryLong());
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * Setup current server to first free server if current server is empty,
	 * or if current server is a premium server while disconnected and the user has no premium.
	 */
	private void switchToFreeServerIfNeed() {
		boolean settedNewFreeServer = currentServer == null;
		if (currentServer instanceof PremiumServer && statusVpn == STATUS_VPN.normal && !IAPHelper.Companion.getInstance().hasUpgradedPremium())
			settedNewFreeServer = true;

		// The new server is shown at once so the toolbar never names a server that is no longer
		// current.
		if (settedNewFreeServer) {
			getOptimalFreeServer(null);
			showCurrentServer();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void handleDisconnectError() {
		// Runs 120 s after entering disconnecting; any other status by then is left alone, so a
		// screen that has moved on isn't reset.
		if (statusVpn == STATUS_VPN.disconnecting)
			setupStatusUI(STATUS_VPN.normal);
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * config ui for each status.
	 */
	@SuppressLint("SetTextI18n")
	private void setupStatusUI(STATUS_VPN nextStatus) {
		// Asking for the current status does nothing, so callers needn't check first; prevStatus
		// only decides whether the normal layout slides down.
		if (statusVpn != nextStatus) {
			STATUS_VPN prevStatus = statusVpn;
			statusVpn = nextStatus;

			switch (nextStatus) {
				case normal:
					binding.appBarMain.contentView.progressCircular.setVisibility(View.INVISIBLE);

					binding.appBarMain.contentView.textviewStatus.setVisibility(View.GONE);

					binding.appBarMain.contentView.layoutDetail.setVisibility(View.GONE);
					binding.appBarMain.contentView.layoutMapContainer.setVisibility(View.GONE);
					binding.appBarMain.contentView.layoutNativeContainer.setVisibility(View.GONE);

					binding.appBarMain.contentView.layoutWebBrowser.setVisibility(View.GONE);

					binding.appBarMain.contentView.textviewGuide.setVisibility(View.VISIBLE);
					binding.appBarMain.contentView.imgPower.setVisibility(View.VISIBLE);

					binding.appBarMain.contentView.btnConnect.setBackgroundResource(R.drawable.connect_circle_background);

					binding.appBarMain.contentView.textviewStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					// Idle and connecting use the primary colors; connected switches toolbar,
					// drawer header, menu tint and status bar to the disconnect palette.
					navHeaderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					setNavMenuItemThemeColors(getResources().getColor(R.color.colorPrimary));

					if (getSupportActionBar() != null)
						getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

					//---------------------
					if (isMovedUp || prevStatus == STATUS_VPN.disconnecting) {
						// Coming from disconnecting also slides the area down, even if isMovedUp
						// is already false.
						isMovedUp = false;
						slideConnectButtonDown();
					}

					break;

				case connecting:
					// Connecting hides the guide and map and shows the spinner; the native ad
					// container keeps its current visibility.
					binding.appBarMain.contentView.textviewGuide.setVisibility(View.GONE);
					binding.appBarMain.contentView.layoutDetail.setVisibility(View.GONE);
					binding.appBarMain.contentView.imgPower.setVisibility(View.GONE);
					binding.appBarMain.contentView.layoutMapContainer.setVisibility(View.GONE);

					binding.appBarMain.contentView.progressCircular.setVisibility(View.VISIBLE);

					binding.appBarMain.contentView.textviewStatus.setVisibility(View.VISIBLE);
					binding.appBarMain.contentView.textviewStatus.setText(getString(R.string.connecting));

					binding.appBarMain.contentView.btnConnect.setBackgroundResource(R.drawable.connect_circle_background);

					binding.appBarMain.contentView.textviewStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					navHeaderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					setNavMenuItemThemeColors(getResources().getColor(R.color.colorPrimary));

					if (getSupportActionBar() != null)
						getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

					//---------------------
					if (isMovedUp) {
						slideConnectButtonDown();
						isMovedUp = false;
					}

					break;

				case connected:
					binding.appBarMain.contentView.progressCircular.setVisibility(View.INVISIBLE);

					binding.appBarMain.contentView.textviewGuide.setVisibility(View.GONE);
					binding.appBarMain.contentView.imgPower.setVisibility(View.GONE);

					binding.appBarMain.contentView.textviewStatus.setVisibility(View.VISIBLE);
					binding.appBarMain.contentView.layoutDetail.setVisibility(View.VISIBLE);

					binding.appBarMain.contentView.layoutNativeContainer.setVisibility(View.GONE);
					binding.appBarMain.contentView.layoutWebBrowser.setVisibility(View.VISIBLE);

					binding.appBarMain.contentView.textviewStatus.setText(getString(R.string.connected));

					binding.appBarMain.contentView.btnConnect.setBackgroundResource(R.drawable.disconnect_circle_background);

					binding.appBarMain.contentView.textviewStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					navHeaderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDisconnect));
					setNavMenuItemThemeColors(getResources().getColor(R.color.colorPrimaryDisconnect));

					if (getSupportActionBar() != null)
						getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDisconnect)));

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkDisconnect));

					//---------------------
					if (!isMovedUp) {
						// isMovedUp records the raised position so the normal and connecting cases
						// slide it back.
						slideConnectButtonUp();
						isMovedUp = true;
					}

					//---------------------
					showCountryOnMap();
					// The country name is drawn at once; 500 ms later an IP lookup may replace it
					// with the observed address and location.
					new Handler().postDelayed(MainActivity.this::fetchLocationInformation, 500);

					break;

				// Only the spinner and text change; the rest of the connected layout stays until
				// normal arrives.
				case disconnecting:
					binding.appBarMain.contentView.progressCircular.setVisibility(View.VISIBLE);
					binding.appBarMain.contentView.textviewStatus.setText(R.string.disconnecting);
					binding.appBarMain.contentView.textviewStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

					// If nothing has ended disconnecting within 120 s, handleDisconnectError
					// returns the screen to idle.
					new Handler().postDelayed(this::handleDisconnectError, 120000);

					break;
			}
			//---------------------
		}

	}

	//---------------------------------------------------------------------------------------------------
	//get information of location
	private void fetchLocationInformation() {
		// A lookup needs a current server to compare its country against.
		if (currentServer != null)
			getCurrentIp();
	}

	//---------------------------------------------------------------------------------------------------
	//get ip of user phone
	private void getCurrentIp() {
		// Cancels every request still pending in the networking library, so an earlier lookup is
		// dropped before this one starts.
		AndroidNetworking.cancelAll();

		// The service key is read from native code; the JSON reply goes to handleGetIpResult.
		String url = "https://extreme-ip-lookup.com/json/?key=" + NDKNativeKeyHelper.getInstance().getIPAddressApiKey();

		// The progress view stays until one of the two result paths hides it.
		binding.appBarMain.contentView.layoutProgressIp.setVisibility(View.VISIBLE);

		AndroidNetworking
				.get(url)
				.setPriority(Priority.HIGH)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						handleGetIpResult(response);
					}

					@Override
					public void onError(ANError anError) {
						// On a failed request the server's own details are shown instead.
						anError.printStackTrace();
						showDetailServerOnMap();
					}
				});

	}

	//---------------------------------------------------------------------------------------------------
	private void handleGetIpResult(@NonNull JSONObject response) {
		// The lookup is shown only when its country code matches the server's ignoring case, e.g.
		// server "DE" and reply "de"; a mismatch, a missing field (getString and getDouble throw)
		// or no server falls back to showDetailServerOnMap.
		boolean hasDetailInfo = false;

		try {
			String country = response.getString("country");
			String countryCode = response.getString("countryCode");
			String isp = response.getString("isp");

			String city = response.getString("city");
			String region = response.getString("region");

			double lat = response.getDouble("lat");
			double lon = response.getDouble("lon");

			String query = response.getString("query");

			if (currentServer != null && currentServer.getCountryShort().equalsIgnoreCase(countryCode)) {
				hasDetailInfo = true;
				showDetailIpOnMap(query, isp, city, region, country, lat, lon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!hasDetailInfo)
			showDetailServerOnMap();
	}

	//---------------------------------------------------------------------------------------------------
	private void showDetailIpOnMap(String ip, String isp, String city, String region, String country, double lat, double lon) {
		binding.appBarMain.contentView.layoutProgressIp.setVisibility(View.GONE);

		// Each line shows only for a non-null value, filled into an HTML string resource.
		if (ip != null) {
			binding.appBarMain.contentView.textviewIp.setText(Html.fromHtml(getString(R.string.html_ip, ip)));
			binding.appBarMain.contentView.textviewIp.setVisibility(View.VISIBLE);
		} else
			binding.appBarMain.contentView.textviewIp.setVisibility(View.GONE);

		if (isp != null) {
			binding.appBarMain.contentView.textviewIsp.setText(Html.fromHtml(getString(R.string.html_isp, isp)));
			binding.appBarMain.contentView.textviewIsp.setVisibility(View.VISIBLE);
		} else
			binding.appBarMain.contentView.textviewIsp.setVisibility(View.GONE);

		if (city != null) {
			binding.appBarMain.contentView.textviewCity.setText(Html.fromHtml(getString(R.string.html_city, city)));
			binding.appBarMain.contentView.textviewCity.setVisibility(View.VISIBLE);
		} else
			binding.appBarMain.contentView.textviewCity.setVisibility(View.GONE);

		if (region != null) {
			binding.appBarMain.contentView.textviewRegion.setText(Html.fromHtml(getString(R.string.html_region, region)));
			binding.appBarMain.contentView.textviewRegion.setVisibility(View.VISIBLE);
		} else
			binding.appBarMain.contentView.textviewRegion.setVisibility(View.GONE);

		if (country != null) {
			binding.appBarMain.contentView.textviewCountry.setText(Html.fromHtml(getString(R.string.html_country, country)));
			binding.appBarMain.contentView.textviewCountry.setVisibility(View.VISIBLE);
		} else
			binding.appBarMain.contentView.textviewCountry.setVisibility(View.GONE);

		//--------------------------------------------------------
		//remove old marker
		if (markerList != null && markerList.size() > 0) {
			// Markers from an earlier display are taken off the map before the list is replaced.
			for (Marker marker : markerList)
				layers.remove(marker);
		}

		markerList = new ArrayList<>();

		LatLong latLong = new LatLong(lat, lon);

		Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_point_green);
		Objects.requireNonNull(image);
		org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(image);

		// Green point at the looked-up coordinates, with no offset.
		Marker marker = new Marker(latLong, bitmap, 0, 0);

		markerList.add(marker);
		layers.add(marker);

		if (city != null) {
			android.graphics.Bitmap cityBitmap = BitmapGenerator.getTextAsBitmap(city, 25, ContextCompat.getColor(this, R.color.mapNameCountry));

			// The city label sits at the same point, shifted vertically by three fifths of the
			// point bitmap height with integer division, e.g. 48 px gives 48 / 5 * 3 = 27 px.
			Marker cityMarker = new Marker(latLong, AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(getResources(), cityBitmap)), 0, (bitmap.getHeight() / 5 * 3));
			layers.add(cityMarker);
			markerList.add(cityMarker);
		}

		//--------------------------------------------------------
		mapView.setCenter(latLong);

		binding.appBarMain.contentView.layoutMapContainer.setVisibility(View.VISIBLE);
	}

	//---------------------------------------------------------------------------------------------------
	private void showDetailServerOnMap() {
		// Fallback display: hides the progress and country lines, shows the server IP for free
		// servers, then marks the capital of the server's country with the point and name.
		binding.appBarMain.contentView.layoutProgressIp.setVisibility(View.GONE);

		if (currentServer == null)
			return;

		binding.appBarMain.contentView.textviewCountry.setVisibility(View.GONE);

		if (currentServer instanceof FreeServer) {
			binding.appBarMain.contentView.textviewIp.setVisibility(View.VISIBLE);

			String ipInfo = getString(R.string.html_ip, currentServer.getIp());
			binding.appBarMain.contentView.textviewIp.setText(Html.fromHtml(ipInfo));
		}

		Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_point_green);
		Objects.requireNonNull(image);
		org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(image);
		//--------------------------------------------------------
		showMarkerCountry(bitmap, (bitmap.getHeight() / 5 * 3));
	}

	//---------------------------------------------------------------------------------------------------
	private void showCountryOnMap() {
		// Runs only while the map is hidden, so a display already filled by an IP lookup isn't
		// overwritten; text lines are hidden and only the country name is drawn, with no point.
		if (currentServer != null && binding.appBarMain.contentView.layoutMapContainer.getVisibility() != View.VISIBLE) {
			binding.appBarMain.contentView.textviewIp.setVisibility(View.GONE);
			binding.appBarMain.contentView.textviewIsp.setVisibility(View.GONE);
			binding.appBarMain.contentView.textviewCity.setVisibility(View.GONE);
			binding.appBarMain.contentView.textviewRegion.setVisibility(View.GONE);
			binding.appBarMain.contentView.textviewCountry.setVisibility(View.GONE);

			showMarkerCountry(null, 0);
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void showMarkerCountry(@Nullable org.mapsforge.core.graphics.Bitmap countryMarkerBitmap, int yOfNameCountry) {
		//remove old marker
		if (markerList != null && markerList.size() > 0) {
			// Old markers are removed and the same list reused; a null or empty list is replaced
			// by a new one.
			for (Marker marker : markerList)
				layers.remove(marker);

			markerList.clear();
		} else
			markerList = new ArrayList<>();

		//--------------------------------------------------------
		Type type = new TypeToken<ArrayList<Country>>() {}.getType();

		// countries.json is read and parsed on every call; a null result leaves the map container
		// as it was.
		String countries = FileUtils.loadData("countries.json", this);
		List<Country> countryList = new Gson().fromJson(countries, type);

		if (countryList != null) {
			for (Country country : countryList) {
				// The first entry whose code matches the server's, ignoring case, places the
				// markers at its capital. currentServer must be non-null here, which both callers
				// check.
				if (!country.getCountryCode().equalsIgnoreCase(currentServer.getCountryShort()))
					continue;

				LatLong latLong = new LatLong(country.getCapitalLatitude(), country.getCapitalLongitude());

				if (countryMarkerBitmap != null) {
					Marker countryMarker = new Marker(latLong, countryMarkerBitmap, 0, 0);
					markerList.add(countryMarker);
					layers.add(countryMarker);
				}

				//--------------------------------------------------------
				String countryName = country.getCountryName();
				android.graphics.Bitmap nameBitmap = BitmapGenerator.getTextAsBitmap(countryName, 25, ContextCompat.getColor(this, R.color.mapNameCountry));

				// The name sits at the capital, shifted vertically by yOfNameCountry: 0 when drawn
				// alone, or enough to clear the point when a point is drawn.
				Marker nameCountryMarker = new Marker(latLong, AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(getResources(), nameBitmap)), 0, yOfNameCountry);
				layers.add(nameCountryMarker);
				markerList.add(nameCountryMarker);

				//--------------------------------------------------------
				mapView.setCenter(latLong);
				break;
			}

			// Shown even when no country matched, in which case only the outline map appears.
			binding.appBarMain.contentView.layoutMapContainer.setVisibility(View.VISIBLE);
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void connectServer() {
		// Without a network only a toast is shown; a missing server is picked and shown first, and
		// if the table is empty too nothing starts.
		if (!ConnectivityReceiver.isConnected())
			Toast.makeText(this, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
		else {
			if (currentServer == null) {
				setupCurrentServer();
				showCurrentServer();
			}

			if (currentServer != null)
				prepareVpnToStart();
		}
	}

	//---------------------------------------------------------------------------------------------------
	private boolean isVPNConnected() {
		// Reads the library's shared state, not this screen's statusVpn.
		return VpnStatus.isVPNConnected();
	}

	//---------------------------------------------------------------------------------------------------
	private void updateUIWithConnectionStatus(ConnectionStatus connectionStatus) {
		// Maps library levels onto STATUS_VPN and records each level in oldConnectionStatus at the
		// end so the next call knows what came before; levels not listed change nothing else.
		switch (connectionStatus) {
			case LEVEL_START:
				// Marks the attempt as really begun, so a later not-connected level counts as a
				// failure and can start a retry.
				startedConnect = true;

				if (statusVpn != STATUS_VPN.connecting)
					setupStatusUI(STATUS_VPN.connecting);

				break;

			case LEVEL_CONNECTED:
				// First arrival at connected: the watchdog stops, ads reload once, a review may be
				// requested and the connection is logged.
				if (statusVpn != STATUS_VPN.connected) {
					setupStatusUI(STATUS_VPN.connected);

					stopWaitConnection();

					if (!reloadedAdsAfterConnected)
						reloadAdsAfterConnected();

					RateAppHelper.INSTANCE.askForReview(this, null);
					logEventConnected();
				}

				break;

			case LEVEL_NOTCONNECTED:
				STATUS_VPN preStatus = statusVpn;
				// A drop straight from connected counts as wanted, so it never starts an automatic
				// retry.
				if (oldConnectionStatus == ConnectionStatus.LEVEL_CONNECTED)
					userWantDisconnect = true;

				boolean reconnecting = false;

				// Handled only when an attempt or connection was under way; a not-connected level
				// while idle is ignored. A free server that failed unasked gets a retry;
				// otherwise, or if no retry starts, the screen returns to idle.
				if (startedConnect || preStatus == STATUS_VPN.connected || preStatus == STATUS_VPN.disconnecting) {

					if (currentServer instanceof FreeServer && !userWantDisconnect)
						reconnecting = newConnecting();

					if (!reconnecting)
						setupStatusUI(STATUS_VPN.normal);
				}

				// Failure is logged only for an attempt that began, ended unasked and isn't being
				// retried; oldConnectionStatus, the level just before, becomes the reason.
				if (preStatus == STATUS_VPN.connecting && startedConnect && !userWantDisconnect && !reconnecting)
					logEventConnectFailed(this.oldConnectionStatus);

				startedConnect = false;

				break;
		}

		oldConnectionStatus = connectionStatus;
	}

	//---------------------------------------------------------------------------------------------------
	private boolean newConnecting() {
		// Records the failed IP and picks another free server; with 20 IPs already listed the list
		// is cleared first, so the 21st failure leaves only that IP. Returns true once
		// prepareVpnToStart has been called for a new server.
		if (oldFailedIps.size() >= 20)
			oldFailedIps.clear();

		// Callers reach here only with a FreeServer, so currentServer is non-null.
		oldFailedIps.add(currentServer.getIp());

		boolean isOptimal = ((FreeServer) currentServer).isOptimalServer();

		// An optimal pick may move to any untried server in the table.
		if (isOptimal) {
			getOptimalFreeServer(oldFailedIps);
			// Every server has failed: nothing is left to try.
			if (currentServer == null)
				return false;

			prepareVpnToStart();

			return true;
		}

		// A chosen country stays fixed: the search excludes every recorded IP, including the one
		// just added.
		FreeServer newFreeServer = databaseHelper.getFirstServerByCountryWithout(currentServer.getCountryShort(), oldFailedIps);

		if (newFreeServer != null) {
			currentServer = newFreeServer;
			prepareVpnToStart();

			return true;
		}

		return false;
	}

	//---------------------------------------------------------------------------------------------------
	private void stopWaitConnection() {
		// cancel(true) interrupts the 40 s sleep, and a cancelled AsyncTask skips onPostExecute,
		// so an old watchdog can't stop a newer attempt.
		if (waitConnection != null) {
			waitConnection.cancel(true);
			waitConnection = null;
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * Load config of server, create profile and start vpn.
	 */
	private void prepareVpnToStart() {
		try {
			// Only a parsed profile moves the screen to connecting.
			if (loadVpnProfile()) {
				if (statusVpn != STATUS_VPN.connecting)
					setupStatusUI(STATUS_VPN.connecting);

				// Free servers get a fresh 40 s watchdog, replacing any earlier one; premium
				// servers get none.
				if (currentServer instanceof FreeServer) {
					//auto stop connecting after 40s
					stopWaitConnection();

					waitConnection = new WaitConnectionAsync(this);
					waitConnection.execute();
				}

				// The retry flags are cleared before startVpn so they describe only this attempt.
				startedConnect = false;
				userWantDisconnect = false;
				logEventStartConnect();
				startVpn();
			} else {
				Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
				// A retry that can't load its server ends the attempt, so the screen leaves
				// connecting.
				if (statusVpn == STATUS_VPN.connecting)
					setupStatusUI(STATUS_VPN.normal);
			}
		} catch (Exception e) {
			// Any exception is only printed and the screen keeps its current status.
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * Create profile for VPN
	 */
	private boolean loadVpnProfile() {
		// Parses the server's config text as an OpenVPN config, names the profile after the
		// server's country and adds it to ProfileManager. Needs a non-null currentServer; a read
		// or parse error returns false.
		byte[] data = currentServer.getConfigData().getBytes();
		ConfigParser cp = new ConfigParser();

		Reader inReader = new InputStreamReader(new ByteArrayInputStream(data));

		try {
			cp.parseConfig(inReader);
			vpnProfile = cp.convertProfile();

			vpnProfile.mName = currentServer.getCountryLong();
			vpnProfile.mUsername = "vpn";
			vpnProfile.mPassword = "vpn";

			ProfileManager.getInstance(this).addProfile(vpnProfile);

			return true;
		} catch (IOException | ConfigParser.ConfigParseError e) {
			e.printStackTrace();
			return false;
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * Start VPN
	 */
	private void startVpn() {
		// The IP and optimal flag are saved before launch so initCurrentServer can find this
		// server if the activity is recreated while connected.
		PreferencesHelper.setIpServerConnected(currentServer.getIp());

		if (currentServer instanceof FreeServer)
			PreferencesHelper.setOptimalServer(((FreeServer) currentServer).isOptimalServer());

		// VpnService.prepare returns an intent only when VPN permission hasn't been granted; null
		// means it is held, and the launch goes straight through onActivityResult with RESULT_OK.
		Intent intent = VpnService.prepare(this);
		if (intent != null) {
			// The library status reads waiting for user input while the dialog is open.
			VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
			try {
				// Set so returning from the dialog shows no interstitial.
				cancelNextAds = true;
				startActivityForResult(intent, START_VPN_PROFILE);
			} catch (ActivityNotFoundException ane) {
				VpnStatus.logError(R.string.no_vpn_support_image);
			}
		} else
			onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
	}

	//---------------------------------------------------------------------------------------------------
	private void stopVpn(boolean showDisconnecting) {
		// A stop during connecting waits until 2000 ms after launch, e.g. 500 ms in gives 1500 ms;
		// otherwise it runs at once. The disconnecting layout and watchdog cancel happen
		// immediately.
		long delay = 0;

		long elapsedMillis = System.currentTimeMillis() - timeStartConnectMillis;

		if (statusVpn == STATUS_VPN.connecting && elapsedMillis < 2000)
			delay = 2000 - elapsedMillis;

		if (showDisconnecting)
			setupStatusUI(STATUS_VPN.disconnecting);

		stopWaitConnection();

		new Handler().postDelayed(() -> {
			ProfileManager.setConntectedVpnProfileDisconnected(this);

			// With a bound service the stop goes through it and later state updates move the
			// screen; without one the screen returns to idle here.
			if (openVPNService != null) {
				try {
					openVPNService.stopVPN(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				setupStatusUI(STATUS_VPN.normal);
			}
		}, delay);
	}

	//---------------------------------------------------------------------------------------------------
	private void setupListeners() {
		//--------------------------------------------------------
		binding.appBarMain.contentView.btnConnect.setOnClickListener(view -> {
			// Clicks while disconnecting match no case and do nothing.
			switch (statusVpn) {
				case connecting:
					// Cancelling an attempt counts as wanted, so no retry follows.
					userWantDisconnect = true;
					stopVpn(true);

					break;
				case empty:
				case normal:
					// Premium users, or a missing IAP or ads manager, connect at once; others see
					// an interstitial and connect when it closes or none is available. Clearing
					// oldFailedIps gives each press a fresh retry history.
					if (IAPHelper.Companion.getInstance() == null || AdsManager.Companion.getInstance() == null || IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
						oldFailedIps.clear();
						connectServer();

						break;
					}

					AdsManager.Companion.getInstance().showInterstitial(MainActivity.this, false, new AdsManager.InterstitialAdsListener() {
						@Override
						public void onNoAds() {
							oldFailedIps.clear();
							connectServer();
						}

						@Override
						public void onAdClosed() {
							oldFailedIps.clear();
							connectServer();
						}
					});

					break;
				case connected:
					// Disconnecting uses the same ad gating as connecting.
					if (IAPHelper.Companion.getInstance() == null || AdsManager.Companion.getInstance() == null || IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
						userWantDisconnect = true;
						stopVpn(true);

						break;
					}

					AdsManager.Companion.getInstance().showInterstitial(MainActivity.this, false, new AdsManager.InterstitialAdsListener() {
						@Override
						public void onNoAds() {
							userWantDisconnect = true;
							stopVpn(true);
						}

						@Override
						public void onAdClosed() {
							userWantDisconnect = true;
							stopVpn(true);
						}
					});

					break;
			}
		});

		//--------------------------------------------------------
		binding.appBarMain.btnChangeServer.setOnClickListener(view -> openServerActivity());
		binding.appBarMain.contentView.btnWebBrowser.setOnClickListener(view -> openWebBrowser());
		binding.appBarMain.contentView.btnUpgradePremium.setOnClickListener(view -> openUpgradeActivity(false));
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void updateByteCount(long in, long out, long diffIn, long diffOut) {
		// Views are set inside runOnUiThread because the callback may come from another thread;
		// totals in and out are shown, not the per-interval differences.
		runOnUiThread(() -> {
			binding.appBarMain.contentView.textviewDownloaded.setText(OpenVPNService.humanReadableByteCount(in, false, getResources()));
			binding.appBarMain.contentView.textviewUploaded.setText(OpenVPNService.humanReadableByteCount(out, false, getResources()));
		});
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void updateState(String state, String logmessage, int localizedResId, @NonNull ConnectionStatus level, Intent intent) {
		// Only the level is used; state strings and messages are ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIWithConnectionStatus(level);
			}
		});
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void setConnectedVPN(String uuid) {
	}

	//---------------------------------------------------------------------------------------------------
	private void openServerActivity() {
		// The current server and connection flag go to SelectServerActivity; the pick returns
		// under SERVER_ACTIVITY_CODE.
		Intent intent = new Intent(MainActivity.this, SelectServerActivity.class);
		intent.putExtra(IDefines.CURRENT_SERVER, currentServer);
		intent.putExtra(IDefines.VPN_CONNECTED, isVPNConnected());
		startActivityForResult(intent, SERVER_ACTIVITY_CODE);
	}

	//---------------------------------------------------------------------------------------------------
	private void openWebBrowser() {
		Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
		startActivity(intent);

		AnalyticsUtils.logEvent("zz_open_web_browser");

	}

	//---------------------------------------------------------------------------------------------------
	private void logEventPackageName() {
		// Each run of dots becomes one underscore, e.g. a.b.c is logged as zz_a_b_c.
		AnalyticsUtils.logEvent("zz_" + Utils.getPackage(getApplicationContext()).replaceAll("[.]+", "_"));
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * zz_first_open_app
	 */
	private void logFirstOpenApp() {
		// Fires only while the stored flag is unset, then sets it.
		if (!PreferencesHelper.isOpenAlready()) {
			AnalyticsUtils.logEvent("zz_first_open_app");
			PreferencesHelper.setOpenAlready();
		}
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * zz_premium_user_open_app or
	 * zz_free_user_open_app
	 */
	private void logEventTypeUserOpenApp() {
		if (IAPHelper.Companion.getInstance().hasUpgradedPremium())
			AnalyticsUtils.logEvent("zz_premium_user_open_app");
		else
			AnalyticsUtils.logEvent("zz_free_user_open_app");
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * Premium_Connected
	 * Free_Connected
	 */
	private void logEventConnected() {
		if (currentServer != null)
			logEventTypeServerConnected(currentServer instanceof PremiumServer ? "Premium" : "Free");
	}

	/**
	 * e.g. prefix Premium gives Premium_Connected.
	 */
	private void logEventTypeServerConnected(String prefix) {
		String eventName = String.format("%s_Connected", prefix);
		AnalyticsUtils.logEvent(eventName);

	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * connect failed
	 */
	private void logEventConnectFailed(ConnectionStatus status) {
		// country_name is the device locale's country, not the server's; three events are sent: a
		// general one, one by server type and one by reason.
		if (currentServer != null) {
			Bundle params = new Bundle();
			String countryName = getApplicationContext().getResources().getConfiguration().locale.getCountry();

			params.putString("country_name", countryName);
			params.putString("server_country", currentServer.getCountryLong());

			AnalyticsUtils.logEvent("zz_server_connect_failed", params);
			logEventTypeServerConnectFailed(currentServer instanceof PremiumServer ? "premium" : "free");

			logEventReasonConnectFailed(currentServer instanceof PremiumServer ? "PREMIUM_FAILED" : "FREE_FAILED", status);
		}
	}

	private void logEventTypeServerConnectFailed(String serverType) {
		Bundle params = new Bundle();
		String countryName = getApplicationContext().getResources().getConfiguration().locale.getCountry();

		params.putString("country_name", countryName);
		params.putString("server_country", currentServer.getCountryLong());

		// e.g. free gives free_Connect_Failed.
		String eventName = String.format("%s_Connect_Failed", serverType);

		AnalyticsUtils.logEvent(eventName, params);
	}

	private void logEventReasonConnectFailed(String serverType, ConnectionStatus status) {
		// Three levels get short reasons and any other uses its enum name, e.g. FREE_FAILED with
		// LEVEL_CONNECTING_NO_SERVER_REPLY_YET gives zz_FREE_FAILED_SERVER_NO_REPLY, and with
		// LEVEL_START gives zz_FREE_FAILED_LEVEL_START.
		String reason = status.toString();

		switch (status) {
			case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
				reason = "SERVER_NO_REPLY";
				break;
			case LEVEL_CONNECTING_SERVER_REPLIED:
				reason = "SEVER_REPLIED";
				break;
			case LEVEL_WAITING_FOR_USER_INPUT:
				reason = "USER_INPUT";
				break;
		}

		Bundle params = new Bundle();

		String eventName = String.format("zz_%s_%s", serverType, reason);
		String countryName = getApplicationContext().getResources().getConfiguration().locale.getCountry();

		params.putString("country_name", countryName);
		params.putString("server_country", currentServer.getCountryLong());

		AnalyticsUtils.logEvent(eventName, params);
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * start connect
	 */
	private void logEventStartConnect() {
		// A general start event plus a free or premium one, each with the locale country and
		// server country.
		if (currentServer != null) {
			Bundle allParams = new Bundle();
			String countryName = getApplicationContext().getResources().getConfiguration().locale.getCountry();

			allParams.putString("country_name", countryName);
			allParams.putString("server_country", currentServer.getCountryLong());

			AnalyticsUtils.logEvent("zz_start_connect", allParams);

			if (currentServer instanceof FreeServer) {
				Bundle params = new Bundle();
				params.putString("country_name", countryName);
				params.putString("server_country", currentServer.getCountryLong());

				AnalyticsUtils.logEvent("zz_free_start_connect", params);
			} else {
				Bundle params = new Bundle();
				params.putString("country_name", countryName);
				params.putString("server_country", currentServer.getCountryLong());

				AnalyticsUtils.logEvent("zz_premium_start_connect", params);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	private void loadNativeAdScrollView() {
		if (IAPHelper.Companion.getInstance().hasUpgradedPremium())
			return;

		// The flag is set only when an ad arrives, so a later updateViews tries again after a
		// failed load.
		new AdLoader.Builder(this, getString(R.string.admob_native_unit))
				.forNativeAd(nativeAd -> {
					binding.appBarMain.contentView.nativeAdLayout.setNativeAd(nativeAd);
					binding.appBarMain.contentView.layoutNativeContainer.setVisibility(View.VISIBLE);
					loadedScrollNativeAd = true;
				})
				.build()
				.loadAd(new AdRequest.Builder().build());
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
		// Work runs 250 ms later while the drawer closes below; items that open another screen are
		// unchecked so none stays highlighted.
		new Handler().postDelayed(() -> {
			int id = menuItem.getItemId();

			if (id == R.id.nav_server) {
				menuItem.setChecked(false);
				openServerActivity();

			} else if (id == R.id.nav_browser) {
				menuItem.setChecked(false);
				openWebBrowser();

			} else if (id == R.id.nav_upgrade) {
				menuItem.setChecked(false);
				openUpgradeActivity(false);

			} else if (id == R.id.nav_restore) {
				// Purchases are queried again; any purchase event the billing lifecycle reports
				// reaches updateViews through subscribeUI.
				billingClientLifecycle.queryPurchasesAsync(true);

			} else if (id == R.id.nav_support)
				NavigationViewUtils.INSTANCE.contactUs(this);
			else if (id == R.id.nav_share)
				NavigationViewUtils.INSTANCE.shareApp(this);
			else if (id == R.id.nav_rate)
				NavigationViewUtils.INSTANCE.rateApp(this);

		}, 250);

		binding.drawerLayout.closeDrawer(GravityCompat.START);

		return true;
	}

	//---------------------------------------------------------------------------------------------------
	//receive results from the vpn permission request and the server activity here
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case START_VPN_PROFILE:
					// The launch time is recorded for stopVpn's 2000 ms hold before the profile
					// starts.
					if (vpnProfile != null) {
						timeStartConnectMillis = System.currentTimeMillis();
						VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
					}

					break;
				case SERVER_ACTIVITY_CODE:
					//for result from select server activity
					Server selectedServer = intent.getExtras().getParcelable("SERVER_SELECTED");
					if (selectedServer instanceof PremiumServer)
						AnalyticsUtils.logEvent("zz_changed_premium_server");
					else
						AnalyticsUtils.logEvent("zz_changed_free_server");

					if (selectedServer != null) {
						// An empty string stands for no previous server, so any selection counts
						// as a change.
						String preServerIp = currentServer != null ? currentServer.getIp() : "";

						currentServer = selectedServer;

						showCurrentServer();

						// A different IP while connecting or connected stops the old tunnel
						// without the disconnecting layout and restarts 500 ms later: always for a
						// free server, for a premium one only with premium. Otherwise the VPN
						// stays stopped with the new server shown.
						if ((statusVpn == STATUS_VPN.connecting || statusVpn == STATUS_VPN.connected) && !selectedServer.getIp().equals(preServerIp)) {
							userWantDisconnect = true;
							stopVpn(false);

							boolean nextAction = currentServer instanceof FreeServer;
							if (currentServer instanceof PremiumServer)
								nextAction = IAPHelper.Companion.getInstance().hasUpgradedPremium();

							if (nextAction)
								new Handler().postDelayed(this::prepareVpnToStart, 500);
						}
					}

					break;
			}
		} else {
			// A declined or failed permission dialog returns the screen to idle.
			if (requestCode == START_VPN_PROFILE)
				setupStatusUI(STATUS_VPN.normal);
		}
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// Removed again in onStop.
		VpnStatus.addStateListener(this);
		VpnStatus.addByteCountListener(this);

		Intent intent = new Intent(this, OpenVPNService.class);
		intent.setAction("de.blinkt.openvpn.START_SERVICE");
		// Binding supplies openVPNService for stopVpn; onPause unbinds.
		isBindedService = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		checkToShowBanner();

		if (!isSetupedHeightTop) {
			isSetupedHeightTop = true;
			setHeightTopContent();
		}

		// An interstitial is offered only after the first open, when cancelNextAds is false, the
		// application's background flag is false and an ads manager exists.
		if (!isFirstOpen && !cancelNextAds) {
			if (!VPNFreeApplication.Companion.getInstance().isAppEnterBackground() && AdsManager.Companion.getInstance() != null)
				AdsManager.Companion.getInstance().showInterstitial(MainActivity.this, false, null);
		}

		// An attempt in progress keeps its connecting layout; otherwise the screen is synced with
		// the library, since the VPN may have changed while this screen was away.
		if (this.statusVpn != STATUS_VPN.connecting) {
			STATUS_VPN status = isVPNConnected() ? STATUS_VPN.connected : STATUS_VPN.normal;
			setupStatusUI(status);
		}

		// Cleared last, so the checks above still saw the values from before this resume.
		isFirstOpen = false;
		cancelNextAds = false;

		VPNFreeApplication.Companion.getInstance().setAppEnterBackground(false);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();

		if (isBindedService) {
			isBindedService = false;
			unbindService(serviceConnection);
		}
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onStop() {
		super.onStop();

		VpnStatus.removeStateListener(this);
		VpnStatus.removeByteCountListener(this);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();

		UserInteractionRepository.getInstance().removerObserver(this);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isFirstOpen", isFirstOpen);
	}

	//---------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; otherwise the watchdog is cancelled without
		// interrupting its sleep, which still keeps its onPostExecute from running, before normal
		// back handling.
		if (binding.drawerLayout.isDrawerOpen(GravityCompat.START))
			binding.drawerLayout.closeDrawer(GravityCompat.START);
		else {
			if (waitConnection != null)
				waitConnection.cancel(false);

			super.onBackPressed();
		}
	}

	//---------------------------------------------------------------------------------------------------
	public enum STATUS_VPN { empty, normal, connecting, connected, disconnecting }

	//---------------------------------------------------------------------------------------------------
	public static class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Weak so the 40 s task doesn't keep a finished activity alive.
		 */
		public WeakReference<MainActivity> activityWeakReference;

		public WaitConnectionAsync(MainActivity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// cancel(true) ends the sleep early by interruption; the trace is printed and the
				// task returns.
				TimeUnit.SECONDS.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			MainActivity activity = activityWeakReference.get();

			// Nothing is done for a collected or finishing activity.
			if (activity == null || activity.isFinishing())
				return;

			// Stops only an attempt still connecting to a free server; stopVpn(false) leaves
			// userWantDisconnect false, so the not-connected level that follows can lead to a
			// retry on another server.
			if (activity.statusVpn == STATUS_VPN.connecting && activity.currentServer instanceof FreeServer)
				activity.stopVpn(false);
		}
	}

	//--------------------------------------------------------
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the binder in the service interface and stores it in the shared static field.
			openVPNService = IOpenVPNServiceInternal.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so stopVpn resets the screen itself while no service is bound.
			openVPNService = null;
		}
	};
}
