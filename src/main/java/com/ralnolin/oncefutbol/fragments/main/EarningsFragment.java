/*
 * Inflates the earnings tab layout and adds no behaviour. Instances come from newInstance, which
 * takes no arguments, so no Bundle is attached.
 */
package com.ralnolin.oncefutbol.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnolin.oncefutbol.R;

/**
 * Pestaña de ganancias: solo muestra su layout.
 */
public class EarningsFragment extends Fragment {

    /**
     * No-argument constructor that the framework needs to recreate the fragment.
     */
    public EarningsFragment() {
    }

    public static EarningsFragment newInstance() {
        return new EarningsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_earnings, container, false);
    }
}
