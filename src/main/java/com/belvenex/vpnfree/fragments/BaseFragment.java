/*
 * Holds the shared server-list state for the server pages. onCreate reads the current server and
 * the VPN-connected flag from the fragment arguments. setupRecyclerView wires a vertical list
 * whose adapter is backed directly by recyclerViewItems, so subclasses change what is shown by
 * editing that list and notifying the adapter. Clicks on Server items go to the hosting
 * SelectServerActivity, and other items such as ads are ignored.
 */
package com.belvenex.vpnfree.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.belvenex.vpnfree.activities.SelectServerActivity;
import com.belvenex.vpnfree.adapters.ServerAdapter;
import com.belvenex.vpnfree.models.Server;
import com.belvenex.vpnfree.utils.IDefines;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    public RecyclerView recyclerView;

    public List<Object> recyclerViewItems = new ArrayList<>();
    public ServerAdapter recyclerViewAdapter;
    public List<NativeAd> nativeAdList = new ArrayList<>();
    public boolean isVPNConnected;
    public Server currentServer;

    /**
     * recyclerView must already be assigned. Items are appended, not replaced, so a second call
     * adds to whatever recyclerViewItems already holds.
     */
    public void setupRecyclerView(List<Object> serverList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerViewItems.addAll(serverList);

        recyclerViewAdapter = new ServerAdapter(getContext(), recyclerViewItems, currentServer);
        recyclerViewAdapter.setOnItemClickListener(new ServerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Guards against a position past the end, since subclasses edit recyclerViewItems
                // in place.
                if (position < recyclerViewItems.size()) {
                    Object object = recyclerViewItems.get(position);
                    if (object instanceof Server) {
                        Server server = (Server) object;
                        ((SelectServerActivity) getActivity()).selectedServer(server);
                    }
                }

            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here, such as absent arguments, is swallowed, leaving currentServer null
        // and isVPNConnected false.
        try {
            currentServer = getArguments().getParcelable(IDefines.CURRENT_SERVER);
            isVPNConnected = getArguments().getBoolean(IDefines.VPN_CONNECTED, false);

        } catch (Exception e) {

        }
    }
}
