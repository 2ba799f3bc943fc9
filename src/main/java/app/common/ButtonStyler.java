/*
 * Turns plain Buttons into small rounded subway-line badges. A station badge is a filled shape in
 * the line colour with white text; any other badge is white with a 1 dp coloured border and
 * coloured text. styleButton takes a colour and line name directly and sizes the button for a
 * LinearLayout. bindButton looks up the colour and English labels through the SubwayRepository
 * built in the constructor, and sizes the button for a RelativeLayout. addButtons creates one
 * badge per route entry with bindButton and appends each to a container.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.history.SubwayRepository;
import java.util.ArrayList;
import app.resources.DrawableIds;
import app.train.model.LineDetail;

public class ButtonStyler {

    public final String className = getClass().getSimpleName();
    public Context context;
    /**
     * One repository per styler; bindButton queries it once for every badge it builds.
     */
    public SubwayRepository styleHelper;

    public ButtonStyler(Context context) {
        this.context = context;
        this.styleHelper = new SubwayRepository(context);
    }

    /**
     * Styles and sizes the given button from an explicit colour and line name, and returns that
     * same button. btnSize scales text size, width, height and margins together. isMatMargin adds
     * equal left and right margins.
     */
    public Button styleButton(Button btnDefaultMat, int colorValue, String stationLine, float btnSize, boolean isStation, boolean isMatMargin) {

        int btnWidth;
        int btnHeight;

        // Strips line suffixes to get the short label, so "2호선" becomes "2". "호선" is removed
        // before "선"; in the other order "2호선" would leave "2호". Each replace removes every
        // occurrence, not just a trailing one.
        String lineLabel = stationLine.replace("호선", "")
                .replace("선", "")
                .replace("라인", "")
                .replace("경전철", "");

        btnDefaultMat.setPadding(0, 0, 0, 0);

        // Drops the state-list animator, so pressing the badge does not change its elevation.
        btnDefaultMat.setStateListAnimator(null);


        if (isStation) {
            btnDefaultMat.setTextColor(Color.parseColor("#ffffff"));
            btnDefaultMat.setBackgroundResource(DrawableIds.roundFilled);
            // getCurrent returns the drawable in use for the background's current state. The cast
            // requires the roundFilled resource to resolve to a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) btnDefaultMat.getBackground().getCurrent();
            gradientDrawable.setColor(colorValue);
        } else {
            int upStroke = 1;
            // 1 dp converted to pixels, for example 3 px on a screen with density 3.
            int viewStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, upStroke, context.getResources().getDisplayMetrics());

            btnDefaultMat.setBackgroundResource(DrawableIds.roundStroke);
            btnDefaultMat.setTextColor(colorValue);
            GradientDrawable drawable = (GradientDrawable) btnDefaultMat.getBackground().getCurrent();
            drawable.setColor(Color.parseColor("#ffffff"));
            // The two zeros are dash width and gap, which makes the border solid rather than
            // dashed.
            drawable.setStroke(viewStroke, colorValue, 0, 0);

        }

        // Screen readers announce the full line name, while the button shows only the shortened
        // label.
        btnDefaultMat.setContentDescription(stationLine);

        btnDefaultMat.setText(lineLabel);

        // Size is in sp: 16 at btnSize 1, or 12 at btnSize 0.75.
        btnDefaultMat.setTextSize(16 * btnSize);

        // Width steps with label length: 1 character gives 28 dp (a square, since height is also
        // 28 dp), then 50, 60, 70 and 80 dp for 2 to 5 characters. Anything longer, or an empty
        // label, gets 100 dp. For example, label "2" at btnSize 1 on a density-2 screen gives 56
        // by 56 px.
        if (btnDefaultMat.getText().length() == 1) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * btnSize, context.getResources().getDisplayMetrics());
        } else if (btnDefaultMat.getText().length() == 2) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 * btnSize, context.getResources().getDisplayMetrics());
        } else if (btnDefaultMat.getText().length() == 3) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * btnSize, context.getResources().getDisplayMetrics());
        } else if (btnDefaultMat.getText().length() == 4) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 * btnSize, context.getResources().getDisplayMetrics());
        } else if (btnDefaultMat.getText().length() == 5) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80 * btnSize, context.getResources().getDisplayMetrics());
        } else {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100 * btnSize, context.getResources().getDisplayMetrics());
        }

        btnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * btnSize, context.getResources().getDisplayMetrics());
        // These are LinearLayout params, so this variant suits a button placed in a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnWidth, btnHeight);
        if (isMatMargin) {
            // Here the side margins scale with btnSize; bindButton instead uses a fixed 5 dp.
            int matSideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 * btnSize, context.getResources().getDisplayMetrics());
            lp.setMargins(matSideMargin, 0, matSideMargin, 0);
        }
        btnDefaultMat.setLayoutParams(lp);

        return btnDefaultMat;
    }

    /**
     * Works like styleButton, but the colour and texts come from looking up route and stationName
     * in the repository. The English code is shown on the button and the English name is read
     * aloud. The lookup must return an entry, because its fields are read straight away.
     */
    public Button bindButton(String route, Button matButton, String stationName, float btnSize, boolean isStation, boolean isMatMargin) {

        int btnWidth;
        int btnHeight;

        LineDetail trainData = styleHelper.getLineInfo(route, stationName);
        int colorValue = trainData.lineColor;
        matButton.setPadding(0, 0, 0, 0);

        matButton.setStateListAnimator(null);

        if (isStation) {
            matButton.setTextColor(Color.parseColor("#ffffff"));
            matButton.setBackgroundResource(DrawableIds.roundFilled);
            GradientDrawable gradientDrawable = (GradientDrawable) matButton.getBackground().getCurrent();
            gradientDrawable.setColor(colorValue);
        } else {
            int upStroke = 1;
            int viewStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, upStroke, context.getResources().getDisplayMetrics());

            matButton.setBackgroundResource(DrawableIds.roundStroke);
            matButton.setTextColor(colorValue);
            GradientDrawable drawable = (GradientDrawable) matButton.getBackground().getCurrent();
            drawable.setColor(Color.parseColor("#ffffff"));
            drawable.setStroke(viewStroke, colorValue, 0, 0);
        }

        matButton.setContentDescription(trainData.lineNameEn);
        matButton.setText(trainData.lineCodeEn);
        matButton.setTextSize(16 * btnSize);

        // Same length-to-width table as styleButton, applied to the English line code.
        if (matButton.getText().length() == 1) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * btnSize, context.getResources().getDisplayMetrics());
        } else if (matButton.getText().length() == 2) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 * btnSize, context.getResources().getDisplayMetrics());
        } else if (matButton.getText().length() == 3) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * btnSize, context.getResources().getDisplayMetrics());
        } else if (matButton.getText().length() == 4) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 * btnSize, context.getResources().getDisplayMetrics());
        } else if (matButton.getText().length() == 5) {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80 * btnSize, context.getResources().getDisplayMetrics());
        } else {
            btnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100 * btnSize, context.getResources().getDisplayMetrics());
        }

        btnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28 * btnSize, context.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = null;
        // With margins, the button gets fresh RelativeLayout params with only a 5 dp right margin,
        // not scaled by btnSize, which leaves a gap before the next badge.
        if (isMatMargin) {
            int matSideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
            lp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            lp.setMargins(0, 0, matSideMargin, 0);
            matButton.setLayoutParams(lp);
        } else {
            // Without margins, the button must already carry RelativeLayout params; otherwise the
            // cast throws ClassCastException. Those params are resized in place.
            lp = (RelativeLayout.LayoutParams) matButton.getLayoutParams();
            lp.width = btnWidth;
            lp.height = btnHeight;
        }

        // Applying the params again makes the button lay out anew, which the in-place resize alone
        // would not trigger.
        matButton.setLayoutParams(lp);

        return matButton;
    }

    /**
     * Appends one filled, right-margined badge per station name in arr to the container and
     * returns that container. trainType is passed to the lookup as the route.
     */
    public ViewGroup addButtons(ViewGroup route, String[] arr, float btnSize, String trainType) {
        ArrayList<String> tempList = new ArrayList<>();
        String arrSymbol = null;
        Button btnDefaultFir;
        Button btnDefaultFirTemp = null;

        // skip consecutive duplicates
        for (int i = 0; i < arr.length; i++) {
            // Only repeats that sit next to each other collapse: ["A","A","B","A"] yields A, B, A.
            if (arrSymbol == null || !arr[i].equals(arrSymbol)) {
                tempList.add(arr[i]);
                arrSymbol = arr[i];
            }
        }

        for (int i2 = 0; i2 < tempList.size(); i2++) {
            String stationName = tempList.get(i2);
            btnDefaultFir = new Button(context);
            // bindButton returns the same button it receives, so the identity check below keeps
            // btnDefaultFir unchanged.
            btnDefaultFirTemp = bindButton(trainType, btnDefaultFir, stationName, btnSize, true, true);

            if (btnDefaultFirTemp != btnDefaultFir) {
                btnDefaultFir = btnDefaultFirTemp;
            }

            // Each badge is hidden from accessibility services on its own.
            btnDefaultFir.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            route.addView(btnDefaultFir);
        }

        return route;
    }

    /**
     * Recolours the fill of a view whose current background drawable is a GradientDrawable.
     */
    public void setFillColor(View buttonLayer, int fillColor) {
        GradientDrawable drawable = (GradientDrawable) buttonLayer.getBackground().getCurrent();
        drawable.setColor(fillColor);
    }

    /**
     * fillColor must be a string that Color.parseColor accepts, such as "#ffffff"; an unknown
     * format throws IllegalArgumentException. strokeWidth is in dp and the border is drawn solid.
     */
    public void setStrokeColor(View buttonLayer, int strokeColor, String fillColor, int strokeWidth) {
        GradientDrawable drawable = (GradientDrawable) buttonLayer.getBackground().getCurrent();
        int viewStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context.getResources().getDisplayMetrics());
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setStroke(viewStroke, strokeColor, 0, 0);
    }
}
