/*
 * Deprecated locker screen made of three parts: a button styled by ButtonStyler, a spinner listing
 * three fixed locker names, and a web view loading a fixed page. The button's styling uses the
 * country code of a DisplayConfig created with the activity.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.train.model.DisplayConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.common.ButtonStyler;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.CustomWebViewEn;

import java.util.ArrayList;
import java.util.List;

import app.resources.IdRes;
import app.resources.LayoutRes;

@Deprecated
public class LockerActivityEn extends BaseActivity {
    public final String className = getClass().getSimpleName();

    public ButtonStyler lockerHelper;
    /**
     * A new DisplayConfig is created for each activity instance, so the button gets whatever
     * country code that object starts with.
     */
    public DisplayConfig lockerModel = new DisplayConfig();

    public LockerActivityEn() {
        super(LayoutRes.activity_locker_en);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Locker");

        lockerHelper = new ButtonStyler(this);

        Intent intent = getIntent();
        String node = intent.getStringExtra("node");

        final Button button = findViewById(IdRes.btn_locker);
        // The button is styled through ButtonStyler with the country code and fixed arguments, and
        // those arguments are passed through unchanged.
        lockerHelper.bindButton(lockerModel.countryCode, button, "2", 0.8f, true, true);

        Spinner spinner = (Spinner) findViewById(IdRes.spinner_locker);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A toast appears only when the spinner reports that no item is selected.
                showToast("onNothingSelected");
            }
        });

        // The list order fixes the spinner positions: 0 is Locker A, 1 is Locker B and 2 is Locker
        // C. The position given to onItemSelected indexes this list.
        List<String> categories = new ArrayList<>();
        categories.add("Locker A");
        categories.add("Locker B");
        categories.add("Locker C");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        // Closed and open spinner rows use the platform's standard item layouts.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        CustomWebViewEn customWebViewEn = findViewById(IdRes.webview_locker);

        // The web view's page address is fixed in code and does not depend on the spinner
        // selection.
        customWebViewEn.setUrl("http://www.railinfo.example/en/page.do?menuIdx=644");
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

}
