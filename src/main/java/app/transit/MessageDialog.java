/*
 * Builds and shows the app's popups, mostly as SweetAlertDialog instances, and reports button
 * presses to one shared ResultListener as an int code from the constants below plus a payload.
 * Each show method stores the popup it builds in alertDialog, so a later show replaces the
 * reference and dismissAlert closes whichever popup is held; only showActionDialog dismisses the
 * previous popup first. showActionDialog, showAlert, showContactDialog and showFacilityError post
 * their build to the main looper, while showConfirmDialog, showItemListDialog and showListDialog
 * build on the calling thread. Posted builds read fields such as positiveText and titleStyle when
 * they run, and click handlers read resultListener at click time.
 */
package app.transit;

import com.fenrorex.safety_keeper.R;
import app.adapter.FacilityErrorAdapter;
import app.adapter.StationListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

public class MessageDialog extends Dialog implements Handler.Callback {
    /**
     * Used to build every SweetAlertDialog and AlertDialog here; isUnavailable inspects it, and
     * showAlert may finish it when it is an Activity.
     */
    public Context context;

    /**
     * Most recent popup built by a show method; dismissAlert dismisses and clears it, and
     * showAlert clears it when the window token is rejected.
     */
    public SweetAlertDialog alertDialog;

    /**
     * showContactDialog, showListDialog and the item-list click call this without a null check, so
     * it must be set before any of their buttons is pressed.
     */
    public ResultListener resultListener;
    /**
     * Called only from showAlert, when that popup is cancelled.
     */
    public CancelListener cancelListener;

    public final String tag = getClass().getSimpleName();

    /**
     * Passed to AlertDialog.Builder.setIcon in showListDialog, so it is read as a drawable
     * resource id there.
     */
    public int dialogType = 0;
    /**
     * Default confirm label for showActionDialog; that method replaces it when the title or target
     * matches one of its cases.
     */
    public String positiveText = "확인";
    public String negativeText = "취소";
    public String smsLabel = "문자";
    /**
     * Passed to setTextAlignment by showActionDialog and showAlert when they build their popups.
     */
    public int titleStyle = 4;
    public int iconType = -1;
    /**
     * Doubles as the check-box state in showConfirmDialog: reset to false on each show, updated by
     * the check callback, and sent as the payload of the confirm result.
     */
    public boolean cancelable = true;

    /**
     * Every call in this class passes the same result code as nodeID and methodID; obj carries the
     * payload, such as a list position, the check state, -1 or null.
     */
    public interface ResultListener {
        void onResult(DialogInterface dialogInterface, int nodeID, int methodID, Object obj);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface CancelListener {
        void onCancel(DialogInterface dialogInterface);
    }

    /**
     * The context goes to the Dialog superclass, whose window showItemListDialog uses, and to the
     * context field for the separate popups.
     */
    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * Affects only popups whose posted build runs after this call, since the field is read at
     * build time.
     */
    public void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Shows a non-cancelable confirm popup on the calling thread, with a check box when restore is
     * true; confirm reports POSITIVE_RESULT with the latest check state, and each check change
     * reports CHECK_RESULT with the new state.
     */
    public void showConfirmDialog(final CharSequence title, final CharSequence message, final boolean restore) {
        if (isUnavailable()) {
            return;
        }

        alertDialog = new SweetAlertDialog(context, 7);
        // Reset so that confirming without touching the check box reports false.
        cancelable = false;

        alertDialog.setCancelable(false);
        alertDialog.setTitleText((String) title);
        alertDialog.setContentText((String) message);
        alertDialog.setConfirmText("확인");
        alertDialog.setCancelText("취소");
        alertDialog.showCheckBox(restore);
        alertDialog.show();

        // The listener is notified before the popup is dismissed, and gets the cancelable value
        // that the check listener below keeps current.
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {
                if (resultListener != null) {
                    resultListener.onResult(sDialog, POSITIVE_RESULT, POSITIVE_RESULT, cancelable);
                }

                sDialog.dismiss();
            }
        });

