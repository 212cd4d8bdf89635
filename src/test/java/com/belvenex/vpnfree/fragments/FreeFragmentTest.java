/*
 * Checks how the free-server list mixes loaded native ads into its rows. Ads are planted in the
 * fragment's ad list, placed, and checked by row index and by view holder type. The country
 * spinner then hides and restores them, and finally they are stripped so the rows equal the server
 * IPs read at the start. The helpers build a do-nothing native ad and find the rows that hold ads.
 */
package com.belvenex.vpnfree.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvenex.vpnfree.AppTest;
import com.belvenex.vpnfree.Host;
import com.belvenex.vpnfree.activities.SelectServerActivity;
import com.belvenex.vpnfree.activities.SelectServerActivityTest;
import com.belvenex.vpnfree.adapters.ServerAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FreeFragmentTest extends AppTest {

    /**
     * An anonymous NativeAd whose destroy does nothing, so ads can be added without the ads SDK
     * delivering any.
     */
    static NativeAd nativeAd() {
        return new NativeAd() {
            @Override
            public void destroy() {
            }
        };
    }

    /**
     * Returns the indexes of the items that are NativeAd instances, in ascending order; an empty
     * list gives an empty result. For [server, ad, server, ad] it gives [1, 3].
     */
    static List<Integer> adRows(List<Object> items) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) instanceof NativeAd)
                rows.add(i);
        return rows;
    }

    @Test
    public void nativeAdsAreSpreadFromRowEightAndRemovedAgain() throws Exception {
        SelectServerActivity activity = SelectServerActivityTest.open(app);
        FreeFragment free = (FreeFragment) activity.pagerAdapter.getItem(0);
        // IPs of the server rows before any ad is placed, compared at the end to show that removal
        // restores the exact list.
        List<String> servers = SelectServerActivityTest.ips(free.recyclerViewItems);

        // Two ads loaded (what the ad loader's listener collects): 10 rows give an offset of
        // (10 - 8) / 2 + 1 = 2, so the ads land at rows 8 and 10; placing them again moves nothing.
        free.nativeAdList.add(nativeAd());
        free.nativeAdList.add(nativeAd());
        free.insertAdsInItems();
        free.insertAdsInItems();
        assertEquals(List.of(8, 10), adRows(free.recyclerViewItems));
        // Identity, not equality: the second ad object itself must sit at row 10, so ads are
        // placed in list order.
        assertTrue(free.recyclerViewItems.get(10) == free.nativeAdList.get(1));
        // Scrolling binds row 8, and the idle lets layout run before the holder is looked up;
        // without a layout pass the lookup gives null.
        free.recyclerView.scrollToPosition(8);
        Host.idleFor(Duration.ofMillis(100));
        assertTrue(free.recyclerView.findViewHolderForAdapterPosition(8) instanceof ServerAdapter.UnifiedNativeAdViewHolder);

        // A country with 8 rows or fewer gets none; all countries get them back.
        free.spinner.setSelection(2);
        // The idle lets the selection reach the fragment before its rows are read.
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(List.of(), adRows(free.recyclerViewItems));
        free.spinner.setSelection(0);
        Host.idleFor(Duration.ofMillis(100));
        assertEquals(List.of(8, 10), adRows(free.recyclerViewItems));

        // Removal is called directly, and afterwards the rows must match the IPs read before, in
        // the same order.
        free.removeAdsInRecyclerItems();
        assertEquals(servers, SelectServerActivityTest.ips(free.recyclerViewItems));
    }
}
