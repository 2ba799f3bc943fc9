/*
 * Styles Android Buttons and views as colored line badges. styleLineButton takes the color and
 * label directly, while bindStationButton first looks up the color and name through SubwayDao by
 * line and station code. Both strip the same suffix words from the shown label, keep the full text
 * as the content description, and size the button from the stripped label's length.
 * addStationButtons builds one badge per run of equal station codes and appends it to a ViewGroup.
 * The remaining methods recolor the GradientDrawable behind an existing view, so every background
 * touched here must resolve to a shape drawable.
 */
package app.helper;

import com.fenrorex.safety_keeper.R;
import app.model.PlaceRecord;
import app.model.SubwayStation;
import app.favorites.SubwayDao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class LineButtonFactory {
    public final String tag = this.getClass().getSimpleName();
    public Context context;
    public SubwayStation lineData;
    /**
     * One DAO per factory, created from the same context and used by every lookup here.
     */
    public SubwayDao subwayDao;

    public LineButtonFactory(Context context) {
        this.context = context;
        lineData = new SubwayStation();
        subwayDao = new SubwayDao(context);
    }

    /**
     * button style code
     */
    public Button styleLineButton(Button button, int color, String desc, float size, boolean setBg, boolean setMg) {
        // Only the visible label loses these suffixes, and each replace works on the previous
        // result, e.g. desc "2호선" gives label "2" while the content description stays "2호선".
        String lineNm = desc.replace("호선", "").replace("선", "").replace("라인", "").replace("경전철", "");

        button.setPadding(0, 0, 0, 0);
        // Clearing the state list animator removes the default elevation animation on press, so
        // the badge stays flat.
        button.setStateListAnimator(null);

        if (setBg) {
            button.setTextColor(Color.parseColor("#ffffff"));
            button.setBackgroundResource(R.drawable.line_button_bg);
            // getCurrent resolves a selector or wrapper to the shape actually drawn, and the cast
            // throws ClassCastException if line_button_bg does not resolve to one.
            GradientDrawable dr = (GradientDrawable) button.getBackground().getCurrent();
            dr.setColor(color);

        } else {
            // A 1dp outline converted to whole pixels for the screen density, e.g. 3 px at density
            // 3.0, since the float result is truncated by the cast.
            int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());

            button.setBackgroundResource(R.drawable.blank_button_bg);
            button.setTextColor(color);
            GradientDrawable ad = (GradientDrawable) button.getBackground().getCurrent();
            ad.setColor(Color.parseColor("#ffffff"));
            ad.setStroke(strokeWidth, color, 0, 0);
        }

        button.setContentDescription(desc);
        button.setText(lineNm);
        button.setTextSize(16.0f * size);

        // Width in dp from the label length: 1 char 28, 2 chars 50, 3 chars 60, 4 chars 70, 5
        // chars 80, anything else including empty 100. With size 1.5 a two-character label becomes
        // 75dp wide and 42dp high.
        int w = button.getText().length() == 1 ? 28 :
                button.getText().length() == 2 ? 50 :
                        button.getText().length() == 3 ? 60 :
                                button.getText().length() == 4 ? 70 :
                                        button.getText().length() == 5 ? 80 : 100;
        int lineW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w * size, context.getResources().getDisplayMetrics());
        int lineH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * size, context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lineW, lineH);
        // The margin scales with size, 5dp on the left and on the right, so size 2.0 gives 10dp on
        // each side; without setMg the new params carry no margins.
        if (setMg) {
            int lineMg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 * size, context.getResources().getDisplayMetrics());
            layoutParams.setMargins(lineMg, 0, lineMg, 0);
        }

        button.setLayoutParams(layoutParams);

        return button;
    }

    /**
     * button style code
     */
    public Button bindStationButton(String lineCd, Button button, String stCd, float size, boolean setBg, boolean setMg) {

        int lineCl;
        String tmpNm;
        String subNm;
        try {
            // An unknown line and station pair surfaces as NoSuchElementException, which falls
            // back to a black badge labelled "-" with "-" as its description.
            PlaceRecord lineBean = subwayDao.getLineDetail(lineCd, stCd);
            tmpNm = lineBean.name;
            subNm = tmpNm.replace("호선", "").replace("선", "").replace("라인", "").replace("경전철", "");
            lineCl = lineBean.code;
        } catch (NoSuchElementException e) {
            lineCl = Color.parseColor("#000000");
            tmpNm = "-";
            subNm = "-";
        }

        int lineW, lineH;
        button.setPadding(0, 0, 0, 0);
        button.setStateListAnimator(null);
        if (setBg) {
            button.setTextColor(Color.parseColor("#ffffff"));
            button.setBackgroundResource(R.drawable.line_button_bg);
            GradientDrawable dr = (GradientDrawable) button.getBackground().getCurrent();
            dr.setColor(lineCl);

        } else {
            int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());

            button.setBackgroundResource(R.drawable.blank_button_bg);
            button.setTextColor(lineCl);
            GradientDrawable ad = (GradientDrawable) button.getBackground().getCurrent();
            ad.setColor(Color.parseColor("#ffffff"));
            ad.setStroke(strokeWidth, lineCl, 0, 0);
        }

        button.setContentDescription(tmpNm);
        button.setText(subNm);
        button.setTextSize(16.0f * size);

        int w = button.getText().length() == 1 ? 28 :
                button.getText().length() == 2 ? 50 :
                        button.getText().length() == 3 ? 60 :
                                button.getText().length() == 4 ? 70 :
                                        button.getText().length() == 5 ? 80 : 100;
        lineW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w * size, context.getResources().getDisplayMetrics());
        lineH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * size, context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams lp = null;
        if (setMg) {
            // Unlike styleLineButton, this margin is a fixed 3dp on the right only and does not
            // scale with size.
            int lineMg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
            lp = new LinearLayout.LayoutParams(lineW, lineH);
            lp.setMargins(0, 0, lineMg, 0);

            button.setLayoutParams(lp);
        } else {
            // Without setMg the button must already carry LinearLayout.LayoutParams: a button
            // never given params yields null here and fails on the width write, and any other
            // params type fails the cast.
            lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.width = lineW;
            lp.height = lineH;
        }
        // Setting the params again, even the same object, makes the view request a new layout so
        // the changed width and height take effect.
        button.setLayoutParams(lp);

        return button;
    }

    public void addStationButtons(ViewGroup view, String[] data, float size, String lineCd) {
        ArrayList<String> codeSet = new ArrayList<>();
        Button lineBtn = null;
        String nextData = null;
        // Only a code equal to its immediate predecessor is dropped, so just adjacent repeats
        // collapse: {"A","A","B","A"} gives badges A, B, A.
        for (int i = 0; i < data.length; i++) {
            if (nextData == null || !data[i].equals(nextData)) {
                codeSet.add(data[i]);
                nextData = data[i];
            }
        }
        for (int a = 0; a < codeSet.size(); a++) {
            String stCd = codeSet.get(a);

            Button tempBtn = new Button(context);
            // Every badge here is filled with the line color and gets the 3dp right margin from
            // bindStationButton.
            Button newBtn = bindStationButton(lineCd, tempBtn, stCd, size, true, true);
            if (lineBtn != newBtn) lineBtn = newBtn;

            // Each badge is excluded from accessibility, so screen readers do not announce badges
            // one by one.
            newBtn.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            view.addView(newBtn);
        }
    }

    /**
     * Assumes vv's background resolves to a GradientDrawable, and recolors the shape behind it in
     * place.
     */
    public void setViewColor(View vv, int color) {
        GradientDrawable dr = (GradientDrawable) vv.getBackground().getCurrent();
        dr.setColor(color);
    }

    /**
     * ImageView color code
     * divided by color, stroke color
     *
     * @param iconView
     * @param wrapperView
     * @param stCd
     */
    public void colorLineIcons(ImageView iconView, ImageView wrapperView, String stCd, String lineCd) {
        // Unlike bindStationButton, there is no fallback here, so a failed lookup reaches the
        // caller.
        PlaceRecord lineData = subwayDao.getLineDetail(lineCd, stCd);
        int lineColor = lineData.code;

        GradientDrawable dr = (GradientDrawable) iconView.getBackground().getCurrent();
        dr.setColor(lineColor);

        // The icon gets the line color as its fill, while the wrapper gets a white fill and a 4dp
        // ring in the same color.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        GradientDrawable ad = (GradientDrawable) wrapperView.getBackground().getCurrent();
        ad.setColor(Color.parseColor("#ffffff"));
        ad.setStroke(strokeWidth, lineColor, 0, 0);
    }

    /**
     * ImageView color code
     * divided by color, stroke color
     *
     * @param fColor
     */
    public void setColorAndStroke(View view, int fColor, String stColor, int size) {
        // Here size is a stroke width in dp, not a scale factor as in the button methods. stColor
        // is parsed as the fill color, and Color.parseColor throws IllegalArgumentException on
        // unparsable text; fColor is the stroke color.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());

        GradientDrawable ad = (GradientDrawable) view.getBackground().getCurrent();
        ad.setColor(Color.parseColor(stColor));
        ad.setStroke(strokeWidth, fColor, 0, 0);
    }

}
