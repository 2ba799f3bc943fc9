/*
 * Edits two subway-map preferences, an image version list and a companion check box, in a settings
 * screen that hosts one PreferenceFragment instead of headers. The fragment gives both preferences
 * one change listener and runs it once at creation with the stored value. That first run refreshes
 * summaries, the check box's enabled state and the values in the "APP_ENV" store before the user
 * changes anything. The version is bound before the check box, so the check box pass reads the
 * version the first pass saved and may move it between its even and odd variant.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.helper.LineService;
import app.helper.PrefUtils;
import app.ui.DelegateActivity;

import java.util.HashMap;
import java.util.List;

public class SubwaySettingActivity2 extends DelegateActivity {

    @Override
    public boolean onIsMultiPane() {

        return isLargeScreen(this);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    private static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits of screenLayout, and the size constants rise with
        // screen size, so ">= XLARGE" means extra-large screens only.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        // The fragment replaces the window's content view, so no layout resource is needed;
        // onBuildHeaders adds nothing, so no header list is built.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only these two fragment class names may be loaded by the preference framework; any other
        // name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0.0F);
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        public final String tag = getClass().getSimpleName();

    /**
     * Registers the shared listener and runs it once with the stored value. Two-state preferences
     * read a boolean from the default preferences file, which is true when unset, so on first
     * start the check box pass treats the box as checked. The image version is read as an int from
     * the "APP_ENV" store, not the default file. Any other key reads a string, which is empty when
     * unset.
     */
    public final void bindPreference(Preference preference) {
            preference.setOnPreferenceChangeListener(preferenceChangeListener);

            // Trigger the listener immediately with the preference's current value.
            if ((preference instanceof SwitchPreference) || (preference instanceof CheckBoxPreference)) {
                boolean defValue = true;

                preferenceChangeListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(
                                preference.getKey(), defValue));
            } else {
                if (preference.getKey().equals("SUBWAY_IMG_VER")) {
                    int imgVer = PrefUtils.getInt(getActivity(), "APP_ENV", "SUBWAY_IMG_VER");
                    preferenceChangeListener.onPreferenceChange(preference, imgVer);
                } else {
                    preferenceChangeListener.onPreferenceChange(preference,
                            PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
                                    preference.getKey(), ""));
                }
            }
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls below, which return null until the preferences
        // are inflated.
        addPreferencesFromResource(2132148230);
        setHasOptionsMenu(true);

            // Order matters here: the version pass sets the check box's enabled state and saves
            // the version that the check box pass then reads and adjusts; for example, stored
            // version 2 with the box never set becomes 3.
            bindPreference(findPreference("SUBWAY_IMG_VER"));
            bindPreference(findPreference("SUBWAY_SAC_CHECK3"));
        }

    /**
     * Receives both real user changes and the calls from bindPreference, so value may be a
     * Boolean, an Integer or a String. toString lets the version branch parse any of them.
     * Returning true lets the framework persist the new value.
     */
    public Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {

        String stringValue = value.toString();
        if (preference instanceof SwitchPreference || preference instanceof CheckBoxPreference) {
            // Only this key adjusts the version; any other two-state preference passes through
            // without effect.
            if (preference instanceof CheckBoxPreference && preference.getKey().equals("SUBWAY_SAC_CHECK3")) {
                int curVer = PrefUtils.getInt(getActivity(), "APP_ENV", "SUBWAY_IMG_VER");
                Boolean checked = (Boolean) value;
                // Checked selects the odd variant of the current area's image version
                if (checked) {
                    // Versions 6 and 7 have no pair and stay as they are; for example, 4 checked
                    // becomes 5 and 5 unchecked becomes 4.
                    if ((curVer == 0) || (curVer == 2) || (curVer == 4))
                        curVer++;
                } else {
                    if ((curVer == 1) || (curVer == 3) || (curVer == 5))
                        curVer--;
                }
                PrefUtils.saveValue(getActivity(), "APP_ENV", preference.getKey(), (Boolean) value);
                PrefUtils.saveValue(getActivity(), "APP_ENV", "SUBWAY_IMG_VER", (int) curVer);
            }

        } else if (preference instanceof ListPreference) {
            // The value and title arrays are paired by index, so the title array must be at least
            // as long as the value array.
            String[] valuesSac = getResources().getStringArray(2130903044);
            String[] titleSac = getResources().getStringArray(2130903043);

            HashMap<String, String> hashMap = new HashMap<String, String>();

            for (int i = 0; i < valuesSac.length; i++) {
                String key = valuesSac[i];
                String value2 = titleSac[i];

                hashMap.put(key, value2);
            }
            if (preference.getKey().equals("SUBWAY_IMG_VER")) {
                String[] sacSubwaImg = {"수도권", "수도권", "부산", "부산", "대구", "대구", "광주", "대전"};
                ListPreference listPreference = (ListPreference) preference;
                // The value must be a numeric string from 0 to 7, matching the eight labels used
                // for the summary. Versions 6 and 7 disable the check box, since the toggle above
                // leaves them unchanged.
                int imgVer = Integer.parseInt(stringValue);
                if ((imgVer == 6) || (imgVer == 7))
                    findPreference("SUBWAY_SAC_CHECK3").setEnabled(false);
                else
                    findPreference("SUBWAY_SAC_CHECK3").setEnabled(true);
                // Area index of the image version
                int val = 0;
                if ((imgVer == 0) || (imgVer == 1)) {
                    val = 0;
                } else if ((imgVer == 2) || (imgVer == 3)) {
                    val = 1;
                } else if ((imgVer == 4) || (imgVer == 5)) {
                    val = 2;
                } else if (imgVer == 6)
                    val = 3;
                else
                    val = 4;
                // Stores the area index, not the version, as the default; for example, version 3
                // gives 1.
                listPreference.setDefaultValue(val);
                preference.setSummary("현재지역 : " + sacSubwaImg[imgVer]);
                PrefUtils.saveValue(getActivity(), "APP_ENV", listPreference.getKey(), (int) imgVer);
                // Saves the version together with the area code that LineService derives from it,
                // so the "APP_ENV" store holds a matching pair.
                PrefUtils.saveValue(getActivity(), "APP_ENV", "AREA_HORZON_CODE", new LineService(getActivity()).getAreaCodeForType(imgVer));
            }
        } else {
            // Any other preference type simply shows its value as its summary.
            preference.setSummary(stringValue);
        }

        return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button finishes the host activity directly, without going through
        // closeWithResult.
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    }

    @Override
    public void onBuildHeaders(List target) {
    }

    /**
     * Sets result code 3 with an empty intent before finishing. onBackPressed calls this, so back
     * navigation reports that code to the caller.
     */
    public final void closeWithResult() {

        Intent intent = new Intent();
        setResult(3, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
        super.onBackPressed();
    }
}
