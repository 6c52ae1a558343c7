/*
 * Builds lists of Match rows and anonymous UnifiedNativeAd stubs, runs the insertion against a
 * MatchesAdapter, and checks positions, list size and how many full change notifications the
 * adapter sent. Each test calls TestUtil.preparar first.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.ralnolin.oncefutbol.adapters.MatchesAdapter;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.utils.AdsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Where AdsConfig.insertAdsInMenuItems puts the native ads among the match rows. */
@RunWith(RobolectricTestRunner.class)
public class AdsConfigTest {

    /**
     * Each id is the index as a string, so after insertion the shift of each match can be checked
     * by its id.
     */
    static List<Object> partidos(int n) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Match m = new Match();
            m.setId(String.valueOf(i));
            items.add(m);
        }
        return items;
    }

    static List<UnifiedNativeAd> anuncios(int n) {
        List<UnifiedNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Only getHeadline is overridden. The tests compare these stubs by identity.
            ads.add(new UnifiedNativeAd() {
                @Override
                public String getHeadline() {
                    return "Anuncio";
                }
            });
        }
        return ads;
    }

    /** Counts the adapter's notifications. */
    static int[] avisos(RecyclerView.Adapter<?> adapter) {
        // A one-element array so the anonymous observer can increment it. Only onChanged is
        // counted, not range notifications.
        int[] avisos = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                avisos[0]++;
            }
        });
        return avisos;
    }

    @Test
    public void anunciosCadaFrecuencia() throws Exception {
        TestUtil.preparar();
        List<Object> items = partidos(30);
        List<UnifiedNativeAd> ads = anuncios(3);
        MatchesAdapter adapter = new MatchesAdapter(items);
        int[] avisos = avisos(adapter);
        AdsConfig.insertAdsInMenuItems(ads, items, 12, adapter);
        // At 12 and 24; the third (36) would fall past the 30 matches and is dropped.
        assertEquals(32, items.size());
        assertSame(ads.get(0), items.get(12));
        assertSame(ads.get(1), items.get(24));
        // Match 11 stays just before the first ad, and match 12 moves down one place to index 13.
        assertEquals("11", ((Match) items.get(11)).getId());
        assertEquals("12", ((Match) items.get(13)).getId());
        // The whole insertion is reported with a single full change notification, not one per ad.
        assertEquals(1, avisos[0]);
    }

    @Test
    public void menosFilasQueLaFrecuencia() throws Exception {
        TestUtil.preparar();
        List<Object> items = partidos(11);
        MatchesAdapter adapter = new MatchesAdapter(items);
        int[] avisos = avisos(adapter);
        AdsConfig.insertAdsInMenuItems(anuncios(1), items, 12, adapter);
        // With 11 rows the first slot, 12, lies past the end, so no ad is inserted and no
        // notification is sent.
        assertEquals(11, items.size());
        assertTrue(items.stream().allMatch(i -> i instanceof Match));
        assertEquals(0, avisos[0]);
    }
}
