/*
 * Lets the user pick English or Korean. The choice stored under STR_LANGUAGE_EN, which defaults to
 * en, decides which row is tinted and shows its check icon. Tapping a row stores en or kr and then
 * calls restartApp. That stops the alarm service, relaunches the package's launch activity in a
 * fresh task and ends the current process. Any other click routed to onClick also restarts without
 * changing the stored value.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.common.AlarmServiceManager;
import app.common.SharedPrefUtil;

public class LanguageSelectActivityEn extends BaseActivity implements View.OnClickListener {
    public final String className = getClass().getSimpleName();

    public RelativeLayout englishOption;
    public RelativeLayout koreanOption;
    public ImageView englishCheck;
    public ImageView koreanCheck;

    public LanguageSelectActivityEn() {
        super(LayoutRes.activity_language_select_en);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Language");

        englishOption = (RelativeLayout) findViewById(IdRes.layout_english);
        englishOption.setOnClickListener(this);
        koreanOption = (RelativeLayout) findViewById(IdRes.layout_korean);
        koreanOption.setOnClickListener(this);

        englishCheck = (ImageView) findViewById(IdRes.img_english_check);
        // Both check icons send clicks to onClick too. Their ids match neither row, so tapping
        // them only restarts the app.
        englishCheck.setOnClickListener(this);
        koreanCheck = (ImageView) findViewById(IdRes.img_korean_check);
        koreanCheck.setOnClickListener(this);

        // With nothing stored, the value is en, so English starts out selected.
        String language = SharedPrefUtil.getString2("STR_LANGUAGE_EN", "en");
        updateLanguageSelection(language);
    }

    @Override
    public void release() {
        // Result code 100 is set when the base activity calls release.
        setResult(100);
    }

    @Override
    public void afterResume() {

    }

    /**
     * makeRestartActivityTask starts the launch activity as the root of a new task, clearing the
     * existing one. Runtime exit with status 0 then ends the process, so nothing after this call
     * runs.
     */
    public final void restartApp(Context context) {
        AlarmServiceManager.stopAlarmService(context);
        // relaunch the app's launcher task, then end the current process
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Exactly one branch runs: en or kr tints that row and shows its check icon, while the other
     * row turns white and its icon is hidden. Any other value leaves the views as the layout
     * defines them.
     */
    public final void updateLanguageSelection(String language) {
        if (language.equals("en")) {
            englishOption.setBackgroundColor(Color.parseColor("#f1f9fe"));
            koreanOption.setBackgroundColor(Color.parseColor("#ffffff"));
            englishCheck.setVisibility(View.VISIBLE);
            englishCheck.setBackgroundResource(DrawableIds.ic_check_selected);
            englishCheck.setContentDescription("english selected");
            koreanCheck.setVisibility(View.GONE);
        } else if (language.equals("kr")) {
            englishOption.setBackgroundColor(Color.parseColor("#ffffff"));
            koreanOption.setBackgroundColor(Color.parseColor("#f1f9fe"));
            koreanCheck.setVisibility(View.VISIBLE);
            koreanCheck.setBackgroundResource(DrawableIds.ic_check_selected);
            koreanCheck.setContentDescription("korean selected");
            englishCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.layout_english) {
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(this);
            sharedPrefUtil.putValue("STR_LANGUAGE_EN", "en");
        } else if (v.getId() == IdRes.layout_korean) {
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(this);
            sharedPrefUtil.putValue("STR_LANGUAGE_EN", "kr");
        }

        // The restart happens on every click, after the preference write in either matched branch.
        restartApp(this);
    }

}
