/*
 * Renders a list of OfficeDetail records as alert rows and reports taps to an AlertActionHandler.
 * setItems swaps in the caller's list, and getView builds a new row for each position. Tapping the
 * row reports action code 1 with the position, and tapping the row's button reports action code 0.
 * The label text and icon depend on the record's kind code.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.AlertActionHandler;
import app.model.OfficeDetail;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

public class AlertListAdapter extends BaseAdapter {
    public Context context = null;

    // 아이템 데이터를 저장하는 공간
    public ArrayList items = null;
    public AlertActionHandler listener = null;

    public AlertListAdapter(Context context, AlertActionHandler listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList();
    }

    /**
     * Throws ClassCastException if the stored element is not an OfficeDetail.
     */
    public OfficeDetail getItem(int position) {
        // 특정한 위치에 있는 아이템을 리턴

        return (OfficeDetail) items.get(position);
    }

    public void setItems(ArrayList record) {
        // Later changes the caller makes to this list show up in the adapter.
        items = record;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Adapter에 사용된 데이터에 개수를 리턴
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     //  뷰 객체 생성

        // A new row is inflated on every call, because convertView is never reused.
        View view = inflater.inflate(R.layout.entry_exp_alert, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(1, position);
            }
        });
        TextView tag = (TextView) view.findViewById(R.id.exp_current_tag);
        TextView time = (TextView) view.findViewById(R.id.exp_cur_time);
        TextView content = (TextView) view.findViewById(R.id.exp_cur_content);

        TextView dongName = (TextView) view.findViewById(R.id.exp_cur_addr);
        TextView state = (TextView) view.findViewById(R.id.exp_cur_state);
        ImageView state_icon = (ImageView) view.findViewById(R.id.exp_state_icon);

        tag.setText(getItem(position).getCode() + "호선");
        // Takes the characters at indexes 10 through 14, so the name must be at least 15
        // characters long or substring throws.
        time.setText(getItem(position).getName().substring(10, 15));
        // Selecting the view lets marquee scrolling run if the layout sets the TextView to marquee
        // ellipsizing.
        content.setSelected(true);
        content.setText(getItem(position).getPhone());
        dongName.setText(getItem(position).getAddress() + "\n" + getItem(position).getRegion());

        // Kinds 200, 400 and 510 get one label and 300 and 500 get another. Any other kind hides
        // both the label and its icon. A null kind throws here.
        if (((OfficeDetail) items.get(position)).getKind().equals("200") || ((OfficeDetail) items.get(position)).getKind().equals("400") || ((OfficeDetail) items.get(position)).getKind().equals("510")) {
            state.setText("콜센터");
        } else if (((OfficeDetail) items.get(position)).getKind().equals("300") || ((OfficeDetail) items.get(position)).getKind().equals("500")) {
            state.setText("보안관");
        } else {
            state.setVisibility(View.GONE);
            state_icon.setVisibility(View.GONE);
        }

        Button goToStation = (Button) view.findViewById(R.id.exp_floating_btn);
        // Keeps the button from taking focus, so the ListView still delivers clicks on the row
        // itself.
        goToStation.setFocusable(false);
        goToStation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(0, position);
            }
        });

        return view;
    }

}
