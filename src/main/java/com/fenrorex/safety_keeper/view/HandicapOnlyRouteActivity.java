/*
 * Drives an accessible-route subway search screen. The user picks start and end stations by voice,
 * by a separate search screen or by an embedded search fragment, then asks the API for a route,
 * which is drawn in a fragment. The station names live in the two buttons' text, and the cached
 * SubwayStation objects are looked up from those names. Voice input chains through
 * onActivityResult: a recognition result goes to a confirmation activity, whose answer fills one
 * button and may prompt for the other station. An arrival alarm for the route's end station is
 * kept in shared AppState fields and a notification service, and a local broadcast receiver,
 * registered in loadData and removed in releaseResources, keeps the alarm button and banner in
 * step.
 */
package com.fenrorex.safety_keeper.view;

import app.model.SubwayStation;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.ArriveServiceUtil;
import app.helper.DataUtil;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.location2.IntentFactory;
import app.location2.PermissionRequester;
import app.search.StationSearchFragment;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.ui.HandicapPathFragment;
import com.fenrorex.safety_keeper.R;
import compat.ColorCompat;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;

public class HandicapOnlyRouteActivity extends BaseActivity {

	public final String logTag = getClass().getSimpleName();
	
	//음성인식
	public final int startVoiceRequest = 100;	//출발음성
	/**
	 * Both values double as activity request codes, and onActivityResult matches the literals 100
	 * and 200, so changing either value here needs the same change in that switch.
	 */
	public final int endVoiceRequest = 200;		//도착음성
	public VoiceHelper uiHelper;
	public SubwayDao stationRepo;
	public MessageDialog dialogHelper;
	public LoadingDialog loadingDialog;
	
	//전역변수
	public String startName = "";
	public String endName = "";
	/**
	 * Cached station records for the names on the buttons. findRoute looks them up again only
	 * while they are null, so code that changes a button's text also re-reads the matching field
	 * here.
	 */
	public SubwayStation startStation;
	public SubwayStation endStation;
	/**
	 * Flipped on each swap in onChangeRoute.
	 */
	public boolean routeSwapped = false;
	public ArrayList pendingResults;
	public ArrayList searchResults = null;
	/**
	 * Last route response drawn by showRouteFragment. onArriveAlarm reads its routeVO path list,
	 * and confirmRouteAlarm stores it in AppState.configJson.
	 */
	public JSONObject routeData;	
	public ArrayList stationNames;
	public ArrayList routeHistory;
	
	//컴포넌트 전역변수
	public Button startButton,endButton, voiceButton, searchButton, reserveButton, alarmToggleButton = null; 
	public LinearLayout voiceLayout, actionLayout;
	public FrameLayout routeContainer, searchContainer;
	public TextView emptyHint;
	
	//하차알림 관련
	public ArrivalAlarmReceiver alarmReceiver = new ArrivalAlarmReceiver();	
	public RelativeLayout alarmBanner;
	public TextView alarmText;
	
	public HandicapOnlyRouteActivity() {
		super(2131558460);
	}

