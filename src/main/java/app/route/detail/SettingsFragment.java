/*
 * Builds a settings screen with three switches, a language row and rows that open pages or
 * activities. Each switch is paired with a preference key by position; its saved value is loaded
 * at setup, and each toggle writes the new value back. Toggling the push switch also sends the new
 * choice, with the stored phone number, to the server and turns the switch off when the reply is
 * not valid. The language row starts a selection activity for a result, and onActivityResult
 * refreshes the language label from preferences.
 */
package app.route.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenrorex.safety_keeper.en.activity.LanguageSelectActivityEn;
import com.fenrorex.safety_keeper.en.activity.LocationTermsActivity;
import com.fenrorex.safety_keeper.en.component.BaseFragment;

import app.common.SharedPrefUtil;
import app.location.AppLauncher;

import java.util.Hashtable;

import app.route.RouteApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.IdRes;
import app.resources.LayoutRes;

import utils.CSLog;

public class SettingsFragment extends BaseFragment {
    public final String tag4 = getClass().getSimpleName();
    /**
     * prefKeys and switchIds are parallel, so position i pairs a preference key with its switch.
     * Both must keep the same order and length.
     */
    public String[] prefKeys = {"IS_PUSH_UPDATE_EN", "IS_SAVE_HISTORY_EN", "IS_DOWN_WIFI_EN"};
    public int[] switchIds = {IdRes.sw_push, IdRes.sw_save_history, IdRes.sw_wifi_only};
    public TextView versionText;
    public TextView languageText;
    /**
     * Request code for the language screen, checked again in onActivityResult.
     */
    public final int requestCode = 100;
    
    public SettingsFragment() {
        super(LayoutRes.fragment_settings);
    }

    /**
     * These static helpers let the anonymous listeners below reach the fragment's members.
     */
    public static void applySwitchDescription(SettingsFragment fragment, SwitchMaterial switchMaterial) {
        fragment.setSwitchDescription(switchMaterial);
    }

    public static int[] getSwitchIds(SettingsFragment fragment) {
        return fragment.switchIds;
    }

    public static String[] getPrefKeys(SettingsFragment fragment) {
        return fragment.prefKeys;
    }

    public static String getTag(SettingsFragment fragment) {
        return fragment.tag4;
    }

