/*
 * Displays two texts passed by the caller, the debug extra and the stack extra, in two text views.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class DebugTextActivity extends  com.fenrorex.safety_keeper.en.component.BaseActivity {
    private final String logTag = this.getClass().getSimpleName();
    private TextView debugTextView;
    private TextView stackTextView;

    public DebugTextActivity() {
        super(LayoutRes.activity_debug_text);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A missing extra becomes an empty string, so setText never receives null; each extra is
        // read twice, once for the check and once for the value.
        String debugText = (getIntent().getStringExtra("debug") == null) ? "" : getIntent().getStringExtra("debug");
        String stackText = (getIntent().getStringExtra("stack") != null) ? getIntent().getStringExtra("stack") : "";

        debugTextView = findViewById(IdRes.tv_debug);
        debugTextView.setText(debugText);

        stackTextView = findViewById(IdRes.tv_stack);
        stackTextView.setText(stackText);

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
