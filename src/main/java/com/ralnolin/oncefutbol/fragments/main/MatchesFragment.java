package com.ralnolin.oncefutbol.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.MatchesPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Pestaña de partidos: noticias, calendario, resultados y tabla en un ViewPager con pestañas.
 */
public class MatchesFragment extends Fragment {

    public MatchesFragment() {
    }

    public static MatchesFragment newInstance() {
        return new MatchesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewPagerPartidos);
        // Los fragments hijos van en el manager de este fragment, no en el de la actividad.
        viewPager.setAdapter(new MatchesPagerAdapter(getChildFragmentManager(), getContext()));
        // Las otras tres páginas se mantienen vivas para que todas sigan recibiendo los cambios de liga.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(R.id.tabLayoutPartidos);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
