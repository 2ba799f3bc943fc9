/*
 * Shows a help menu of eleven entries and opens the matching content when one is tapped. setupView
 * registers the fragment itself as the click listener for every entry, so onClick dispatches on
 * the clicked view's id. Seven entries load a page into CustomWebActivity, passing a title and a
 * URL as extras; six of those URLs are built from RouteApiClient's base host and one is absolute.
 * The other four entries start their own screen or an external target and return before the shared
 * web intent is used.
 */
package app.route.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.location.AppLauncher;
import app.route.RouteApiClient;

import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.activity.EmergencyContactActivityEn;
import com.fenrorex.safety_keeper.en.activity.InfomationTLockerActivityEn;
import com.fenrorex.safety_keeper.en.component.BaseFragment;

/**
 * The layout is handed to BaseFragment through the constructor. The lifecycle hooks initFragment,
 * release and onAttachContext do nothing here, so all behaviour lives in setupView and onClick.
 */
public class HelpMenuFragment extends BaseFragment implements View.OnClickListener {
    public final String logTag = getClass().getSimpleName();

    public HelpMenuFragment() {
        super(app.resources.LayoutRes.fragment_help_menu);
    }


    @Override
    public void initFragment(Bundle savedInstanceState) {

    }

    @Override
    public void setupView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each id must exist in fragment_help_menu. findViewById returns null for an id that is
        // not in the inflated layout, and setOnClickListener would then throw.
        rootView.findViewById(app.resources.IdRes.menu_news).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_fare).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_tickets).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_single_journey_ticket).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_climate_card).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_how_to_use).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_terms).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_emergency_contact).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_t_locker).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_t_luggage).setOnClickListener(this);
        rootView.findViewById(app.resources.IdRes.menu_lost_found).setOnClickListener(this);



    }

    @Override
    public void release() {

    }



    @Override
    public void onAttachContext(Context context) {

    }


    @Override
    public void onClick(View view) {
        // Built before the branch so that the web-page entries only need to fill in title and url.
        // The branches that return early never use it.
        Intent intent = AppLauncher.getInstance().createClassIntent(getActivity(), CustomWebActivity.class);
        // These empty defaults mean an id that matches no branch still starts CustomWebActivity,
        // with an empty title and an empty url extra.
        String title = "";
        String url = "";
        if (view.getId() == app.resources.IdRes.menu_news) {

            title = "Northway Transit News";
            url = "http://www.northwaytransit.example/en/board.do?menuIdx=654";

        } else if (view.getId() == app.resources.IdRes.menu_fare) {

            title = "Fare";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/fare.html";

        } else if (view.getId() == app.resources.IdRes.menu_tickets) {

            title = "Tickets";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/tickets.html";

        } else if (view.getId() == app.resources.IdRes.menu_single_journey_ticket) {

            title = "Single-journey ticket";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/singleJourneyTicket.html";

        } else if (view.getId() == app.resources.IdRes.menu_climate_card) {

            // The embedded newline is passed through the title extra unchanged.
            title = "Climate Card\nShort-Term Pass";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/climateCard.html";

        } else if (view.getId() == app.resources.IdRes.menu_how_to_use) {

            title = "How to use the subway";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/howtoUseTheSubway.html";

        } else if (view.getId() == app.resources.IdRes.menu_terms) {

            title = "Passenger Transport Terms and Conditions";
            url = RouteApiClient.getBaseHost() + "/mobile/usageInfo/terms.html";

        } else if (view.getId() == app.resources.IdRes.menu_emergency_contact) {
            // This branch and the three after it return, so the CustomWebActivity intent prepared
            // above is never started for them.
            startActivity(AppLauncher.getInstance().createClassIntent(getActivity(), EmergencyContactActivityEn.class));
            return;
        } else if (view.getId() == app.resources.IdRes.menu_t_locker) {
            startActivity(AppLauncher.getInstance().createClassIntent(getActivity(), InfomationTLockerActivityEn.class));
            return;

        } else if (view.getId() == app.resources.IdRes.menu_t_luggage) {
            // openWithFallback receives a title and a URL rather than an intent. AppLauncher
            // decides how they are opened.
            AppLauncher.getInstance().openWithFallback(getActivity(), "T-Luggage(storage & delivery)", "https://storage-delivery.example/eng");
            return;
        } else if (view.getId() == app.resources.IdRes.menu_lost_found) {
            // This hands the URL to any app that can view it. startActivity throws
            // ActivityNotFoundException if no such app is installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lost112.go.kr/manyLanguage.do?langType=en")));
            return;
        }

        // CustomWebActivity receives its data under the keys "title" and "url". Renaming either
        // key here needs the same change on the receiving side.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // This is started through getActivity(), so the fragment must still be attached when the
        // click arrives.
        getActivity().startActivity(intent);

    }


}
