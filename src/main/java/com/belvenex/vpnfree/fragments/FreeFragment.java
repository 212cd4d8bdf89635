/*
 * Shows the free server list with a country filter, pull-to-refresh and interleaved native ads.
 * onCreateView binds the views and builds an empty list and spinner, then 300 ms later fills both
 * from the activity's database helper, with an optimal server placed first. Choosing a spinner
 * entry records the country and rebuilds the list through updateUI. Native ads load in the
 * background and are spread through recyclerViewItems once loading finishes; each later rebuild
 * inserts them again.
 */
package com.belvenex.vpnfree.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.activities.BaseActivity;
import com.belvenex.vpnfree.activities.SelectServerActivity;
import com.belvenex.vpnfree.databinding.FragmentFreeBinding;
import com.belvenex.vpnfree.helpers.DownloadManager;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.belvenex.vpnfree.models.FreeServer;
import com.belvenex.vpnfree.utils.ConnectivityReceiver;
import com.belvenex.vpnfree.utils.CountriesNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreeFragment extends BaseFragment {
    public List<String> countryListName;
    public List<FreeServer> countryList;
    public Spinner spinner;
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Either a short country code or "ALL"; updateUI uses it to choose between the full server
     * list and a filter by that code.
     */
    public String countrySelected = "ALL";
    public FreeServer optimalFreeServer;
    public Map<String, String> localeCountries;
    public SwipeRefreshLayout swipeRefreshLayout;
    public int scrollOffset = 0;
    public TextView downloadingTextView;
    public AdLoader adLoader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentFreeBinding binding = FragmentFreeBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        recyclerView = binding.recyclerView;
        spinner = binding.spinner;
        downloadingTextView = binding.textviewDownloading;
        swipeRefreshLayout = binding.swipeRefreshLayout;
        // The downloading text is shown and the spinner hidden only while the first server
        // download is still running; otherwise the reverse.
        boolean isDownloading = DownloadManager.getInstance().isDownloading() && DownloadManager.getInstance().isFirstDownload();
        downloadingTextView.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        spinner.setVisibility(isDownloading ? View.GONE : View.VISIBLE);

        // The adapter is created here, before initSpinner, because the spinner's selection
        // listener calls recyclerViewAdapter.
        setupRecyclerView(new ArrayList<>());
        initSpinner();

        // Deferred on the current thread's looper, so the view has been returned and laid out
        // before the database is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 300);

        loadNativeAds();
        return view;
    }

    public void endRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each unique-country server contributes its localised name when localeCountries has its short
     * code, else its long name. "All Countries" then goes to index 0, so spinner position p maps
     * to countryList index p - 1. Names are appended, so callers start from an empty list. Nothing
     * happens while any of the three fields is null.
     */
    public final void createCountryListName() {
        if (countryListName != null && countryList != null && localeCountries != null) {
            for (FreeServer server : countryList) {
                String countryName = localeCountries.get(server.getCountryShort()) != null ? localeCountries.get(server.getCountryShort()) : server.getCountryLong();
                countryListName.add(countryName);
            }
            countryListName.add(0, "All Countries");
        }
    }


    public final void initSpinner() {
        countryListName = new ArrayList<>();
        spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, countryListName);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is "All Countries"; other positions shift by one, so position 3
                // selects countryList.get(2). An empty country list or an out-of-range position
                // falls back to "ALL".
                if (position != 0 && countryList.size() != 0 && position <= countryList.size()) {
                    countrySelected = countryList.get(position - 1).getCountryShort();
                    recyclerViewAdapter.setAllSelected(false);
                } else {
                    countrySelected = "ALL";
                    recyclerViewAdapter.setAllSelected(true);
                }
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the list that setupRecyclerView left empty. Any exception, including a host that is
     * not a SelectServerActivity, is printed, and the fragment keeps whatever was loaded before
     * it.
     */
    public final void initData() {
        try {
            getOptimalServer();
            BaseActivity activity = (SelectServerActivity) getActivity();

            List<FreeServer> servers = activity.databaseHelper.getServers();
            List<Object> serversWithOptimal = new ArrayList<>();
            serversWithOptimal.addAll(servers);
            if (optimalFreeServer != null) {
                serversWithOptimal.add(0, optimalFreeServer);
            }

            // No ads are inserted here; they arrive through the ad-loader callbacks or a later
            // updateUI.
            recyclerViewItems.addAll(serversWithOptimal);

            localeCountries = CountriesNames.getCountries();
            countryList = activity.databaseHelper.getUniqueCountries();
            createCountryListName();

            recyclerViewAdapter.notifyDataSetChanged();
            spinnerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A connected, optimal free current server is kept as the optimal entry, so the list shows the
     * server in use. Otherwise the first database server is marked optimal, and a current server
     * that was optimal but not connected is replaced by it.
     */
    public final void getOptimalServer() {
        if (currentServer != null && currentServer instanceof FreeServer && ((FreeServer) currentServer).isOptimalServer() && isVPNConnected) {
            optimalFreeServer = (FreeServer) currentServer;
        } else {
            optimalFreeServer = ((SelectServerActivity) getActivity()).databaseHelper.getFirstServer();
            if (optimalFreeServer != null) {
                optimalFreeServer.setOptimalServer(1);
                if (currentServer != null && currentServer instanceof FreeServer && ((FreeServer) currentServer).isOptimalServer()) {
                    currentServer = optimalFreeServer;
                }
            }
        }

    }

    @Override
    public void setupRecyclerView(List<Object> serverList) {
        super.setupRecyclerView(serverList);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll offset is 0 only at the top of the list, also after the list is
                // rebuilt. Pull-to-refresh is enabled only there, and the setting is left alone
                // while a refresh is running.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setEnabled(scrollOffset == 0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshServer();
            }
        });
    }

    /**
     * When online, the refresh indicator stays on here; only the offline branch calls endRefresh
     * before showing the error dialog.
     */
    public void refreshServer() {
        if (ConnectivityReceiver.isConnected()) {
            DownloadManager.getInstance().downloadServers();
        } else {
            endRefresh();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(getString(R.string.error)).setMessage(getString(R.string.network_error_message)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    }


    /**
     * Rebuilds the list from the database and does nothing while the fragment has no activity or
     * helper. With "ALL", ads are reinserted only when an optimal server exists; a filtered list
     * always gets them. Hiding the downloading text marks that data is now shown.
     */
    public void updateUI() {
        BaseActivity activity = (SelectServerActivity) getActivity();
        if (activity != null && activity.databaseHelper != null) {
            recyclerViewItems.clear();
            if (countrySelected.equals("ALL")) {
                List<FreeServer> servers = activity.databaseHelper.getServers();
                recyclerViewItems.addAll(servers);
                if (optimalFreeServer != null) {
                    recyclerViewItems.add(0, optimalFreeServer);
                    insertAdsInItems();
                }
            } else {
                List<FreeServer> filterServerList = activity.databaseHelper.getServersByCountryCode(countrySelected);
                for (FreeServer s : filterServerList) {
                    recyclerViewItems.add(s);
                }
                insertAdsInItems();
            }
            recyclerViewAdapter.notifyDataSetChanged();

            downloadingTextView.setVisibility(View.GONE);
        }

    }

    /**
     * The names are cleared before rebuilding so "All Countries" is not duplicated. If initData
     * has not yet set localeCountries, they stay empty. The spinner is made visible because
     * onCreateView hides it during the first download.
     */
    public void refreshSpinner() {
        BaseActivity activity = (SelectServerActivity) getActivity();

        if (activity != null && activity.databaseHelper != null && spinner != null && spinnerAdapter != null) {
            countryList = activity.databaseHelper.getUniqueCountries();
            if (countryListName != null) countryListName.clear();
            createCountryListName();
            spinnerAdapter.notifyDataSetChanged();
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public final void loadNativeAds() {
        // Premium users see no ads.
        if (IAPHelper.Companion.getInstance().hasUpgradedPremium()) return;

        // loadAds asks for up to 5 ads. Each loaded ad is appended to nativeAdList, but insertion
        // waits until the loader stops loading after its last success or failure, so the list is
        // rearranged once rather than per ad.
        AdLoader.Builder nativeBuilder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_unit));
        nativeBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                nativeAdList.add(unifiedNativeAd);
                // adLoader is assigned before loadAds is called, so it is set by the time these
                // callbacks run.
                if (!adLoader.isLoading()) {
                    insertAdsInItems();
                }
            }
        });
        nativeBuilder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (!adLoader.isLoading()) {
                    insertAdsInItems();
                }
            }
        });

        adLoader = nativeBuilder.build();
        adLoader.loadAds(new AdRequest.Builder().build(), 5);

    }

    public final void insertAdsInItems() {
        if (nativeAdList.size() > 0 && recyclerViewItems.size() != 0) {
            // Earlier ads are removed first, so repeated calls reposition ads rather than
            // duplicating them.
            removeAdsInRecyclerItems();
            // Spread the ads evenly through the list, starting at position 8
            int offset = (recyclerViewItems.size() - 8) / nativeAdList.size() + 1;
            int index = 8;
            for (NativeAd unifiedNativeAd : nativeAdList) {
                // An ad whose index has run past the end is skipped but stays in nativeAdList for
                // the next call.
                if (index < recyclerViewItems.size()) {
                    recyclerViewItems.add(index, unifiedNativeAd);
                    index = index + offset;
                }
            }
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    public final void removeAdsInRecyclerItems() {
        Iterator<Object> iterator = recyclerViewItems.iterator();

        // Removing through the iterator avoids a ConcurrentModificationException while scanning
        // the list.
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof NativeAd) {
                iterator.remove();
            }
        }

    }
}
