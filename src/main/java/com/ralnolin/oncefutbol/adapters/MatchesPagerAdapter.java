/*
 * Supplies four pager tabs backed by NoticiasFragment, CalendarioFragment, ResultadosFragment and
 * TablaFragment, with titles taken from the R.array.tabs string array.
 */
package com.ralnolin.oncefutbol.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.fragments.matches.CalendarioFragment;
import com.ralnolin.oncefutbol.fragments.matches.NoticiasFragment;
import com.ralnolin.oncefutbol.fragments.matches.ResultadosFragment;
import com.ralnolin.oncefutbol.fragments.matches.TablaFragment;

public class MatchesPagerAdapter extends FragmentPagerAdapter {
    private String[] titulosTabs;

    public MatchesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        // getPageTitle indexes titles by position, so the array needs at least four entries to
        // cover every position getCount allows.
        titulosTabs = context.getResources().getStringArray(R.array.tabs);
    }

    @Override
    public Fragment getItem(int posicion) {
        // Each call builds a new fragment. Positions outside 0 to 3 would return null, but
        // getCount keeps the pager from asking for them.
        Fragment fragment = null;

        switch (posicion){
            case 0:
                fragment = new NoticiasFragment();
                break;
            case 1:
                fragment = new CalendarioFragment();
                break;
            case 2:
                fragment = new ResultadosFragment();
                break;
            case 3:
                fragment = new TablaFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulosTabs[position];
    }

    @Override
    public int getCount() {
        return 4;
    }
}
