/*
 * A menu of station-service buttons. Five of them open the same list screen with a "state" extra
 * that picks the category. The locker button opens an external locker app, or its store page when
 * no launch intent is found. setupView wires every id in buttonIds to onClick and, when TalkBack
 * is on, moves accessibility focus to the first button after a delay.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.BaseFragment;
import app.helper.AccessibilityUtil;
import app.location2.IntentFactory;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.WheelChargeListActivity;

import java.util.List;

public class ServiceMenuFragment extends BaseFragment implements View.OnClickListener {

	final private String tag = this.getClass().getSimpleName();
	private final String lockerPackage = "io.mobinity.locker";

	/**
	 * Every id here must exist in the layout as a LinearLayout, because setupView casts each
	 * lookup and attaches the click listener without a null check.
	 */
	private int buttonIds[] = new int[] { R.id.wheelcharge_layout, R.id.emergencybell_layout,
			R.id.privatetoilet_layout, R.id.toilet_base_layout, R.id.toilet_child_layout,
			R.id.locker_layout, };

	
	public ServiceMenuFragment() {
		super(R.layout.layout_wheelchairmenu);
	}

	@Override
	public void initWithContext(Context context) {
	}

	@Override
	public void onInit(Bundle bundle) {
		
		
	}

	@Override
	public void setupView(final View layout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		for(int i = 0; i < buttonIds.length; i++) {
			View button = (LinearLayout) layout.findViewById(buttonIds[i]);
			if (buttonIds[i] == R.id.locker_layout) {
				// Only the locker entry gets a spoken description, which tells TalkBack users that
				// it opens in another app.
				button.setContentDescription("물품보관함, 또타라커 앱으로 열림, 버튼");
			}
			button.setOnClickListener(this);
		}
		
		if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
			// The focus request runs 500 ms after setupView, and it moves accessibility focus to
			// the wheelchair-charge entry.
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                AccessibilityUtil.accessibilityFocus(layout.findViewById(R.id.wheelcharge_layout));
	            }
	        }, 500);
		}
		
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onClick(View view) {
		
		Intent intent = IntentFactory.getInstance().createIntent(getActivity(),WheelChargeListActivity.class);
		
		// State codes sent to the list screen: wheelcharge 4, base toilet 1, child toilet 2,
		// private toilet 8, emergency bell 10; the default case sends the intent with no state.
		switch (view.getId()) {
		case R.id.wheelcharge_layout:
			intent.putExtra("state", "4");
			break;
		case R.id.toilet_base_layout:
			intent.putExtra("state", "1");
			break;
		case R.id.toilet_child_layout:
			intent.putExtra("state", "2");
			break;
		case R.id.privatetoilet_layout:
			intent.putExtra("state", "8");
			break;
		case R.id.emergencybell_layout:
			intent.putExtra("state", "10");
			break;
		case R.id.locker_layout:
			// The launch intent is only looked up when isLockerInstalled finds a launcher
			// activity; a null result falls back to a view intent for the store page.
			Intent launchIntent = isLockerInstalled()
					? getActivity().getPackageManager().getLaunchIntentForPackage(lockerPackage) : null;
			if (launchIntent != null) {
				intent = launchIntent;
				// NEW_TASK starts the external app in its own task instead of on top of this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + lockerPackage));
			}
			break;
		default:
			break;
		}
		// An ActivityNotFoundException, for example when nothing can handle the store URI, is
		// swallowed, so the tap simply does nothing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
    /**
     * Scans every launcher activity and matches the package by prefix, so any package whose name
     * starts with lockerPackage counts; any exception during the scan gives false.
     */
    public boolean isLockerInstalled()
    {
    	boolean result = false;
        final PackageManager packageManager = getActivity().getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				final List pkgAppsList = packageManager.queryIntentActivities( intent, 0);
				try {
					for(int i =0; i < pkgAppsList.size(); i++)     {
						final ResolveInfo info = (ResolveInfo) pkgAppsList.get(i);
						if (info.activityInfo.packageName.startsWith(lockerPackage)){
							result = true;
							break;
						}
					}
				} catch (Exception e) {
					result = false;
        }

		return result;
    }

}
