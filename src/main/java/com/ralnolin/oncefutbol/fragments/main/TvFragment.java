/*
 * Inflates the TV tab layout and adds no behaviour. newInstance takes no arguments, so no Bundle
 * of arguments is set.
 */
package com.ralnolin.oncefutbol.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnolin.oncefutbol.R;

/**
 * Pestaña de TV: solo muestra su layout.
 */
public class TvFragment extends Fragment {

    /**
     * No-argument constructor that the framework needs to recreate the fragment.
     */
    public TvFragment() {
    }

    public static TvFragment newInstance() {
        return new TvFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_tv, container, false);
    }
}
