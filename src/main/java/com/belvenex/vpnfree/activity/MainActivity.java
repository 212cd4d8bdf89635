/*
 * Drives the main screen of an OpenVPN client: it picks a server, turns its Base64 config into a
 * VpnProfile, asks for VPN permission and launches OpenVPN, then follows the service's state
 * callbacks. A five-value STATUS_VPN field mirrors the connection, and setupStatusUI derives the
 * whole screen from it: which views show, colours, the animated top area, the map and the ads.
 * Free servers come from a local database and premium ones from a list fetched through
 * FirebaseManager. A free connection that drops before reaching connected is retried on other free
 * servers, excluding the IPs that failed. The fields currentServer, statusVpn, startedConnect,
 * userWantDisconnect and oldFailedIps are shared by the click, service-callback and retry paths.
 * Listeners and the service binding are attached in onResume and released in onPause and onStop.
 */
package com.belvenex.vpnfree.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.animation.ResizeAnimation;
import com.belvenex.vpnfree.helper.AdsManager;
import com.belvenex.vpnfree.helper.DownloadManager;
import com.belvenex.vpnfree.helper.FirebaseManager;
import com.belvenex.vpnfree.helper.IAPHelper;
import com.belvenex.vpnfree.helper.PreferencesHelper;
import com.belvenex.vpnfree.helper.RateAppHelper;
import com.belvenex.vpnfree.interfaces.AdsManagerListener;
import com.belvenex.vpnfree.interfaces.DownloadRepositoryObserver;
import com.belvenex.vpnfree.interfaces.FirebaseRepositoryObserver;
import com.belvenex.vpnfree.interfaces.UserInteractionRepositoryObserver;
import com.belvenex.vpnfree.model.Country;
import com.belvenex.vpnfree.model.FreeServer;
import com.belvenex.vpnfree.model.PremiumServer;
import com.belvenex.vpnfree.model.Server;
import com.belvenex.vpnfree.observable.DownloadRepository;
import com.belvenex.vpnfree.observable.FirebaseRepository;
import com.belvenex.vpnfree.observable.UserInteractionRepository;
import com.belvenex.vpnfree.utils.AlarmManagerHelper;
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
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * The VpnStatus callbacks arrive off the UI thread; updateByteCount and updateState hand them to
 * runOnUiThread before touching views. The repository observers are registered in onCreate and
 * removed in onDestroy.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        VpnStatus.ByteCountListener, VpnStatus.StateListener, DownloadRepositoryObserver,
        FirebaseRepositoryObserver, UserInteractionRepositoryObserver {

    /**
     * Filled by MainActivity$$ViewBinder, except navHeaderLayout, which onCreate looks up in the
     * drawer header because the binder doesn't cover it.
     */
    public RelativeLayout parentLayout, topContentLayout, buttonProgressLayout, adsRepostLayout;
    public LinearLayout detailLayout, navHeaderLayout, loadingIpProgress, containerMapLayout;

    public DrawerLayout drawerLayout;

    public NavigationView navigationView;

    public ImageView powerImageView, flagImageView;

    public TextView countryTextView;

    public Button premiumButton;

    public ScrollView scrollView;

    public ImageButton connectButton;

    public CircularProgressBar circularProgressBar;

    public TextView statusTextView, guideTextView;

    public TextView downloadedTextView;

    public TextView uploadedTextView;

    public TextView ipTextView;

    public TextView countryDetailTextView;

    /**
     * Set by the ViewBinder; setupStatusUI paints the connected state with the two "Disconnect"
     * colours and every other painted state with the plain ones.
     */
    public int colorPrimary, colorPrimaryDark, colorPrimaryDisconnect, colorPrimaryDarkDisconnect;
    public String appName, textConnected, textConnecting, networkErrorMsg, textOptimalServer, textServerErrorLoadingProfile;
    /**
     * Static, so it is shared across instances; serviceConnection sets and clears it. stopVpn
     * checks it for null because the binding may not be up yet.
     */
    public static OpenVPNService openVPNService;
    /**
     * Null until initCurrentServer runs, and it can stay null when there is neither a free server
     * in the database nor a premium server in the list.
     */
    public Server currentServer = null;

    public VpnProfile vpnProfile;

    /**
     * isLauncher is true only until the end of the first onResume, which suppresses the resume
     * interstitial on launch. isMovedUp records whether the top area is currently shrunk.
     * startedConnect is set by LEVEL_START. userWantDisconnect blocks automatic retries.
     */
    public boolean isLauncher = true, isBindedService = false, isMovedUp = false, isSetupedHeightTop = false,
            isChangedServer, startedConnect = false, userWantDisconnect = false, loadedScrollNativeAd = false,
            reloadedAdsAfterConnected = false;

    public MapView mapView;
    public Layers layers;

    /**
     * empty is only the initial value; since setupStatusUI ignores a change to the same status,
     * starting here guarantees the first switch to normal is applied.
     */
    public enum STATUS_VPN {
        empty,
        normal,
        connecting,
        connected,
        disconnecting
    }

    public STATUS_VPN statusVpn = STATUS_VPN.empty;
    /**
     * A snapshot taken when the activity is built; onPremiumServerFetched replaces it with the
     * fresh list.
     */
    public List<PremiumServer> premiumServers = FirebaseManager.getInstance().getPremiumServers();
    public List<Marker> markerList;
    /**
     * Reset just before each OpenVPN launch; stopVpn uses it to keep at least 2 s between launch
     * and stop.
     */
    public long timeStartConnectMillis = System.currentTimeMillis();

    /**
     * IPs of free servers that failed during the current attempt chain. It is cleared on each
     * connect tap and once it reaches 20 entries.
     */
    public List<String> oldFailedIps = new ArrayList<>();
    /**
     * The level from the previous state callback; it distinguishes a drop from connected and
     * supplies the failure reason for analytics.
     */
    public VpnStatus.ConnectionStatus oldConnectionStatus = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
    /**
     * The 40-second watchdog for free-server attempts; at most one is kept, because
     * stopWaitConnection cancels the previous one.
     */
    public WaitConnectionAsync waitConnection;

    public FrameLayout nativeFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come right after setContentView, since every later step reads
        // bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        DownloadRepository.getInstance().registerObserver(this);
        FirebaseRepository.getInstance().registerObserver(this);
        UserInteractionRepository.getInstance().registerObserver(this);

        // billing() and toolbar are inherited members.
        billing();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // navHeaderLayout must be found before any call to setupStatusUI, which sets its
        // background colour.
        View headerView = navigationView.getHeaderView(0);
        navHeaderLayout = (LinearLayout) headerView.findViewById(R.id.layout_nav_header);

        setupNavigationView();
        updateViews();

        // initMap creates the mapsforge graphic factory that the marker methods need later.
        // initCurrentServer must precede showCurrentServer, which reads currentServer.
        initMap();
        initCurrentServer();
        showCurrentServer();
        setupDownloadFreeServers();
        logEventPackageName();

        // The two open-app analytics events are sent 5000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logFirstOpenApp();
                logEventTypeUserOpenApp();
            }
        }, 5000);
    }

    /**
     * A "premium" user throughout this class is one with an upgrade who is not a root account; a
     * root account is handled like a free user. Premium users lose the ads and the upgrade and
     * restore entries. Others may be moved off a premium server they can't use, and banner and
     * native ads are loaded if not already loaded.
     */
    @Override
    public void updateViews() {
        Menu menuDrawer = navigationView.getMenu();
        menuDrawer.findItem(R.id.nav_upgrade).setVisible(!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc());
        menuDrawer.findItem(R.id.nav_restore).setVisible(!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc());
        changeHeightUpgradeButton();
        if (IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc()) {
            removeAds();
            // Removing the ads changes the space available, so the top area is measured again
            // (only while in normal status).
            updateHeightButtonLayout();
            nativeFrameLayout.removeAllViews();
        } else {
            switchToFreeServerIfNeed();
            if (!loadedNativeAd && adView == null) {
                checkToShowBanner();
            }
            if (!loadedScrollNativeAd) {
                loadNativeAdScrollView();
            }
        }
    }

    /**
     * 50 dp is turned into pixels for this screen, for example 100 px at density 2.0. A height of
     * 0 hides the button for premium users without changing its visibility.
     */
    public final void changeHeightUpgradeButton() {
        int pxPh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = premiumButton.getLayoutParams();
        params.height = IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc() ? 0 : pxPh;
        premiumButton.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item closes the drawer, and returning true marks the selection as handled. Items that
     * open another screen are unchecked so they don't stay highlighted.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_server:
                item.setChecked(false);
                openServerActivity();
                break;
            case R.id.nav_restore:
                restorePurchase();
                break;
            case R.id.nav_upgrade:
                item.setChecked(false);
                openUpgradeActivity();
                break;
            case R.id.nav_share:
                NavigationViewUtils.shareApp(this);
                break;
            case R.id.nav_rate:
                NavigationViewUtils.rateApp(this);
                break;
            case R.id.nav_repost_ad:
                openRepostOnMarket();
                break;
            case R.id.nav_support:
                NavigationViewUtils.contactUs(this);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * syncState matches the toolbar icon to the drawer's current open state. A null tint list
     * keeps the menu icons in their own colours.
     */
    public final void setupNavigationView() {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

    }

    /**
     * When no VPN is up, the default choice applies. When one is up, the server is recovered from
     * the IP saved by startVpn: the free database is checked first (restoring the saved optimal
     * flag), then the premium list, and as a last resort the optimal free server is used.
     */
    public final void initCurrentServer() {
        if (!isVPNConnected()) {
            setupCurrentServer();
        } else {
            String ipServerConnected = PreferencesHelper.getIpServerConnected();
            FreeServer freeServer = databaseHelper.getServerByIp(ipServerConnected);
            if (freeServer != null) {
                freeServer.setOptimalServer(PreferencesHelper.isOptimalServer() ? 1 : 0);
                currentServer = freeServer;
            } else {
                PremiumServer premiumServer = getPremiumServer(ipServerConnected);
                if (premiumServer != null) {
                    currentServer = premiumServer;
                } else {
                    getOptimalFreeServer(null);
                }
            }
        }
    }

    /**
     * An optimal free server shows the cloud icon and the "optimal server" text. Any other server
     * shows the drawable named after its lowercased country code, for example "DE" becomes "de".
     * getIdentifier returns 0 when no drawable has that name.
     */
    public final void showCurrentServer() {
        if (currentServer != null) {
            if (currentServer instanceof FreeServer && ((FreeServer) currentServer).isOptimalServer()) {
                flagImageView.setImageResource(getResources().getIdentifier("ic_cloud_white", "drawable", getPackageName()));
                countryTextView.setText(textOptimalServer);
            } else {
                String shortName = currentServer.getCountryShort().toLowerCase();
                // "do" is a reserved word and can't be a drawable name
                if (shortName.equals("do")) {
                    shortName = "dom";
                }
                int idCountry = getResources().getIdentifier(shortName, "drawable", getPackageName());
                flagImageView.setImageResource(idCountry);
                countryTextView.setText(currentServer.getCountryLong());
            }
        }
    }

    /**
     * A linear scan on exact IP equality; it returns null on an empty list or when nothing
     * matches.
     */
    public final PremiumServer getPremiumServer(String ipServerConnected) {
        for (PremiumServer server : premiumServers) {
            if (server.getIp().equals(ipServerConnected)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Starts a download now and schedules repeated downloads; onDownloadDataChanged receives the
     * outcome through DownloadRepository.
     */
    public final void setupDownloadFreeServers() {
        DownloadManager.getInstance().downloadServers();
        AlarmManagerHelper.scheduleDownloadServers(getBaseContext());
    }

    public final boolean isVPNConnected() {
        return VpnStatus.isVPNConnected();
    }

    /**
     * Non-premium users get the optimal free server once a free list has been downloaded. Premium
     * users, and non-premium users before the first download, get the first premium server, or the
     * optimal free one if the premium list is empty.
     */
    public final void setupCurrentServer() {
        if ((!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc())
                && PreferencesHelper.firstDownloaded()) {
            getOptimalFreeServer(null);
        } else {
            if (premiumServers.size() != 0) {
                currentServer = premiumServers.get(0);
            } else {
                getOptimalFreeServer(null);
            }
        }
    }

    /**
     * The database's first server, or its first one whose IP is not in the given list, becomes the
     * optimal server (flag 1). If none qualifies, the first premium server is used. If that list
     * is empty too, currentServer ends up null even if it held a server before.
     */
    public final void getOptimalFreeServer(List<String> oldFailedIps) {
        if (oldFailedIps == null || oldFailedIps.size() == 0) {
            currentServer = databaseHelper.getFirstServer();
        } else {
            currentServer = databaseHelper.getFirstServerWithout(oldFailedIps);
        }
        if (currentServer != null) {
            ((FreeServer) currentServer).setOptimalServer(1);
        } else {
            if (premiumServers.size() > 0) {
                currentServer = premiumServers.get(0);
            }
        }
    }

    public final void initMap() {
        // The graphic factory must exist before any mapsforge bitmap conversion, such as the
        // convertToBitmap calls in the marker methods.
        AndroidGraphicFactory.createInstance(getApplication());
        mapView = new MapView(this);
        mapView.setClickable(false);
        mapView.getMapScaleBar().setVisible(false);
        mapView.setBuiltInZoomControls(false);
        // The zoom is locked to levels 1 to 2 and clicks and built-in controls are off, so the map
        // serves as a static backdrop for the markers.
        mapView.setZoomLevelMin((byte) 1);
        mapView.setZoomLevelMax((byte) 2);
        mapView.setZoomLevel((byte) 2);

        mapView.getModel().displayModel.setBackgroundColor(ContextCompat.getColor(this, R.color.mapBackground));

        layers = mapView.getLayerManager().getLayers();
        MapCreator mapCreator = new MapCreator(this, layers);
        // MapCreator draws the world shapes from the bundled GeoJSON into the map's layers;
        // markers are added on top later.
        mapCreator.parseGeoJson("world_map.geo.json");

        containerMapLayout.addView(mapView);
    }

    /**
     * Runs when the connected state is entered. It returns early if the map is already visible, so
     * a detailed view isn't replaced. Otherwise it shows only the country name at its capital (no
     * dot bitmap, offset 0) until the IP lookup answers.
     */
    public final void showCountryOnMap() {
        if (currentServer == null || containerMapLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        countryDetailTextView.setVisibility(View.GONE);
        ipTextView.setVisibility(View.GONE);

        showMarkerCountry(null, 0);
    }

    /**
     * Shows the IP lookup result. Earlier markers are removed, then a green dot and a city label
     * are placed at the reported coordinates, and the map is centred there.
     */
    public final void showDetailIpOnMap(String country, String city, double latitude, double longitude, String ip) {
        loadingIpProgress.setVisibility(View.GONE);
        countryDetailTextView.setVisibility(View.VISIBLE);
        ipTextView.setVisibility(View.VISIBLE);

        String detail = getString(R.string.html_country_city, country, city);
        countryDetailTextView.setText(Html.fromHtml(detail));

        detail = getString(R.string.html_ip, ip);
        ipTextView.setText(Html.fromHtml(detail));

        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                layers.remove(marker);
            }
        }

        markerList = new ArrayList<>();
        LatLong latLong = new LatLong(latitude, longitude);

        Drawable drawableConnected = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_point_green);
        Bitmap bitmapConnected = AndroidGraphicFactory.convertToBitmap(drawableConnected);
        Marker markerCountry = new Marker(latLong, bitmapConnected, 0, 0);
        markerList.add(markerCountry);
        layers.add(markerCountry);

        Drawable drawable = new BitmapDrawable(getResources(), BitmapGenerator.getTextAsBitmap(city, 25, ContextCompat.getColor(this, R.color.mapNameCountry)));
        Bitmap bitmapNameCountry = AndroidGraphicFactory.convertToBitmap(drawable);
        // The label is offset by three fifths of the dot's height, computed in integer steps: a 40
        // px dot gives 40 / 5 * 3 = 24.
        Marker markerNameCountry = new Marker(latLong, bitmapNameCountry, 0, bitmapConnected.getHeight() / 5 * 3);
        layers.add(markerNameCountry);

        markerList.add(markerNameCountry);
        mapView.setCenter(latLong);

        containerMapLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The fallback when an IP lookup fails, doesn't match or can't be parsed. The server's own IP
     * is printed only for free servers, and a dot plus the country name go at the country's
     * capital.
     */
    public final void showDetailServerOnMap() {
        loadingIpProgress.setVisibility(View.GONE);

        if (currentServer == null) {
            return;
        }

        countryDetailTextView.setVisibility(View.GONE);
        if (currentServer instanceof FreeServer) {
            ipTextView.setVisibility(View.VISIBLE);
            String detail = getString(R.string.html_ip, currentServer.getIp());
            ipTextView.setText(Html.fromHtml(detail));
        }

        Drawable drawableConnected = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_point_green);
        Bitmap bitmapConnected = AndroidGraphicFactory.convertToBitmap(drawableConnected);
        showMarkerCountry(bitmapConnected, bitmapConnected.getHeight() / 5 * 3);
    }

    /**
     * Markers from the previous call are removed from the layers before new ones are added, so
     * repeated calls don't pile up labels. countries.json is read and parsed again on every call.
     */
    public final void showMarkerCountry(Bitmap bitmap, int nameOffsetY) {
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                layers.remove(marker);
            }
            markerList.clear();
        } else {
            markerList = new ArrayList<>();
        }

        Type listType = new TypeToken<ArrayList<Country>>() {
        }.getType();

        String json = FileUtils.loadData("countries.json", MainActivity.this);
        List<Country> countries = new Gson().fromJson(json, listType);

        if (countries != null) {
            for (Country country : countries) {
                // The match is case-insensitive on the country code, and only the first matching
                // country is used because of the break below.
                if (!country.getCountryCode().toLowerCase().equals(currentServer.getCountryShort().toLowerCase())) {
                    continue;
                }

                LatLong latLong = new LatLong(country.getCapitalLatitude(), country.getCapitalLongitude());

                // A null bitmap means a label without a dot, which is how showCountryOnMap calls
                // this.
                if (bitmap != null) {
                    Marker markerCountry = new Marker(latLong, bitmap, 0, 0);
                    markerList.add(markerCountry);
                    layers.add(markerCountry);
                }

                String name = country.getCountryName();
                Drawable drawable = new BitmapDrawable(getResources(), BitmapGenerator.getTextAsBitmap(name, 25, ContextCompat.getColor(this, R.color.mapNameCountry)));
                Bitmap bitmapNameCountry = AndroidGraphicFactory.convertToBitmap(drawable);
                Marker markerNameCountry = new Marker(latLong, bitmapNameCountry, 0, nameOffsetY);
                layers.add(markerNameCountry);
                markerList.add(markerNameCountry);

                mapView.setCenter(latLong);

                break;
            }
            // The map becomes visible whenever the JSON parsed, even if no country matched and no
            // marker was added.
            containerMapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns immediately when the status doesn't change, so repeated callbacks with the same
     * level don't repeat animations or delayed work. Each case sets visibilities, the button
     * background and the header, action bar and status bar colours; status bar colouring only
     * applies from Lollipop on.
     */
    public final void setupStatusUI(STATUS_VPN nextStatus) {
        if (statusVpn == nextStatus) {
            return;
        }

        STATUS_VPN lastStatus = statusVpn;
        statusVpn = nextStatus;

        switch (nextStatus) {
            case normal:
                circularProgressBar.setVisibility(View.INVISIBLE);
                statusTextView.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                containerMapLayout.setVisibility(View.GONE);
                adsRepostLayout.setVisibility(View.GONE);
                nativeFrameLayout.setVisibility(View.GONE);

                guideTextView.setVisibility(View.VISIBLE);
                powerImageView.setVisibility(View.VISIBLE);
                connectButton.setBackgroundResource(R.drawable.connect_circle_background);
                statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                navHeaderLayout.setBackgroundColor(colorPrimary);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(colorPrimaryDark);
                }

                // Coming back from disconnecting always slides the top area down, even when
                // isMovedUp is already false.
                if (isMovedUp || lastStatus == STATUS_VPN.disconnecting) {
                    isMovedUp = false;
                    slideConnectButtonDown();
                }
                break;

            case connecting:
                guideTextView.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
                powerImageView.setVisibility(View.GONE);
                containerMapLayout.setVisibility(View.GONE);
                circularProgressBar.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(textConnecting);
                connectButton.setBackgroundResource(R.drawable.connect_circle_background);
                statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                navHeaderLayout.setBackgroundColor(colorPrimary);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(colorPrimaryDark);
                }

                // A connecting state reached from connected (for example on a server change)
                // brings the button back down.
                if (isMovedUp) {
                    slideConnectButtonDown();
                    isMovedUp = false;
                }
                break;

            case connected:
                circularProgressBar.setVisibility(View.INVISIBLE);
                guideTextView.setVisibility(View.GONE);
                powerImageView.setVisibility(View.GONE);
                adsRepostLayout.setVisibility(View.GONE);
                statusTextView.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                nativeFrameLayout.setVisibility((IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc()) ? View.GONE : View.VISIBLE);

                statusTextView.setText(textConnected);
                connectButton.setBackgroundResource(R.drawable.disconnect_circle_background);
                statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                navHeaderLayout.setBackgroundColor(colorPrimaryDisconnect);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimaryDisconnect));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(colorPrimaryDarkDisconnect);
                }

                // The top area shrinks once per connection, shown as connected. The map first
                // shows the server's country; 500 ms later the real exit IP is looked up.
                if (!isMovedUp) {
                    slideConnectButtonUp();
                    isMovedUp = true;
                }

                showCountryOnMap();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLocationInformation();
                    }
                }, 500);

                break;
            case disconnecting:
                circularProgressBar.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.disconnecting);
                statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // If the service never reports not-connected, the screen would stay in
                // disconnecting. After 120000 ms (2 minutes), handleDisconnectError returns it to
                // normal, but only if it is still disconnecting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDisconnectError();
                    }
                }, 120000);
                break;
        }
    }

    public final void handleDisconnectError() {
        if (statusVpn == STATUS_VPN.disconnecting) {
            setupStatusUI(STATUS_VPN.normal);
        }
    }

    /**
     * Free servers are checked with one lookup service and premium ones with another. Each answer
     * is handled by its own parser, because the two services use different JSON keys.
     */
    public final void fetchLocationInformation() {
        if (currentServer != null) {
            if (currentServer instanceof FreeServer) {
                getCurrentIp();
            } else {
                getCurrentIpPremium();
            }
        }
    }

    public final void getCurrentIp() {
        // cancelAll drops every pending AndroidNetworking request, so an older lookup can't answer
        // after this one starts.
        AndroidNetworking.cancelAll();
        loadingIpProgress.setVisibility(View.VISIBLE);
        ANRequest.GetRequestBuilder getRequestBuilder = AndroidNetworking.get("http://extreme-ip-lookup.com/json/");
        getRequestBuilder.setPriority(Priority.HIGH);
        getRequestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Success and failure both end in one of the map methods, and those hide the
                // loading indicator.
                handleGetIpResult(response);
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                showDetailServerOnMap();
            }
        });
    }

    public final void getCurrentIpPremium() {
        AndroidNetworking.cancelAll();
        // Same flow as getCurrentIp, with an API key passed as a query parameter.
        loadingIpProgress.setVisibility(View.VISIBLE);

        ANRequest.GetRequestBuilder getRequestBuilder = AndroidNetworking.get("https://api.ipdata.co/");
        getRequestBuilder.addQueryParameter("api-key", "YOUR_IPDATA_API_KEY");
        getRequestBuilder.setPriority(Priority.HIGH);
        getRequestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                handleGetIpPremiumResult(response);
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                showDetailServerOnMap();
            }
        });
    }


    /**
     * The lookup is shown only when its country code equals the server's, compared in upper case:
     * server "de" and response "DE" match. A missing key throws inside the try and leaves
     * isMatching false, so the fallback is used.
     */
    public final void handleGetIpResult(JSONObject response) {
        boolean isMatching = false;
        try {
            String country = response.getString("country");
            String countryShort = response.getString("countryCode");
            String city = response.getString("city");
            double latitude = response.getDouble("lat");
            double longitude = response.getDouble("lon");
            String ip = response.getString("query");

            if (currentServer != null && currentServer.getCountryShort().toUpperCase().equals(countryShort.toUpperCase())) {
                isMatching = true;
                showDetailIpOnMap(country, city, latitude, longitude, ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isMatching) {
            showDetailServerOnMap();
        }
    }

    /**
     * Unlike the free path, the country is not compared with the server's. Any missing key falls
     * back to the server-based display.
     */
    public final void handleGetIpPremiumResult(JSONObject response) {
        try {
            String country = response.getString("country_name");
            String city = response.getString("city");
            double latitude = response.getDouble("latitude");
            double longitude = response.getDouble("longitude");
            String ip = response.getString("ip");

            showDetailIpOnMap(country, city, latitude, longitude, ip);
        } catch (Exception e) {
            showDetailServerOnMap();
        }
    }

    public final void slideConnectButtonUp() {
        // The listener waits for the next layout pass so the heights read below are measured, and
        // it removes itself first so it runs once. The deprecated remove call covers API levels
        // before Jelly Bean.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The top area shrinks to the button area's height plus 80 pixels (not dp),
                // animated over 400 ms from its current layout height.
                int endHeight = buttonProgressLayout.getHeight() + 80;

                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topContentLayout.getLayoutParams();
                ResizeAnimation resizeAnimation = new ResizeAnimation(topContentLayout);
                resizeAnimation.setDuration(400);
                resizeAnimation.setParams(topLayoutParams.height, endHeight);

                topContentLayout.startAnimation(resizeAnimation);
            }
        });
    }

    public final void slideConnectButtonDown() {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Same target as setHeightTopContent, but animated. For example, parent 1200,
                // button area 300, ads 100 and premium button 100 give (1200 + 300 - 100 - 100) /
                // 2 = 650.
                int endHeight = (parentLayout.getHeight() + buttonProgressLayout.getHeight() - adsLayout.getHeight() - premiumButton.getHeight()) / 2;

                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topContentLayout.getLayoutParams();
                ResizeAnimation resizeAnimation = new ResizeAnimation(topContentLayout);
                resizeAnimation.setDuration(400);
                resizeAnimation.setParams(topLayoutParams.height, endHeight);

                topContentLayout.startAnimation(resizeAnimation);
            }
        });
    }

    /**
     * Sets the resting height of the top area without animation after the next layout. onResume
     * calls it once, and updateHeightButtonLayout calls it again while in normal status.
     */
    public final void setHeightTopContent() {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int heightAdsLayout = adsLayout.getHeight();
                int heightPremiumButton = premiumButton.getHeight();
                int heightParentLayout = parentLayout.getHeight();
                int height = (heightParentLayout + buttonProgressLayout.getHeight() - heightAdsLayout - heightPremiumButton) / 2;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContentLayout.getLayoutParams();
                layoutParams.height = height;
                topContentLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Premium users get nothing. The loaded flag is set before the request, so updateViews won't
     * start a second load. A failed load leaves the flag set, so no new load happens until
     * reloadAdsAfterConnected clears it.
     */
    public final void loadNativeAdScrollView() {
        if (IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc()) {
            return;
        }
        loadedScrollNativeAd = true;

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_unit));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateUnifiedNativeAdScrollView(unifiedNativeAd, adView);
                nativeFrameLayout.removeAllViews();
                // Each loaded ad replaces whatever the frame held before.
                nativeFrameLayout.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The asset views are registered with the ad view before they are filled. Each optional asset
     * that the ad lacks is hidden: GONE collapses it, while the advertiser uses INVISIBLE and
     * keeps its space.
     */
    public final void populateUnifiedNativeAdScrollView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes after all assets are filled, so the registered views already hold the
        // ad's content.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    public final void connectServer() {
        // With no network the attempt stops at a toast whose text is centred; the message view is
        // looked up by the platform id and may be absent, hence the null check.
        if (!ConnectivityReceiver.isConnected()) {
            Toast toast = Toast.makeText(this, networkErrorMsg, Toast.LENGTH_SHORT);
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) {
                v.setGravity(Gravity.CENTER);
            }
            toast.show();
            return;
        }

        // A null server, for example before the first free-server download, gets one more
        // selection attempt here.
        if (currentServer == null) {
            setupCurrentServer();
            showCurrentServer();
        }

        if (currentServer != null) {
            boolean canStart = true;
            // A premium server needs a premium user; others, including root accounts, are sent to
            // the upgrade screen and no connection starts.
            if (currentServer instanceof PremiumServer) {
                if (!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc()) {
                    canStart = false;
                    openUpgradeActivity();
                }
            }
            if (canStart) {
                prepareVpnToStart();
            }
        }
    }

    /**
     * Loads the profile and starts the tunnel. A config that can't be loaded, including a bad
     * Base64 one from loadVpnProfile, ends the attempt, and a screen left connecting returns to
     * normal.
     */
    public final void prepareVpnToStart() {
        try {
            boolean loaded = loadVpnProfile();
            if (!loaded) {
                Toast.makeText(this, textServerErrorLoadingProfile, Toast.LENGTH_SHORT).show();
                // A retry that can't load its server ends the attempt, so the screen leaves
                // connecting.
                if (statusVpn == STATUS_VPN.connecting) {
                    setupStatusUI(STATUS_VPN.normal);
                }
            } else {
                // The UI moves to connecting before the launch. A retry from newConnecting is
                // already in connecting, and setupStatusUI would ignore the same status anyway.
                if (statusVpn != STATUS_VPN.connecting) {
                    setupStatusUI(STATUS_VPN.connecting);
                }

                //Custom free server
                if (currentServer instanceof FreeServer) {
                    // Only free-server attempts get the watchdog; the previous watchdog is
                    // cancelled so only one runs.
                    stopWaitConnection();
                    waitConnection = new WaitConnectionAsync();
                    waitConnection.execute();
                }

                // startedConnect waits for the next LEVEL_START. Clearing userWantDisconnect lets
                // a failure of this attempt trigger a retry.
                startedConnect = false;
                userWantDisconnect = false;
                logEventStartConnect();
                startVpn();
            }
        } catch (Exception e) {
            // As above: a config that can't be decoded ends the attempt.
            if (statusVpn == STATUS_VPN.connecting) {
                setupStatusUI(STATUS_VPN.normal);
            }
        }
    }

    /**
     * Sleeps 40 s on a background thread. If a free-server attempt is still connecting by then,
     * the tunnel is stopped without the disconnecting UI and without setting userWantDisconnect,
     * so the not-connected handling can still move on to another free server.
     */
    private class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep, and a cancelled AsyncTask does not run
                // onPostExecute, so a cancelled watchdog never stops anything.
                TimeUnit.SECONDS.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (statusVpn == STATUS_VPN.connecting && currentServer instanceof FreeServer) {
                stopVpn(false);
            }
        }
    }

    public final void stopWaitConnection() {
        if (waitConnection != null) {
            waitConnection.cancel(true);
            waitConnection = null;
        }
    }

    /**
     * The IP and optimal flag are saved so initCurrentServer can recover the server while the VPN
     * stays up.
     */
    public final void startVpn() {
        PreferencesHelper.setIpServerConnected(currentServer.getIp());
        if (currentServer instanceof FreeServer) {
            PreferencesHelper.setOptimalServer(((FreeServer) currentServer).isOptimalServer());
        }

        // VpnService.prepare returns an intent when the user must still grant VPN permission. Null
        // means permission is held, and the result handler is invoked directly with the same
        // request code 70.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(vpnIntent, 70);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }

        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }

    /**
     * While connecting, the stop is delayed until 2 s after launch: 500 ms after launch the delay
     * is 1500 ms, and in any other state it is 0. showDisconnect decides whether the screen shows
     * disconnecting in the meantime.
     */
    public final void stopVpn(boolean showDisconnect) {
        long currentTime = System.currentTimeMillis();
        long sleep = (statusVpn == STATUS_VPN.connecting && (currentTime - timeStartConnectMillis) < 2000) ? 2000 - (currentTime - timeStartConnectMillis) : 0;

        if (showDisconnect) {
            setupStatusUI(STATUS_VPN.disconnecting);
        }

        // The watchdog is cancelled so it can't fire a second stop.
        stopWaitConnection();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a service binding or management interface there is no not-connected
                // callback to wait for, so the screen is reset directly.
                ProfileManager.setConntectedVpnProfileDisconnected(MainActivity.this);
                if (openVPNService != null && openVPNService.getManagement() != null) {
                    openVPNService.getManagement().stopVPN(false);
                } else {
                    //work around
                    setupStatusUI(STATUS_VPN.normal);
                }
            }
        }, sleep);
    }

    /**
     * A config that isn't valid Base64 throws from Base64.decode before the try; prepareVpnToStart
     * catches that. Parse errors return false. On success the profile is named after the server's
     * country and registered with ProfileManager, where the OpenVPN service looks profiles up.
     */
    public final boolean loadVpnProfile() {
        byte[] data = Base64.decode(currentServer.getConfigData(), Base64.DEFAULT);
        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            vpnProfile.mName = currentServer.getCountryLong();
            // Premium servers take their own credentials only for a non-root account that the
            // helper reports as clicked; free servers get a fixed pair.
            if (currentServer instanceof PremiumServer) {
                if (!IAPHelper.getInstance().isRootAcc() && IAPHelper.getInstance().isUserClicked()) {
                    vpnProfile.mUsername = ((PremiumServer) currentServer).getUserName();
                    vpnProfile.mPassword = ((PremiumServer) currentServer).getPassword();
                    AnalyticsUtils.logEventFirebaseAnalytics("Start_Premium_OK");
                } else {
                    //Hack
                    vpnProfile.mUsername = "fucking";
                    vpnProfile.mPassword = "fucking";
                    AnalyticsUtils.logEventFirebaseAnalytics("Start_Premium_Hack");
                }
            } else {
                vpnProfile.mUsername = "vpn";
                vpnProfile.mPassword = "vpn";
            }

            ProfileManager pm = ProfileManager.getInstance(this);
            pm.addProfile(vpnProfile);
            return true;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the server picker and 70 is the VPN permission. A cancelled picker
        // changes nothing, while a refused permission returns the screen to normal.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 100) {
                //Handle result change Server
                Bundle bundle = data.getExtras();
                // The picked server arrives as a Parcelable extra; the analytics event is chosen
                // before the null check.
                Server server = bundle.getParcelable(IDefines.SERVER_SELECTED);
                if (server instanceof PremiumServer) {
                    AnalyticsUtils.logEventFirebaseAnalytics("Changed_Premium_Server");
                } else {
                    AnalyticsUtils.logEventFirebaseAnalytics("Changed_Free_Server");
                }
                if (server != null) {
                    // Marking a user choice stops switchToFreeServerIfNeed from replacing a
                    // premium server the user picked.
                    isChangedServer = true;
                    String oldIp = currentServer != null ? currentServer.getIp() : "";
                    currentServer = server;
                    showCurrentServer();
                    // A different IP picked while connecting or connected stops the tunnel as a
                    // user disconnect (no retry). After 500 ms a new attempt starts, but only for
                    // a free server or a premium user. Picking the same IP changes nothing.
                    if (statusVpn == STATUS_VPN.connecting || statusVpn == STATUS_VPN.connected) {
                        if (!server.getIp().equals(oldIp)) {
                            userWantDisconnect = true;
                            stopVpn(false);
                            if (currentServer instanceof FreeServer || (IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc())) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareVpnToStart();
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            } else if (requestCode == 70) {
                // The launch time is recorded right before startOpenVpn for the 2-second rule in
                // stopVpn.
                if (vpnProfile != null) {
                    timeStartConnectMillis = System.currentTimeMillis();
                    VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
                }
            }
        } else {
            if (requestCode == 70) {
                setupStatusUI(STATUS_VPN.normal);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the three observers added in onCreate.
        DownloadRepository.getInstance().removeObserver(this);
        FirebaseRepository.getInstance().removeObserver(this);
        UserInteractionRepository.getInstance().removerObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // State and byte listeners are added here and removed in onStop.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);

        Intent intent = new Intent(this, OpenVPNService.class);
        // Binding with this action is what delivers the LocalBinder to serviceConnection; onPause
        // unbinds it.
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        isBindedService = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The resting height of the top area is computed only on the first resume.
        if (!isSetupedHeightTop) {
            isSetupedHeightTop = true;
            setHeightTopContent();
        }

        // Resumes after the first show an interstitial to users without a confirmed premium
        // purchase. Once it closes or none is available, a connected-state interstitial is loaded
        // 15000 ms later if still connected.
        if (!isLauncher && (!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc() || !IAPHelper.getInstance().isUserClicked())) {
            AdsManager.getInstance(getApplicationContext()).showInterstitial(false, new AdsManagerListener() {
                @Override
                public void onNoAdsOrAdClosed() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (statusVpn == STATUS_VPN.connected) {
                                AdsManager.getInstance(getApplicationContext()).loadInterstitialConnected();
                            }
                        }
                    }, 15000);
                }
            });
        }

        // Status is synced from the real VPN state on each resume, except while connecting, where
        // the state callbacks decide.
        if (statusVpn != STATUS_VPN.connecting) {
            setupStatusUI(isVPNConnected() ? STATUS_VPN.connected : STATUS_VPN.normal);
        }

        isLauncher = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag holds bindService's result, so unbindService is only called for a binding that
        // succeeded.
        if (isBindedService) {
            isBindedService = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // cancel(false) lets the sleep run out, but the task still won't reach onPostExecute,
            // so leaving the screen doesn't stop the connection.
            if (waitConnection != null) {
                waitConnection.cancel(false);
            }
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                // The connect button's action depends on status. Empty and normal start a fresh
                // attempt chain, and connecting cancels the attempt. Connected disconnects, after
                // an interstitial for non-premium users, and disconnecting ignores taps.
                switch (statusVpn) {
                    case normal:
                    case empty:
                        oldFailedIps.clear();
                        connectServer();
                        // Root accounts on a premium server see an interstitial; connectServer
                        // will already have opened the upgrade screen for them.
                        if (IAPHelper.getInstance().isRootAcc() && currentServer instanceof PremiumServer) {
                            AdsManager.getInstance(getApplicationContext()).showInterstitial(true, null);
                        }
                        break;

                    case connecting:
                        // Each manual stop sets userWantDisconnect first, so the resulting
                        // not-connected callback does not retry.
                        userWantDisconnect = true;
                        stopVpn(true);
                        break;

                    case connected:
                        if (IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc() && IAPHelper.getInstance().isUserClicked()) {
                            userWantDisconnect = true;
                            stopVpn(true);
                        } else {
                            AdsManager.getInstance(getApplicationContext()).showInterstitial(true, new AdsManagerListener() {
                                @Override
                                public void onNoAdsOrAdClosed() {
                                    userWantDisconnect = true;
                                    stopVpn(true);
                                }
                            });
                        }
                        break;

                    case disconnecting:
                        break;
                }
                break;

            case R.id.btn_upgrade_premium:
                openUpgradeActivity();
                break;

            case R.id.btn_change_server:
                openServerActivity();
                break;

            case R.id.btn_download_repost:
                openRepostOnMarket();
                break;
        }
    }

    public final void openRepostOnMarket() {
        AnalyticsUtils.logEventFirebaseAnalytics("Tap_Open_Repost");
        try {
            // The store app's market URI is tried first, and the web address is used only when no
            // activity can handle it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IDefines.REPOST_PACKAGE)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + IDefines.REPOST_PACKAGE)));
        }
    }

    public final void openServerActivity() {
        // Starts the picker with request code 100; onActivityResult reads the chosen server from
        // its result.
        Intent intent = new Intent(this, SelectServerActivity.class);
        intent.putExtra(IDefines.CURRENT_SERVER, currentServer);
        intent.putExtra(IDefines.VPN_CONNECTED, isVPNConnected());
        startActivityForResult(intent, 100);
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the OpenVPN service's local binder, so the service object can be used
            // directly.
            openVPNService = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openVPNService = null;
        }
    };

    public final void updateUIWithConnectionStatus(VpnStatus.ConnectionStatus level) {
        switch (level) {
            // The guard on statusVpn makes this block run once per connection: stop the watchdog,
            // reload ads once, offer the rating prompt, show an interstitial to non-premium users
            // and log the connection.
            case LEVEL_CONNECTED:
                if (statusVpn != STATUS_VPN.connected) {
                    setupStatusUI(STATUS_VPN.connected);
                    stopWaitConnection();
                    if (!reloadedAdsAfterConnected) {
                        reloadAdsAfterConnected();
                    }

                    RateAppHelper.showRateAppAskIfNeed(this);
                    if (!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc() || !IAPHelper.getInstance().isUserClicked()) {
                        AdsManager.getInstance(getApplicationContext()).showInterstitial(true, new AdsManagerListener() {
                            @Override
                            public void onNoAdsOrAdClosed() {
                                AdsManager.getInstance(getApplicationContext()).loadInterstitialConnected();
                            }
                        });
                    }
                    logEventConnected();
                }
                break;

            case LEVEL_NOTCONNECTED:
                boolean reconnecting = false;
                STATUS_VPN lastStatus = statusVpn;
                // A drop from a level that was connected counts as a user disconnect, so only
                // attempts that never connected are retried.
                if (oldConnectionStatus == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    userWantDisconnect = true;
                }

                // Only drops during a started attempt, or while connected or disconnecting, reset
                // the screen. A free server that wasn't stopped by the user first tries
                // newConnecting, and the screen returns to normal only if no retry started.
                if (startedConnect || statusVpn == STATUS_VPN.connected || statusVpn == STATUS_VPN.disconnecting) {
                    if (currentServer instanceof FreeServer && !userWantDisconnect) {
                        reconnecting = newConnecting();
                    }
                    if (!reconnecting) {
                        setupStatusUI(STATUS_VPN.normal);
                    }
                }

                // A failure is logged only for a started attempt still in connecting that the user
                // didn't stop and that isn't being retried.
                if (lastStatus == STATUS_VPN.connecting && startedConnect && !userWantDisconnect && !reconnecting) {
                    logEventConnectFailed(oldConnectionStatus);
                }
                startedConnect = false;
                break;

            case LEVEL_START:
                // Marks that OpenVPN really began, which lets a later not-connected count as a
                // failed attempt.
                startedConnect = true;
                if (statusVpn != STATUS_VPN.connecting) {
                    setupStatusUI(STATUS_VPN.connecting);
                }
                break;
        }

        // Every level is recorded, including those not handled above, so the failure reason
        // reflects the last level before the drop.
        oldConnectionStatus = level;
    }

    /**
     * Expects currentServer to be a FreeServer; the only caller checks this. Returns true when a
     * new attempt has been started.
     */
    public final boolean newConnecting() {
        // The list holds at most 20 IPs: a full list is emptied before the current IP is added,
        // leaving 1 entry, so old failures become eligible again.
        if (oldFailedIps.size() >= 20) {
            oldFailedIps.clear();
        }

        oldFailedIps.add(currentServer.getIp());

        // For an optimal server the next optimal one is chosen, excluding all failed IPs; with no
        // free server left (none, or the premium fallback) there is no retry. For a server the
        // user chose, only servers of the same country are tried, and none left means no retry.
        if (((FreeServer) currentServer).isOptimalServer()) {
            getOptimalFreeServer(oldFailedIps);
            if (!(currentServer instanceof FreeServer)) {
                return false;
            }
            prepareVpnToStart();
            return true;
        } else {
            FreeServer nextServer = databaseHelper.getFirstServerByCountryWithout(currentServer.getCountryShort(), oldFailedIps);
            if (nextServer != null) {
                currentServer = nextServer;
                prepareVpnToStart();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void updateHeightButtonLayout() {
        // Only the normal status uses the resting height; the other states size the top area
        // through the slide animations.
        if (statusVpn == STATUS_VPN.normal) {
            setHeightTopContent();
        }
    }

    /**
     * Sends "Premium_Connected" or "Free_Connected".
     */
    public final void logEventConnected() {
        if (currentServer != null) {
            String eventType = currentServer instanceof PremiumServer ? "Premium" : "Free";
            logEventTypeServerConnected(eventType);
        }
    }

    /**
     * Replaces the server when none is set, or when a non-premium user sits idle on a premium
     * server that was picked automatically rather than by the user.
     */
    public final void switchToFreeServerIfNeed() {
        if (currentServer == null
                || (currentServer instanceof PremiumServer && !isChangedServer
                && (!IAPHelper.getInstance().hasUpgradedPremium() || IAPHelper.getInstance().isRootAcc())
                && statusVpn == STATUS_VPN.normal)) {
            getOptimalFreeServer(null);
            showCurrentServer();
        }
    }

    @Override
    public void onDownloadDataChanged(boolean isSuccess) {
        // A successful free-list download may make a free server available, and failures change
        // nothing.
        if (isSuccess) {
            switchToFreeServerIfNeed();
        }
    }

    @Override
    public void onPremiumServerFetched() {
        // The current premium server is swapped for its entry in the fresh list (same IP), then
        // for one from the same country. Only when both are missing does the default selection
        // run, and only then is the display refreshed.
        premiumServers = FirebaseManager.getInstance().getPremiumServers();
        if (currentServer != null && currentServer instanceof PremiumServer) {
            PremiumServer premiumServer = getPremiumServer(currentServer.getIp());
            if (premiumServer != null) {
                currentServer = premiumServer;
            } else {
                PremiumServer nextServer = getPremiumServerSameCountry(currentServer.getCountryShort());
                if (nextServer != null) {
                    currentServer = nextServer;
                } else {
                    setupCurrentServer();
                    showCurrentServer();
                }
            }
        }
    }

    /**
     * The country code is compared with exact case here, unlike the case-insensitive map lookup.
     */
    public final PremiumServer getPremiumServerSameCountry(String countryShort) {
        for (PremiumServer server : premiumServers) {
            if (server.getCountryShort().equals(countryShort)) {
                return server;
            }
        }
        return null;
    }

    @Override
    public void userWantToDisconnect() {
        // Called through UserInteractionRepository; it stops the next not-connected callback from
        // starting a retry.
        userWantDisconnect = true;
    }

    /**
     * Runs at most once per activity, after the first connection, for non-premium users with
     * network. Clearing loadedScrollNativeAd lets the native ad load again, since ads loaded
     * earlier came over the plain network.
     */
    public final void reloadAdsAfterConnected() {
        if ((IAPHelper.getInstance().hasUpgradedPremium() && !IAPHelper.getInstance().isRootAcc())
                || !ConnectivityReceiver.isConnected()) {
            return;
        }

        enableLoadNative = true;
        loadedScrollNativeAd = false;
        reloadedAdsAfterConnected = true;
        checkToShowBanner();
        loadNativeAdScrollView();
    }

    public final void logFirstOpenApp() {
        // Runs once per install. A user who already has an upgrade at the first open becomes a
        // root account, and from then on is handled like a free user throughout this class.
        if (!PreferencesHelper.isOpenAlready()) {
            AnalyticsUtils.logEventFirebaseAnalytics("First_Open_App");
            if (IAPHelper.getInstance().hasUpgradedPremium()) {
                IAPHelper.getInstance().setRootAcc();
                AnalyticsUtils.logEventFirebaseAnalytics("Premium_In_First_Open");
            }
            PreferencesHelper.setOpenAlready();
        }
    }

    public final void logEventTypeUserOpenApp() {
        if (IAPHelper.getInstance().hasUpgradedPremium()) {
            AnalyticsUtils.logEventFirebaseAnalytics("Premium_User_Open_App");
        } else {
            AnalyticsUtils.logEventFirebaseAnalytics("Free_User_Open_App");
        }
    }

    public final void logEventTypeServerConnected(String type) {
        // For example "Free" gives "Free_Connected".
        AnalyticsUtils.logEventFirebaseAnalytics(String.format("%s_Connected", type));
    }

    public final void logEventTypeServerConnectFailed(String type) {
        // The device locale's country code and the server's country name are attached.
        Bundle bundle = new Bundle();
        bundle.putString("country_name", getApplicationContext().getResources().getConfiguration().locale.getCountry());
        bundle.putString("server_country", currentServer.getCountryLong());
        AnalyticsUtils.logEventFirebaseAnalytics(String.format("%s_Connect_Failed", type), bundle);
    }

    /**
     * Sends three events: a generic failure, a Premium or Free failure, and one that combines the
     * failure type with the last connection level.
     */
    public final void logEventConnectFailed(VpnStatus.ConnectionStatus connectionStatus) {
        if (currentServer != null) {
            Bundle bundle = new Bundle();
            bundle.putString("country_name", getApplicationContext().getResources().getConfiguration().locale.getCountry());
            bundle.putString("server_country", currentServer.getCountryLong());
            AnalyticsUtils.logEventFirebaseAnalytics("Server_Connect_Failed", bundle);

            String type = currentServer instanceof PremiumServer ? "Premium" : "Free";
            logEventTypeServerConnectFailed(type);
            String reason = currentServer instanceof PremiumServer ? "PREMIUM_FAILED" : "FREE_FAILED";
            logEventReasonConnectFailed(reason, connectionStatus);
        }
    }

    public final void logEventReasonConnectFailed(String type, VpnStatus.ConnectionStatus connectionStatus) {
        String reason = connectionStatus.toString();
        // Three levels get short names. Any other level keeps its enum name, so "FREE_FAILED" with
        // LEVEL_CONNECTING_NO_SERVER_REPLY_YET becomes "FREE_FAILED_SERVER_NO_REPLY".
        switch (connectionStatus) {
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

        Bundle bundle = new Bundle();
        String eventName = String.format("%s_%s", type, reason);
        bundle.putString("country_name", getApplicationContext().getResources().getConfiguration().locale.getCountry());
        // Reads currentServer without a null check; its only caller checks it first.
        bundle.putString("server_country", currentServer.getCountryLong());
        AnalyticsUtils.logEventFirebaseAnalytics(eventName, bundle);
    }

    public final void logEventStartConnect() {
        // Sends a generic start event and then a Free or Premium one with the same bundle
        // contents.
        if (currentServer != null) {
            Bundle bundle = new Bundle();
            String country = getApplicationContext().getResources().getConfiguration().locale.getCountry();
            bundle.putString("country_name", country);
            bundle.putString("server_country", currentServer.getCountryLong());
            AnalyticsUtils.logEventFirebaseAnalytics("Start_Connect", bundle);

            if (currentServer instanceof FreeServer) {
                Bundle typeBundle = new Bundle();
                typeBundle.putString("country_name", country);
                typeBundle.putString("server_country", currentServer.getCountryLong());
                AnalyticsUtils.logEventFirebaseAnalytics("Free_Start_Connect", typeBundle);
            } else {
                Bundle typeBundle = new Bundle();
                typeBundle.putString("country_name", country);
                typeBundle.putString("server_country", currentServer.getCountryLong());
                AnalyticsUtils.logEventFirebaseAnalytics("Premium_Start_Connect", typeBundle);
            }
        }
    }

    public final void logEventPackageName() {
        String packageName = Utils.getPackage(getApplicationContext());
        // Each run of dots becomes one underscore, so "a.b.c" becomes "a_b_c" and "a..b" becomes
        // "a_b".
        packageName = packageName.replaceAll("[.]+", "_");
        AnalyticsUtils.logEventFirebaseAnalytics(packageName);
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // Listener from VPN service
    //--------------------------------------------------------------------------------------------------------------------------
    @Override
    public void updateByteCount(final long in, final long out, long diffIn, long diffOut) {
        // Byte counts arrive from the VPN status side, so the views are updated on the UI thread;
        // the null checks cover callbacks that arrive while the views aren't bound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadedTextView != null && uploadedTextView != null) {
                    downloadedTextView.setText(String.format(getResources().getString(R.string.traffic_in), OpenVPNService.humanReadableByteCount(in, false)));
                    uploadedTextView.setText(String.format(getResources().getString(R.string.traffic_out), OpenVPNService.humanReadableByteCount(out, false)));
                }
            }
        });
    }

    @Override
    public void updateState(String state, final String logmessage, final int resid, final VpnStatus.ConnectionStatus level) {
        // Only the connection level is used; the state name, message and resource id are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUIWithConnectionStatus(level);
            }
        });

    }
}
