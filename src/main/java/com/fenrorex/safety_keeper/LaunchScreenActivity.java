/*
 * Launch screen that initializes Firebase, registers with the server logger, subscribes to the
 * "ALL" topic and asks for the messaging token. The token callback sets regId whether it succeeds
 * or fails, then calls showInitialScreen. That method saves the token and either opens the
 * language chooser or puts a fragment, chosen by the stored language, into the container.
 * initScreen must bind the container before the token request, since the callback reads its id.
 */
package com.fenrorex.safety_keeper;

import app.base.BaseActivity;

import app.route.detail.LauncherFragment;

import app.splash.SplashFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.transit.MessageDialog;
import app.transit.WebLogger;
import app.helper.PrefUtils;
import app.location2.IntentFactory;
import com.google.firebase.FirebaseApp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenrorex.safety_keeper.view.ChooseLangActivity;

import java.util.HashMap;

import utils.CSLog;

public class LaunchScreenActivity extends BaseActivity {
	public final String tag = getClass().getSimpleName();

	public FrameLayout fragmentContainer;
	public MessageDialog launchHelper;
	public ProgressBar progressBar;
	public String regId;

	public LaunchScreenActivity()
	{
		super(R.layout.activity_launcher_screen);
	}

	/** method : initScreen **/
	@Override
	public void initScreen(Bundle savedInstanceState) {
		// A null result ends setup here, so no views are bound, no token is requested and
		// showInitialScreen never runs.
		if(FirebaseApp.initializeApp(this) == null) {
			CSLog.e(tag, "FirebaseApp initialization failed");
			return;
		}

		WebLogger.getInstance(this).registerWithServer();
		launchHelper = new MessageDialog(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		this.fragmentContainer  = (FrameLayout) findViewById(R.id.llFragmentContainer);
		FirebaseMessaging.getInstance().subscribeToTopic("ALL");
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							CSLog.w(tag, "getInstanceId failed" + task.getException());
							// On failure the token saved earlier under REG_ID is reused, or "" if
							// there is none, so regId is not null on this path.
							regId = PrefUtils.getPrefs(getApplicationContext(), "APP_ENV").getString("REG_ID", "");
							showInitialScreen();
							return;
						}

						regId = task.getResult();
						showInitialScreen();
					}
				});
	}

	/** method : releaseResources **/
	@Override
	public void releaseResources() {}

	/** method : loadData **/
	@Override
	public void loadData() {}

	public HashMap cache = new HashMap();

	public final void showInitialScreen() {
		try {
			// The token is saved before the null check below, and that check only logs.
			PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "REG_ID", regId);

			if(regId == null) {
				CSLog.e(tag, ">>> mRegId == null <<<");
			}
			CSLog.e(tag, "fcm token :: " + (regId == null ? "null" : "[hidden]"));

			String selectedLang = PrefUtils.getString(getApplicationContext(), "APP_ENV", "STR_LANGUAGE_EN");
			boolean isAgree = PrefUtils.getBoolean(getApplicationContext(), "APP_ENV", "AGREEMENT2");

			// The chooser opens only when no language is stored and the agreement flag is false.
			// With no language but the agreement given, the else branch runs and "en".equals(null)
			// picks SplashFragment.
			if(selectedLang == null && !isAgree) {
				Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), ChooseLangActivity.class);
				startActivity(intent);
				finish();
			} else {
				String lang = selectedLang;
				Fragment fragment = null;

				if ("en".equals(lang)) {
					LauncherFragment launcher = new LauncherFragment();
					fragment = launcher;

					launcher.saveRegId(getApplicationContext(), regId);
				} else {
					fragment = new SplashFragment();
				}

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(fragment);
				transaction.replace(fragmentContainer.getId(), fragment);
				transaction.addToBackStack(null);
				// Allowing state loss lets the commit go through even if the activity state was
				// already saved, which can happen because this runs from the asynchronous token
				// callback.
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			// Any failure is only printed, and the screen is left without a fragment.
			e.printStackTrace();
		}
	}
}
