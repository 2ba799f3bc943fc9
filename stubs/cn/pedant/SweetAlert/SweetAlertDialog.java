package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for the modified SweetAlert library (cn.pedant.SweetAlert.SweetAlertDialog): a plain
 * Dialog built in code with an icon or spinner, title, content, check box, list and up to three
 * buttons. Types 0-5 are the library's; 6 adds the neutral (third) button, 7 the check box, 8 the
 * list.
 */
public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0, ERROR_TYPE = 1, SUCCESS_TYPE = 2, WARNING_TYPE = 3,
            CUSTOM_IMAGE_TYPE = 4, PROGRESS_TYPE = 5, NEUTRAL_BUTTON_TYPE = 6, CHECK_BOX_TYPE = 7,
            LIST_TYPE = 8;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    /** Colours the progress type's spinner. */
    public static class ProgressHelper {
        public ProgressBar progressBar;

        public void setBarColor(int color) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    public int alertType;
    public TextView titleView, contentView;
    public CheckBox checkBox;
    public ListView listView;
    public Button confirmButton, cancelButton, neutralButton;
    public ProgressHelper progressHelper = new ProgressHelper();
    public OnSweetClickListener confirmClickListener, cancelClickListener, neutralClickListener;
    public OnCheckedListener checkedListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * Unlike the library, which inflates its XML layout in onCreate and applies the texts set
     * before show, this stub builds every view here, so each setter acts on a live view at once;
     * nothing is animated on show or dismiss.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (20 * dp), (int) (20 * dp), (int) (20 * dp), (int) (16 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * dp);
        getWindow().setBackgroundDrawable(background);

        // Error, success and warning show a coloured mark; progress shows a spinner.
        if (alertType >= ERROR_TYPE && alertType <= WARNING_TYPE) {
            // The mark is a plain coloured glyph, where the library draws animated error, success
            // and warning views.
            TextView icon = new TextView(context);
            icon.setText(new String[] {"✕", "✓", "!"}[alertType - 1]);
            icon.setTextColor(new int[] {0xFFF27474, 0xFFA5DC86, 0xFFF8BB86}[alertType - 1]);
            icon.setTextSize(48);
            icon.setTypeface(Typeface.DEFAULT_BOLD);
            icon.setGravity(Gravity.CENTER);
            root.addView(icon);
        } else if (alertType == PROGRESS_TYPE) {
            // The library's ProgressHelper drives its own progress wheel; here setBarColor tints a
            // platform indeterminate ProgressBar.
            progressHelper.progressBar = new ProgressBar(context);
            progressHelper.progressBar.setIndeterminate(true);
            root.addView(progressHelper.progressBar);
        }

        titleView = new TextView(context);
        titleView.setTextSize(19);
        titleView.setTextColor(0xFF575757);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(14);
        contentView.setTextColor(0xFF797979);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, (int) (10 * dp), 0, 0);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        checkBox = new CheckBox(context);
        checkBox.setText("GPS 알림");
        checkBox.setVisibility(alertType == CHECK_BOX_TYPE ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checkedListener != null) {
                    checkedListener.onChecked(checked);
                }
            }
        });
        root.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setVisibility(alertType == LIST_TYPE ? View.VISIBLE : View.GONE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * dp)));

        // Cancel on the left, neutral in the middle, confirm on the right.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, (int) (12 * dp), 0, 0);
        cancelButton = addButton(buttons, "Cancel", 0xFFD0D0D0);
        neutralButton = addButton(buttons, null, 0xFF8CD4F5);
        confirmButton = addButton(buttons, "OK", 0xFFAEDEF4);
        cancelButton.setVisibility(View.GONE);
        neutralButton.setVisibility(alertType == NEUTRAL_BUTTON_TYPE ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        root.addView(buttons);

        // A button without a listener just closes the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener set, the library closes with its dismiss animation, while this
                // stub calls plain dismiss.
                if (confirmClickListener != null) confirmClickListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cancelClickListener != null) cancelClickListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        neutralButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (neutralClickListener != null) neutralClickListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });

        setContentView(root, new ViewGroup.LayoutParams((int) (300 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(LinearLayout buttons, String text, int color) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(6, 0, 6, 0);
        buttons.addView(button, params);
        return button;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        // A null text hides the content here, while the library ignores a null and keeps what was
        // shown.
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A View.TEXT_ALIGNMENT_* value for the title and content (4 centre, 2 start). */
    public SweetAlertDialog setTextAlignment(int alignment) {
        titleView.setTextAlignment(alignment);
        contentView.setTextAlignment(alignment);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** Also shows the cancel button, as the library does. */
    public SweetAlertDialog setCancelText(String text) {
        // A null text hides the cancel button here, while the library ignores a null and leaves
        // the button as it was.
        cancelButton.setText(text);
        return showCancelButton(text != null);
    }

    public SweetAlertDialog setNeutralText(String text) {
        neutralButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog showCheckBox(boolean show) {
        checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setNeutralClickListener(OnSweetClickListener listener) {
        neutralClickListener = listener;
        return this;
    }

    public SweetAlertDialog setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }
}
