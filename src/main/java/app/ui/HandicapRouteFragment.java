/*
 * Shows step-free movement routes for one subway station. It requests route data, parses
 * start-path and transfer-path entries into HandicapFindDataVO records, lists them in a
 * pinned-section list and loads each entry's map image. setRouteInfo, and optionally
 * setShowDetailButton, must be called before setupView, which sends the request; with no station
 * it goes straight to the no-info state. The response fills startItems, transferItems and
 * allItems, and positions in allItems are what loadMap, showDetail and the detail button index.
 * Tapping a list entry stores selectedIndex and reloads the map, while every failure path ends in
 * showNoInfo.
 */
package app.ui;

import app.adapter.PinnedHandicapAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.download.SubwayApi;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.model.HandicapFindResult;
import app.model.SubwayStation;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;
import com.fenrorex.safety_keeper.view.HandicapDetailActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;
import androidx.core.content.ContextCompat;

public class HandicapRouteFragment extends BaseFragment implements PinnedHandicapAdapter.ItemClickListener,
		View.OnClickListener {

	final private String tag = this.getClass().getSimpleName();

	/**
	 * Set from routeInfo in setupView; the parsing loops declare locals with the same name, which
	 * hide this field there.
	 */
	private String stationName;
	private SubwayStation routeInfo;
	private ImageView mapView;
	private ImageView hintView;
	private TextView titleView3, emptyView;
	private ScrollView scrollView;
	private LinearLayout footerLayout;
	private LinearLayout detailLayout;
	private Button detailButton;
	private PinnedSectionListView listView;
	private PinnedHandicapAdapter adapter = null;
	/**
	 * Parallel to headerList: start paths first, then transfer paths.
	 */
	private ArrayList sections = null;
	private ArrayList startItems = null;
	private ArrayList transferItems = null;
	private ArrayList allItems = null;
	/**
	 * Read once in setupView: when true, the info layout is hidden and the full-view button is
	 * shown.
	 */
	private boolean showDetailButton = false;
	/**
	 * Optional; every use is behind a null check, so the panel-specific steps are skipped when it
	 * is absent.
	 */
	private SlidingUpPanelLayout panelLayout;
	private ProgressBar progressBar;
	private RelativeLayout infoLayout;
	private TextView infoTextView;
	/**
	 * Position in allItems of the entry whose map and details are shown; it stays 0 until an entry
	 * is tapped, so the detail button opens the first entry by default.
	 */
	private int selectedIndex = 0;
	private String noInfoMessage = "교통약자 이동경로 정보가 없습니다.";

	public HandicapRouteFragment() {
		super(R.layout.fragment_routeinfo);
	}

	@Override
	public void initWithContext(Context context) {

	}

	@Override
	public void onInit(Bundle bundle) {

	}

	@Override
	public void setupView(View fragment, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		scrollView = (ScrollView)fragment.findViewById(R.id.scroll_maplayout);
		emptyView = (TextView) fragment.findViewById(R.id.textview_empty);
		titleView3 = (TextView) fragment.findViewById(R.id.tv_route_title3);
		infoTextView = (TextView)fragment.findViewById(R.id.tv_route_information);
		mapView = (ImageView) fragment.findViewById(R.id.imageview_map);
		hintView = (ImageView) fragment.findViewById(R.id.iv_close_icon);
		detailButton = (Button) fragment.findViewById(R.id.btn_handicapped_detail);
		progressBar = (ProgressBar) fragment.findViewById(R.id.pb_load);
		infoLayout = (RelativeLayout)fragment.findViewById(R.id.layout_info);
		footerLayout = (LinearLayout)fragment.findViewById(R.id.layout_footer);
		detailLayout = (LinearLayout)fragment.findViewById(R.id.layout_dataset);

		adapter = new PinnedHandicapAdapter(getContext(),
				android.R.layout.simple_list_item_1, this);
		listView = (PinnedSectionListView) fragment.findViewById(R.id.list_route);

		// Without a station there is nothing to request, so the no-info state is shown at once.
		if (routeInfo != null) {
			stationName = routeInfo.getDisplayName();
			setTitleText(stationName + " 이동경로 정보");
			titleView3.setOnClickListener(this);
			detailButton.setOnClickListener(this);
			detailButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			listView.setShadowVisible(false);

			// Lets the sliding panel scroll the map's ScrollView instead of taking the drag for
			// itself.
			if (panelLayout != null) {

				// slidingup 사용시 스크롤 동작을 위한 소스
				panelLayout.setScrollableView(scrollView);

			}

			if (showDetailButton) {
				setInfoLayoutVisible(false);
				Button detailFullView = (Button) fragment
						.findViewById(R.id.btn_handicapped_detail_view);
				detailFullView.setVisibility(View.VISIBLE);
			}

			requestRoute(routeInfo);

		} else {
			showNoInfo();
		}

	}

	private void requestRoute(SubwayStation stationInfo) {
		if (stationInfo == null) {
			return;
		}

		StationUtils.setStationName(stationInfo.getDisplayName());

		// The hint icon stays hidden unless parsing finds at least one entry with a location text.
		hintView.setVisibility(View.INVISIBLE);

		Hashtable params = new Hashtable();
		// The start code is the padded code at the station's own index, and endStationCd is sent
		// empty, so the request is about this single station.
		params.put("startStationCd", stationInfo.getPaddedCodes()[stationInfo.getIndex()]);
		params.put("endStationCd", "");

		SubwayApi api = new SubwayApi();
		api.setListener(new SubwayApi.ResultListener() {

			@Override
			public void onSuccess(int requestCode, int errorCode, Object data) {
				try {
					JSONObject object = (JSONObject) data;
					// The lists are recreated on every response so a repeated request never
					// appends to old results; allItems takes start entries first, then transfer
					// entries, in response order.
					startItems = new ArrayList();
					allItems = new ArrayList();
					transferItems = new ArrayList();
					if (!object.isNull("handicappedVO")) {
						// sections exists only when handicappedVO is present, and headerList gains
						// one header each time sections gains one list, so section i matches
						// header i.
						sections = new ArrayList();

						JSONObject infoVO = object.getJSONObject("handicappedVO")
								.getJSONObject("startPathInfoVO");
						ArrayList headerList = new ArrayList();
						String details = "";

						// A null body means no start section at all, not an empty one.
						if (!infoVO.isNull("body")) {
							JSONArray bodyArray = infoVO.getJSONArray("body");
							for (int i = 0; i < bodyArray.length(); i++) {
								JSONObject body = (JSONObject) bodyArray.get(i);
								int index = body.getInt("mvPathMgNo");
								String stationName = body.getString("stMovePath");
								String lineName = body.getString("edMovePath");
								String facilityTypeUrl = body.getString("imgPath");
								String location = body.getString("errNm");

								JSONArray errArray = body.getJSONArray("mvContDtlVOList");

								HandicapFindDataVO findData = new HandicapFindDataVO();
								findData.setIndex(index);
								findData.setStationName(stationName);
								findData.setLineName(lineName);
								findData.setAddress(routeInfo.getDisplayName());
								findData.setFacilityType(facilityTypeUrl);
								findData.setLocation(location);

								findData.setItems(StationUtils.parseErrorList(errArray));
								findData.setAvailable(true);

								startItems.add(findData);
								allItems.add(findData);

								// org.json returns the text "null" for a JSON null, so only real
								// location texts are added. For example, two entries of which one
								// has a location give a non-empty details string, and that alone
								// turns the hint icon on later.
								if (!location.equals("null")) details += " , " + findData.getStationName()
										+ "(" + findData.getLineName() + ") - " + location;
							}
							headerList.add("출입구정보");

							// Inserted at index 0 so start paths come before transfer paths, in
							// step with the header added just above.
							sections.add(0, startItems);
						}

						if (!object.getJSONObject("handicappedVO").isNull(
								"transferPathInfoVOList")) {

							JSONArray tmpArray = object.getJSONObject("handicappedVO").getJSONArray(
									"transferPathInfoVOList");

							// The body entries of every transfer path go into the single
							// transferItems list, so all transfers share one section.
							for (int i = 0; i < tmpArray.length(); i++) {

								JSONArray bodyArray = tmpArray.getJSONObject(i).getJSONArray("body");

								for (int j = 0; j < bodyArray.length(); j++) {
									JSONObject body = bodyArray.getJSONObject(j);
									// Here mvPathMgNo is read as a string and parsed, so a
									// non-numeric value throws NumberFormatException, which the
									// JSONException catch below does not handle.
									int index = Integer.parseInt(body.getString("mvPathMgNo"));
									String stationName = body.getString("stMovePath");
									String lineName = body.getString("edMovePath");
									String facilityTypeUrl = body.getString("imgPath");
									String location = body.getString("errNm");
									JSONArray errArray = body.getJSONArray("mvContDtlVOList");

									CSLog.d(tag, "" + stationName + " :: " + lineName + " :: " + errArray);

									HandicapFindDataVO findData = new HandicapFindDataVO();
									findData.setIndex(index);
									findData.setStationName(stationName);
									findData.setLineName(lineName);
									findData.setFacilityType(facilityTypeUrl);
									findData.setLocation(location);
									findData.setAddress(routeInfo.getDisplayName());

									findData.setItems(StationUtils.parseErrorList(errArray));
									findData.setAvailable(true);

									transferItems.add(findData);
									allItems.add(findData);
									if (!location.equals("null")) details += " , "
											+ findData.getStationName() + "(" + findData.getLineName()
											+ ") - " + location;
								}
							}

							headerList.add("환승정보");

							sections.add(transferItems);

						}
						// If the start body was null, sections holds only the transfer list and
						// headerList only its header.
						adapter.setSections(sections, headerList);
						listView.setAdapter(adapter);

						// A response with sections but zero entries still counts as no
						// information.
						if (allItems.size() == 0) {
							showNoInfo();
						} else {
							if (!details.equals("")) hintView.setVisibility(View.VISIBLE);
							
							titleView3.setText("교통약자 이동경로 정보 안내");
							titleView3.setTextColor(ContextCompat.getColor(getContext(), R.color.ak_text_handicappedroute_clickarea));
							
							// The first entry's map loads by default, matching the initial
							// selectedIndex of 0.
							String url = ((HandicapFindDataVO) allItems.get(0)).getFacilityType();
							loadMap(url, 0);
							
							infoTextView.setVisibility(View.GONE);
							
							// Fades the title from 0 to 1 over 500 ms and reverses forever,
							// marking it as the tappable area that expands the panel in onClick.
							Animation anim = new AlphaAnimation(0, 1);
							anim.setDuration(500);
							anim.setStartOffset(20);
							anim.setRepeatMode(Animation.REVERSE);
							anim.setRepeatCount(Animation.INFINITE);
							titleView3.startAnimation(anim);
						}

					} else {
						showNoInfo();
					}
				} catch (JSONException e) {
					// Any missing key or wrong type in the response falls back to the no-info
					// state.
					showNoInfo();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int requestCode, String errorMessage) {
				showNoInfo();
			}

		});
		api.requestApi(0, 14201, params);
	}

	private void showNoInfo() {
		// The UI changes are posted through runOnUiThread, so this works whether the caller is on
		// the main thread or not; getActivity() is looked up when the thread runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						titleView3.setText(noInfoMessage);
						titleView3.setTextColor(ContextCompat.getColor(getContext(), R.color.ak_text_handicapped_main_title));
						progressBar.setVisibility(View.GONE);
						infoTextView.setVisibility(View.VISIBLE);
						detailLayout.setVisibility(View.GONE);
						mapView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/**
	 * position selects the allItems entry whose detail rows showDetail renders; this happens both
	 * when the image loads and when it fails.
	 */
	private void loadMap(String url,final int position) {

	    CSLog.d(tag," -url :: "+url);
		// The progress bar stays visible until one of the two callbacks below hides it.
		progressBar.setVisibility(View.VISIBLE);
		Glide.with(getActivity()).asBitmap().load(url).into(new SimpleTarget() {

			@Override
			public void onResourceReady(Object resource, Transition glideAnimation) {
				showImage((Bitmap)resource, glideAnimation);
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				// On failure the detail rows are still shown, but the map area and detail button
				// are hidden and the empty view is shown instead.
				showDetail(position);
				mapView.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				detailButton.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			public void showImage(Bitmap resource, Transition glideAnimation) {
				showDetail(position);
				scrollView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				detailButton.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				mapView.setImageBitmap(resource);
			}
		});
	}

	/**
	 * Safe to call before setupView: with no info layout yet, it does nothing.
	 */
	public void setInfoLayoutVisible(boolean enabled) {
		if(infoLayout == null) return;
		if (enabled) {
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the detail rows of allItems[index] into detailLayout. Any exception, such as an
	 * index out of range or a null allItems, is only logged and leaves the rows as they were.
	 */
	private void showDetail(int index) {
		try {

			HandicapFindDataVO findVO = (HandicapFindDataVO) allItems.
					get(index);

			// Gives screen readers a description of the station map built from the entry's
			// address.
			mapView.setContentDescription(findVO.getAddress() + "역사안내도");


			ArrayList arrDetail = findVO.getItems();

			CSLog.d(tag,"arrDetail :: "+ arrDetail);

			StationUtils.showErrorList(getContext(), arrDetail,detailLayout);

		}
		catch (Exception e) {
			CSLog.d(tag,e.toString());
		}
	}

	public void setShowDetailButton(boolean enabled) {
		showDetailButton = enabled;
	}

	public void setRouteInfo(SubwayStation stationInfo) {
		routeInfo = stationInfo;
	}

	@Override
	public void releaseResources() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_handicapped_detail: {
			// Opens the detail screen only when there are entries, passing the selected record and
			// its item list as extras.
			if(allItems.size() > 0) {
				Intent intent = IntentFactory.getInstance().createIntent(getActivity(),
						HandicapDetailActivity.class);
				intent.putExtra("dataVo", (Parcelable) allItems.get(selectedIndex));
				intent.putParcelableArrayListExtra("dataDetail",
						((HandicapFindDataVO) allItems.get(selectedIndex)).getItems());
				startActivity(intent);
			}
		}
			break;
		case R.id.tv_route_title3: {
			if (panelLayout != null) {
				panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			}
		}
			break;
		}
	}

	@Override
	public void onItemClick(View view, HandicapFindResult result) {
		// The adapter's result.index is used directly as a position in allItems.
		selectedIndex = result.index;
		loadMap(((HandicapFindDataVO) allItems.get(selectedIndex)).getFacilityType(),selectedIndex);
	}
}
