package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.SharedPrefUtil;
import app.location.AppLauncher;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.route.detail.ImageFragment;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

/**
 * English help pages shown on the first launch (LauncherFragment starts it while TUTORIAL_EN is
 * unset). Finishing or skipping it saves TUTORIAL_EN and opens MainActivityEn.
 */
public class TutorialActivityEn extends BaseActivity {

    public ViewPager pager;
    public FragmentStatePagerAdapter pagerAdapter;
    public TextView prevButton, nextButton;
    public TextView pageCounter;
    public ImageButton backButton;
    public int currentPage = 0;

    /**
     * Parallel to helpTexts: the same index pairs an image with its description.
     */
    public int[] imageResIds = {
            DrawableIds.img_tutorial_en_01, DrawableIds.img_tutorial_en_02, DrawableIds.img_tutorial_en_03,
            DrawableIds.img_tutorial_en_04, DrawableIds.img_tutorial_en_05
    };

    public String[] helpTexts = {"Subway map , Tap a station on the map to see its information, or search a station to find a route.",
            "Realtime train information , Choose a line to see where its trains are now.",
            "Arrival notification , Set the alarm on a route to be notified before you arrive.",
            "Tour information , See tourist sites near your location.",
            "Information , Emergency contacts, lockers and settings."
    };

    public TutorialActivityEn() {
        super(LayoutRes.activity_help);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        pageCounter = (TextView) findViewById(IdRes.pageCounter);
        backButton = (ImageButton) findViewById(IdRes.backButton);
        backButton.setOnClickListener(this::onClick);

        pager = (ViewPager) findViewById(IdRes.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pageCounter.setText((currentPage + 1) + "/" + pagerAdapter.getCount());
                pageCounter.setContentDescription("page " + (currentPage + 1) + " of " + pagerAdapter.getCount());

                if (currentPage == 0) {
                    prevButton.setVisibility(View.GONE);
                } else if (currentPage == pagerAdapter.getCount() - 1) {
                    nextButton.setText("Done");
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setText("Next");
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return imageResIds.length;
            }

            @Override
            public Fragment getItem(int position) {
                ImageFragment f = new ImageFragment();
                f.setDescription(helpTexts[position]);
                f.setBackgroundResId(imageResIds[position]);
                return f;
            }
        };
        pager.setAdapter(pagerAdapter);

        prevButton = (TextView) findViewById(IdRes.previous);
        prevButton.setOnClickListener(this::onClick);
        prevButton.setVisibility(View.GONE);

        nextButton = (TextView) findViewById(IdRes.next);
        nextButton.setOnClickListener(this::onClick);
        nextButton.setText("Next");

        pageCounter.setText((currentPage + 1) + "/" + pagerAdapter.getCount());
        pageCounter.setContentDescription("page " + (currentPage + 1) + " of " + pagerAdapter.getCount());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            navigateToMain();
        } else if (v.getId() == prevButton.getId()) {
            currentPage--;
            pager.setCurrentItem(currentPage);
        } else if (v.getId() == nextButton.getId()) {
            if (currentPage == pagerAdapter.getCount() - 1) {
                navigateToMain();
            } else {
                currentPage++;
                pager.setCurrentItem(currentPage);
            }
        }
    }

    public final void navigateToMain() {
        SharedPrefUtil.putValue("TUTORIAL_EN", true);

        startActivity(AppLauncher.getInstance().createClassIntent(getApplicationContext(), MainActivityEn.class));
        finish();
    }

    @Override
    public void afterResume() {

    }

    @Override
    public void release() {
        pager = null;
        pagerAdapter = null;
    }
}
