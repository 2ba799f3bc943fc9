/*
 * Shows station rows as a pinned-section list: a title header per section, followed by that
 * section's stations. setSections flattens the sections into HandicapFindResult rows (id 1 for a
 * header, 0 for a station), and getView builds each row by its type. A tapped station is
 * highlighted through selectedPosition before the ItemClickListener is called.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.HandicapFindResult;

import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;

import java.util.ArrayList;
import java.util.HashMap;

public class PinnedHandicapAdapter extends ArrayAdapter implements PinnedSectionListView.SectionPinListener {

    public String simpleName = getClass().getSimpleName();
    public Context context;

    public PinnedHandicapAdapter(Context context, int resource,ItemClickListener listener) {
        super(context, resource);

        this.context = context;
        this.listener = listener;
    }


    //상단 고정 리스트뷰 구현
    @Override
    public boolean isPinnedViewType(int viewType) {
        //섹션헤더일경우 true, 아닐경우 false 반환
        boolean isHeader;
        // PinnedSectionListView pins the rows for which this returns true, which are the type 1
        // headers.
        if(viewType == 1){
            isHeader = true;
        }else{
            isHeader = false;
        }
        return isHeader;
    }

    // 섹션 헤더(1)와 그 아래 아이템(0)을 차례로 추가
    public void setSections(ArrayList section,ArrayList sectionList){

        this.clear();
        notifyDataSetInvalidated();
        // childIndex runs across all sections and restarts here, so sections [[a,b],[c]] give a, b
        // and c the indexes 0, 1 and 2 at adapter positions 1, 2 and 4.
        childIndex = 0;
        for(int x = 0; x <section.size(); x++){
            ArrayList entries = (ArrayList) section.get(x);
            HandicapFindResult secIt = new HandicapFindResult(1);
            secIt.count = x;
            // The section's own entries go into branches and the shared titles into entries;
            // getView reads a header's title from getEntries at that header's count.
            secIt.setBranches(entries);
            secIt.setEntries(sectionList);
            this.add(secIt);
            for(int i = 0; i < entries.size(); i++){
                HandicapFindDataVO vo = (HandicapFindDataVO)entries.get(i);
                HandicapFindResult findData = new HandicapFindResult(0);
                findData.index = childIndex++;
                findData.setFindData(vo);
                this.add(findData);


            }
        }



    notifyDataSetInvalidated();
}

    /**
     * Adapter position of the highlighted row; 1 is the first station when the list starts with a
     * header and the first section has a station.
     */
    public int selectedPosition = 1;
    public ItemClickListener listener;
    public int childIndex = 0;
    //아이템 선택시 표시 효과
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // notifyDataSetChanged redraws all rows, so the old highlight is cleared and the new one
        // drawn.
        notifyDataSetChanged();
    }

    public interface ItemClickListener{
        void onItemClick(View view, HandicapFindResult item);

    }

    @Override
    public int getItemViewType(int position) {
        // Has to be 0 or 1, below the count of 2 from getViewTypeCount.
        return  ((HandicapFindResult)getItem(position)).id;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HandicapFindResult view = (HandicapFindResult)getItem(position);
        if(view.id == 1){
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_section, null);
            TextView headTxt = (TextView)convertView.findViewById(R.id.text_alphabet);
            Object obj = view.getEntries().get(view.count);
            String secData = (String)obj;
            headTxt.setText(secData);

        }
        if(view.id ==  0) {
            final HandicapFindDataVO data = view.getFindData();
            LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_station_search, null);
            // The tag carries the adapter position that the click handler reads to move the
            // highlight.
            convertView.setTag(position);
            //역명
            TextView stationTxt = (TextView)convertView.findViewById(R.id.txt_station_name);

            String stationNm = (String)data.getStationName();
            ArrayList faciList = data.getItems();
            if(faciList !=null) {
                for(int k=0; k <faciList.size(); k++){
                    Object message = faciList.get(k);
                    if(message instanceof  HashMap){
                        HashMap mess = (HashMap) message;
                        String mvContDtl = (String)mess.get("mvContDtl");
                        String facilityGbn = (String) mess.get("facilityGbn");
                        // "WL" is tested first, so a missing facilityGbn passes; the break appends
                        // the suffix only once.
                        if("WL".equals(facilityGbn)||mvContDtl.contains("휠체어리프트")){
                            stationNm = stationNm + " (휠체어리프트 이용 경로)";
                            break;
                        }

                    }
                }
            }
            stationTxt.setText(stationNm);

            // Below this, the call icon is hidden only when the location is the text "null";
            // otherwise its visibility comes from the layout.
            TextView linText = (TextView)convertView.findViewById(R.id.txt_destination_sub);
            linText.setText(data.getLineName());
            //전화버튼
            ImageView btnCall = (ImageView)convertView.findViewById(R.id.img_call);

            //전화번호가 기재되어있지않을경우
            if(data.getLocation().equals("null")){
                //전화버튼 안보이게처리
                btnCall.setVisibility(View.GONE);
            }

            //아이템 선택시 표시 효과
            if(selectedPosition ==  position){
                // Only the row at selectedPosition gets the highlight color and the spoken
                // "selected" description; other rows get white and keep their default description.
                convertView.setBackgroundColor(Color.parseColor("#CDE9FC"));
                convertView.setContentDescription(data.getStationName()+","+data.getLineName()+","+ "선택됨");
            }else{
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    int clickPosition = (Integer) clickedView.getTag();
                    setSelectedPosition(clickPosition);
                    // selectedPosition is already updated when the listener runs, and the redraw
                    // has been requested.
                    listener.onItemClick(clickedView,view);
                }
            });

        }



        return convertView;
    }

}