	/**
	 * Builds the helpers and binds the views, then picks the opening mode from the intent's type
	 * extra. The station search fragment is installed before the type branch, so the route branch
	 * switches the visible container from search to route afterwards.
	 */
	@Override
	public void initScreen(Bundle state) {
		uiHelper = new VoiceHelper(this);
		stationRepo = new SubwayDao(this);
		dialogHelper = new MessageDialog(this);
		loadingDialog = new LoadingDialog(this);		
		pendingResults = new ArrayList();
		searchResults = new ArrayList();
		stationNames = new ArrayList();
		routeHistory = new ArrayList();
		
		//컴포넌트 관리
        startButton = (Button)findViewById(R.id.startButton);
        endButton = (Button)findViewById(R.id.endgButton);
        voiceLayout = (LinearLayout)findViewById(R.id.voiceArea);
        actionLayout = (LinearLayout)findViewById(R.id.actionArea);
        
        voiceButton = (Button)findViewById(R.id.voiceButton);        
        searchButton = (Button)findViewById(R.id.searchButton);   
        reserveButton = (Button)findViewById(R.id.reserveButton);     
        
        routeContainer = (FrameLayout)findViewById(R.id.routeContainer);
        searchContainer = (FrameLayout)findViewById(R.id.searchContainer);        
        emptyHint = (TextView) findViewById(R.id.emptyHint);   
        
    	alarmToggleButton = (Button)findViewById(R.id.handicapAlarmToggleBtn1);
    	alarmBanner = (RelativeLayout) findViewById(R.id.alarmBanner);
    	alarmText = (TextView)findViewById(R.id.arrivealAlarmText);
    	// If the layout gives this text marquee ellipsizing, it scrolls only while the view is
    	// selected.
    	alarmText.setSelected(true);
	        
    	// The button state comes from the shared AppState flag, so reopening the screen shows an
    	// alarm that was set earlier.
    	updateAlarmButton(AppState.pendingFlag);

        // Initialize UI as disabled
        updateSearchButton();

        // Initialize autocomplete
        setupStationSearch();

        
        Intent dataIntent = getIntent();
        // "voice" starts recognition for the start station, "keyboard" leaves the manual UI as it
        // is, and "route" rebuilds a saved route; a null type skips all three.
        String type = dataIntent.getStringExtra("type");
        CSLog.d(logTag, "경로검색 구분 : "+type);

        //음성인식
        if (type != null) {
	        if (type.equals("voice")) {
	            // Voice input - start voice recognition immediately
	            promptVoiceInput(startVoiceRequest);
	        } else if (type.equals("keyboard")) {
	            // Keyboard input - just show the manual search UI
	        	
	        } else if (type.equals("route")) {
	            // Route band from main view
	            try {
	            	// pendingUrl holds the banner text written when an alarm was set.
	            	// showAlarmText shows it only while AppState.pendingFlag is also true.
	            	String alarmText2 = AppState.pendingUrl;
	            	if (alarmText2 != null) {
		            	showAlarmText(alarmText2);
	            	}
	            
	            	// configJson is the full route response that confirmRouteAlarm stored. A null
	            	// or malformed value throws here and ends in the toast below, which carries
	            	// the exception text.
	            	showRouteFragment(AppState.configJson);
	                
	                // Copying the saved names onto the buttons lets findRoute look the stations up
	                // later, since the station fields are still null on this path.
	                JSONObject 	routeVO = AppState.configJson.getJSONObject("routeVO");	
                	String s_name = routeVO.getString("startStationName");
	                String e_name = routeVO.getString("endStationName");
	            	
	                startButton.setText(s_name);
	                endButton.setText(e_name);
	                updateSearchButton();
	            } catch (Exception e) {
	                e.printStackTrace();
	                Toast.makeText(this, "에러가 발생했습니다.[H100]\n"+e.toString(), Toast.LENGTH_SHORT).show();
	            }
	        }
        }
                
	}

	@Override
	public void releaseResources() {
        if (uiHelper != null) uiHelper.shutdownTts();
        unregisterAlarmReceiver();
	}

