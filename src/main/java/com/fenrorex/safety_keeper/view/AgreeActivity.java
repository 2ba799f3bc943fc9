/*
 * Shows one of two bundled text documents, chosen by the "agree" string extra. The privacy key
 * loads one asset file and the location key loads another. Each line of the chosen file becomes
 * its own TextView, appended to a LinearLayout. In the first document, set phrases are wrapped in
 * HTML font and underline tags and rendered through Html.fromHtml. The second document is shown as
 * plain text. Any other extra value leaves both the list and the title unchanged.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.helper.StationUtils;
import app.transit.AppState;
import app.base.BaseActivity;
import compat.ColorCompat;

import com.fenrorex.safety_keeper.R;

import utils.CSLog;

/**
 * 개인정보처리방침 / 이용약관 화면
 */
public class AgreeActivity extends BaseActivity{
	public final String tag = this.getClass().getSimpleName();
	
	public AgreeActivity() {
		super(R.layout.activity_agree);
	}

	@Override
	public void initScreen(Bundle savedInstanceState) {
		TextView title = (TextView)findViewById(R.id.tv_title);
		LinearLayout applyInfo = (LinearLayout)findViewById(R.id.ll_view);
		Intent it = getIntent();
		String info_key;
		// 정보의 key값 
		CSLog.d(tag, it.getStringExtra("agree"));
		if (it.getStringExtra("agree").equals(AppState.privacyKey)){
			info_key = "data/agree1.txt";
			// Splitting on "\n" gives one view per line, so a blank line in the asset becomes an
			// empty TextView and keeps the vertical spacing.
			String[] applyInfo_text	= StationUtils.readAssetText(getApplicationContext(), info_key).split("\n");
			for(int i = 0; i < applyInfo_text.length; i++) {
				String context = applyInfo_text[i];
				// Each replace wraps every occurrence of the exact phrase in blue, enlarged,
				// underlined markup; a phrase that is worded even slightly differently in the
				// asset stays unstyled.
				context = context.replace("112 종합상황실(성추행 또는 긴급상황인 경우)",
						"<font color="+"blue"+"><big><U>"+"112 종합상황실(성추행 또는 긴급상황인 경우)"+"</U></font>");
				context = context.replace("민원신고 접수 및 답변 등 신속한 민원처리",
						"<font color="+"blue"+"><big><U>"+"민원신고 접수 및 답변 등 신속한 민원처리"+"</U></font>");
				context = context.replace("신고접수 시부터 신고처리 종결 시까지",
						"<font color="+"blue"+"><big><U>"+"신고접수 시부터 신고처리 종결 시까지"+"</U></font>");
				context = context.replace("수집일로부터 1년",
						"<font color="+"blue"+"><small><big><U>"+"수집일로부터 1년"+"</U></font>");
				context = context.replace("수집일로부터 1년",
						"<font color="+"blue"+"><big><U>"+"수집일로부터 1년"+"</U></font>");
				TextView tv = new TextView(this);
				tv.setTextColor(ColorCompat.getColor(AgreeActivity.this, R.color.computers_detail_grey_text));
				context = context.replace("\n", "<br>");
				// fromHtml interprets the tags added above, and it also interprets any markup
				// already present in the asset line.
				tv.setText(Html.fromHtml(context));
				applyInfo.addView(tv);
			}
			title.setText("개인정보처리방침");
		}else if (it.getStringExtra("agree").equals(AppState.locationKey)){
			info_key = "data/agree2.txt";
			String[] applyInfo_text	= StationUtils.readAssetText(getApplicationContext(), info_key).split("\n");
			for(int i = 0; i < applyInfo_text.length; i++) {
				String context = applyInfo_text[i];
				TextView tv = new TextView(this);
				tv.setTextColor(ColorCompat.getColor(AgreeActivity.this, R.color.computers_detail_grey_text));
				// Plain setText is used here, so any tags in this document show literally.
				tv.setText(context);
				applyInfo.addView(tv);
			}
			title.setText("이용약관");
		}
	}
	
	@Override
	public void releaseResources() {

	}

	@Override
	public void loadData() {

	}
	
}