        alertDialog.setOnCheckedListener(new SweetAlertDialog.OnCheckedListener() {
            public void onChecked(boolean cancel) {
                if (resultListener != null) {
                    // The state is saved only while a listener is set.
                    cancelable = cancel;
                    resultListener.onResult(alertDialog, CHECK_RESULT, CHECK_RESULT, cancel);
                }
            }
        });
    }

    /**
     * Posts a two-button popup whose confirm label depends on title and target; cancel reports
     * NAGATIVE_RESULT, and confirm reports GPS_SETTING_RESULT for "gps_setting" and SMS_RESULT for
     * any other target, each with -1.
     */
    public void showActionDialog(final CharSequence title, final CharSequence message, final String target) {
        try {
            if (isUnavailable()){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String value = positiveText;

                    if (title.equals("업데이트 알림")) {
                        value = "업데이트";
                    }

                    if (title.equals("도착역")) {
                        value = "활성화";
                    }

                    // The switch runs after the title checks, so a matching target wins: title
                    // "도착역" with target "gps_setting" ends with the label "설정", not the title's
                    // label.
                    switch (target) {
                        case "gps_setting":
                            value = "설정";
                            break;
                        case "call":
                            value = "통화하기";
                            break;
                        case "overlay":
                            value = "활성화";
                            break;
                        case "announcement_check_my_location":
                            value = "직접입력";
                            break;
                    }

                    // Closes any popup still held in alertDialog before the field is overwritten.
                    dismissAlert();

                    alertDialog = new SweetAlertDialog(context, 3);
                    alertDialog.setTextAlignment(titleStyle);
                    alertDialog.setTitleText((String) title);
                    alertDialog.setContentText((String) message);
                    alertDialog.setConfirmText(value);

                    // Only this one title gets its own cancel label; every other title uses "닫기".
                    if (title.equals("전화번호 전송"))
                        alertDialog.setCancelText("나중에");
                    else
                        alertDialog.setCancelText("닫기");

                    alertDialog.showCancelButton(true);
                    alertDialog.show();

                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            if (resultListener != null) {
                                resultListener.onResult(sDialog, NAGATIVE_RESULT, NAGATIVE_RESULT, -1);
                            }
                            sDialog.cancel();
                        }
                    });
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            if (resultListener != null) {
                                if (target.equals("gps_setting")) {
                                    resultListener.onResult(sDialog, GPS_SETTING_RESULT, GPS_SETTING_RESULT, -1);
                                } else {
                                    resultListener.onResult(sDialog, SMS_RESULT, SMS_RESULT, -1);
                                }
                            }
                            // For target "overlay" the popup stays open after confirm, so the
                            // caller has to close it, for example through dismissAlert.
                            if (!target.equals("overlay")) {
                                sDialog.dismiss();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only failures while checking availability or posting land here; errors inside run()
            // happen later on the main thread.
            e.printStackTrace();
        }
    }

    /**
     * Result codes passed as both nodeID and methodID of onResult; the values are all distinct, so
     * a listener can switch on either argument.
     */
    public static final int
            POSITIVE_RESULT = 100011,
            NAGATIVE_RESULT = 20001,
            GPS_SETTING_RESULT = 100001,
            SMS_RESULT = 10001,
            CHECK_RESULT = 110001,

            LIST_ITEM_CLICK_RESULT = 30001,
            CALL_CENTER_RESULT = 40001,
            SMS_CALL_CENTER_RESULT = 50001,

            KORAIL_RESULT = 60001,
            SMS_KORAIL_RESULT = 70001,
            POLICE_112_RESULT = 90001;

    /**
     * Uses this Dialog itself rather than a SweetAlertDialog: inflates the list layout, fills it
     * through StationListAdapter, and on an item tap reports POSITIVE_RESULT with the tapped
     * position and then dismisses. The given listener replaces resultListener for every later
     * dialog too.
     */
    public void showItemListDialog(ArrayList itemList, ResultListener listener) {
        resultListener = listener;

        setContentView(R.layout.dialog_station_list);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("호선을 선택하세요.");
        setCanceledOnTouchOutside(false);
        // Transparent window background, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StationListAdapter adapter = new StationListAdapter(getContext(), itemList);
        adapter.setListener(new StationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                resultListener.onResult(alertDialog, POSITIVE_RESULT, POSITIVE_RESULT, position);
                MessageDialog.this.dismiss();
            }
        });

        ListView listView = findViewById(R.id.listview_report);
        listView.setAdapter(adapter);

        show();
    }

    /**
     * Posts a single-button popup whose type code follows type; confirm reports POSITIVE_RESULT
     * with -1, and cancelling goes to cancelListener instead of resultListener.
     */
    public void showAlert(final CharSequence title, final CharSequence message, final int type) {

        if (isUnavailable()) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Popup for any type value other than 0, 1 or 2; those three rebuild it with
                    // their own type code.
                    alertDialog = new SweetAlertDialog(context);
                    if (type == 0) {
                        alertDialog = new SweetAlertDialog(context, 2);
                    } else if (type == 1) {
                        alertDialog = new SweetAlertDialog(context, 1);
                    } else if (type == 2) {
                        alertDialog = new SweetAlertDialog(context, 3);
                    }
                    // Cancelable, unlike the confirm popup, so back press reaches the
                    // OnCancelListener attached below.
                    alertDialog.setCancelable(true);
                    alertDialog.setTextAlignment(titleStyle);
                    alertDialog.setTitleText((String) title);
                    alertDialog.setContentText((String) message);

                    // The update title also gets its own confirm label; every other title keeps
                    // the popup's default.
                    if (title.equals("업데이트 알림")) {
                        alertDialog.setConfirmText("업데이트");
                    }

                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            if (resultListener != null) {
                                resultListener.onResult(sDialog, POSITIVE_RESULT, POSITIVE_RESULT, -1);
                            }

                            sDialog.dismiss();

                            // After the data-lookup failure message, confirming closes the app:
                            // finishAffinity for an Activity context, otherwise System.exit(0)
                            // ends the process.
                            if (message.equals("데이터 조회에 실패하였습니다. 잠시 후 다시 시도해주세요.")) {
                                if (context instanceof Activity) {
                                    ((Activity) context).finishAffinity();
                                } else {
                                    System.exit(0);
                                }
                            }
                        }
                    });

                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.onCancel(dialog);
                            }
                        }
                    });

                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    alertDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the posted show methods, so a call made right after such
     * a show may run before that popup exists and leave it open; repeat calls with nothing held do
     * nothing.
     */
    public void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Posts a three-button popup (confirm, neutral, close) whose labels and result codes depend on
     * target. Example: target "112" gives confirm POLICE_112_RESULT, neutral SMS_KORAIL_RESULT and
     * close NAGATIVE_RESULT; an unlisted target keeps the first label pair and confirms with
     * POSITIVE_RESULT.
     */
    public void showContactDialog(final CharSequence title, final CharSequence message, final String target) {
        try {
            if (isUnavailable()) {
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String confirmText = "전화";
                    // This local shadows the negativeText field; the neutral label comes only from
                    // the target cases below.
                    String negativeText = "문자";

                    if (target.equals("call_center")) {
                        confirmText = "전화";
                        negativeText = "문자";
                    } else if (target.equals("korail")) {
                        confirmText = "한빛철도";
                        negativeText = "철도경찰대";
                    } else if (target.equals("112")) {
                        confirmText = "112";
                        negativeText = "철도경찰대";
                    }

                    alertDialog = new SweetAlertDialog(context, 6);
                    alertDialog.setTitleText((String) title);
                    alertDialog.setContentText((String) message);
                    alertDialog.setConfirmText(confirmText);
                    alertDialog.setNeutralText(negativeText);
                    alertDialog.setCancelText("닫기");
                    alertDialog.showCancelButton(true);
                    alertDialog.show();

                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            resultListener.onResult(sDialog, NAGATIVE_RESULT, NAGATIVE_RESULT, -1);
                            sDialog.dismiss();
                        }
                    });
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            if (target.equals("call_center")) {
                                resultListener.onResult(sDialog, CALL_CENTER_RESULT, CALL_CENTER_RESULT, null);
                            } else if (target.equals("korail")) {
                                resultListener.onResult(sDialog, KORAIL_RESULT, KORAIL_RESULT, null);
                            } else if (target.equals("112")) {
                                resultListener.onResult(sDialog, POLICE_112_RESULT, POLICE_112_RESULT, null);
                            } else {
                                resultListener.onResult(sDialog, POSITIVE_RESULT, POSITIVE_RESULT, null);
                            }

                            sDialog.dismiss();
                        }
                    });
                    alertDialog.setNeutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sDialog) {
                            // For an unlisted target the neutral button reports nothing but still
                            // dismisses.
                            if (target.equals("call_center")) {
                                resultListener.onResult(sDialog, SMS_CALL_CENTER_RESULT, SMS_CALL_CENTER_RESULT, null);
                            } else if (target.equals("korail") || target.equals("112")) {
                                resultListener.onResult(sDialog, SMS_KORAIL_RESULT, SMS_KORAIL_RESULT, null);
                            }

                            sDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false for every message lets a Handler using this callback fall through to its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Builds an AppCompat single-choice list on the calling thread; tapping an item reports
     * LIST_ITEM_CLICK_RESULT with its index, Cancel reports NAGATIVE_RESULT with -1, and both
     * close the dialog with cancel(). Back press cannot close it, because it is set
     * non-cancelable.
     */
    public void showListDialog(CharSequence title, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(dialogType);
        builder.setCancelable(false);
        builder.setTitle(title);
        // Passing -1 as the checked item starts the list with nothing selected.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultListener.onResult(dialog, LIST_ITEM_CLICK_RESULT, LIST_ITEM_CLICK_RESULT, which);
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultListener.onResult(dialog, NAGATIVE_RESULT, NAGATIVE_RESULT, -1);
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Posts a non-cancelable popup that shows the given adapter as a list, without an
     * isUnavailable check; the "더보기" button reports POSITIVE_RESULT and close reports
     * NAGATIVE_RESULT, both with -1.
     */
    public void showFacilityError(final CharSequence title, final FacilityErrorAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                alertDialog = new SweetAlertDialog(context, 8);
                alertDialog.setCancelable(false);
                alertDialog.setTitleText((String) title);
                alertDialog.setConfirmText("더보기");
                alertDialog.setCancelText("닫기");
                alertDialog.setListAdapter(adapter);
                alertDialog.show();

                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {
                        if (resultListener != null) {
                            resultListener.onResult(sDialog, POSITIVE_RESULT, POSITIVE_RESULT, -1);
                        }

                        sDialog.dismiss();
                    }
                });

                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sDialog) {
                        if (resultListener != null) {
                            resultListener.onResult(sDialog, NAGATIVE_RESULT, NAGATIVE_RESULT, -1);
                        }
                        // Dismisses whether or not a listener exists.
                        sDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * True when the context is null or is an Activity that is finishing; any other context counts
     * as available, so an Application context returns false even after every Activity has
     * finished.
     */
    public final boolean isUnavailable() {
        final boolean isActivity = context instanceof Activity;
        final boolean isFinishing = isActivity && ((Activity) context).isFinishing();
        return isFinishing || context == null;
    }
}