    public static void showMessage(SettingsFragment fragment, String message) {
        fragment.showToast(message);
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {}

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (int i = 0; i < prefKeys.length; ++i) {
            final String prefKey = prefKeys[i];
            int switchId = switchIds[i];

            // A key never saved reads as false, which leaves the switch off.
            boolean fromPrefVal = SharedPrefUtil.getBoolean2(prefKey, false);
            CSLog.i(tag4, prefKey + " , " + fromPrefVal);

            final SwitchMaterial switchMaterial = ((SwitchMaterial) view.findViewById(switchId));
            // the tag holds the index into prefKeys and switchIds
            switchMaterial.setTag(i);
            // The state is set before the listener is attached, so loading saved values neither
            // writes them back nor sends a push request.
            switchMaterial.setChecked(fromPrefVal);

            switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final SwitchMaterial swBtn = (SwitchMaterial) buttonView;
                    setSwitchDescription(swBtn);

                    // The tag set at setup gives the index, for example 0 for the push switch and
                    // 2 for the Wi-Fi switch.
                    int mIndex = (int) swBtn.getTag();

                    if (swBtn.getId() == switchIds[mIndex]) {
                        // The new state is saved at once, before any server reply arrives.
                        SharedPrefUtil.putValue(prefKeys[mIndex], buttonView.isChecked());

                        if (swBtn.getId() == IdRes.sw_push) {
                            String userPhoneNum = SharedPrefUtil.getString3("USER_PHONE_NUM_EN");
                            RouteApiClient pushUpdate = new RouteApiClient();
                            Hashtable<String, String> param = new Hashtable<>();

                            param.put("userPhone", userPhoneNum);

                            // Sends N when the switch was turned off and Y when it was turned on.
                            if (!swBtn.isChecked()) {
                                param.put("isPush", "N");
                            } else {
                                param.put("isPush", "Y");
                            }

                            pushUpdate.requestApi(0, 1020, param, new RouteApiClient.ResultListener() {
                                @Override
                                public void onResult(int apiType, int statusCode, Object object) {
                                    JSONObject obj = (JSONObject) object;
                                    try {
                                        // A reply without isValid, or with a non-boolean one,
                                        // lands in the catch blocks below and leaves the switch as
                                        // it is.
                                        boolean isValid = (boolean) obj.get("isValid");
                                        CSLog.d(getTag(SettingsFragment.this), "isValid :: " + isValid);
                                        if (!isValid) {
                                            // If the switch was on, turning it off runs this
                                            // listener again, which saves false and sends an
                                            // isPush N request.
                                            swBtn.setChecked(false);
                                            String invalidMsg = (String) obj.get("invalidMsg");
                                            showMessage(SettingsFragment.this, "server fail");
                                        }
                                    } catch (JSONException je) {
                                        CSLog.e(getTag(SettingsFragment.this), "json parse error [etc 144]");
                                    } catch (Exception ee) {
                                        CSLog.e(getTag(SettingsFragment.this), "json parse error [etc 148]");
                                    }
                                }

                                @Override
                                public void onError(int apiType, String message) {
                                    CSLog.e(getTag(SettingsFragment.this), "push update error -> " + message);
                                }
                            });
                        }
                    }
                }
            });
            // Sets the description at setup as well, not only after a toggle.
            setSwitchDescription(switchMaterial);
        }

        // languageText must be assigned before updateLanguageLabel, which writes into it.
        languageText = ((TextView) view.findViewById(IdRes.tv_language));
        String strLanguage = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
        // The row shows the stored language when the screen opens.
        updateLanguageLabel(strLanguage);

        RelativeLayout languageLayout = (RelativeLayout) view.findViewById(IdRes.rl_language);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent languageIntent = AppLauncher.getInstance().createClassIntent(getActivity(), LanguageSelectActivityEn.class);
                // The result comes back to onActivityResult with this request code.
                startActivityForResult(languageIntent, requestCode);
            }
        });

        RelativeLayout reportBtn = (RelativeLayout) view.findViewById(IdRes.rl_inquiry);
        reportBtn.setContentDescription("Inquiry & Error Report, Opens in a browser app");
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both web rows open their page through AppLauncher.openWithFallback, and the
                // description set above tells accessibility users a browser will open.
                AppLauncher.getInstance().openWithFallback(getActivity(), "Inquiry & Error Report", "https://forms.example/inquiry");
            }
        });

        RelativeLayout privacyBtn = (RelativeLayout) view.findViewById(IdRes.rl_privacy);
        privacyBtn.setContentDescription("Privacy, Opens in a browser app");
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.getInstance().openWithFallback(getActivity(), "Policy", "http://www.transit.example/policy");
            }
        });

        RelativeLayout locationTermsBtn = (RelativeLayout) view.findViewById(IdRes.rl_location_terms);
		locationTermsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent locationTermsIntent = AppLauncher.getInstance().createClassIntent(getActivity(), LocationTermsActivity.class);
				// The terms screen is started without asking for a result, unlike the language
				// screen.
				startActivity(locationTermsIntent);
			}
        });

        versionText = ((TextView) view.findViewById(IdRes.tv_version));
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so it has no effect here.
                return false;
            }
        });
    }

    @Override
    public void release() {}

    @Override
    public void onAttachContext(Context context) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CSLog.d(tag4, requestCode + " , " + resultCode);
        // The label is reread only when the language screen returns RESULT_CANCELED, and other
        // results leave it unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_CANCELED) {
            String strLanguage = SharedPrefUtil.getString3("STR_LANGUAGE_EN");
            updateLanguageLabel(strLanguage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the spoken description by switch id, and a switch with any other id keeps its
     * description.
     */
    public final void setSwitchDescription(SwitchMaterial obj) {
        if (obj.getId() == IdRes.sw_push) {
            obj.setContentDescription("Receive Notifications");
        } else if (obj.getId() == IdRes.sw_save_history) {
            obj.setContentDescription("Save search history");
        } else if (obj.getId() == IdRes.sw_wifi_only) {
            obj.setContentDescription("Download Over WIFI Only");
        }
    }

    /**
     * Any value other than null, en or kr leaves the label text as it was.
     */
    public final void updateLanguageLabel(String strLanguage) {
        // no stored language falls back to English
        if (strLanguage == null || strLanguage.equals("en")) {
            languageText.setText("English");
        } else if (strLanguage.equals("kr")) {
            languageText.setText("Korean");
        }
    }
}
