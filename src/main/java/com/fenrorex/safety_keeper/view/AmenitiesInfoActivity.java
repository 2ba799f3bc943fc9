/*
 * Builds a tabbed screen from the comma-separated "stationName" intent extra, with one tab per
 * name and the same names handed to a ViewPager adapter. Swiping the pager selects the matching
 * tab, and tapping a tab moves the pager, so both stay on the same index.
 */
package com.fenrorex.safety_keeper.view;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenrorex.safety_keeper.R;

import adapter.AmenitiesPagerAdapter;
import base.BaseActivity;

@Deprecated
public class AmenitiesInfoActivity extends BaseActivity {

    public final String className = getClass().getSimpleName();

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public AmenitiesPagerAdapter pagerAdapter;

    /**
     * The layout passed here must contain tab_station_name and vp_ame_infos, which initViews looks
     * up.
     */
    public AmenitiesInfoActivity() {
        super(R.layout.activity_amenities_info);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The extra must be present: a missing one yields null and trim would throw.
        final String stationNameExtra = getIntent().getStringExtra("stationName");
        // One tab per comma-separated station name
        final String[] stationNames = stationNameExtra.trim().split(",");

        tabLayout = findViewById(R.id.tab_station_name);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        for (int i = 0; i < stationNames.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(stationNames[i]));
        }

        viewPager = findViewById(R.id.vp_ame_infos);
        pagerAdapter = new AmenitiesPagerAdapter(getSupportFragmentManager());

        // Passing the same array keeps page i aligned with tab i.
        pagerAdapter.addStationPages(this, stationNames); //fragment add
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(pagerAdapter);

        // Keep the pager in sync with the selected tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab taps move the pager by the same position index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }
}
