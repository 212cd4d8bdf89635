/*
 * Lists premium servers. It registers with FirebaseRepository in onCreate and unregisters in
 * onDestroy, so it stays registered across view recreation. onCreateView fills the list with
 * FirebaseManager's current premium servers. Each onPremiumServerFetched call replaces the list
 * contents and notifies recyclerViewAdapter, which exists only once onCreateView has run.
 */
package com.belvenex.vpnfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvenex.vpnfree.databinding.FragmentVipBinding;
import com.belvenex.vpnfree.helpers.FirebaseManager;
import com.belvenex.vpnfree.interfaces.FirebaseRepositoryObserver;
import com.belvenex.vpnfree.observable.FirebaseRepository;

import java.util.ArrayList;
import java.util.List;

public class VipFragment extends BaseFragment implements FirebaseRepositoryObserver {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseRepository.getInstance().registerObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentVipBinding binding = FragmentVipBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        recyclerView = binding.recyclerView;
        List<Object> premiumServers = new ArrayList<>();
        premiumServers.addAll(FirebaseManager.getInstance().getPremiumServers());
        setupRecyclerView(premiumServers);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseRepository.getInstance().removeObserver(this);
    }

    @Override
    public void onPremiumServerFetched() {
        recyclerViewItems.clear();
        recyclerViewItems.addAll(FirebaseManager.getInstance().getPremiumServers());
        recyclerViewAdapter.notifyDataSetChanged();
    }

}
