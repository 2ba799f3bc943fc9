/*
 * Shows a list of links and opens the tapped one in an outside app, falling back to an in-app web
 * view. A type extra of "delay" changes the title, hides the options view and lists lines from
 * SubwayDao.getLostCenterLines; any other type lists four fixed transit-operator pages built here.
 * Both sources feed LinkAdapter as maps, read by "name" for display and by "url" when tapped. With
 * TalkBack on, a tap first asks for confirmation.
 */
package com.fenrorex.safety_keeper.view;

import app.base.BaseActivity;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.location2.IntentFactory;
import app.transit.MessageDialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubwaySettingActivity extends BaseActivity {

    public final String tag = getClass().getSimpleName();

    public MessageDialog alertDialog;

    public SubwaySettingActivity() {
        super(2131558506);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {

        alertDialog = new MessageDialog(this);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        LinkAdapter adapter = null;
        // The type extra is expected to be present, and the rows of the delay list must be maps
        // with "name" and "url" keys, because the adapter and the click handler cast them that
        // way.
        if(getIntent().getStringExtra("type").equals("delay")){
            super.setTitleText("간편지연증명서");
            findViewById(R.id.options).setVisibility(View.GONE);
            ArrayList delayLostListMap = new SubwayDao(SubwaySettingActivity.this).getLostCenterLines();
            adapter = new LinkAdapter(SubwaySettingActivity.this, delayLostListMap);
        }else {
            // Each link gets its own new map; reusing one map would make every row show and open
            // the last site.
            HashMap<String, String> link = new HashMap<String, String>();
            link.put("url", "https://www2.humetro.busan.kr/homepage/cyberstation/map.do");
            link.put("name", "부산교통공사");
            list.add(link);
            link = new HashMap<String, String>();
            link.put("url", "https://www.dtro.or.kr/front/dtro/cyberstation/station/cyberstation.do");
            link.put("name", "대구교통공사");
            list.add(link);
            link = new HashMap<String, String>();
            link.put("url", "https://www.grtc.co.kr/cyber/board/mainSubway.do?rbsIdx=1");
            link.put("name", "광주광역시 도시철도공사");
            list.add(link);
            link = new HashMap<String, String>();
            link.put("url", "https://www.djtc.kr/kor/cyberStation.do?menuIdx=28");
            link.put("name", "대전교통공사");
            list.add(link);
            adapter = new LinkAdapter(SubwaySettingActivity.this, list);
        }

        ListView lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

                final int pos = position;
                // With TalkBack enabled, the link opens only after the dialog reports 10001, so a
                // screen-reader user is told first that a new window will open.
                if(AccessibilityUtil.isTalkBackEnabled(getApplicationContext())) {

                    alertDialog.showActionDialog("새창알림", "간편지연증명서 새창이 열립니다. 확인을 누르면 해당페이지로 이동합니다.", "");
                    alertDialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int resultCode, int resultType, Object objData) {
                            if (resultCode == 10001) {

                                // The row is fetched through the adapter by the saved position at
                                // the moment the dialog answers.
                                String url = (String) ((HashMap<String, String>) parent.getAdapter().getItem(pos)).get("url");
                                try {
                                    // Tries an outside viewer first; if no activity can handle the
                                    // intent, or starting it is refused, the URL opens in the
                                    // in-app web view instead.
                                    Intent intent = IntentFactory.getInstance().createViewIntent(url);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = IntentFactory.getInstance().createWebViewIntent(SubwaySettingActivity.this, url);
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    Intent intent = IntentFactory.getInstance().createWebViewIntent(SubwaySettingActivity.this, url);
                                    startActivity(intent);
                                }


                            }
                        }
                    });
                }else{
                    // Without TalkBack the same open-with-fallback runs immediately, with no
                    // dialog.
                    String url = (String) ((HashMap<String, String>) parent.getAdapter().getItem(pos)).get("url");
                    try {
                        Intent intent = IntentFactory.getInstance().createViewIntent(url);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = IntentFactory.getInstance().createWebViewIntent(SubwaySettingActivity.this, url);
                        startActivity(intent);
                    } catch (SecurityException e) {
                        Intent intent = IntentFactory.getInstance().createWebViewIntent(SubwaySettingActivity.this, url);
                        startActivity(intent);
                    }
                }


            }
        });
        lv.setAdapter(adapter);

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }
    /**
     * Shows each map's "name" as a row; the list passed in is kept as the same reference, not
     * copied.
     */
    public class LinkAdapter extends BaseAdapter {

        public Context c;
        public ArrayList items;


        public LinkAdapter(Context context, ArrayList items) {
            this.c = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler works by position instead.
            return 0;
        }

        @Override
        public View getView(final int postion, View view, final ViewGroup parent) {
            LayoutInflater infalInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so the view passed in is never reused.
            view = infalInflater.inflate(R.layout.setting_custom_view, null);

            String name = (String) ((HashMap<String, String>) items.get(postion)).get("name");

            TextView voiceTV = view.findViewById(R.id.link);
            voiceTV.setText(name);
            // For screen readers, the content description adds a note that the link opens in a
            // browser app.
            voiceTV.setContentDescription(name+", 브라우저로 앱으로 열림");


            return view;

        }

    }

}
