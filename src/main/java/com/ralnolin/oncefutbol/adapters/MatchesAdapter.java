/*
 * Feeds a RecyclerView with a mixed list of matches and native ads, each shown with its own row
 * layout. getItemViewType reports a match's own view type, or 3 for anything else.
 * onCreateViewHolder turns that number into a layout and holder, and onBindViewHolder repeats the
 * same decision so each cast meets the holder built for it.
 */
package com.ralnolin.oncefutbol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.holders.AdViewHolder;
import com.ralnolin.oncefutbol.holders.LiveMatchViewHolder;
import com.ralnolin.oncefutbol.holders.MatchViewHolder;
import com.ralnolin.oncefutbol.holders.SchedMatchViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class MatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Elements are either Match or UnifiedNativeAd objects; any other type fails the ad cast in
     * onBindViewHolder.
     */
    private List<Object> matches;

    public MatchesAdapter(List<Object> matches){
        this.matches = matches;
    }

    /**
     * Type 2 is a live match, 1 a scheduled match and 3 an ad. Every other number, 0 included,
     * falls back to the plain match row.
     */
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if(viewType == 2) {
            View view = inflater.inflate(R.layout.live_match_row, parent, false);
            return new LiveMatchViewHolder(view);
        } else if(viewType == 1) {
            View view = inflater.inflate(R.layout.sched_match_row, parent, false);
            return new SchedMatchViewHolder(view);
        } else if(viewType == 3) {
            View view = inflater.inflate(R.layout.ad_match_row, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.listview_calendario_row, parent, false);
            return new MatchViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(matches.get(position) instanceof Match) {
            Match match = (Match) matches.get(position);

            int viewType = match.getViewType();

            // The match's view type must still equal what getItemViewType returned when the holder
            // was created, or the cast below fails. The live holder is filled without being given
            // the match.
            if(viewType == 2) {
                LiveMatchViewHolder viewHolder = (LiveMatchViewHolder) holder;
                viewHolder.fillView();
            } else if(viewType == 1) {
                SchedMatchViewHolder viewHolder = (SchedMatchViewHolder) holder;
                viewHolder.fillView(match);
            } else {
                MatchViewHolder viewHolder = (MatchViewHolder) holder;
                viewHolder.fillView(match);
            }
        } else {
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) matches.get(position);
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.fillView(nativeAd, adViewHolder.getAdView());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (matches.get(position) instanceof Match) {
            return ((Match) matches.get(position)).getViewType();
        } else {
            return 3;
        }
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }
}
