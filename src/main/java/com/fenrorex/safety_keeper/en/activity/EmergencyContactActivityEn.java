/*
 * Loads emergency contact groups from the server and shows them in a pinned-section list. The
 * response becomes two parallel lists: group holds each group's English name, and child holds, at
 * the same index, that group's contacts. Both lists go to the adapter together once the whole
 * response has been parsed.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import app.ui.adapter.CallListAdapter;

import app.train.model.LabelPair;

import app.route.RouteApiClient;

import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class EmergencyContactActivityEn extends com.fenrorex.safety_keeper.en.component.BaseActivity {
	private final String logTag = this.getClass().getSimpleName();
	private PinnedSectionListView contactListView;
	private CallListAdapter contactAdapter = null;
	/**
	 * Reassigned for every group and also added to child, so after parsing this field points at
	 * the last group's list.
	 */
	private ArrayList contactGroups;
	public EmergencyContactActivityEn() {
		super(LayoutRes.activity_emergency_contact);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleText("Emergency Contact");
		contactListView =  findViewById(IdRes.lv_contact);

		final ArrayList group = new ArrayList();
		final ArrayList child = new ArrayList();

		// The adapter is created before the request but attached to the list only after valid data
		// arrives, so the list stays empty on any error.
		contactAdapter = new CallListAdapter(this, android.R.layout.simple_list_item_1);
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		// Request 1400 goes to server 0 with no parameters.
		new RouteApiClient().requestApi(0, 1400, params,new RouteApiClient.ResultListener() {
			@Override
			public void onResult(int key, int action, Object extras) {

				try {
					JSONObject jo = (JSONObject) extras;
					// A false isValid shows the request code in a toast; a missing key or
					// malformed array throws JSONException, which is only logged.
					boolean isValid = jo.getBoolean("isValid");

					if(isValid){
						JSONArray contactGroupVoList = jo.getJSONArray("contactGroupVOList");
						for(int i = 0;i < contactGroupVoList.length();i++){
							JSONObject contactGroup = contactGroupVoList.getJSONObject(i);
							String groupName = contactGroup.getString("enGroupName");
							group.add(groupName);

							contactGroups = new ArrayList();
							JSONArray contactVoList = contactGroup.getJSONArray("contactVOList");
							for(int j = 0;j < contactVoList.length();j++){
								JSONObject contact = contactVoList.getJSONObject(j);

								// LabelPair.code takes the contact name and LabelPair.name takes
								// the call number.
								LabelPair labelPair = new LabelPair();
								labelPair.code = contact.getString("enContactName");
								labelPair.name = contact.getString("contactCallNum");
								contactGroups.add(labelPair);
							}
							child.add(contactGroups);
						}

						contactAdapter.setData(child, group);

						contactListView.setAdapter(contactAdapter);
					}else{
						showToast("error [1400]");

					}
				} catch (JSONException e) {
					CSLog.e(logTag,"exception error log");

				}
			}

			@Override
			public void onError(int code,String message) {
				// Errors are only logged, and the list stays empty.
				CSLog.e(logTag,message);
			}
		});
	}

	@Override
	public void release() {

	}

	@Override
	public void afterResume() {

	}

	@Override
	public void onClick(View v) {

	}
}
