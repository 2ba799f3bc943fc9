/*
 * Shows the app's terms, requires agreement to all of them and, once the user agrees, saves that
 * in preferences and opens LaunchScreenActivity. initScreen loads five text assets into five
 * layouts, one TextView per line; in the first two, fixed phrases are wrapped in blue, underlined
 * HTML. Five switches hold the separate consents and a sixth sets or clears them all. The next
 * button checks every switch through isAllAgreed before saving the "AGREEMENT2" flag, while cancel
 * just finishes.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.base.BaseActivity;
import app.helper.PrefUtils;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.transit.MessageDialog;

import com.fenrorex.safety_keeper.LaunchScreenActivity;
import com.fenrorex.safety_keeper.R;

import compat.ColorCompat;

/**
 * @desctiption 
 * 최초 메인화면 진입시 
 * 애플리케이션 사용 동의 약관 페이지 
 */
public class IntroAgreeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	 
	public IntroAgreeActivity(){
		super(R.layout.activity_introagree); 
	}
	
	/**
	 * Lets the anonymous next-button listener pass this activity to IntentFactory.
	 */
	public IntroAgreeActivity activity=this;
	public MessageDialog dialog;
	/**
	 * One switch per term, filled in initScreen from the five ids and read by isAllAgreed.
	 */
	public Switch switches[];
	public Switch allCheckBox;
	public Button nextButton;
	public Button cancelButton;

	@Override
	public void initScreen(Bundle bundle) {
		dialog = new MessageDialog(this); 
		/**
		 * 약관01
		 * agree11.txt 텍스트 파일 불러와서 세팅
		 */
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.a1li1);  
        
        // agree11.txt is split on newlines, and each line becomes one TextView rendered as HTML.
        String str = StationUtils.readAssetText(getApplicationContext(), "data/agree11.txt");   
		// Opening and closing markup that shows each key phrase in blue, larger and underlined.
		String btag0 = "<font color=blue><big><U>";
		String etag0 = "</U></font>";
		String str1 = "수집일로부터 1년"; 
		String str2 = "민원신고 접수 및 답변 등 신속한 민원치리"; 
		String str3 = "시민초청 이벤트 등 당첨자 식별 및 불만처리";
		
        String[] paras = str.split("\n");
        for (int i=0; i<paras.length; i++) {
            String txt = paras[i];
            // replace wraps every occurrence of the phrase in the line; a line containing 수집일로부터
            // 1년, for example, gets that phrase wrapped in the tags.
            txt = txt.replace(str1, btag0+str1+etag0); 
            txt = txt.replace(str2, btag0+str2+etag0); 
            txt = txt.replace(str3, btag0+str3+etag0);
            TextView textView = new TextView(this);
            textView.setTextColor(ColorCompat.getColor(this, R.color.b5_color));
            txt = txt.replace("\n", "<br>");
            // Html.fromHtml turns the inserted tags into styled text.
            textView.setText(Html.fromHtml(txt)); 
            parentLayout.addView(textView); 
        }
		//파일 불러오기 끝 
        
		/**
		 * 약관1
		 * agree12.txt 텍스트 파일 불러와서 세팅함.
		 */
		LinearLayout parentLayout1 = (LinearLayout)findViewById(R.id.a1li2);   
        
        // Same handling as the first file, with its own three phrases.
        String str1_ = StationUtils.readAssetText(getApplicationContext(), "data/agree12.txt");   
		String btag1 = "<font color=blue><big><U>";
		String etag1 = "</U></font>";
		String str2_1 = "112 종합상황실(성추행 또는 긴급상황인 경우)"; 
		String str2_2 = "민원신고 접수 및 답변 등 신속한 민원처리"; 
		String str2_3 = "신고접수 시부터 신고처리 종결 시까지";
		
        String[] paras1 = str1_.split("\n");
        for (int i=0; i<paras1.length; i++) {
            String txt1 = paras1[i];
            txt1 = txt1.replace(str2_1, btag1+str2_1+etag1); 
            txt1 = txt1.replace(str2_2, btag1+str2_2+etag1); 
            txt1 = txt1.replace(str2_3, btag1+str2_3+etag1);
            TextView textView1 = new TextView(this);  
			textView1.setTextColor(ColorCompat.getColor(this, R.color.b5_color));
            txt1 = txt1.replace("\n", "<br>");
            textView1.setText(Html.fromHtml(txt1));  
            parentLayout1.addView(textView1);
        }
        //파일 불러오기 끝 
        
        /**
		 * 약관02
		 */
		LinearLayout parentLayout2 = (LinearLayout)findViewById(R.id.a1li3); 
		// The other three files are shown as plain text through addTextLines, with no
		// highlighting.
		addTextLines(StationUtils.readAssetText(getApplicationContext(), "data/agree2.txt"), parentLayout2);
        
        /**
		 * 약관03
		 */
		LinearLayout parentLayout3 = (LinearLayout)findViewById(R.id.a1li4); 
		addTextLines(StationUtils.readAssetText(getApplicationContext(), "data/agree3.txt"), parentLayout3);
        
        /**
		 * 약관04
		 */
		LinearLayout parentLayout4 = (LinearLayout)findViewById(R.id.a1li5); 
		addTextLines(StationUtils.readAssetText(getApplicationContext(), "data/agree4.txt"), parentLayout4);
		
		//스위치
		int ids[] = { R.id.c1switch1,
						  R.id.c1switch2,   
						  R.id.c1switch3,   
						  R.id.c1switch4 ,
						  R.id.c1switch5 };
		
		// The array length of 5 must match ids; each switch gets this activity as its change
		// listener.
		switches = new Switch[5];
		for (int i=0; i<switches.length; i++) {
			switches[i] = (Switch)findViewById(ids[i]);
			switches[i].setOnCheckedChangeListener(this);
		}
		//체크박스 전체 동의하시겠습니까?
		allCheckBox = (Switch)findViewById(R.id.c1switch6); 
		// A click listener rather than a change listener, so setting switches in code never
		// triggers it; only user taps do.
		allCheckBox.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {  
				if (allCheckBox.isChecked()) {
					// 판 전체를 스크롤합니다.
					// 스크롤뷰객체   
					final ScrollView scrollView = (ScrollView) IntroAgreeActivity.this.findViewById(2131363325); 
					// Checking all five also scrolls the view to the bottom; the scroll is posted
					// so it runs after layout, and it is posted once per switch.
					for (int i=0; i<switches.length; i++) { 
						switches[i].setChecked(true);
						//판전체 스크롤 내리는 부분
						scrollView.post(new Runnable() { 
								public void run() { 
									scrollView.fullScroll(View.FOCUS_DOWN); 
							    }
							});  
					} 
				} else {
					// Unchecking the master switch clears every term switch.
					for (int i=0; i<switches.length; i++) { 
						switches[i].setChecked(false);
					} 
				} 
			}  
		}); 
		
		nextButton = (Button)findViewById(R.id.c1next);  
		nextButton.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				// 모든약관 체크되어있어야 다음 페이지로 이동함. 
				if (isAllAgreed()) {
					//약관동의 여부를 저장함.
					PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "AGREEMENT2", true);
					// The agreement flag is saved before LaunchScreenActivity starts, and this
					// screen finishes afterwards.
					Intent intent = 
							IntentFactory.getInstance().createIntent(activity,LaunchScreenActivity.class);
					IntroAgreeActivity.this.startActivity(intent);
					IntroAgreeActivity.this.finish();
				} 
				// 모든약관 체크안되어있으면 알림
				else {
					dialog.showAlert("알림", "모든 약관에 동의를 하셔야 \n애플리케이션 이용이 가능합니다. \n약관을 확인하시고 동의하시기 \n바랍니다.", 2);
				} 
			}
		});
		//취소버튼
		cancelButton = (Button)findViewById(R.id.c1cancel);  
		// Cancel finishes without saving the agreement flag.
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// 취소 클릭하면 종료처리임. 
				IntroAgreeActivity.this.finish(); 
			}
		});
	} 

	// 텍스트를 줄 단위로 나누어 TextView 로 추가합니다.
	public final void addTextLines(String text, LinearLayout layout) {
        // Each line is added in file order as a plain-text TextView; an empty text still gives one
        // empty TextView, because split returns the whole string.
        String[] paras = text.split("\n");
        for (int i=0; i<paras.length; i++) {
            String txt = paras[i];
            TextView textView = new TextView(this);
            textView.setTextColor(ColorCompat.getColor(this, R.color.b5_color));
            textView.setText(txt); 
            layout.addView(textView); 
        }
	}

	// 모든 약관 스위치가 켜져 있는지 확인합니다.
	public final boolean isAllAgreed() {
		// Stops at the first unchecked switch, so the result is true only when every switch is on;
		// four on and one off gives false.
		boolean result=false;
		for (int i=0; i<switches.length; i++) {
			if (switches[i].isChecked()) {
				result=true;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Required by the interface; changes to single switches are not acted on here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	}

	@Override
	public void releaseResources() { 
	}

	@Override
	public void loadData() { 
	}

	
}