	@Override
	public void loadData() {
		registerAlarmReceiver();		
	}

	
	/**
	 * The checks use the button text. A missing startStation or endStation is looked up from it,
	 * and a name with no station record is refused before the search starts.
	 */
	public void findRoute(View arg0) {
		// The checks run in order, so an empty start is reported before an empty end, and the
		// same-name check only runs once both are filled.
		if (startButton.getText().toString().equals("")) {
			dialogHelper.showAlert("알림", "출발역을 지정해주세요.", 2);
			return;
		}
		if (endButton.getText().toString().equals("")) {
			dialogHelper.showAlert("알림", "도착역 지정해주세요.", 2);
			return;
		}
		if (startButton.getText().toString().equals(endButton.getText().toString())) {
			dialogHelper.showAlert("알림", "출발/도착역이 같습니다.", 2);
			return;
		}
		if (startStation == null) startStation = stationRepo.getStationByName(startButton.getText().toString());
		if (endStation == null) endStation = stationRepo.getStationByName(endButton.getText().toString());
		if (startStation == null || endStation == null) {
			dialogHelper.showAlert("알림", "역 정보를 찾을 수 없습니다.", 2);
			return;
		}
		
		// The progress dialog stays up until one of the listener callbacks dismisses it.
		loadingDialog.showProgress("검색중..", true);
		
		Hashtable<String, String> parms = new Hashtable();		
		// Only the first padded code of each station is sent, so a station with several codes is
		// searched by that one.
		String s_stationCd = startStation.getPaddedCodes()[0];
		String e_stationCd = endStation.getPaddedCodes()[0];
		parms.put("startStationCd", s_stationCd);
	    parms.put("endStationCd", e_stationCd);
		    
		SubwayApi api = new SubwayApi();
		
		// Both callbacks dismiss the progress dialog first. Any exception inside them is only
		// printed, so a failed render leaves the screen as it was.
		api.setListener(new SubwayApi.ResultListener() {
			public void onSuccess (int method, int apiCode, Object obj) {
				try {
					loadingDialog.dismiss();
					// The response goes straight to showRouteFragment, which reads handicappedVO
					// and routeVO from it.
					showRouteFragment((JSONObject)obj);
	            	alarmToggleButton.setVisibility(View.VISIBLE);	// 알람버튼 표시
				} catch (Exception _e) {
					_e.printStackTrace();
				}
			}
			public void onError (int errorCode, String errorMsg) {
				try {
					loadingDialog.dismiss();
					dialogHelper.showAlert("알림", errorMsg, 1);
				} catch (Exception _e) {
					_e.printStackTrace();
				}
			}
		});
		api.requestApi(0, 14200, parms);
		
	}


	public void onStartClick(View arg0) {
        // The chosen station comes back under request 3000, which onActivityResult handles
        // together with the voice result 1000.
        Intent searchIntent = IntentFactory.getInstance().createIntent(this, StationSearchActivity.class);
        searchIntent.putExtra("gubun", "handicapStart");
        startActivityForResult(searchIntent, 3000);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> matches = null;
        Intent voice = null;

        switch (requestCode) {
        // Only the first recognition match is used. It is cleaned and sent to the confirmation
        // activity marked "start", whose answer returns as 1000. Any failure, such as an empty
        // match list, shows a toast with the raw matches.
        case 100: // 출발역 음성 인식
            if (resultCode == RESULT_OK && data != null) {
                try {
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String recognized = VoiceHelper.cleanVoiceResult(matches.get(0).toString());
                    voice = new Intent(this, HandicapOnlyVoiceResultActivity.class);
                    voice.putExtra("stationName", recognized);
                    voice.putExtra("gubun", "start");
                    startActivityForResult(voice, 1000);
                } catch (Exception ex) {
                    showToastOnUiThread("음성인식 에러1 : " + matches);
                }
            }
            break;

        // Same as the start case, but marked "end" and answered under 2000.
        case 200: // 도착역 음성 인식
            if (resultCode == RESULT_OK && data != null) {
                try {
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String recognized = VoiceHelper.cleanVoiceResult(matches.get(0).toString());
                    voice = new Intent(this, HandicapOnlyVoiceResultActivity.class);
                    voice.putExtra("stationName", recognized);
                    voice.putExtra("gubun", "end");
                    startActivityForResult(voice, 2000);
                } catch (Exception ex) {
                    showToastOnUiThread("음성인식 에러4 : " + matches);
                }
            }
            break;

        // Voice confirmation and search share this branch. An empty stationName means the result
        // carries both names, so loadRouteFromIntent fills both buttons. Otherwise only the start
        // is set, and if the end is still empty and no type extra came back, voice input for the
        // end starts, so a voice session asks for the second station without another tap.
        case 1000: // 출발역 음성 결과
        case 3000: // 출발역 검색 결과
            if (data != null) {
                startName = data.getStringExtra("stationName");
                if (startName.equals("")) {
                	loadRouteFromIntent(data);
                } else {
	                startButton.setText(startName);
	                updateSearchButton();
	                startStation = stationRepo.getStationByName(startName);         
	                if (endButton.getText().toString().equals("") && data.getStringExtra("type") == null) {
	                    promptVoiceInput(endVoiceRequest);
	                }
                }
            }
            break;

        // Mirrors the start branch for the end station. The voice result (2000) and the search
        // result (4000) run the same steps in two separate cases.
        case 2000: // 도착역 음성 결과
            if (data != null) {
                endName = data.getStringExtra("stationName");
                if (endName.equals("")) {
                	loadRouteFromIntent(data);
                } else {
	                endButton.setText(endName);
	                updateSearchButton();
	                endStation = stationRepo.getStationByName(endName);         
	                if (startButton.getText().toString().equals("") && data.getStringExtra("type") == null) {
	                    promptVoiceInput(startVoiceRequest);
	                }
                }
            }
            break;

        case 4000: // 도착역 검색 결과
            if (data != null) {
                endName = data.getStringExtra("stationName");
                if (endName.equals("")) {
                	loadRouteFromIntent(data);
                } else {            
	                endButton.setText(endName);
	                updateSearchButton();
	                endStation = stationRepo.getStationByName(endName);         
	                if (startButton.getText().toString().equals("") && data.getStringExtra("type") == null) {
	                    promptVoiceInput(startVoiceRequest);
	                }
                }
            }
            break;
        }
    }
	
