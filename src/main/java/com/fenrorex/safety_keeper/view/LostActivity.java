/*
 * Shows a sectioned list of contact entries for lost property and acts on the one the user taps.
 * initScreen builds six lists from FacilityDirectory (primary, secondary, then four city lists)
 * and gives them to PhoneListAdapter along with lostListener. Each tapped entry arrives as a
 * comma-separated tag. If its third field is 1, a search web page opens. Otherwise the first field
 * is dialled as a number through AppUtils after the user confirms.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.PhoneListAdapter;
import app.base.BaseActivity;
import app.helper.AppUtils;
import app.location2.IntentFactory;
import app.model.FacilityDirectory;
import app.transit.MessageDialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 분실물 안내 화면입니다. 
 */
public class LostActivity extends BaseActivity{

	//디버깅  태그를 지정합니다.
	public final String tag = this.getClass().getSimpleName();
    public PinnedSectionListView listView = null;
    public PhoneListAdapter adapter = null;
    public MessageDialog dialog;
    
    public LostActivity(){
    	super(R.layout.activity_lost); 
    }
    
	@Override
	public void initScreen(Bundle bundle) {
		dialog = new MessageDialog(this); 
		
		FacilityDirectory directory = new FacilityDirectory();
        // The lists are inserted at explicit positions 0 to 5, in this order.
        ArrayList data = new ArrayList();
        data.add(0,directory.getPrimaryList());
        data.add(1,directory.getSecondaryList());
        data.add(2,directory.getBusanList());
        data.add(3,directory.getDaeguList());
        data.add(4,directory.getGwangjuList());
        data.add(5,directory.getDaejeonList()); 

        listView = (PinnedSectionListView) findViewById(R.id.lost_list);
        
        // lostListener is a field initializer, so it already exists when initScreen passes it
        // here.
        adapter = new PhoneListAdapter(this,android.R.layout.simple_list_item_1, lostListener);
        adapter.populate(data); 
        listView.setAdapter(adapter);
	}
    
   //클릭 리스너 콜백 등록   
    public PhoneListAdapter.OnTagClickListener lostListener = new PhoneListAdapter.OnTagClickListener() {

        @Override
        public void onTagClick(String tagvalue) {
            try { 
                // The tag is split on commas, and field 2 chooses the action; a tag with fewer
                // than three fields throws and is only logged by the outer catch.
                String tagName[] = tagvalue.split(","); 
                
            	String tag =(tagName[2]);
                // A value of 1 opens the search page; a non-numeric value throws
                // NumberFormatException and is only logged.
                if(Integer.parseInt(tag)==1){ 
    		    	try
    		    	{    
    		    		//인텐트를 사용해서 페이지 진입 
    		    		Intent intent = 
    		    				IntentFactory.getInstance().
    		    				createViewIntent("https://m.lost112.go.kr/find/findList.do");
    		    		// An external viewer is tried first; if none exists or the launch is
    		    		// refused, the same address opens in the in-app web view with category
    		    		// "lost".
    		    		LostActivity.this.startActivity(intent);   

    		    	}catch(ActivityNotFoundException e)
    		    	{ 
    		    		// 외부에서 열지 못하면 웹뷰로 엽니다.
    					Intent webIntent = IntentFactory.getInstance().createWebViewIntent(LostActivity.this, "https://m.lost112.go.kr/find/findList.do");
    			    	webIntent.putExtra("category", "lost");
    			    	LostActivity.this.startActivity(webIntent);
    		    	}
    		    	catch(SecurityException e)
    		    	{
    					Intent webIntent = IntentFactory.getInstance().createWebViewIntent(LostActivity.this, "https://m.lost112.go.kr/find/findList.do");
    			    	webIntent.putExtra("category", "lost");
    			    	LostActivity.this.startActivity(webIntent); 
    		    	}
                }else{
                	if(tagName[0]==null)
                	{  return ; }
                	
                	// Entries with an empty first field do nothing; the second field names the
                	// station in the prompt.
                	if((tagName[0]!= null && tagName[0].equals("")==false  )){
	                	dialog.showActionDialog("알림", tagName[1]+"역 으로 \n연결하시겠습니까?", "");
	            		dialog.setResultListener(new MessageDialog.ResultListener() { 
	            			@Override
	            			public void onResult(DialogInterface dialog, int action, int i, Object event) {    
	            				// Only action 10001 places the call, using the first field as the
	            				// number.
	            				if (action == 10001) {
				 					Context context = LostActivity.this;
									Intent intent = new AppUtils(
											context.getApplicationContext()).createCallIntent(tagName[0]);
									context.startActivity(intent); 
	            				}
	            			}
	            		});
                	 }
                }

            } catch (Exception e) {
                // Any failure while parsing or launching is logged, and the tap is otherwise
                // ignored.
                Log.e("LostActivity", ""+e.toString());
            }
        }
    };
    

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void loadData() {
		
	}
	
	
	
	
}
