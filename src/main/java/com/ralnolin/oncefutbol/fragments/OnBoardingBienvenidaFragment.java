/*
 * Shows the welcome page of the onboarding flow. Its button moves the host activity's pager to
 * page index 1 with a smooth scroll.
 */
package com.ralnolin.oncefutbol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnolin.oncefutbol.OnBoardingActivity;
import com.ralnolin.oncefutbol.R;

/**
 * Primera página del onboarding: la bienvenida. Su botón pasa a la página de equipos favoritos.
 */
public class OnBoardingBienvenidaFragment extends Fragment {

    /**
     * Empty public constructor that the framework needs to recreate the fragment.
     */
    public OnBoardingBienvenidaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_bienvenida, container, false);

        view.findViewById(R.id.btnEmpecemosBienvenida).setOnClickListener(v -> {
            // The instanceof check means the click does nothing if the fragment is detached, since
            // getActivity() then returns null, or if it is hosted by any other activity.
            if (getActivity() instanceof OnBoardingActivity) {
                ((OnBoardingActivity) getActivity()).getPagerOnBoarding().setCurrentItem(1, true);
            }
        });

        return view;
    }
}
