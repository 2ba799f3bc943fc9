/*
 * Runs a paged help screen on a ViewPager backed by HelpPagerAdapter, with previous and next
 * buttons and an "n/total" counter. currentPage is shared by the page-change listener and both
 * button handlers, so swipes and taps keep the counter and buttons in step. The "tutorial" extra
 * sets the back button's behaviour: "Y" only closes this screen. Any other value, like finishing
 * the last page, calls navigateToMain, which saves a tutorial-seen preference and opens
 * MainActivity.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.HelpPagerAdapter;
import app.base.BaseActivity;
import app.helper.PrefUtils;
import app.location2.IntentFactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;

public class TutorialActivity extends BaseActivity {
    public ViewPager pager;
    public HelpPagerAdapter pagerAdapter;
    public final String tag = getClass().getSimpleName();
    public TextView prevButton, nextButton;
    public TextView pageCounter;
    public ImageButton backButton;
    /**
     * Zero-based index of the shown page. Buttons change it before calling setCurrentItem, and
     * onPageSelected writes back the position the pager reports.
     */
    public int currentPage = 0;
    public String tutorialFlag = "";

    public TutorialActivity() {
        super(R.layout.activity_help);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        Intent i = getIntent();
        tutorialFlag = i.getStringExtra("tutorial");
        // Normalising null to "" lets the equals check below run without a null check.
        if (tutorialFlag == null)
            tutorialFlag = "";

        pageCounter = (TextView) findViewById(R.id.pageCounter);
        backButton = (ImageButton) findViewById(R.id.backButton);
        // Only the exact value "Y" makes back simply close; every other value goes through
        // navigateToMain.
        if (tutorialFlag.equals("Y")) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToMain();
                }
            });
        }

        pager = (ViewPager) findViewById(R.id.pager);
        // The listener reads pagerAdapter, prevButton and nextButton, which are assigned further
        // down. Those assignments must stay ahead of any page change.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Example: position 2 with five pages shows "3/5". The content description gives
                // the same two numbers for screen readers.
                pageCounter.setText((currentPage + 1) + "/" + pagerAdapter.getCount());
                pageCounter.setContentDescription(pagerAdapter.getCount() + "페이지 중," + (currentPage + 1) + "번째");

                // The first page hides previous, and the last page relabels next. Middle pages
                // restore both buttons and the "다음" label. The first-page test runs first, so a
                // single-page adapter never reaches the last-page branch here.
                if (currentPage == 0) {
                    prevButton.setVisibility(View.GONE);
                } else if (currentPage == pagerAdapter.getCount() - 1) {

                    nextButton.setText("마침");
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setText("다음");
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        prevButton = (TextView) findViewById(R.id.previous);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing first means setCurrentItem receives the target page. The listener
                // then stores that same position again.
                currentPage--;
                pager.setCurrentItem(currentPage);
            }
        });

        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, next acts as finish instead of paging.
                if (currentPage == pagerAdapter.getCount() - 1) {
                    navigateToMain();
                } else {

                    currentPage++;
                    pager.setCurrentItem(currentPage);
                }
            }
        });

        // Sets the counter for the starting page, for example "1/4" with four pages, since
        // onPageSelected only reports selection changes.
        pageCounter.setText((currentPage + 1) + "/" + pagerAdapter.getCount());
        pageCounter.setContentDescription(pagerAdapter.getCount() + "페이지 중," + (currentPage + 1) + "번째");

    }

    public final void navigateToMain() {
        // The seen flag is stored before MainActivity starts, so it is saved whether the user
        // arrives here from the back button or from finishing.
        boolean isFirstfFlag = true;
        // tutorial4 까지 확인 완료
        PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "TUTORIAL4", isFirstfFlag);

        Intent nextIntent = IntentFactory.getInstance().createIntent(getApplicationContext(), MainActivity.class);
        startActivity(nextIntent);
        // Finishing removes this screen from the back stack after MainActivity is launched.
        finish();

    }


    @Override
    public void releaseResources() {
        // The listeners above read pagerAdapter, so they must not fire after these references are
        // cleared.
        pager = null;
        pagerAdapter = null;
    }


}
