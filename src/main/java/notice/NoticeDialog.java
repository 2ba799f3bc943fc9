/*
 * Shows a dialog that pages through popup notices, one at a time, with a counter and prev, next
 * and close buttons. showNotices collects notices from AppState.stationsArray whose "isPopup" is
 * "Y", looks up the views, binds the first notice and shows the dialog only if at least one notice
 * matched. bindNotice fills the title, content, optional link and optional image for the notice at
 * mIndex; the button handlers move mIndex within bounds and rebind. Closing by button or back key
 * stores today's date when the checkbox is ticked, then dismisses.
 */
package notice;

import app.transit.AppState;
import app.transit.MessageDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.ScaleImageActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.helper.AccessibilityUtil;
import app.helper.DataUtil;
import app.helper.PrefUtils;
import app.location2.IntentFactory;


import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    public View rootView = null;
    public TextView mTvTitle;
    public TextView mTvContent;
    public TextView mTvLinkUrl;
    public ImageView mImageView;
    public CheckBox mTodayOpenCheckBox;
    public TextView mTvCount;
    /**
     * Holds only the JSONObject notices filtered in showNotices; it is created empty in the
     * constructor and appended to, never cleared here.
     */
    public ArrayList mNoticeArray = null;
    /**
     * Position of the shown notice, kept within 0 and mNoticeArray.size() - 1 by onClick and the
     * guard in bindNotice.
     */
    public int mIndex = 0;

    public NoticeDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent, so the layout's root parameters come from setContentView
        // rather than a parent view.
        rootView = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.notice_dialog, null);
        mNoticeArray = new ArrayList();
        setContentView(rootView);
        // A fully transparent ColorDrawable removes the default window frame, leaving only the
        // layout's own background.
        this.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

        // The listener returns true for every key, so the dialog consumes all key events; back is
        // acted on only once, on key release.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        closeDialog(NoticeDialog.this);
                    }
                }
                return true;
            }
        });

    }

    public static void closeDialog(NoticeDialog noticeDialog) {

        noticeDialog.saveTodayAndDismiss();
    }

    /**
     * Left empty so the default dismiss never runs; back is handled by the key listener, which
     * also saves the checkbox state.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * mTodayOpenCheckBox is set in showNotices, which must run first; the dialog is shown only
     * from there.
     */
    public final void saveTodayAndDismiss() {

        // remember today's date so the notices are not shown again today
        if (mTodayOpenCheckBox.isChecked()) {
            String strToday = "" + System.currentTimeMillis();
            // The current epoch millis are passed as a string and reduced to a day value, so the
            // stored preference compares by calendar day, not time.
            strToday = DataUtil.formatEpochMillis("yyyy-MM-dd", strToday);
            PrefUtils.saveValue(getContext(), "APP_ENV", "NOTICE_TODAY_OPEN", strToday);
        }
        this.dismiss();
    }

    public void showNotices() {

        if (null != AppState.stationsArray) {
            for (int i = 0; i < AppState.stationsArray.length(); i++) {
                try {
                    JSONObject job = (JSONObject) AppState.stationsArray.get(i);
                    // getString throws JSONException when "isPopup" is missing; the catch skips
                    // that entry and the loop continues with the next.
                    if (job.getString("isPopup").equals("Y")) {
                        mNoticeArray.add(job);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            mTvTitle.setSelected(true);
            mTvContent = (TextView) rootView.findViewById(R.id.tv_content);
            mTvLinkUrl = (TextView) rootView.findViewById(R.id.tv_link_url);
            mImageView = (ImageView) rootView.findViewById(R.id.iv_img);
            mTvCount = (TextView) rootView.findViewById(R.id.tv_count);

            // Binds the notice at mIndex (0 on first call); with no matching notices the range
            // guard in bindNotice returns early and nothing is drawn.
            bindNotice(mIndex);

            Button setButton = (Button) rootView.findViewById(R.id.btn_close);
            setButton.setOnClickListener(this);

            Button preBtn = (Button) rootView.findViewById(R.id.btn_pre);
            preBtn.setOnClickListener(this);
            Button nextBtn = (Button) rootView.findViewById(R.id.btn_next);
            nextBtn.setOnClickListener(this);

            mTodayOpenCheckBox = (CheckBox) findViewById(R.id.cb_today_open);
            mTodayOpenCheckBox.setOnClickListener(this);

            // The dialog is shown only when a notice matched; otherwise it stays built but hidden.
            if (mNoticeArray.size() > 0) {
                this.show();
            }
        }
    }

    public final void bindNotice(int index) {

        // Out-of-range indexes, including any index on an empty list, leave the views as they
        // were.
        if (index < 0 || index >= mNoticeArray.size()) {
            return;
        }

        try {
            // Fields are read at mIndex while the counter below uses index; every caller in this
            // class passes mIndex, so they match.
            String strTitle = ((JSONObject) mNoticeArray.get(mIndex)).getString("title");
            mTvTitle.setText(strTitle);
            mImageView.setContentDescription(strTitle + "이미지");
            final String linkUrl = ((JSONObject) mNoticeArray.get(mIndex)).getString("linkUrl").toString();
            String content = ((JSONObject) mNoticeArray.get(mIndex)).getString("content").toString();
            mTvContent.setText(content);

            // org.json's getString returns the text "null" for a JSON null value, so that string
            // is the marker for a notice without a link.
            if (linkUrl.equals("null")) {
                mTvLinkUrl.setVisibility(View.GONE);
            } else {

                mTvLinkUrl.setVisibility(View.VISIBLE);
                mTvLinkUrl.setText("" + linkUrl);
                mTvLinkUrl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With TalkBack on, a confirmation dialog is shown first, and the browser
                        // opens only when its result reports dialogId 10001.
                        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                            MessageDialog msgDialog = new MessageDialog(getContext());
                            msgDialog.showActionDialog(
                                    "새창알림", "해당 공지의 링크정보가 열립니다. 확인을 누르면 해당페이지로 이동합니다.", "");
                            msgDialog.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(DialogInterface dialog, int dialogId, int which, Object object) {
                                    if (dialogId == 10001) {
                                        // linkUrl is captured as final so this later callback
                                        // opens the link of the notice bound when the listener was
                                        // set.
                                        Uri myuri = Uri.parse(linkUrl);
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW, myuri);
                                        getContext().startActivity(intent2);
                                    }
                                }
                            });
                        } else {
                            Uri myuri = Uri.parse(linkUrl);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, myuri);
                            getContext().startActivity(intent2);
                        }
                    }
                });
            }

            final String imgUrl = ((JSONObject) mNoticeArray.get(mIndex)).getString("imgUrl");
            // The same "null" text marker means no image; the view is hidden until a later notice
            // loads one.
            if (imgUrl.equals("null")) {
                mImageView.setVisibility(View.GONE);
            } else {
                // The load is asynchronous; a failure hides the image view, and success makes it
                // visible again, since an earlier notice may have hidden it.
                Glide.with(getContext())
                        .asBitmap().load(imgUrl)
                        .into(new SimpleTarget() {

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                getImageView(NoticeDialog.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                showBitmap((Bitmap) resource, transition);
                            }

                            public void showBitmap(Bitmap resource, Transition transition) {
                                getImageView(NoticeDialog.this).setVisibility(View.VISIBLE);
                                getImageView(NoticeDialog.this).setImageBitmap(resource);
                                getImageView(NoticeDialog.this).setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // Opens the full image screen with the same imgUrl,
                                                // so the larger view loads the image on its own.
                                                Intent intent = IntentFactory.getInstance().createIntent(getContext(), ScaleImageActivity.class);
                                                intent.putExtra("stationName", "공지사진");
                                                intent.putExtra("url", imgUrl);
                                                getContext().startActivity(intent);
                                            }
                                        });
                            }
                        });
            }

            // Shows a 1-based position, for example index 1 of 3 notices gives "2 / 3".
            mTvCount.setText("" + ((index + 1) + " / " + mNoticeArray.size()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_pre:
                // At the first notice (mIndex 0) the check 0 - 1 < 0 holds, so the click does
                // nothing.
                if (mIndex - 1 < 0) {
                    return;
                }
                mIndex--;
                bindNotice(mIndex);
                break;
            case R.id.btn_next:
                // With 3 notices and mIndex 2, 2 + 1 >= 3 holds, so next does nothing at the last
                // notice.
                if (mIndex + 1 >= mNoticeArray.size()) {
                    return;
                }
                mIndex++;
                bindNotice(mIndex);
                break;
            case R.id.btn_close:
                saveTodayAndDismiss();
                break;
            // Checkbox clicks also arrive here and need no action; its state is read only when the
            // dialog closes.
            default:
                break;
        }
    }

    /**
     * Gives the anonymous Glide target a way to reach mImageView through the enclosing dialog
     * instance.
     */
    public static ImageView getImageView(NoticeDialog noticeDialog) {
        return noticeDialog.mImageView;
    }
}
