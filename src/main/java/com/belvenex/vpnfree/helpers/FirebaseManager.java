/*
 * Hands out the premium server list from one lazily created instance. Until the single read
 * answers, getPremiumServers returns the empty list set below. When the read answers, the whole
 * list is replaced and FirebaseRepository is told, so observers can read the new list; a failed
 * read leaves the old list in place.
 */
package com.belvenex.vpnfree.helpers;

import com.belvenex.vpnfree.models.PremiumServer;
import com.belvenex.vpnfree.observable.FirebaseRepository;
import com.belvenex.vpnfree.utils.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the premium servers read from the Realtime Database under "premium_servers". The read
 * starts with the first getInstance call; FirebaseRepository tells its observers when the servers
 * arrive.
 */
public class FirebaseManager {

    // ==========================================================================================================
    // Instance variables
    // ==========================================================================================================
    private static final String PREMIUM_SERVERS_PATH = "premium_servers";

    public static FirebaseManager instance;

    /**
     * Only ever replaced, at the end of onDataChange; the manager never changes a list in place,
     * so a list handed out earlier keeps its old contents.
     */
    private List<PremiumServer> premiumServers = new ArrayList<>();

    /**
     * Synchronized, so two first calls at once still create one manager and start one read;
     * calling fetchPremiumServers again starts another read.
     */
    public static synchronized FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
            instance.fetchPremiumServers();
        }
        return instance;
    }

    // ==========================================================================================================
    // Premium servers
    // ==========================================================================================================
    public List<PremiumServer> getPremiumServers() {
        return premiumServers;
    }

    public void fetchPremiumServers() {
        // A single-value listener answers once and then detaches, so later changes under the node
        // are only seen after another fetchPremiumServers call.
        FirebaseDatabase.getInstance().getReference(PREMIUM_SERVERS_PATH).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<PremiumServer> servers = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Each child node becomes one PremiumServer, mapped by field name, in the
                    // order the snapshot gives the children.
                    servers.add(child.getValue(PremiumServer.class));
                }
                // Swapped in as a whole after the loop, so a reader never sees a half-filled list.
                premiumServers = servers;
                FirebaseRepository.getInstance().notifyPremiumServerFetched();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // The list stays as it was and FirebaseRepository is not told, so observers keep
                // what they had.
                Logger.INSTANCE.e("FirebaseManager", error.getMessage());
            }
        });
    }
}
