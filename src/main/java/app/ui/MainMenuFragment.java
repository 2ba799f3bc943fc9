/*
 * A menu screen that passes every item tap to a MenuItemListener as the tapped view's id, leaving
 * the choice of action to the owner. setupView makes this fragment the click listener for each id
 * in menuIds. When TalkBack is on, it also moves accessibility focus to the station info item half
 * a second later.
 */
package app.ui;

import app.base.BaseFragment;
import com.fenrorex.safety_keeper.R;
import app.helper.AccessibilityUtil;
import app.transit.MessageDialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

    public final String logTag = getClass().getSimpleName();
    public MenuItemListener listener;
    public LinearLayout menuItemA;
    public LinearLayout menuItemB;
    public LinearLayout menuItemC;
    public MessageDialog dataStore;
    public int[] menuIds = new int[]{
            R.id.stationInfo_LinearLayout,
            R.id.privateRoute_LinearLayout,
            R.id.routeCopy_LinearLayout,
            R.id.menu_RelativeLayout,
            R.id.menu_caution_ll,
            R.id.menu_iteye_ll,
            R.id.menu_s_notice_ll,
            R.id.menu_e_notice_ll,
            R.id.videoTransferInfo2_LinearLayout
    };

    public MainMenuFragment() {
        super(R.layout.fragment_main_menu);
    }

    @Override
    public void onInit(Bundle args) {
        this.dataStore = new MessageDialog(getContext());
    }

    @Override
    public void setupView(final View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These three items also appear in menuIds, so the loop below looks them up again and sets
        // the same listener a second time. The fields only keep references to them.
        this.menuItemA = (LinearLayout) view.findViewById(R.id.menu_s_notice_ll);
        this.menuItemA.setOnClickListener(this);
        this.menuItemB = (LinearLayout) view.findViewById(R.id.menu_e_notice_ll);
        this.menuItemB.setOnClickListener(this);
        this.menuItemC = (LinearLayout) view.findViewById(R.id.privateRoute_LinearLayout);
        this.menuItemC.setOnClickListener(this);
        for (int i = 0; i < this.menuIds.length; i++) {
            // Every id in menuIds must be present in fragment_main_menu. A missing one gives null,
            // and setOnClickListener then throws.
            LinearLayout menuView = (LinearLayout) view.findViewById(this.menuIds[i]);
            // Only the videoTransferInfo2 item gets its content description set in code, which
            // replaces whatever the layout gave it.
            if (this.menuIds[i] == R.id.videoTransferInfo2_LinearLayout) {
                menuView.setContentDescription("챗봇, 브라우저로 으로 열림, 버튼");
            }
            menuView.setOnClickListener(this);
        }
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            // Focus is requested 500 ms later through a Handler on the calling thread's looper,
            // not during setupView itself. The station info view is looked up only when the
            // Runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccessibilityUtil.accessibilityFocus(view.findViewById(R.id.stationInfo_LinearLayout));
                }
            }, 500);
        }

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    @Override
    public void onClick(View v) {
        // Taps that happen before setListener is called are ignored. The listener receives the raw
        // view id, so it must compare against the same R.id values listed in menuIds.
        if (this.listener != null) {
            this.listener.onMenuItemClicked(v.getId());
        }
    }

    public interface MenuItemListener {
        void onMenuItemClicked(int i);
    }

    public void setListener(MenuItemListener listener2) {
        this.listener = listener2;
    }
}
