/*
 * Shows a standings table in a RecyclerView whose list mixes three kinds of rows: a table header,
 * group titles and team rows. Each Standing carries its own view type, which getItemViewType
 * passes on. onCreateViewHolder turns that type into a layout and holder, and onBindViewHolder
 * repeats the same test so each cast meets its holder.
 */
package com.ralnolin.oncefutbol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Standing;
import com.ralnolin.oncefutbol.holders.TableGroupHeaderViewHolder;
import com.ralnolin.oncefutbol.holders.TableHeaderViewHolder;
import com.ralnolin.oncefutbol.holders.TableStandingViewHolder;

import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Standing> standings;

    public TableAdapter(List<Standing> standings, String teamId){
        this.standings = standings;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than CABECERA_TABLA or TITULO_GRUPO is treated as a team row.
        if(viewType == Standing.CABECERA_TABLA) {
            View view = inflater.inflate(R.layout.standings_header_row, parent, false);
            return new TableHeaderViewHolder(view);
        } else if(viewType == Standing.TITULO_GRUPO) {
            View view = inflater.inflate(R.layout.standings_group_header_row, parent, false);
            return new TableGroupHeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.stadings_team_row, parent, false);
            return new TableStandingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A standing's view type must not change between creation and binding, or the cast to the
        // holder type fails with ClassCastException.
        Standing standing = standings.get(position);
        int viewType = standing.getViewType();

        if(viewType == Standing.CABECERA_TABLA) {
            // the header row has nothing to bind
            return;
        } else if(viewType == Standing.TITULO_GRUPO) {
            TableGroupHeaderViewHolder viewHolder = (TableGroupHeaderViewHolder) holder;
            viewHolder.fillView(standing);
        } else {
            TableStandingViewHolder viewHolder = (TableStandingViewHolder) holder;
            viewHolder.fillView(standing);
        }
    }

    /**
     * The adapter keeps no type table of its own; each item decides its own row kind.
     */
    @Override
    public int getItemViewType(int position) {
        return standings.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return standings.size();
    }
}
