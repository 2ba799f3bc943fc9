/*
 * Shows a list of notices fetched from a remote API as rows that expand and collapse. initScreen
 * shows a progress dialog and sends the request. On success it parses the "noticeVOList" array
 * into ContactRecord objects held in notices, switches between the empty message and the scroll
 * view, and calls addNoticeViews. addNoticeViews inflates one row per record and wires it to
 * applyNoticeToggle. All rows share a one-element prevIndex array and parallel lists of detail
 * views, buttons and titles, so opening one row closes the one opened before it. ContactRecord
 * setters are reused to hold notice fields; for example, the title is stored through setPhone.
 */
package com.fenrorex.safety_keeper.view;

import app.model.ContactRecord;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenrorex.safety_keeper.R;

import app.base.BaseActivity;
import app.download.SubwayApi;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.helper.AccessibilityUtil;
import app.helper.DataUtil;
import target.ImageLoadTarget;
import image.ImageLoader;
import transition.ImageTransition;

/**
 * 설명:  공지사항 화면 
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener{
	public final String tag = getClass().getSimpleName();
	/**
	 * @desc 팝업창
	 * @desc 메시지 팝업
	 */
	public MessageDialog alertHelper;
	/**
	 * @desc 프로그래스 창
	 * @desc progress 창
	 */
	public LoadingDialog progressDialog;
	/**
	 * @desc 공지사항 배열
	 */
	public ArrayList<ContactRecord> notices = new ArrayList<ContactRecord>();
	/**
	 * Shown when at least one notice arrives; emptyView is shown instead for an empty array, and
	 * showEmptyState switches between the two.
	 */
	public ScrollView scrollView = null;
	public TextView emptyView = null;
	/**
	 * Receives each inflated row in the same order as notices, so a row's position matches its
	 * list index.
	 */
	public LinearLayout noticeContainer =  null;
	
	/**
	 * Gives BaseActivity the notice screen layout; the scroll view, empty view and container
	 * looked up in initScreen come from it.
	 */
	public NoticeActivity () {
		super(R.layout.activity_notice);
	}
	
	
	@Override
	public void initScreen(Bundle savedInstanceState) {

        alertHelper = new MessageDialog(this);

        progressDialog = new LoadingDialog(this);

        // The dialog stays up until the success path, the catch block or onError dismisses it.
        progressDialog.showProgress("정보 가져오는중...", true);

		/**
		 * @desc 리스트 뷰
		 */
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		emptyView = (TextView)findViewById(R.id.empty_view);
		noticeContainer =  (LinearLayout)findViewById(R.id.container);

	    SubwayApi subwayApi = new SubwayApi();
        /**
         * @desc 공지사항 목록 요청 결과 처리
         */
        subwayApi.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int action, int rt, Object obj) {
                try {
                    // Assumes obj is a JSONObject holding "noticeVOList". A wrong type or a
                    // missing key throws into the catch below, which dismisses the progress dialog
                    // and shows the exception text.
                    JSONArray arrNotice = (JSONArray)((JSONObject)obj).get("noticeVOList");

                    if(arrNotice.length() == 0){
                        showEmptyState(true);
                    }else{
                        showEmptyState(false);
                        // A new list is made so the indexes captured by row listeners refer to
                        // this response's items.
                        notices = new ArrayList<>();
                        for (int i = 0; i < arrNotice.length(); i++) {

                            JSONObject itm = (JSONObject)arrNotice.get(i);
                            ContactRecord contact = new ContactRecord();
                            // Mapping: idx to name, content to email, title to phone, firstName to
                            // region, firstDt reformatted as yyyy-MM-dd to kind, isPopup to note,
                            // linkUrl to address, imgUrl to website. getString throws if any key
                            // is missing, and because the catch is outside the loop, one bad item
                            // means no rows are added.
                            contact.setName(itm.getString("idx"));
                            contact.setEmail(DataUtil.unescapeXml(itm.getString("content")));
                            contact.setPhone(DataUtil.unescapeXml(itm.getString("title")));
                            contact.setRegion(DataUtil.unescapeXml(itm.getString("firstName")));
                            contact.setKind(DataUtil.reformatDateTime("yyyy-MM-dd", itm.getString("firstDt")));
                            contact.setNote(itm.getString("isPopup"));
                            contact.setAddress(itm.getString("linkUrl"));
                            contact.setWebsite(itm.getString("imgUrl"));

                            notices.add(contact);

                        }

                        // Rows are built only after every item has parsed.
                        addNoticeViews();

                    }

                    progressDialog.dismiss();

                } catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // The user sees e.toString() as the alert message.
                    alertHelper.showAlert("알림", e.toString(), 1);
                }
            }

            @Override
            public void onError(int reason, String errMsg) {
                progressDialog.dismiss();
                // The error text from the API layer is shown as given.
                alertHelper.showAlert("알림", errMsg, 1);
            }
        });
        Hashtable<String, String> params = new Hashtable<>();
        params.put("category", "001");
        subwayApi.requestApi(0, 160 * 100, params);
	}

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void loadData() {
		
	}

	/**
	 * prevIndex is a one-element array so the anonymous listeners can read and update a shared
	 * value; -1 means no row has been opened yet. The three lists are filled in row order, so
	 * index i in each list belongs to notice i.
	 */
	public final void addNoticeViews(){
        final int[] prevIndex = {-1};
        final ArrayList<RelativeLayout> detailViews = new ArrayList<>();
        final ArrayList<Button> buttons = new ArrayList<>();
        final ArrayList<TextView> titleViews = new ArrayList<>();

        for(int i=0; i<notices.size(); i++) {

            // notices_list_layout.xml 정보가져와서 붙임.
            // LayoutInflater 와 inflat()을 이용해서 xml로 구성된 레이아웃을 java코드 상으로 가져와서 다른 레이아웃으로 추가할 수 있다.
            View layoutView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notices_list_layout, null);

            TextView date = (TextView) layoutView.findViewById(R.id.noticelist_date);
            final TextView title = (TextView) layoutView.findViewById(R.id.noticelist_title);
            titleViews.add(title);
            final Button btn = (Button) layoutView.findViewById(R.id.noticelist_btn);
            buttons.add(btn);
            // Final copy of i captured by this row's listeners.
            final int index = i;

            // getPhone holds the notice title, and getKind holds the date already formatted as
            // yyyy-MM-dd.
            title.setText(notices.get(i).getPhone());

            date.setText(notices.get(i).getKind());

            final TextView subject  = (TextView) layoutView.findViewById(R.id.detail_subject);
            final TextView goToSite = (TextView) layoutView.findViewById(R.id.details_link);
            final ImageView imageView = (ImageView) layoutView.findViewById(R.id.details_image);
            final RelativeLayout detailView = (RelativeLayout) layoutView.findViewById(R.id.details_view);

            // Every row starts collapsed; the detail content is filled only when the row is first
            // opened.
            detailView.setVisibility(View.GONE);
            detailViews.add(detailView);
            RelativeLayout lHeader = (RelativeLayout) layoutView.findViewById(R.id.notices_list_header);
            // Tapping the header and tapping the button run the same toggle.
            lHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    applyNoticeToggle(detailViews,index,prevIndex,buttons,titleViews,imageView,subject,goToSite);

                }

            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyNoticeToggle(detailViews,index,prevIndex,buttons,titleViews,imageView,subject,goToSite);
                }
            });

            noticeContainer.addView(layoutView);
        }

    }

    // 빈공간으로 채우기
    public final void showEmptyState(boolean empty){
        if(empty){
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        else{
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }
	

    @Override
    public void onClick(View v) {
    }



    // 현재 공지사항이 활성화 되어 있으면 다시 눌렀을 때 축소하게 만듬.
    // 다른곳 눌렀을때는 toggle 이 아니고 누른 공지사항만 열리도록 설정.
    public final void applyNoticeToggle(
        final ArrayList<RelativeLayout> detailViews,
        int index,
        final int [] prevIndex,
        final ArrayList<Button> buttons,
        final ArrayList<TextView> titleViews,
        final ImageView imageView,
        final TextView subject,
        final TextView goToSite
    ) {
        // Example with three rows: tapping row 1 while prevIndex is -1 opens row 1 and sets
        // prevIndex to 1. Tapping row 2 then closes row 1 and opens row 2. Tapping row 2 again
        // only closes it and leaves prevIndex at 2, so a later open sets row 2 to GONE again,
        // which changes nothing.
        if(detailViews.get(index).getVisibility() == View.VISIBLE){

            buttons.get(index).setBackgroundResource(R.drawable.btn_open);
            buttons.get(index).setContentDescription("펼치기");
            detailViews.get(index).setVisibility(View.GONE);
            titleViews.get(index).setTextColor(getResources().getColor(R.color.subway_pay_default_font_color));
        }else{

            // Resets the previously opened row's icon, description and title colour so only one
            // row looks open.
            if(prevIndex[0] != -1){
                detailViews.get(prevIndex[0]).setVisibility(View.GONE);
                buttons.get(prevIndex[0]).setBackgroundResource(R.drawable.btn_open);
                buttons.get(prevIndex[0]).setContentDescription("펼치기");
                titleViews.get(prevIndex[0]).setTextColor(getResources().getColor(R.color.subway_pay_default_font_color));
            }

            buttons.get(index).setBackgroundResource(R.drawable.btn_close);
            buttons.get(index).setContentDescription("접힘");
            detailViews.get(index).setVisibility(View.VISIBLE);
            titleViews.get(index).setTextColor(getResources().getColor(R.color.subway_pay_primary));


            // The content is read here and set into subject after the link and image are set up.
            String detail = notices.get(index).getEmail();
            // Compares with the text "null", which org.json's getString returns for a JSON null
            // value.
            if(notices.get(index).getAddress().equals("null")){
                imageView.setVisibility(View.GONE);
            }else{
                // 해당 공지사항의 url 이 있다면 url 을 클릭이벤트와 함께 나타낸다.
                goToSite.setVisibility(View.VISIBLE);
                goToSite.setText(notices.get(index).getAddress());

                // A new listener is set on each open and replaces the earlier one.
                goToSite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With TalkBack on, a confirmation dialog comes first, and the link opens
                        // only when the result is 10001. Otherwise the link opens at once.
                        if(AccessibilityUtil.isTalkBackEnabled(getApplicationContext())){
                            alertHelper.showActionDialog(
                                    "새창알림",
                                    "해당 공지의 링크정보가 열립니다. 확인을 누르면 해당페이지로 이동합니다.",
                                    "");
                            alertHelper.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(DialogInterface dialog, int result, int actionId, Object userData) {
                                    if(result == 10001){
                                        String url = notices.get(index).getAddress();
                                        Uri uri = Uri.parse(url);

                                        // ACTION_VIEW on the parsed URI lets the system choose
                                        // which app opens the link.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                        startActivity(intent);
                                    }
                                }
                            });
                        }else{
                            String url = notices.get(index).getAddress();
                            Uri uri = Uri.parse(url);

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intent);
                        }
                    }
                });
            }

            // The image is requested again on every open. A failed load hides the image view, and
            // a successful load shows it.
            if(notices.get(index).getWebsite().equals("null")){
                imageView.setVisibility(View.GONE);
            }else{
                ImageLoader.with(getApplicationContext()).load(notices.get(index).getWebsite())
                        .asBitmap()
                        .into(new ImageLoadTarget(){
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                super.onLoadFailed(e, errorDrawable);

                                imageView.setVisibility(View.GONE);
                            }
                            @Override
                            public void onResourceReady(Object bitmap, ImageTransition glideAnimation) {
                                showBitmap((Bitmap)bitmap, glideAnimation);
                            }

                            public void showBitmap(Bitmap bitmap, ImageTransition anim) {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                            }

                        });
            }


            subject.setText(detail);

            // Records this row as the open one so the next open can close it.
            prevIndex[0] = index;

        }

    }

}
