/*
 * Shows fixed English terms-of-use text split into nine articles, each placed in its own TextView
 * during initViews. No file, preference or network data is read, and the screen reacts to nothing
 * beyond the base activity's behaviour.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class LocationTermsActivity extends BaseActivity {
    public final String className = getClass().getSimpleName();

    public LocationTermsActivity() {
        super(LayoutRes.activity_location_terms);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Terms of us");


        // Each id must exist in activity_location_terms. Otherwise findViewById returns null and
        // the setText call below throws NullPointerException.
        TextView layout1 = findViewById(IdRes.txt_article1);
        TextView layout2 = findViewById(IdRes.txt_article2);
        TextView layout3 = findViewById(IdRes.txt_article3);
        TextView layout4 = findViewById(IdRes.txt_article4);
        TextView layout5 = findViewById(IdRes.txt_article5);
        TextView layout6 = findViewById(IdRes.txt_article6);
        TextView layout7 = findViewById(IdRes.txt_article7);
        TextView layout8 = findViewById(IdRes.txt_article8);
        TextView layout9 = findViewById(IdRes.txt_article9);


        // Each article starts with its heading followed by a blank line. TextView renders the
        // embedded newlines as line breaks, so the strings alone lay out the paragraphs.
        layout1.setText("Article 1 (Purpose)\n\nThese terms and conditions aim to stipulate the rights, duties, and responsibilities of the Example Railway Operator (hereinafter referred to as \"the Corporation\") and users regarding the use of services such as Seoul subway lines, real-time train information, and complaint reporting (hereinafter referred to as \"the Service\").\n");
        layout2.setText("Article 2 (Definitions)\n\n\"User\" refers to a customer who agrees to these terms and uses the services provided by the Corporation.\n\"Service\" refers to all services provided to the user through the app operated by the Corporation.\n");
        layout3.setText("Article 3 (Effectiveness and Modification of Terms)\n\nThese terms become effective when posted on the service screen.\nThe Corporation may modify these terms to reflect changes in laws or services as deemed necessary. Modified terms will be posted on the designated date and applied.\n");
        layout4.setText("Article 4 (Provision and Change of Service)\n\nThe Corporation provides the following services:\nInformation on Seoul subway lines\nReal-time train arrival information\nComplaint reporting and processing service\nThe Corporation may change the provided services based on operational or technical needs. Any change in services will be notified or announced within the app.\n");
        layout5.setText("Article 5 (Service Fees)\n\nThe services provided by the Corporation are primarily free. However, specific services may incur fees, which will be explicitly communicated before use.\n");
        layout6.setText("Article 6 (Copyright)\n\nCopyright and other intellectual property rights for the services provided by the Corporation, including marks, logos, videos, software, UI designs, etc., belong to the Corporation.\nUsers must not use the information obtained from the service for commercial purposes or allow third parties to use it without the Corporation's prior approval.\n");
        layout7.setText("Article 7 (Disclaimer)\n\nThe Corporation is exempt from liability for service provision in the event of force majeure such as natural disasters, wars, terrorist attacks, etc.\nThe Corporation is not liable for any disruptions in service usage due to the fault of the user.\nThe Corporation does not guarantee the accuracy or reliability of the information obtained through the service and is not responsible for any damages arising from it.\n");
        // The articles are set one per view in order, so adding or removing an article means
        // changing both the layout ids and these calls.
        layout8.setText("Article 8 (Dispute Resolution)\n\nThe Corporation and the user will make every effort to amicably resolve any disputes related to service use.\nIf a dispute remains unresolved despite these efforts, the Seoul Central District Court shall have exclusive jurisdiction.\n");
        layout9.setText("Article 9 (Notification Obligations)\n\nThe Corporation shall immediately notify users through the app of any changes to its contact information, including address and telephone number.\n\n[Directions] Zip code 00000 | 100, Example-ro, Sample-gu, Example City\nContact\n    [Domestic] 555-0100 or 555-0101\n    [International] +1-555-0100\n\nThese Terms of Service will be enforced from January 1, 2020.\n\nCopyright 2017. EXAMPLERAIL. All rights reserved.");

    }

    /**
     * There is nothing to free, refresh or route: the text is set once in initViews and the screen
     * has no listeners of its own.
     */
    @Override
    public void release() {

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void onClick(View v) {

    }

}
