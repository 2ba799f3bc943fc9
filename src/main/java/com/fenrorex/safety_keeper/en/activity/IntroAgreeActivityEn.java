/*
 * Shows agreement text read from four asset files and records whether the user consents. The first
 * asset is split into lines, and a fixed retention phrase in it is highlighted through HTML
 * markup. The other three assets become plain text lines through addTextLines. Agreeing stores
 * AGREEMENT_EN as true, hides the terms layout and shows a LauncherFragment in the fragment
 * container. Disagreeing closes the activity. The static getters give the anonymous click listener
 * access to the two layouts.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.route.detail.LauncherFragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.common.SharedPrefUtil;
import app.helper.StationUtils;

import compat.ColorCompat;

import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class IntroAgreeActivityEn extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public final String className = getClass().getSimpleName();

    public Button agreeButton;
    public Button disagreeButton;
    public IntroAgreeActivityEn activity = this;
    public LinearLayout termsLayout;
    public FrameLayout fragmentContainer;

    public IntroAgreeActivityEn() {
        super(LayoutRes.activity_intro_agree_en);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Terms and Conditions");

        // The shared preference helper is set up with the application context before the agree
        // button can write through it.
        SharedPrefUtil.init(getApplicationContext());

        termsLayout = (LinearLayout)findViewById(IdRes.layout_terms);
        fragmentContainer = (FrameLayout)findViewById(IdRes.layout_fragment_container);

        /* 약관동의 설명 */
        LinearLayout grayLayout = (LinearLayout)findViewById(IdRes.layout_agree_description);

        {
            String data = StationUtils.readAssetText(this, "data/agreeEn0.txt");

            // Each newline-separated line becomes its own TextView, in order. Java's split drops
            // trailing empty strings, so a final newline in the asset adds no blank view.
            String[] lines = data.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String message = "1 year from the collection date";

                // highlight the retention period in the description
                String str = line.replace(message, "<font color=blue><big><U>" + message + "</U></font>");

                TextView textView = new TextView(this);
                textView.setTextColor(ColorCompat.getColor(this, ColorIds.text_default));
                // Html.fromHtml turns the inserted tags into styled text. Any angle brackets in
                // the asset line are therefore read as markup too.
                textView.setText(Html.fromHtml(str.replace("\n", "<br>")));
                grayLayout.addView(textView);
            }
        }

        /* 약관동의 텍스트 */
        LinearLayout layout1 = findViewById(IdRes.layout_agree_text1);
        String text1 = StationUtils.readAssetText(this, "data/agreeEn1.txt");
        addTextLines(text1, layout1);

        LinearLayout layout2 = findViewById(IdRes.layout_agree_text2);
        String text2 = StationUtils.readAssetText(this, "data/agreeEn2.txt");
        addTextLines(text2, layout2);

        LinearLayout layout3 = findViewById(IdRes.layout_agree_text3);
        String text3 = StationUtils.readAssetText(this, "data/agreeEn3.txt");
        addTextLines(text3, layout3);


        agreeButton = (Button) findViewById(IdRes.btn_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(getApplicationContext());
                // Consent is written to preferences before the view switch, so it is stored even
                // if the fragment transaction is later undone.
                sharedPrefUtil.putValue("AGREEMENT_EN" , true);

                LauncherFragment fragment = new LauncherFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                // The fragment replaces whatever is in the container, found by its view id.
                // addToBackStack lets Back reverse the transaction. The visibility changes below
                // act on the views directly and are not recorded in the back stack.
                transaction.replace(getFragmentContainer(IntroAgreeActivityEn.this).getId(), fragment);
                transaction.addToBackStack(null);
                transaction.commit();

                getTermsLayout(IntroAgreeActivityEn.this).setVisibility(View.GONE);
                getFragmentContainer(IntroAgreeActivityEn.this).setVisibility(View.VISIBLE);
            }
        });

        disagreeButton = (Button) findViewById(IdRes.btn_disagree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the activity; no preference is written.
                finish();
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Adds one TextView per newline-separated line of mainText to the given layout, in the default
     * text colour. Lines are set as plain text, so unlike the description block no markup is
     * interpreted.
     */
    private void addTextLines(String mainText , LinearLayout layout){

        String[] textLines = mainText.split("\n");
        for (int i = 0; i < textLines.length; i++) {
            String messageItem = textLines[i];
            TextView textView = new TextView(IntroAgreeActivityEn.this);
            int nColor = ColorCompat.getColor(IntroAgreeActivityEn.this, ColorIds.text_default);
            textView.setTextColor(nColor);
            textView.setText(messageItem);
            layout.addView(textView);
        }
    }

    /**
     * These static getters return the instance's layouts. The click listener above calls them with
     * the outer activity.
     */
    public static FrameLayout getFragmentContainer(IntroAgreeActivityEn activity) {
        return activity.fragmentContainer;
    }

    public static LinearLayout getTermsLayout(IntroAgreeActivityEn activity) {
        return activity.termsLayout;
    }

}
