/*
 * Drives the onboarding pager, which starts with two pages and can be grown through
 * setNumeroPaginas to show a third.
 */
package com.ralnolin.oncefutbol.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.OnBoardingBienvenidaFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;

public class PagerAdapterOnBoarding extends FragmentPagerAdapter {

    private int numeroPaginas;

    public PagerAdapterOnBoarding(FragmentManager fm) {
        super(fm);
        numeroPaginas = 2;
    }

    @Override
    public Fragment getItem(int posicion) {
        // Position 2 is reachable only after setNumeroPaginas has raised the count to 3 or more;
        // any position without a case yields null.
        Fragment fragment = null;

        switch (posicion){
            case 0:
                fragment = new OnBoardingBienvenidaFragment();
                break;
            case 1:
                fragment = new FavoriteTeamsFragment();
                break;
            case 2:
                fragment = new TiposNotificacionFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return numeroPaginas;
    }

    /**
     * notifyDataSetChanged makes the pager read getCount again, so the new page count takes effect
     * right away.
     */
    public void setNumeroPaginas(int numeroPaginas) {
        this.numeroPaginas = numeroPaginas;
        this.notifyDataSetChanged();
    }
}
