/*
 * Hosts the onboarding pages in a NonSwipeableViewPager filled by PagerAdapterOnBoarding, with a
 * SimpleViewPagerIndicator bound to it. The getters expose the pager, adapter and indicator to
 * code that holds this activity.
 */
package com.ralnolin.oncefutbol;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralnolin.oncefutbol.adapters.PagerAdapterOnBoarding;
import com.ralnolin.oncefutbol.views.NonSwipeableViewPager;
import com.ralnolin.oncefutbol.widget.SimpleViewPagerIndicator;

public class OnBoardingActivity extends FragmentActivity {
    private NonSwipeableViewPager pagerOnBoarding;
    private PagerAdapterOnBoarding pagerAdapter;

    private SimpleViewPagerIndicator pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        pagerOnBoarding = findViewById(R.id.pagerOnBoarding);

        pagerAdapter = new PagerAdapterOnBoarding(getSupportFragmentManager());
        pagerOnBoarding.setAdapter(pagerAdapter);

        pageIndicator = findViewById(R.id.page_indicator);
        // The indicator is bound only after the adapter is set, so it is attached to a pager that
        // already has its pages.
        pageIndicator.setViewPager(pagerOnBoarding);
    }

    public NonSwipeableViewPager getPagerOnBoarding() {
        return pagerOnBoarding;
    }

    public PagerAdapterOnBoarding getPagerAdapter() {
        return pagerAdapter;
    }

    public SimpleViewPagerIndicator getPageIndicator() {
        return pageIndicator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so onboarding cannot
        // be dismissed with the back key.
        moveTaskToBack(true);
    }
}
