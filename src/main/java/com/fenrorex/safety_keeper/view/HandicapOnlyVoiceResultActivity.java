/*
 * Shows subway stations that match a spoken or passed-in name and returns the chosen one to the
 * calling screen. initScreen reads the "stationName" and "gubun" extras, picks a Korean label from
 * gubun and runs searchStations, which queries SubwayDao and fills the list or shows the empty
 * view. Tapping a result, or a station picked in the manual search fragment, sets a result code,
 * puts gubun, the station name and an area code in the result and finishes. The voice buttons
 * start recognition, and its answer comes back through onActivityResult and reruns the search. The
 * fragment can also set or clear an arrival alert held in AppState, or open TrainInfoActivity.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.StationListAdapter2;
import app.base.BaseActivity;
import app.favorites.SubwayDao;
import app.helper.ArriveServiceUtil;
import app.helper.DataUtil;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.location2.IntentFactory;
import app.model.SubwayStation;
import app.search.StationSearchFragment;
import app.transit.AppState;
import app.transit.MessageDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.CSLog;

/**
 * 
 * 음성 검색 결과 액티비티 
 *
 */
public class HandicapOnlyVoiceResultActivity extends BaseActivity
		implements View.OnClickListener, StationListAdapter2.ItemClickListener {
	 
	//디버깅  태그를 지정합니다.   
	public final String tag = this.getClass().getSimpleName();	
	/**
	 * Rebuilt on each search that finds something; onItemClick reads stations back from it by
	 * position.
	 */
	public StationListAdapter2 adapter;
	public ListView resultList;
	public TextView guideView;
	public TextView titleView;
	public LinearLayout emptyView;
	public VoiceHelper voiceHelper;
	
	public RelativeLayout voiceButton;
	public Button searchButton;
	
	/**
	 * Mode passed in by the caller ("start", "end" or "voiceSearch"); it picks directionLabel,
	 * goes back unchanged in every result intent and decides the result code in onItemClick.
	 */
	public String gubun;
	/**
	 * Korean word for departure, arrival or search, used as a prefix in the guide text and in the
	 * voice prompt.
	 */
	public String directionLabel;
	
	/**
	 * SubwayStation objects from the latest search; each call to searchStations replaces the list
	 * instead of adding to it.
	 */
	public ArrayList stations;
	/**
	 * Request code handed to the recognizer; onActivityResult matches the literal 100, so the two
	 * must change together.
	 */
	public final int REQ_CODE_SPEECH_INPUT = 100;
	
	/**
	 * Reused for both the alert-clearing prompt and the alert-set prompt in the manual search
	 * callback.
	 */
	public MessageDialog dialog;
	/**
	 * mainPanel and fragmentContainer swap visibility when the manual search fragment opens.
	 */
	public RelativeLayout mainPanel;
	public FrameLayout fragmentContainer;
	
	
	public HandicapOnlyVoiceResultActivity(){
		super(R.layout.activity_voice_search_result);
	}
	
	
	@Override
	public void initScreen(Bundle savedInstanceState) {
		voiceHelper = new VoiceHelper(this);
		dialog = new MessageDialog(this);
		
		// Views must be found before searchStations runs at the end, because it writes to
		// titleView, resultList and emptyView.
		resultList = (ListView) findViewById(R.id.vsr_searchResultList);
		emptyView = (LinearLayout) findViewById(R.id.vsr_empty_view);
		guideView = (TextView) findViewById(R.id.vsr_guide);
		titleView = (TextView)findViewById(R.id.vsr_text);
		
		voiceButton = (RelativeLayout) findViewById(R.id.vsr_btn_voice);
		voiceButton.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.vsr_btn_handsearch);
		searchButton.setOnClickListener(this);
		
		
		searchButton.setOnClickListener(this);
		
		mainPanel = (RelativeLayout) findViewById(R.id.vsr_screen1);
		fragmentContainer = (FrameLayout) findViewById(R.id.fl_container);
		
		// The caller's station name is the first search term; later terms come from voice
		// recognition.
		String stationName = getIntent().getStringExtra("stationName");  
	    gubun = getIntent().getStringExtra("gubun");
	  
	    // gubun must be present in the intent, since equals is called on it directly.
	    if (gubun.equals("start") ){ 
	    	directionLabel= "출발"; 
	    }else if (gubun.equals("end") ){ 
	    	directionLabel= "도착"; 
	    }else if (gubun.equals("voiceSearch") ){ 
	    	directionLabel= "검색"; 
	    }
	   
	    // For gubun "end" this reads 도착역을 탭해주세요.
	    guideView.setText(directionLabel+"역을 탭해주세요");
	  
		searchStations(stationName);
	}
	
 
	@Override
	public void releaseResources() {
		
		// Shuts down the helper's text-to-speech engine; the null check covers a release before
		// initScreen has run.
		if (voiceHelper != null) ((VoiceHelper)voiceHelper).shutdownTts();
	}


	@Override
	public void loadData() {
		
	}
	
	
	// 음성인식을 시작합니다.
	public final void startVoiceRecognition() {
		// The prompt joins the label and the request, and the answer returns through
		// onActivityResult under REQ_CODE_SPEECH_INPUT.
		voiceHelper.startVoiceRecognition(
				HandicapOnlyVoiceResultActivity.this, 
				directionLabel+" 역명을 말해주세요.",
				REQ_CODE_SPEECH_INPUT);
	}
	
	
	
	// 음성검색 결과 listview 를 보여줍니다.
	// (param)
	//  text : 음성인식결과로 넘어온 검색어
	public final void searchStations(String text) { 
		stations = new ArrayList();  //검색 결과를 담는 array 입니다.
		
		//타이틀 텍스트 뷰에 검색결과를 보여줍니다. 
		titleView.setText("'"+text+"'"+"에 대한\n검색결과");
		
		SubwayDao dao1 = new SubwayDao(this);
		// 역명을 검색합니다.검색기능
		LinkedList list1 = dao1.searchStationsByName(text);
		
		
		// Each row of the name search is a map keyed by column name; only "station_name" is read,
		// and a fresh DAO looks each name up again to get the full SubwayStation.
		for (int i=0; i<list1.size();i++) {
			LinkedHashMap map = (LinkedHashMap)list1.get(i);
			// 지하철역이름
			String name=(String) map.get("station_name");
			// 지하철역 이름으로 지하철 데이터베이스에 해당이름으로
			// 저장된 station domain 객체 정보를 가져옵니다. //
			SubwayDao dao2 = new SubwayDao(this);
			// 지하철역 정보 담기
			SubwayStation s= dao2.getStationByName(name);
			// Stations are added in the row order of the name search.
			stations.add(s);
		}
		
		// 결과가 없을경우 emptyview 를 보여줍니다.
		if (stations.size()==0) {
			resultList.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// 결과가 있을경우 listview 를 보여줍니다. 
		else {
			resultList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			// A new adapter on every search means the list shows only the latest results.
			adapter = new StationListAdapter2(this, this);
			adapter.setItems(stations);
			resultList.setAdapter(adapter);
			
			// A footer with its own voice button is attached only once; getFooterViewsCount stops
			// repeat searches from stacking a second footer.
			View footer = LayoutInflater.from(this).inflate(R.layout.view_seeall, resultList, false);
			if (resultList.getFooterViewsCount() == 0) {
				resultList.addFooterView(footer);
			}
			((RelativeLayout) footer.findViewById(R.id.vsr_btn_voice)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Lets the user retry by voice from the end of the result list.
							startVoiceRecognition();
						}
					});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the speech request code is handled here; other codes go only to super.
		switch (requestCode) {
		case 100: {
			// Cancelled recognition or missing data leaves the current results as they are.
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result1 = null;
				try {
					result1 = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// Only the first, highest-ranked recognition candidate is used;
					// VoiceHelper.cleanVoiceResult tidies it and it becomes the new search term.
					String result = VoiceHelper.cleanVoiceResult(result1.get(0).toString());
					searchStations(result);
				} catch (Exception e) {
					// Any failure, such as an empty candidate list, shows the raw candidate list
					// in a toast and does not search.
					showToastOnUiThread("음성인식 에러3 : "+result1);
				}
			}
			break;
		}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.vsr_btn_voice: {
			startVoiceRecognition();
			break;
		}
		//프래그먼트 생성하는 부분 
		case R.id.vsr_btn_handsearch:{
			// The manual search path uses the fixed area code "CA", the same value onItemClick
			// returns.
			String areaCode="CA";
        	// 검색 버턴에 따른 프래그먼트 생성하기 
        	StationSearchFragment frag = new StationSearchFragment();
        	// selection picks the fragment's action: 0 and 1 return the station, 2 sets an arrival
        	// alert, 3 opens train information.
        	frag.setStationSelectListener(new StationSearchFragment.StationSelectListener() { 
				@Override
				public void onStationSelected(int selection, String stationName ) { 	 
  							switch(selection){
  					    	//출발
  					    	case 0:{
	  							    Intent intent = new Intent();
	  								intent.putExtra("gubun", gubun);
	  								intent.putExtra("stationName", stationName);
	  								intent.putExtra("areaCd", areaCode);
	  								// Result code 1000 matches the code onItemClick uses for gubun
	  								// "start"; gubun itself is passed through unchanged.
	  								HandicapOnlyVoiceResultActivity.this.setResult(1000, intent); 
	  								HandicapOnlyVoiceResultActivity.this.finish();
	  								break;
  					    	}
  					    	//도착
  					case 1:{
  								Intent intent = new Intent();
  								intent.putExtra("gubun", gubun);
  								intent.putExtra("stationName", stationName);
  								intent.putExtra("areaCd", areaCode);
  								// Result code 2000 matches the code onItemClick uses for gubun
  								// "end".
  								HandicapOnlyVoiceResultActivity.this.setResult(2000, intent);
  								HandicapOnlyVoiceResultActivity.this.finish();
  								break;
  						}
  					case 2:{
  						    try {
  						    	// The station is looked up before the alert check, so a failed
  						    	// lookup lands in the catch below and shows the error toast.
  						    	SubwayStation station = StationUtils.findStation(
  								StationUtils.getLinesForRegion(areaCode), 0, stationName);
  						    
  						    	CSLog.i(tag, "FrameContext.IS_ALARM_OK : " +AppState.pendingFlag);
  						    	//도착지설정이 있을때.
  						    	if (AppState.pendingFlag) {
  						    		dialog.showActionDialog("도착지 해지", "미리 설정된 하차알림을 해제하고 재설정 하시겠습니까?", "");
  						    		dialog.setResultListener(new MessageDialog.ResultListener() { 
  						    			@Override
  						    			public void onResult(DialogInterface dialog, int action, int i,
  						    					Object event) {    
  						    				// Only action 10001 clears the alert; any other answer
  						    				// keeps it.
  						    				if (action == 10001) { 

  						    	            	// The shared alert state is cleared before the
  						    	            	// notification service is stopped.
  						    	            	AppState.alertInfo = null;
  						    	            	AppState.pendingFlag = false;  
  						    	           
 						    					ArriveServiceUtil.stopNotificationService(getApplicationContext()); 
 						    	            	showToastOnUiThread("도착역 알림이 해제되었습니다.");  
 						    				}
 						    			}
 						    		});
 						    	} else {  
 						    		// 설정하려는 알람지 경로가 실제 경로인지 확인 필요함.
 						    		if(DataUtil.isKnownRouteCode(station)){ 
 						    			// The three AppState fields are set together before the
 						    			// notification service starts.
 						    			AppState.pendingUrl = "[도착지 설정 : "+stationName+"역]";
 						    			AppState.alertInfo = station; 
 						            	AppState.pendingFlag = true;
 						            	ArriveServiceUtil.startNotificationService(getApplicationContext(), null);
 						            	dialog.showActionDialog("도착지 설정", stationName+"역 도착지가 설정 되었습니다. \n현재 내 위치로 이동하시겠습니까?", "");
 						            	dialog.setResultListener(new MessageDialog.ResultListener() {
 											@Override
 											public void onResult(DialogInterface dialog, int action, int i,
 													Object event) {

 												// Here action 10001 closes this screen; other
 												// answers leave it open.
 												if (action == 10001) { 
 													finish();
 												}
 											}
 									 	});
 						    		}
 						    		else{
 						    			dialog.showAlert("도착지 설정", "해당역은 서비스 준비중입니다.", -1);
 						    		} 
 						    	}
 						    } catch (Exception e) {
 					            e.printStackTrace();
 					            showToastOnUiThread("도착지 설정 중 오류가 발생했습니다.");
 					        } 
 						    break;
  					}
  					// 열차 정보 화면으로 이동
  					case 3:{
  						    SubwayStation station = StationUtils.findStation(
  								StationUtils.getLinesForRegion(areaCode), 0, stationName);
  						    // Hands the station's display name and description to
  						    // TrainInfoActivity as the "stationName" and "node" extras.
  						    Intent intent = IntentFactory.getInstance().createIntent(
  						    		HandicapOnlyVoiceResultActivity.this.getApplicationContext(),
  						    		TrainInfoActivity.class);
  						    intent.putExtra("stationName", station.getDisplayName());
  						    intent.putExtra("node", station.getDescription());
  						    HandicapOnlyVoiceResultActivity.this.startActivity(intent);
  						    break;
  					}
 				}	
 			}
		 });
        	// The fragment replaces the container's content and goes on the back stack; the main
        	// panel and search button are then hidden so only the fragment shows.
        	getSupportFragmentManager().beginTransaction() 
			.replace(fragmentContainer.getId(),frag)
			.addToBackStack(null)
			.commit();
        	fragmentContainer.setVisibility(View.VISIBLE);
        	mainPanel.setVisibility(View.GONE);
        	searchButton.setVisibility(View.GONE);
		}
		}
	}
	
	@Override
	public void onItemClick(int position) { 

		// position indexes the adapter from the latest search; gubun sets the code: "start" gives
		// 1000, "end" gives 2000, anything else, such as "voiceSearch", gives 1001.
		SubwayStation station = (SubwayStation)adapter.getItem(position); 
	    Intent intent = new Intent();
		intent.putExtra("gubun", gubun);
		intent.putExtra("stationName", station.getDisplayName());
		intent.putExtra("areaCd", "CA");
	    if (gubun.equals("start") ) {
	        setResult(1000, intent);
	    }else if (gubun.equals("end") ) {
	        setResult(2000, intent);
	    } else{  setResult(1001, intent); }
		finish();
    	
	}
	

	
	
	
}
