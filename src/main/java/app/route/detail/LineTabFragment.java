/*
 * Drives a row of four tabs whose views are found in the inflated layout through parallel id
 * arrays, one position per tab. setupView stores the root view, wires click listeners and
 * accessibility flags, then selects the first tab. A tap restyles the tapped tab as selected,
 * resets the others and reports the tapped layout id to the listener. The second tab is the
 * exception: it is only reported. selectTab applies the same styling from code without notifying
 * anyone.
 */
package app.route.detail;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.component.BaseFragment;

import compat.ColorCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class LineTabFragment extends BaseFragment implements View.OnClickListener {
    public final String logTag = getClass().getSimpleName();
    public LineSelectListener selectListener;
    /**
     * Holds the layout id of the selected tab, not its position, and is 0 until setupView selects
     * the first tab.
     */
    public int selectedTabId;
    /**
     * The six id arrays are parallel, so position i in each belongs to tab i. The loops run over
     * tabLayoutIds.length, so all six must stay the same length.
     */
    public int[] tabLayoutIds = {IdRes.rl_tab1, IdRes.rl_tab2, IdRes.rl_tab3, IdRes.rl_tab4};
    public int[] tabIconIds = {IdRes.iv_tab1, IdRes.iv_tab2, IdRes.iv_tab3, IdRes.iv_tab4};
    public int[] tabTextIds = {IdRes.tv_tab1, IdRes.tv_tab2, IdRes.tv_tab3, IdRes.tv_tab4};
    public int[] tabIconNormalRes = {DrawableIds.ic_tab1_off, DrawableIds.ic_tab2_off, DrawableIds.ic_tab3_off, DrawableIds.ic_tab4_off};
    public int[] tabIconSelectedRes = {DrawableIds.ic_tab1_on, DrawableIds.ic_tab2_on, DrawableIds.ic_tab3_on, DrawableIds.ic_tab4_on};
    public int[] tabUnderlineIds = {IdRes.iv_tab1_line, IdRes.iv_tab2_line, IdRes.iv_tab3_line, IdRes.iv_tab4_line};
    public View rootView;
    /**
     * Read by updateAccessibility to mark the tab layout and its text as important or not
     * important for accessibility services.
     */
    public boolean accessibilityImportant = true;
        
    public LineTabFragment() {
        super(LayoutRes.fragment_line_tab);
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {}

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be stored first, since both calls below look up the tab views through it.
        this.rootView = view;
        updateAccessibility();
        // Starts with the first tab selected, so selectedTabId becomes rl_tab1.
        selectTab(0);
    }

    @Override
    public void release() {

    }

    @Override
    public void onAttachContext(Context context) {

    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabLayoutIds.length; i++) {
            View tabLayout = (RelativeLayout) rootView.findViewById(tabLayoutIds[i]);
            TextView tabText = rootView.findViewById(tabTextIds[i]);
            ImageView tabIcon = rootView.findViewById(tabIconIds[i]);
            ImageView tabUnderline = rootView.findViewById(tabUnderlineIds[i]);

            // the second tab only notifies the listener and keeps the current selection
            if (view.getId() == tabLayoutIds[1]) {
                // setSelectListener must have been called before any tab is tapped.
                selectListener.onLineSelected(tabLayoutIds[1]);
                // The test does not depend on i, so for the second tab the loop ends on its first
                // pass and no tab's styling changes.
                break;
            } else if (view.getId() == tabLayoutIds[i]) {
                // Tapping the already selected tab neither restyles it nor notifies the listener,
                // while the other tabs still go through the reset branch.
                if (view.getId() != selectedTabId) {
                    tabText.setTextColor(ColorCompat.getColor(getContext(), ColorIds.tab_text_selected));
                    setTabSelected(true, tabText, tabUnderline);
                    tabLayout.setSelected(true);
                    tabIcon.setBackgroundResource(tabIconSelectedRes[i]);

                    selectedTabId = view.getId();
                    selectListener.onLineSelected(tabLayoutIds[i]);
                }
            } else {
                // Every tab other than the tapped one is reset to the normal text colour, icon and
                // underline state.
                setTabSelected(false, tabText, tabUnderline);
                resetTabTextColor(i, tabText);
                tabIcon.setBackgroundResource(tabIconNormalRes[i]);
                tabLayout.setSelected(false);
            }
        }
    }

    /**
     * Needs rootView, so it runs from setupView or later through setAccessibilityImportant. Each
     * pass also registers this fragment as the tab's click listener.
     */
    public void updateAccessibility() {
        for (int i = 0; i < tabLayoutIds.length; i++) {
            RelativeLayout tabLayout = rootView.findViewById(tabLayoutIds[i]);
            tabLayout.setOnClickListener(this);
            View btn = rootView.findViewById(tabLayoutIds[i]);
            btn.setOnClickListener(this);
            TextView tabText = rootView.findViewById(tabTextIds[i]);

            if (accessibilityImportant) {
                tabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                btn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tabText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                tabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                btn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                tabText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    /**
     * true makes the text bold, adds the underline paint flag and shows the line view. false
     * reverses all three, using GONE so the line takes no layout space. The OR and AND-NOT keep
     * every other paint flag as it was.
     */
    public final void setTabSelected(boolean toggle, TextView textView, ImageView lineView) {
        if (toggle) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            lineView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            lineView.setVisibility(View.GONE);
        }
    }

    private void resetTabTextColor(int index, TextView textView) {
        textView.setTextColor(ColorCompat.getColor(getContext(), ColorIds.tab_text_normal));
    }
    
    /**
     * Does nothing before setupView has stored the view, and never calls the listener. An index
     * outside 0 to 3 matches no tab, so all four are reset and selectedTabId keeps its old value.
     * For example, selectTab(2) selects the third tab and stores rl_tab3.
     */
    public void selectTab(final int index) {
        if (rootView != null) {
            for (int i = 0; i < tabLayoutIds.length; i++) {
                View rl = (RelativeLayout) rootView.findViewById(tabLayoutIds[i]);
                final TextView tabText = ((TextView) rootView.findViewById(tabTextIds[i]));
                ImageView tabIcon = (ImageView) rootView.findViewById(tabIconIds[i]);
                ImageView tabUnderline = (ImageView) rootView.findViewById(tabUnderlineIds[i]);

                if (i == index) {
                    tabText.setTextColor(ColorCompat.getColor(getContext(), ColorIds.tab_text_selected));
                    setTabSelected(true, tabText, tabUnderline);
                    rl.setSelected(true);
                    tabIcon.setBackgroundResource(tabIconSelectedRes[index]);

                    selectedTabId = tabLayoutIds[index];
                } else {
                    setTabSelected(false, tabText, tabUnderline);
                    resetTabTextColor(i, tabText);
                    tabIcon.setBackgroundResource(tabIconNormalRes[i]);
                    rl.setSelected(false);
                }
            }
        }
    }
    
    /**
     * Before the view exists only the flag is stored, and setupView applies it later.
     */
    public void setAccessibilityImportant(boolean important) {
        this.accessibilityImportant = important;
        if (rootView != null) {
            updateAccessibility();
        }
    }

    public void setSelectListener(LineSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Receives the layout id of the tapped tab, such as rl_tab2 for the second tab.
     */
    public interface LineSelectListener {
        void onLineSelected(int id);
    }
}
