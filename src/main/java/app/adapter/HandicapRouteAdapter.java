/*
 * Shows a route as a pinned-section list: one header row per section, followed by that section's
 * steps. setSections flattens the section data into HandicapFindDetail rows whose id is the view
 * type (1 for a header, 0 for a step), and getView builds each row by that type. Headers take
 * their station name and phone value from the shared lists by section number. Tapping a step
 * reports its adapter position and data to the RouteClickListener.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helper.AppUtils;
import app.model.HandicapFindDetail;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;

import java.util.ArrayList;
import java.util.HashMap;

public class HandicapRouteAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener{

    public final String simpleName = getClass().getSimpleName();
    public Context context;
    public RouteClickListener listener;
    public HandicapRouteAdapter(Context context, int resource, RouteClickListener listener) {
        super(context, resource);

        this.context = context;
        this.listener = listener;
    }

    //상단 고정 처리
    @Override
    public boolean isPinnedViewType(int viewType) {
        //섹션헤더일경우 true, 아닐경우 false 반환
        boolean isHeader;
        // PinnedSectionListView pins the rows whose type returns true here, which are the headers
        // of type 1.
        if(viewType == 1){
            isHeader = true;
        }else{
            isHeader = false;
        }
        return isHeader;
    }

    // 섹션 헤더(1)와 그 아래 아이템(0)을 차례로 추가
    public void setSections(ArrayList section,ArrayList sectionList, ArrayList enableList){
        // secCount always equals x. itemCount runs across all sections, so index is global,
        // not per section.
        this.clear();
        int secCount = 0;
        int itemCount = 0;
        // With sections [[a,b],[c]] the rows become header 0, a (index 0), b (index 1), header 1,
        // c (index 2), at adapter positions 0 to 4.
        for(int x = 0; x <section.size(); x++){
            ArrayList entries = (ArrayList) section.get(x);
            HandicapFindDetail secIt = new HandicapFindDetail(1);
            secIt.count = secCount;
            secIt.setEntries(entries);

            // Every header holds the same sectionList and enableList, which getView indexes by the
            // header's count.
            secIt.setSpecial(sectionList);
            secIt.setBranches(enableList);
            this.add(secIt);
            for(int i = 0; i < secIt.getEntries().size(); i++){
                HandicapFindDataVO data = (HandicapFindDataVO)secIt.getEntries().get(i);
                HandicapFindDetail findData = new HandicapFindDetail(0);
                findData.count = secCount;
                findData.index = itemCount;

                findData.setFindData(data);
                this.add(findData);
                itemCount++;
            }
            secCount++;
        }
        notifyDataSetInvalidated();
    }

    @Override
    public int getItemViewType(int position) {
        // The id has to be 0 or 1 to stay below getViewTypeCount, because the list expects types
        // from 0 to the count minus one.
        return  ((HandicapFindDetail)getItem(position)).id;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row object named view is the data item; convertView is replaced by a fresh inflation
        // for both types.
        final HandicapFindDetail view = (HandicapFindDetail)getItem(position);
        final ArrayList section = view.getSpecial();
        final ArrayList enableYn = view.getBranches();

        if(view.id ==  1){
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_transfer_route_header, null);
            TextView headTxt = (TextView)convertView.findViewById(R.id.txt_transfer);
            final String stationName = (String)section.get(view.count);
            TextView sectionView = (TextView)convertView.findViewById(R.id.txt_transfer_station);
            sectionView.setText(stationName);

            /* 구간헤더의 List Position 정보를 이용해서
             출발 -> 환승 -> 도착
             일 경우 문구 처리를 위해
             */

            if(view.count ==0){
                // The first section gets the departure label, the last gets the arrival label and
                // the rest get transfer; with a single section both tests hold and the departure
                // label wins.
                headTxt.setText("출발");
            }else if(view.count ==section.size()-1){
                headTxt.setText("도착");
            }else{
                headTxt.setText("환승");
            }

            // This local named context shadows the field, which is why the click handler reaches
            // the adapter's context through HandicapRouteAdapter.this.
            String context = (String)enableYn.get(view.count);
            final Button callBtn = (Button)convertView.findViewById(R.id.btn_call);
            callBtn.setContentDescription(stationName+ " 전화걸기");

            // The text "null", not a null reference, marks a section without a phone number; a
            // real null would still show the button.
            if(!"null".equals(context)){
                callBtn.setVisibility(View.VISIBLE);
            }else{
                callBtn.setVisibility(View.GONE);
            }
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AppUtils(HandicapRouteAdapter.this.context).confirmCallWithName(stationName, context);
                }
            });
        }
        if(view.id == 0) {
            LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_transfer_route_item, null);
            final HandicapFindDataVO data = view.getFindData();
            convertView.setTag(data);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the adapter position, header rows included, so in the example
                    // above step c reports 4, not its index 2.
                    listener.onRouteClick(position, data);
                }
            });

            // 환승,도착,도보 정보를 표시하는 역명 부모 레이아웃
            RelativeLayout relative = (RelativeLayout)convertView.findViewById(R.id.rel_text);
            // 출발역을 표시하는 레이아웃
            LinearLayout linear = (LinearLayout)convertView.findViewById(R.id.linear_departure);
            // 호선 아이콘
            ImageView linImg = (ImageView)convertView.findViewById(R.id.img_1);

            // 호선명이 없을 경우 출발역 레이아웃 표시
            if(data.getLineName() ==null){
                // Only one of the two name layouts is made visible here; the other keeps its
                // visibility from the layout file.
                linear.setVisibility(View.VISIBLE);
                linImg.setVisibility(View.INVISIBLE);
            }else{
                relative.setVisibility(View.VISIBLE);
                linImg.setVisibility(View.VISIBLE);
            }
            TextView stationTxt = (TextView)convertView.findViewById(R.id.txt_station_name);

            String stationNm = data.getStationName();
            ArrayList faciList = data.getItems();
            if(faciList !=null) {
                for(int k=0; k <faciList.size(); k++){
                    Object message = faciList.get(k);
                    if(message instanceof  HashMap){
                        HashMap mess = (HashMap) message;
                        String mvContDtl = (String)mess.get("mvContDtl");
                        String facilityGbn = (String) mess.get("facilityGbn");
                        // "WL".equals is tested first, so a missing facilityGbn is allowed; the
                        // break adds the suffix once even when several entries match.
                        if("WL".equals(facilityGbn)||mvContDtl.contains("휠체어리프트")){
                            stationNm = stationNm + " (휠체어리프트 이용 경로)";
                            break;
                        }
                    }
                }
            }
            stationTxt.setText(stationNm);
            stationTxt.setContentDescription(stationNm);
            TextView linText = (TextView)convertView.findViewById(R.id.txt_destination_sub);
            linText.setText(data.getLineName());
            linText.setContentDescription(data.getLineName());
            //하단 전화 여부 판단
            RelativeLayout linearLayOut = (RelativeLayout)convertView.findViewById(R.id.linear_phone);
            // The phone row shows only when the location is neither null nor the text "null", in
            // parentheses, e.g. "X" as "(X)"; otherwise INVISIBLE keeps its space in the layout.
            TextView callText = (TextView)convertView.findViewById(R.id.txt_call_num);
            //전화번호가 기재되어있을경우
            if(!"null".equals(data.getLocation())&&data.getLocation()!=null){
                //전화버튼 와 전화번호 보이게처리
                linearLayOut.setVisibility(View.VISIBLE);
                callText.setText("("+data.getLocation()+")");

            }else{
                //전화버튼 와 전화번호 안보이게처리
                linearLayOut.setVisibility(View.INVISIBLE);

            }

        }
        return convertView;
    }
    public interface RouteClickListener{
        void onRouteClick(int position, HandicapFindDataVO data);
    }

}