	// Swap start & end names
    public void onChangeRoute(View v) {
    	// The swap reads the current button texts rather than the name fields. Example: buttons
    	// showing A and B become B and A, and both stations are looked up again from the new
    	// texts. A failed lookup is only printed.
    	routeSwapped = !routeSwapped;
        String shownStart = startButton.getText().toString();
        startName = endButton.getText().toString();
        endName = shownStart;
        startButton.setText(startName);
        endButton.setText(endName);
        updateSearchButton();
        try {
        	startStation = stationRepo.getStationByName(startButton.getText().toString());
  	   
        	endStation = stationRepo.getStationByName(endButton.getText().toString());        	    
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    	}
    }

    /**
	 * 출발역과 도착역이 모두 지정되었을 때만 searchButton 활성화.
	 * 하나라도 비어 있으면 emptyHint 보이도록
	 */
	public final void updateSearchButton() {
		// Besides enabling the button, the spoken content description changes between the search
		// label and the guidance label.
		if (startButton.getText().toString().equals("") || endButton.getText().toString().equals("")){
			searchButton.setEnabled(false);
			searchButton.setContentDescription("경로검색");
        	emptyHint.setVisibility(View.VISIBLE);
		}
		else {
			searchButton.setEnabled(true);
			searchButton.setContentDescription("경로안내"); 
        	emptyHint.setVisibility(View.GONE);
		}
        
	}
	
	/**
     * 음성 입력 시작
     * 출발음성인식 : 100  
     * 도착음성인식 : 200 
     */
    public final void promptVoiceInput(int request) {
    	String message;
        // Only the two voice request codes are accepted. Any other value returns without starting
        // recognition or showing the toast.
        if (request == startVoiceRequest) {
            message = "출발 역명을 말해주세요.";
        } else if (request == endVoiceRequest) {
            message = "도착 역명을 말해주세요.";
        } else {
            return;
        }
        
        // The recognizer answers through onActivityResult under the same request code, which sends
        // it to case 100 or 200.
        uiHelper.startVoiceRecognition(this, message, request);
        
        // Show brief toast
        Toast.makeText(this, message,  Toast.LENGTH_SHORT).show();
    }
    

    /**
     * 검색하거나 음성인식을 했을 때,
     * 결과 Intent 의 출발역/도착역 이름으로 화면과 역 정보를 설정한다.
     * @param data
     */
    public final void loadRouteFromIntent(Intent data) {
    	// Fills both sides from one result, replacing whatever either button showed, and refreshes
    	// both cached stations.
    	startName = data.getStringExtra("startName");
        endName = data.getStringExtra("endName");
        startButton.setText(startName);
        endButton.setText(endName);
        updateSearchButton();
        startStation = stationRepo.getStationByName(startName);         
        endStation = stationRepo.getStationByName(endName);
	}

