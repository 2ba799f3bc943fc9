/*
 * Shows an arrival alarm by placing a route detail fragment in the alarm container. The fragment
 * is fed from the shared AlarmServiceManager singleton: its json sets the route before the
 * fragment is attached, and its info sets the status in a task that runs 300 ms later. The resume,
 * release and click hooks do nothing.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import app.common.AlarmServiceManager;
import app.route.detail.RouteDetailFragment;
import com.fenrorex.safety_keeper.en.component.BaseActivity;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class ArriveAlarmNotiActivity extends BaseActivity {

    public final String className = getClass().getSimpleName();

    public ArriveAlarmNotiActivity() {
        super(LayoutRes.ARRIVE_ALARM_NOTI);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        FrameLayout mainContainer = (FrameLayout) findViewById(IdRes.ALARM_CONTAINER);

        // The route info and bottom bar are set on the fragment before replaceFragment hands it to
        // the container.
        final RouteDetailFragment fragment = new RouteDetailFragment();
        fragment.setRouteInfo(AlarmServiceManager.getInstance().json);
        fragment.showBottomBar(true);
        replaceFragment(mainContainer, fragment);

        // 상태 갱신은 300ms 뒤에 반영
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // info is read when the delayed task runs, not when it was posted, so the fragment
                // gets whatever the singleton holds 300 ms after initViews.
                fragment.updateStatus(AlarmServiceManager.getInstance().info);
            }
        }, 300);
    }

    @Override
    public void afterResume() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
    }
}
