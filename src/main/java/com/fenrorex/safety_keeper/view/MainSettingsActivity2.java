/*
 * Shows the app's main settings screen as a preference fragment and applies each change. Every
 * setting is read and written as a "Y"/"N" or string value under the "APP_ENV" store through
 * PrefUtils. A single shared change listener decides what each change does: it saves the value,
 * sends the push setting to the server, switches the accessibility mode or restarts the app for a
 * new language. The ready flag starts false in onCreate and turns true after the listener's first
 * run, so the listener call made during setup only syncs the language list without restarting the
 * app.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.fenrorex.safety_keeper.R;

import app.download.SubwayApi;
import app.download.UserDataDeleter;
import app.helper.AccessibilityUtil;
import app.helper.ArriveServiceUtil;
import app.helper.PrefUtils;
import app.location2.IntentFactory;
import app.model.ContactCenter;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.ui.DelegateActivity;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class MainSettingsActivity2 extends DelegateActivity {

    /**
     * Lets the nested static fragment, which holds no reference to the activity, start remote
     * deletion on the activity that hosts it.
     */
    public static void triggerDeleteRemoteData(MainSettingsActivity2 activity) {
        activity.deleteRemoteData();
    }
    /**
     * Masks the size bits out of screenLayout and compares them with XLARGE, so a screen whose
     * size bits are LARGE gives false.
     */
    public static boolean isXLargeScreen(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Sends the stored phone number to UserDataDeleter and reports the result in a short toast.
     */
    public final void deleteRemoteData() {
        ContactCenter contactCenterList = new ContactCenter();
        UserDataDeleter.deleteUserData(
                PrefUtils.getString(this, "APP_ENV", "USER_PHONE_NUM"),
                new UserDataDeleter.DeleteCallback() {
                    @Override
                    public void onSuccess(String message) {
                        // Posting through runOnUiThread shows the toast on the main thread
                        // whichever thread the deleter calls back on.
                        runOnUiThread(() -> showSuccessToast(message));
                    }
                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(() -> showErrorToast(errorMessage));
                    }
                    public final void showSuccessToast(String msg) {
                        Toast.makeText(MainSettingsActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    public final void showErrorToast(String msg) {
                        Toast.makeText(MainSettingsActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    public final void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so all setup is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0.0f);
            
            // The custom back arrow drawable is used only while TalkBack is on, and the default
            // indicator is kept otherwise.
            if (AccessibilityUtil.isTalkBackEnabled(this)) {
                actionBar.setHomeAsUpIndicator(R.drawable.backarrow);
            }
        }
    }

    
    /**
     * Only these two fragment class names may be loaded by name, so an intent cannot make the
     * activity build any other fragment.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName) ||
               MainSettingsActivity2.SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        configureActionBar();
        // Puts the settings fragment in place of the whole content view instead of using headers,
        // which is why onBuildHeaders adds nothing.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsActivity2.SettingsFragment()).commit();
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane layout is used only on extra-large screens.
        return isXLargeScreen(this);
    }

    @Override
    public void onBuildHeaders(List<Header> list) {
    }

    /**
     * Builds the preference list from R.xml.pref_main and binds each known key to the shared
     * change listener. It also owns the progress and alert dialogs used by the push-settings
     * request.
     */
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Stays false until the change listener has run once, so side effects such as the server
         * call and the app restart are skipped during setup.
         */
        public boolean ready = false;
        public LoadingDialog progressDialog;
        public MessageDialog alertDialog;
        /**
         * Returning true at the end accepts every change, and then ready is set true for later
         * calls.
         */
        public Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object o) {
                boolean isNetwork = false;

                if(preference instanceof SwitchPreference )
                {
                    // A switch always delivers a Boolean here, so true becomes "Y" and false
                    // becomes "N".
                    isNetwork = (Boolean)o;
                    String val = "Y";
                    if(isNetwork == false ) val = "N";

                    CSLog.i("MainSettingsActivity2","preference.getKey() : "+preference.getKey()+" ., "+ val);

                    if( preference.getKey().equals("IS_PUSH_UPDATE") )
                    {
                        PrefUtils.saveValue(getActivity(),"APP_ENV",preference.getKey(),val);
                        // The value is saved first because sendPushSettings reads IS_PUSH_UPDATE
                        // back from PrefUtils.
                        if(ready) sendPushSettings();
                    }
                    else
                    if( preference.getKey().equals("IS_HANDICAP_MODE") )
                    {
                        // Both sub-switches must exist in pref_main, because the casts and the
                        // setChecked calls below assume they were found.
                        SwitchPreference videoPref = (SwitchPreference)findPreference("IS_HANDICAP_MODE_VIDEO");
                        SwitchPreference videoPref2 = (SwitchPreference)findPreference("IS_HANDICAP_MODE_LOC");

                        // Turning the mode on ticks both sub-switches right away, but the three
                        // "Y" values are saved only after the user answers the dialog.
                        if( isNetwork )
                        {
                            videoPref.setChecked(true);
                            videoPref2.setChecked(true);

                            MessageDialog alert = new MessageDialog( MainSettingsActivity2.SettingsFragment.this.getActivity() );
                            alert.showAlert("교통약자 편의모드","교통약자 편의모드 활성화 시 \n편의모드 화면으로 보여집니다.\n\n 비활성은 교통약자 메뉴 우측상단\n토글 버튼으로 가능합니다.",-1);
                            alert.setResultListener(new MessageDialog.ResultListener(){
                                @Override
                                public void onResult(DialogInterface dialog, int which, int value, Object data) {
                                    PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE","Y");
                                    PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE_LOC","Y");
                                    PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE_VIDEO","Y");

                                    // Opens the mode's own screen and finishes this activity, so
                                    // the settings screen is not left on the back stack.
                                    Intent intent = IntentFactory.getInstance().createIntent(MainSettingsActivity2.SettingsFragment.this.getActivity(), HandicapOnlyActivity.class);
                                    MainSettingsActivity2.SettingsFragment.this.startActivityForResult(intent, 1000 );
                                    MainSettingsActivity2.SettingsFragment.this.getActivity().finish();
                                }
                            });



                        }
                        else
                        {
                            // Turning the mode off clears both sub-switches and saves "N" for all
                            // three keys at once, with no dialog.
                            videoPref.setChecked(false);
                            videoPref2.setChecked(false);
                            PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE","N");
                            PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE_LOC","N");
                            PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV","IS_HANDICAP_MODE_VIDEO","N");
                        }


                    }
                    else

                        PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV",preference.getKey(),val);
                }
                else if (preference instanceof ListPreference) {

                    if( preference.getKey().equals("STR_LANGUAGE_EN") ) {

                        ListPreference lp = (ListPreference)preference;
                        String val = o.toString();
                        new StringBuilder().append("onPreferenceChange: ").append(val);
                        // Setting the list value also lets the setup call from
                        // bindPreferenceSummaryToValue show the stored language.
                        lp.setValue(val);
                        if( ready)
                        {
                            // Stops the notification service and saves the language before the
                            // process ends, so the next launch starts with the new value.
                            ArriveServiceUtil.stopNotificationService(getContext());

                            PrefUtils.saveValue(MainSettingsActivity2.SettingsFragment.this.getActivity(),"APP_ENV",lp.getKey(),val);

                            // Restart the app so the new language is applied
                            Intent mStartActivity = Intent.makeRestartActivityTask(getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent());
                            getContext().startActivity(mStartActivity);
                            // Ends the whole process after starting the restart task, so the app
                            // comes back up with the new language.
                            Runtime.getRuntime().exit(0);
                        }
                    }
                }
                else
                    preference.setSummary(o.toString());

                ready = true;
                return true;
            }
        };
        /**
         * Attaches the shared listener and copies the stored value into the widget: a missing
         * value or "N" leaves a switch unchecked, and any other value such as "Y" checks it.
         */
        public final void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(preferenceChangeListener);

            CSLog.i("MainSettingsActivity2","bindPreferenceSummaryToValue 1preference.getKey() : "+preference.getKey()+" , ");

            SwitchPreference isPushPref = null;
            if( preference instanceof SwitchPreference )
            {
                String isVal = PrefUtils.getString(getActivity(),"APP_ENV",preference.getKey());
                // The preference is looked up again by its key, which gives back the same switch
                // that was passed in.
                isPushPref = (SwitchPreference)findPreference(preference.getKey());

                if( isVal != null )
                {
                    if( !isVal.equals("N") )
                        isPushPref.setChecked(true);
                    else if( isVal.equals("N") )
                        isPushPref.setChecked(false);
                }
                else
                    isPushPref.setChecked(false);
            }
            else if (preference instanceof ListPreference) {

                if( preference.getKey().equals("STR_LANGUAGE_EN") ) {
                    String isVal = PrefUtils.getString(getActivity(),"APP_ENV","STR_LANGUAGE_EN");
                    if( isVal == null )
                        isVal = "kr";
                    // Calls the listener directly while ready is still false, so the list shows
                    // the value but no restart happens, and the call then sets ready to true.
                    preferenceChangeListener.onPreferenceChange(preference, isVal);
                }

            }
        }

        /**
         * Returns true so the click counts as handled whether deletion started or the fallback
         * toast was shown.
         */
        public final boolean onDeleteRemoteData(Preference preference) {
            if (getActivity() instanceof MainSettingsActivity2) {
                triggerDeleteRemoteData((MainSettingsActivity2) getActivity());
            } else {
                Toast.makeText(getActivity(), "Unable to delete remote data.", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        /**
         * Sends the stored phone number and push flag to SubwayApi and shows a progress dialog
         * until the reply arrives.
         */
        public final void sendPushSettings() {

            // Creates the dialogs only if they are missing, because onCreate already makes them
            // and this method may run later.
            if(  progressDialog == null )
                progressDialog = new LoadingDialog(getActivity() );
            if(  alertDialog == null )
                alertDialog = new MessageDialog(getActivity());

            progressDialog.showProgress("설정중...",true);

            final String phoneNum = PrefUtils.getString(getActivity(),"APP_ENV","USER_PHONE_NUM");

            String isPushVal = PrefUtils.getString(getActivity(),"APP_ENV","IS_PUSH_UPDATE");

            CSLog.d("MainSettingsActivity2","푸시 업데이트 : "+isPushVal+" :: "+phoneNum);

            SubwayApi api = new SubwayApi();
            api.setListener(new SubwayApi.ResultListener() {

                @Override
                public void onSuccess(int i, int i1, Object o) {
                    // A successful reply must be a JSONObject, and the progress dialog is closed
                    // before it is parsed.
                    JSONObject jsonObj = (JSONObject) o;
                    CSLog.d("MainSettingsActivity2",jsonObj+ " ");

                    progressDialog.dismiss();


                    try {
                        boolean isValid = (boolean) jsonObj.get("isValid");

                        CSLog.d("MainSettingsActivity2","isValid :: "+ isValid);
                        // The server's invalidMsg is shown only when isValid is false, and a valid
                        // reply shows nothing.
                        if (!isValid) {
                            String invalidMsg = (String) jsonObj.get("invalidMsg");
                            alertDialog.showAlert("알림",invalidMsg,1);
                        }

                    }
                    catch (JSONException e) {
                        // A reply missing either field only prints the stack trace, and the
                        // progress dialog is already closed.
                        e.printStackTrace();

                    }

                }

                @Override
                public void onError(int i, String s) {

                    // On a request error the server's message is shown in the alert dialog.
                    progressDialog.dismiss();
                    alertDialog.showAlert("알림",s,1);

                }
            });


            Hashtable<String, String> params = new Hashtable<>();
            params.put("userPhone", phoneNum);
            params.put("isPush", isPushVal);

            // The parameter table is filled in before the request goes out, so the call sends both
            // values.
            api.requestApi(0, 11020, params );

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // ready is reset here so that the bind calls below run as setup and not as user
            // changes.
            ready = false;
            alertDialog = new MessageDialog(getActivity());
            progressDialog = new LoadingDialog(getActivity() );

            addPreferencesFromResource(R.xml.pref_main);
            // Needed so this fragment gets onOptionsItemSelected for the action bar's up button.
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("IS_PUSH_UPDATE"));
            bindPreferenceSummaryToValue(findPreference("IS_SAVE_HISTORY"));
            bindPreferenceSummaryToValue(findPreference("IS_HANDICAP_MODE"));
            bindPreferenceSummaryToValue(findPreference("IS_HANDICAP_MODE_VIDEO"));
            bindPreferenceSummaryToValue(findPreference("IS_HANDICAP_MODE_LOC"));
            // The language list is bound last because its direct listener call is what sets ready
            // to true once setup is done.
            bindPreferenceSummaryToValue(findPreference("STR_LANGUAGE_EN"));
            // Deletion runs only when this item is clicked, and it is not tied to the change
            // listener.
            findPreference("DELETE_REMOTE_DATA").setOnPreferenceClickListener(preference -> onDeleteRemoteData(preference));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The up button closes the activity instead of moving up to a parent screen.
            if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