    /**
     * 경로 데이터를 받아서 -  Fragment 로 그려준다.
     * @param routeObj
     */
    public final void showRouteFragment(JSONObject routeObj) {
        // The alarm button is shown with any drawn route, including one rebuilt from AppState.
        alarmToggleButton.setVisibility(View.VISIBLE);
        routeData = routeObj;
        JSONObject routeVO = null;
        JSONObject handicappedVO = null;
        try {
        	// handicappedVO is read first. If it is missing, the JSONException is printed, routeVO
        	// is never read, and the fragment is still built with whatever objects were obtained.
        	handicappedVO = routeData.getJSONObject("handicappedVO");
            routeVO = routeData.getJSONObject("routeVO");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        HandicapPathFragment routeFragment = new HandicapPathFragment();
        routeFragment.setShowHeader(true);
        routeFragment.setHeaderInfo(routeVO);
        routeFragment.setRouteInfo(handicappedVO);
        // The replace is back-stacked, so the back key removes the route fragment from its
        // container.
        getSupportFragmentManager().beginTransaction()
        		.replace(routeContainer.getId(), routeFragment)
        		.addToBackStack(null)
        		.commit();
        
        // The containers swap the opposite way from setupStationSearch, so only one of search and
        // route is visible.
        searchContainer.setVisibility(FrameLayout.GONE);
        routeContainer.setVisibility(FrameLayout.VISIBLE);
    }

    /**
	 * 가운데 음성인식 버튼 눌렀을때 - 음성인식 다이얼로그 발생
	 * 출발역과 도착역이 있으면,   출발역/도착역 선택 다이얼로그 팝업
	 * @param v
	 */
	public void onVoiceSearch(View v) {
        // An empty start is asked for first, then an empty end. With both filled, the user picks
        // which side to redo, and list index 0 maps to start and 1 to end.
        if (startButton.getText().toString().equals("")) {
        	promptVoiceInput(startVoiceRequest);
        } else if (endButton.getText().toString().equals("")) {
            promptVoiceInput(endVoiceRequest);
        } else {
		    CharSequence[] options = {"출발지 검색", "도착지 검색"};
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setItems(options, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which) {
		                case 0: promptVoiceInput(startVoiceRequest); break;
		                case 1: promptVoiceInput(endVoiceRequest); break;
		            }
		            dialog.dismiss();
		        }
		    });
		    builder.show();
        }
    }
    
    /**
     * 경로검색 페이지내 - 도착역 지정버튼 처리
     * @param view
     */
    public void onEndClick(View view) {
        // The result returns under 4000 and is handled in its own case in onActivityResult.
        Intent searchIntent = IntentFactory.getInstance().createIntent(this, StationSearchActivity.class);
        searchIntent.putExtra("gubun", "handicapEnd");
  	  startActivityForResult(searchIntent, 4000);
    }

    /**
     * 역 선택 화면을 지정한다....  
     * 출발역 지정했을 때 -  startName, startStation 의 정보를 설정해주고  
     * 도착역 지명했을때  - endName, endStation 를 설정한다.
     */
    public final void setupStationSearch() {
    	// The listener's type argument selects the action: 0 sets the start, 1 sets the end, 2
    	// sets an arrival alarm for that station, and 3 opens train information for it.
    	StationSearchFragment ssf = new StationSearchFragment();
           	
    	  ssf.setStationSelectListener(new StationSearchFragment.StationSelectListener() {
            public void onStationSelected(int type, final String stationName) {
                switch (type) {
                    case 0: {
                    	startName = stationName;
                        startButton.setText(startName);
                        updateSearchButton();
                        startStation = stationRepo.getStationByName(startName);
                    } break;
                    case 1: {
                    	endName = stationName;
                        endButton.setText(endName);
                        updateSearchButton();
                    	endStation = stationRepo.getStationByName(endName);                    	
                    } break;
                    // Sets an arrival alarm straight from a picked station, without a searched
                    // route.
                    case 2: {
                	      try {
                	    	  
                	    	  // Looks the name up in the region "CA" line list with mode 0, the
                	    	  // same lookup case 3 uses; onArriveAlarm calls this finder with mode
                	    	  // 2 and a station code.
                	    	  SubwayStation stationByName = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, stationName);
                		    	
                	    	  // When an alarm is already set, result 10001 only cancels it and
                	    	  // clears the shared state; setting the new one needs another
                	    	  // selection.
                	    	  if (AppState.pendingFlag){
                	    		  //기 설정된 하차알림 해제하고 재설정 하시겠습니까?
                	    		  dialogHelper.showActionDialog("도착지 해지", "미리 설정된 하차알림을 해제하고 재설정 하시겠습니까?", "");
                	    		  dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                                      @Override
                                      public void onResult(DialogInterface dialog, int resultType, int reqType, Object reqObj) {
                                      	if(resultType == 10001){
                                      		AppState.alertInfo =null;
                                      		AppState.pendingFlag = false;
                                      		ArriveServiceUtil.stopNotificationService(getApplicationContext());
                                      		alarmBanner.setVisibility(View.GONE);
                                      		updateAlarmButton(false);
                                      		showAlert(HandicapOnlyRouteActivity.this, "도착역 알림이 해제되었습니다.");
                                      	}
                                      }
                                  });
                	          } else {
                                  // 등록지정 : 이 역명에 대해서 하차알림을 등록하시겠습니까?"
                                  if (DataUtil.isKnownRouteCode(stationByName)) {
                                  	// The alarm is recorded in shared AppState fields (banner
                                  	// text, station, flag) before the service starts with a null
                                  	// payload, unlike onChangeAlarm, which passes route JSON.
                                  	AppState.pendingUrl = "[도착지 설정 : "+stationName+"역]";
                                  	AppState.alertInfo = stationByName;
                                  	AppState.pendingFlag = true;
                                  	
		 		                  	ArriveServiceUtil.startNotificationService(getApplicationContext(), null);
		 		                  	// Result 10001 on this dialog closes the screen; any other
		 		                  	// result leaves it open with the alarm set.
		 		                  	dialogHelper.showActionDialog("도착지 설정", stationName+"역 도착지가 설정 되었습니다. \n현재 내 위치로 이동하시겠습니까?", "");
		 		                  	dialogHelper.setResultListener(new MessageDialog.ResultListener() {
		 		                  		@Override
		 		                        public void onResult(DialogInterface dialog, int resultType, int reqType, Object reqObj) {
		 		                        	if(resultType == 10001){		 		                        	
		 		                        		finish();		//사용자 확인 후 화면 종료
		 		                        	}
		 		                        }
		 		                    });   
	 		              	
		 		                } else {                    
		 		                	dialogHelper.showAlert("도착지 설정", "해당역은 서비스 준비중입니다.", -1);
		 		                }
		                    } 
                	      } catch (Exception _e) {
                    			_e.printStackTrace();
                    			// Any exception in this case, including a failed lookup, ends in
                    			// this toast.
                    			showToastOnUiThread("도착지 설정 중 오류가 발생했습니다.");
                    	  }
                    }break;
                    case 3: {
					  
						// The found station's display name and description are passed on to the
						// train information screen.
						SubwayStation tempStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, stationName);
					    	
			    		Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), TrainInfoActivity.class);
			    		intent.putExtra("stationName", tempStation.getDisplayName());
			    		intent.putExtra("node", tempStation.getDescription());
			    		startActivity(intent);
			    	}
                }
            }
        });
          	
        // The search view is shown and the route view hidden, and the alarm button is hidden until
        // showRouteFragment shows it again with a route.
        routeContainer.setVisibility(FrameLayout.GONE);
        searchContainer.setVisibility(FrameLayout.VISIBLE);
        
          	alarmToggleButton.setVisibility(Button.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(searchContainer.getId(), ssf)
                .addToBackStack(null)
                .commit();
    }
    

    /**
     * [ 도착지에 대한 하차알림 설정 ]
     * 
     * 설정되어 있지 않을때,
     *  경로상 서비스 가능한 역이 있으면 "도착역명"에 대한 하차 알람을 설정한다.
     * 기 설정되어 있을경우,
     *  설정된 하차알림의 해제 여부를 묻는다.
     * @param view
     */
    
    public void onArriveAlarm(View view) {
    	try {
			// With no alarm set, this tries to set one for the route's end station; otherwise it
			// offers to cancel the existing one.
			if(!AppState.pendingFlag){
				  String e_name = "";
				  boolean isThere = false;
				  
				 JSONObject 	routeVO = routeData.getJSONObject("routeVO");	
				 JSONObject 	sPath = routeVO.getJSONObject("sPath");		//출발지/도착지 	
				 JSONArray  array = sPath.getJSONArray("pathList");	//경로정보
                 
                 int len = array.length();
    				
                 e_name = routeVO.getString("endStationName");
    				
                 // Checks each path segment's end station and stops at the first one the service
                 // knows. Example: with three segments where only the second end code is known,
                 // the loop sets isThere at i = 1 and never reads the third.
                 for(int i=0;i<len;i++) {
	                 JSONObject obj = array.getJSONObject(i);                	                	
	                 String endStationCode = obj.getString("endStationCode");
	   
                	  // Segments are looked up by end station code, with mode 2, in the lines for
                	  // RouteLabels.fallbackCode.
                	  SubwayStation selected = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 2, endStationCode); 
	                  
	                  if(DataUtil.isKnownRouteCode(selected)) {
	                	 isThere = true;
	                	 break;
	                  } 
	             }
                    
                 if(isThere ){    
                 	// The banner text is stored before the permission check, so it is already set
                 	// when the method returns to wait for permission, while pendingFlag stays
                 	// false until confirmRouteAlarm runs.
                 	AppState.pendingUrl = "[도착지 설정 : "+e_name+"역]";  
                 	
                 	// From Android 10 (API 29), background location needs its own grant. Without
                 	// it the guide is shown and its callback requests the permission with code
                 	// 3000; the alarm is not set in this call, so the user taps again after
                 	// granting.
                 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
 		                	//백그라운드 권한 처리
 		                	int result = ColorCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);    		
 		                	if (result != PackageManager.PERMISSION_GRANTED) {
 		                		new PermissionRequester().showPermissionGuide(HandicapOnlyRouteActivity.this,new PermissionRequester.PermissionCallback(){
 				 				 	@Override
 				 					public void onRequest(int requestCode){
 				 				 		requestPermissions(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 3000);		 				 		
 				 			        }});
 		                		return;
 		                	} else {
 		                		// -> 설정 완료                     		
 		                		confirmRouteAlarm(routeVO, e_name);   		
 		                		return;
 		                	}
 		            } else {
 		            	// -> 설정 완료  
 		            	confirmRouteAlarm(routeVO, e_name);
 		                return;
 		            }
                 } //서비스 준비중
                 else {                    
                 	dialogHelper.showAlert("도착지 설정", "해당역은 서비스 준비중입니다.", -1);
                 }
    		} else {
    			  //기 설정된 하차알림 해제하고 재설정 하시겠습니까?
    		  MessageDialog dialogHelper = new MessageDialog(this);
    		  // A new local MessageDialog is used here, shadowing the field. Result 10001 cancels
    		  // the alarm through onChangeAlarm(false).
    		  dialogHelper.showActionDialog("도착지 해지", "미리 설정된 하차알림을 해제하고 재설정 하시겠습니까?", "");
    		  dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                  @Override
                  public void onResult(DialogInterface dialog, int resultType, int reqType, Object reqObj) {
                  	if(resultType == 10001){
                  		onChangeAlarm(false, routeData);
                  	}
                  }
              });
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

	/**
	 * 
	 * onChangeAlarm
	 * @param on
	 * @param jsonObject
	 */
	private void onChangeAlarm(boolean on, JSONObject jsonObject) {
		// The service is stopped before the on/off branch, so turning on goes through a stop and
		// then a start with the given JSON as text.
		ArriveServiceUtil.stopNotificationService(HandicapOnlyRouteActivity.this);
		if(on){
			ArriveServiceUtil.startNotificationService(HandicapOnlyRouteActivity.this, jsonObject.toString());			
		} else{
			showToastOnUiThread("도착역 알림이 해제되었습니다.");
			alarmBanner.setVisibility(View.GONE);	        	
		}
		// The shared flag and the button are updated after the service call in both directions.
		AppState.pendingFlag = on;
		updateAlarmButton(on);
	}
	
	/**
	 * 
	 * updateAlarmButton
	 * @param on
	 */
	private void updateAlarmButton(boolean on) {
		// Both the background and the spoken description follow the flag; the description names
		// what a tap will do, cancel when on and set when off.
		if(on){
			alarmToggleButton.setBackgroundResource(2131755049);
			alarmToggleButton.setContentDescription("도착역 알림 해제");
		}else{
			alarmToggleButton.setBackgroundResource(2131755048);
			alarmToggleButton.setContentDescription("도착역 알림 설정");
		}		
	}
	
	/**
	 * 
	 * confirmRouteAlarm
	 * @param routeVO
	 * @param endStationNm
	 */
	public final void confirmRouteAlarm(JSONObject routeVO, final String endStationNm) {
    
	    // Storing the full response lets the "route" start type rebuild this screen, while the
	    // service receives only routeVO through onChangeAlarm.
	    AppState.configJson = null;
	    
    	AppState.configJson = routeData;    	
    	onChangeAlarm(true, routeVO);
    	// Result 10001 on this dialog closes the screen; the alarm is already on whichever button
    	// is pressed.
    	String msg = endStationNm+"역 도착지가 설정 되었습니다.\n 현재 내 위치로 이동하시겠습니까?";
    	dialogHelper.showActionDialog("도착지 설정", msg, "");
    	dialogHelper.setResultListener(new MessageDialog.ResultListener() {
    		@Override
          public void onResult(DialogInterface dialog, int resultType, int reqType, Object reqObj) {
          	if(resultType == 10001){
          		//사용자 확인 후 화면 종료
          		finish();
          	}
          }
      });   
	    
	}
	//broadcast receiver  , 하차알림 상태 수신
    public class ArrivalAlarmReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A null action makes the equals call throw inside the try, and the exception is only
    		// printed.
    		if (intent == null) return;
    		
    		try {
    			if (intent.getAction().equals("action.location.receiver")) {
	        		// A missing ARRIVE_ALARM_YN extra counts as false, which hides the banner and
	        		// resets the button.
	        		boolean yn = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
	        		
	        		if (yn) {
	        			//알림 메시지
		        		String rt_name = intent.getStringExtra("ARRIVE_MSG_KEY");		        		
		        		// The banner appears only if AppState.pendingFlag is already true; this
		        		// receiver updates the button but never sets the flag.
		        		showAlarmText(rt_name);	    //설정된 알림을 별도의 영역에 표시     		
		        		updateAlarmButton(true);	//알람 버튼이 눌려진 상태로 보여준다.

	        		} else {
	        			alarmBanner.setVisibility(View.GONE);	        			
	        			updateAlarmButton(false);
	        		}
	        	} else if (intent.getAction().equals("ACTION_ALARM_END_CLICK")) {
	        		updateAlarmButton(false);
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    }

    /**
     * @Method Name : showAlarmText
     * @param alarmText2
     */
    private void showAlarmText(String alarmText2) {
    	 	
    	// A null argument leaves the banner untouched. A non-null one shows it only when the alarm
    	// flag is set, pendingUrl is non-null and the banner view exists; in every other case the
    	// banner is hidden.
    	if (alarmText2 != null) {
    		if (AppState.pendingFlag && AppState.pendingUrl != null) {
    			
    			if(alarmBanner!=null){
    				alarmBanner.setVisibility(View.VISIBLE);
    				alarmText.setText(alarmText2);
    				return;
    			}
    		}
    		alarmBanner.setVisibility(View.GONE);
    	}    		
		
	}
      
    /**
     * @Method Name : showAlert
     * @param string
     */
    public static void showAlert(HandicapOnlyRouteActivity alarmHandler, String string) {
    	// Routes the text through the given activity's UI-thread toast, so it can be called from
    	// inside dialog listeners.
    	alarmHandler.showToastOnUiThread(string);
		
	}

	private void registerAlarmReceiver() {
		// Removing first keeps a repeated loadData call from registering the same receiver twice.
		unregisterAlarmReceiver();

	    IntentFilter alarmFilter = new IntentFilter();
		alarmFilter.addAction("ACTION_ALARM_END_CLICK");
	    alarmFilter.addAction("action.location.receiver");
		
	    LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, alarmFilter); 
	}

	private void unregisterAlarmReceiver() {
		try {
	    	// Exceptions are swallowed so releaseResources can finish even if registration never
	    	// happened.
	    	LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }	
	}

	
	
}
