package com.fenrorex.safety_keeper.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.beacon2.BeaconCallback;
import app.beacon2.BleScanner;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.LineButtonFactory;
import app.helper.LocaleHelper;
import app.helper.PrefUtils;
import app.helper.TextStyler;
import app.helper.TrainCalculator;
import app.location2.IntentFactory;
import app.model.AccidentCodeTable;
import app.model.ContactCenter;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.ui.CarSelection;
import app.ui.ComplainReportClickListener;

import com.bumptech.glide.Glide;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.CSLog;

/**
 * One instance is the click listener for every button wired in initScreen and bindPhotoButtons,
 * and it also receives category picks from OptionListFragment; onClick dispatches on the view id,
 * so a new button needs its id added to that switch. The static accessors at the end let helper
 * objects built with this activity read and replace its private state.
 */
public class ComplainReportActivity extends BaseActivity implements View.OnClickListener, OptionListFragment.OptionSelectListener, View.OnTouchListener {
    final String TAG = this.getClass().getSimpleName();
    /**
     * Self reference used as the Context when dialogs are created, including when onSubmitClick
     * and the text watcher recreate dlgHelper after onStop has cleared it.
     */
    ComplainReportActivity mContent = ComplainReportActivity.this;

    
    // 열차 관련 데이터
    private MetroDatabaseVO metroInfo;   
    /**
     * Line identifier as text, taken from the location data; fillMetroInfo and highlightStation
     * test it against exactly "5", "6", "7" and "8" to decide whether the car-selection row is
     * active, so it must hold the bare number text.
     */
    private String line;
    
    
    // 그룹뷰
    private TextView recordEditTin;
    private EditText medicalHistoryLabel; // 성추행 상황 입력 editText
    /**
     * Looked up again after every category inflate, so it is non-null only while the current form
     * contains editText1; onSubmitClick requires and sends its text only in that case.
     */
    private EditText identifyingInfo; // 질서저해-인상착의 editText
    private RelativeLayout categoryLayout;
    private RelativeLayout overlayLayout;  // 카테고리 목록이 표시되는 overlay Layout
    private ImageView overlayImage; // 카테고리 목록 뒤를 가리는 이미지
    /**
     * Holds one inflated category form at a time; applyCategory empties it before adding the next
     * form so that shared ids such as btnRadio1 resolve to the new form.
     */
    private FrameLayout frameLayCon; // 카테고리별 컨텐츠 영역
    private Button btnSubmit;  // 신고하기 버튼
    private Button btnCancel;  // 취소 버튼
    private Button btnShare;   // 공유하기 버튼
    private Button btnGalleray;
    private Button btnCamera;
    /**
     * Set from the "startStnCd" field of the train-info response; stays null until a response with
     * ttcVO arrives.
     */
    public String startStnCd;
    private ImageView img;
    private Button btnImgDelete;
    private Button btnMap;
    private LinearLayout carLayout;
    private ScrollView scrollView;

    /**
     * CAMERA_REQUEST and PERMISSION_CODE share the value 200: the camera button requests
     * permissions with CAMERA_REQUEST while onRequestPermissionsResult checks PERMISSION_CODE, so
     * the two must stay equal for a grant to start the camera. CAMERA_REQUEST is also the
     * activity-result code of the capture intent.
     */
    final int CAMERA_REQUEST = 200;
    final int PERMISSION_CODE = 200;
    final int GALLERY_REQUEST = 300;
    /**
     * Absolute path of the current photo, or null for none. launchCamera sets it before the camera
     * opens, a gallery result replaces it with a resolved path, delete clears it, and it survives
     * recreation through the EXTRA_PHOTO_PATH key so a capture result can still find its file.
     */
    private String photo;

    /**
     * Current category label; it starts as the "state" intent extra and is rewritten by
     * applyCategory, which sets it to an empty string for a label outside the six known ones. Its
     * value decides the form, the photo buttons and whether the car-selection row is shown.
     */
    String category = "";
    /**
     * Complaint number from the cpNo field of the submit response; it names the uploaded image,
     * goes into the upload URL, and its characters 10 to 14 are shown as the receipt number, so it
     * needs at least 15 characters wherever it is displayed.
     */
    private String complainNo = "";
    /**
     * Receipt value read by the upload callbacks; submitComplaint assigns it just before the
     * upload starts so both asynchronous callbacks see the same value.
     */
    private String recieptNo = "";
    MessageDialog dlgHelper;
    LoadingDialog loadingDialog;
    SubwayDao phoneHelper;
    private AppUtils intentHelper;
    SubwayApi comAPI;
    /**
     * Resource ids of the first checkbox group in the current form; bindCheckBoxes looks each id
     * up once and then renumbers the views, so the array is only useful right after applyCategory
     * sets it.
     */
    private int[] selectedBtn_id = {};
    /**
     * Ids of the second checkbox group, non-null only for the 성추행/긴급상황/응급환자 category; the position
     * picked in it becomes the cate2Cd112 subcategory under code "110" on submit.
     */
    private int[] selectedBtn_id2 = {};
    /**
     * Views of the first group in order; a box's index here equals the id bindCheckBoxes gives it,
     * which is the value stored as checkIndex1.
     */
    private ArrayList<CheckBox> cb_list = null;
    private ArrayList<CheckBox> cb_list2 = null;
    private TextView txtCount;
    /**
     * Raw LinkedList that this class only creates; helper objects read and replace it through
     * getHistory and setHistory.
     */
    LinkedList histry_selectedTag = null;
    /**
     * Main-thread handler used to post the receipt dialog; releaseResources removes all its
     * pending posts so a queued receipt cannot run after teardown.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null in this class; it is only read and replaced through getHandler and setHandler.
     */
    Handler searchHandler;
    private TextView txtMetro;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvInfo;
    /**
     * Scan callback built with this activity so scan results can reach it through the static
     * accessors; initScreen hands it to bleTagScanner.
     */
    private BeaconCallback bleScanCallback = new TrainSearchCallback(this);
    BleScanner bleTagScanner;
    private String stnNm = "";
    /**
     * Car number sent as userSelectedCar; it stays "0" until the user taps a car in
     * highlightStation, because the initial indicator calls setStationLabel without storing the
     * number.
     */
    private String carNo = "0";
    /**
     * Character limit for the appearance field; the text watcher compares lengths against it and
     * prints it in the counter.
     */
    private int mMaxLength = 30;

    private String csPhoneder = "1544-7769";
    /**
     * Attached to the location-search progress dialog; cancelling that dialog ends the screen,
     * since no report can be made without a train.
     */
    MessageDialog.CancelListener cancelListener = new MessageDialog.CancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    // 접수번호 팝업 콜백
    MessageDialog.ResultListener recieptDiallogListener = new MessageDialog.ResultListener() {
        @Override
        public void onResult(DialogInterface dialog, int button, int checkedIndex, Object checkedFlags) {
            // Button codes 10001 and 100011 finish the activity; every other code leaves the
            // screen open.
            switch (button) {
                case 10001:
                case 100011:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    // 전화 연결 확인 팝업 콜백
    MessageDialog.ResultListener dialogListener = new MessageDialog.ResultListener() {
        @Override
        public void onResult(DialogInterface dialog, int button, int checkedIndex, Object checkedFlags) {
            // Code 20001 finishes, while 60001, 70001 and 90001 each look up a ContactCenter entry
            // (first, second and sixth centre names) and pass its phone number to
            // intentHelper.confirmConnect; comPhon must already be assigned, which initScreen
            // does.
            switch (button) {
                case 20001:
                    finish();
                    break;

                case 60001: {
                    String police112Info = comPhon.findCenter(ContactCenter.centerNameFirst).getPhoneNumber();
                    intentHelper.confirmConnect(police112Info);
                } break;

                case 70001: {
                    String rail112Info = comPhon.findCenter(ContactCenter.centerNameSecond).getPhoneNumber();
                    intentHelper.confirmConnect(rail112Info);
                } break;

                case 90001: {
                    String sitePhoneInfo = comPhon.findCenter(ContactCenter.centerNameSixth).getPhoneNumber();
                    intentHelper.confirmConnect(sitePhoneInfo);
                } break;

                default:
                    break;
            }
        }
    };

    // 전화 연결 팝업 콜백, 확인 시 종료
    MessageDialog.ResultListener finishOnDismissListener = new MessageDialog.ResultListener() {
        @Override
        public void onResult(DialogInterface dialog, int button, int checkedIndex, Object checkedFlags) {
            switch (button) {
                case 60001: {
                    String policecallPhone = comPhon.findCenter(ContactCenter.centerNameFirst).getPhoneNumber();
                    intentHelper.confirmConnect(policecallPhone);
                } break;

                case 70001: {
                    String koreaPhone = comPhon.findCenter(ContactCenter.centerNameSecond).getPhoneNumber();
                    intentHelper.confirmConnect(koreaPhone);
                } break;

                case 90001: {
                    String koreaPhoneSite = comPhon.findCenter(ContactCenter.centerNameSixth).getPhoneNumber();
                    intentHelper.confirmConnect(koreaPhoneSite);
                } break;

                case 100011:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Declared after the listeners that read it, which works because they dereference it only when
     * a dialog button fires, after initScreen has assigned it; releaseResources sets it back to
     * null.
     */
    private ContactCenter comPhon = null; // 센터별 전화번호/문자 데이터

    /**
     * Centers label horizontally over anchor: the label is measured without size limits, then x =
     * anchor's window x + (anchor width − label width) / 2. Example: an anchor at x 300 that is 80
     * wide and a label 120 wide give 300 + (−40 / 2) = 280. The label is made visible only here,
     * so a null anchor leaves it hidden.
     */
    public static void positionLabelAbove(View anchor, TextView label) {
        if (anchor != null) {
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            int indicatorLeft = loc[0];

            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            label.measure(widthSpec, heightSpec);
            int labelW = label.getMeasuredWidth();

            label.setX(indicatorLeft + (anchor.getWidth() - labelW) / 2);
            label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the screen layout resource to BaseActivity; views are looked up afterwards in
     * initScreen.
     */
    public ComplainReportActivity() {
        super(R.layout.activity_complain_report);
    }

    /**
     * Setup order matters: the photo path is restored first, views and helpers are created next,
     * and only then is a location applied, because fillMetroInfo immediately uses the views
     * created here.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        // 화면 진입 시 소프트키보드를 숨긴 상태로 지정
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        histry_selectedTag = new LinkedList<>();
        // Restoring the path lets a camera result that arrives after the activity was recreated
        // still find the file launchCamera chose.
        if (savedInstanceState != null) {
            photo = savedInstanceState.getString("EXTRA_PHOTO_PATH");
        }
        Intent getIntent = getIntent();

        // Null when the extra is absent; applyCategory calls equals on the category, so callers
        // must supply "state" for the location path to work.
        category = getIntent.getStringExtra("state");
        super.setTitleText(category);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        carLayout = (LinearLayout) findViewById(R.id.linearLayout3);

        dlgHelper = new MessageDialog(mContent);
        loadingDialog = new LoadingDialog(mContent);
        phoneHelper = new SubwayDao(mContent);
        intentHelper = new AppUtils(mContent);
        comAPI = new SubwayApi();
        // Scan period 0 and the default UUID list are set before any startScan call below.
        this.bleTagScanner = new BleScanner(this, this.bleScanCallback);
        this.bleTagScanner.setScanPeriod(0);
        this.bleTagScanner.loadDefaultUuids();

        // 전화번호 데이터
        comPhon = new ContactCenter();

        btnMap = (Button) findViewById(R.id.btn_map);
        txtMetro = (TextView) findViewById(R.id.txt_metro); // 전동차 정보
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvEnd   = (TextView) findViewById(R.id.tv_end);
        tvInfo  = (TextView) findViewById(R.id.tv_info);

        categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
        categoryLayout.setOnClickListener(this);

        // TalkBack 대응, category_layout 숨김
        boolean isAccessibilityEnabled = AccessibilityUtil.isTalkBackEnabled(this);
        // With TalkBack on, the category picker is hidden and cannot be tapped, so the category
        // from the intent is the one used.
        if(isAccessibilityEnabled) {
            categoryLayout.setVisibility(View.GONE);
        }

        overlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
        overlayImage = (ImageView) findViewById(R.id.img_complaint_report);

        frameLayCon = (FrameLayout) findViewById(R.id.linearLayout2);

        btnSubmit = (Button) findViewById(R.id.btn_complaint);
        btnSubmit.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        // 선택칸 표시 문자 설정
        recordEditTin = new TextView(this);
        // Label added to the category overlay frame and kept GONE until positionLabelAbove places
        // it over the current car; highlightStation later changes its text.
        recordEditTin.setText("타고 계신 칸");
        recordEditTin.setTextColor(Color.BLACK);
        recordEditTin.setTextSize(12);
        recordEditTin.setTypeface(null, Typeface.BOLD);
        recordEditTin.setVisibility(View.GONE); // 기본 숨김
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recordEditTin.setLayoutParams(tvParams);
        FrameLayout categoryOverlay = (FrameLayout) findViewById(R.id.fl_category_overlay);
        categoryOverlay.addView(recordEditTin);

        // Copies the needed keys into a new LinkedHashMap in the shape fillMetroInfo expects;
        // "mac" is not copied, so setMac receives null on this path. The cast throws
        // ClassCastException if the extra is some other Serializable.
        Serializable serializable = getIntent.getSerializableExtra("locationRow");
        if (serializable != null) {
            HashMap<String, Object> locationRow = (HashMap<String, Object>) serializable;
            LinkedHashMap<String, Object> tagDataMap = new LinkedHashMap<>();
            tagDataMap.put("area_cd", locationRow.get("area_cd"));
            tagDataMap.put("train_c_idx", locationRow.get("train_c_idx"));
            tagDataMap.put("major", locationRow.get("major"));
            tagDataMap.put("minor", locationRow.get("minor"));
            line = (String) locationRow.get("line");
            tagDataMap.put("line", line);
            tagDataMap.put("train_p", locationRow.get("train_p"));
            tagDataMap.put("battery", locationRow.get("battery"));
            tagDataMap.put("train_c_cnt", locationRow.get("train_c_cnt"));
            tagDataMap.put("train_c", locationRow.get("train_c"));
            fillMetroInfo(tagDataMap);
        } else {
            // Without location data a scan starts and a cancellable progress dialog is shown;
            // cancelling it finishes the activity through cancelListener.
            this.bleTagScanner.startScan(10100);
            loadingDialog.showProgress("현재 위치를 찾고 있습니다.", true);
            loadingDialog.setCancelListener(cancelListener);
        }
    }

    /**
     * Nothing to load here; train data is requested by loadTrainInfo once fillMetroInfo has a
     * location.
     */
    @Override
    public void loadData() {
    }

    /**
     * 전동차 및 VO 초기화
     * @param tagDataMap 이전 액티비티에서 가져온 위치 정보
     */
    void fillMetroInfo(LinkedHashMap<String,Object> tagDataMap) {
        // Reveals the form areas now that a location is known, then builds a new VO, so a photo
        // path or selection held by an earlier VO is dropped if this runs again.
        scrollView.setVisibility(View.VISIBLE);
        carLayout.setVisibility(View.VISIBLE);
        metroInfo = new MetroDatabaseVO();

        line = (String) tagDataMap.get("line");
        metroInfo.setLine(line);
        metroInfo.setTrainC((String) tagDataMap.get("train_c"));
        metroInfo.setTrainP((String) tagDataMap.get("train_p"));
        metroInfo.parseTrainIndex((String) tagDataMap.get("train_c_idx"));
        metroInfo.parseTrainCnt((String) tagDataMap.get("train_c_cnt"));
        metroInfo.setMac((String) tagDataMap.get("mac"));
        metroInfo.setMajor((String) tagDataMap.get("major"));
        metroInfo.setMinor((String) tagDataMap.get("minor"));
        metroInfo.setBattery((String) tagDataMap.get("battery"));
        // Defaults used until the train-info response arrives: frontGbn −1 makes
        // buildTrainIndicators number the cars in normal order, and status 1 and direction 1 hold
        // until ttcVO overwrites them.
        metroInfo.setFrontGbn(-1);
        metroInfo.setStatus(1);
        metroInfo.setDirection(1);
        // applyCategory needs metroInfo to exist because it writes the type code and index; it
        // already binds the photo buttons, so the next bindPhotoButtons call binds the same views
        // again.
        applyCategory(category);
        bindPhotoButtons();
        // A static field on RouteLabels, so the value applies to every user of that class, not
        // just this screen.
        RouteLabels.fallbackCode = "CA";
        loadTrainInfo();
        LinearLayout row1 = (LinearLayout) findViewById(R.id.layout_row1);
        String lineNumber = line;
        String complaintType = category;
        // The selection row is shown only for lines "5"–"8" with the 질서저해 or 성추행/긴급상황/응급환자
        // category. Example: line "7" with 질서저해 shows it, while line "2" or category 온도조절 hides
        // it. highlightStation repeats this test to decide whether a car tap counts.
        boolean isTargetLine = Arrays.asList("5", "6", "7", "8").contains(lineNumber);
        boolean isTargetComplaint = complaintType.equals("질서저해") || complaintType.equals("성추행/긴급상황/응급환자");
        row1.setVisibility(isTargetLine && isTargetComplaint ? View.VISIBLE : View.GONE);
    }

    // 민원구분 카테고리 적용
    private void applyCategory(String selectedCategory) {
        TextView categoryTitleTextView = (TextView) findViewById(R.id.txt_title);
        categoryTitleTextView.setText(selectedCategory);
        category = selectedCategory;
        // Every category change resets the first-group index to 0, so a submit without tapping a
        // checkbox uses the first subcategory of the new type.
        metroInfo.setCheckIndex1(0);

        // 선택된 카테고리에 따라서 콘텐츠 변경

        int layoutResourcedId;
        // Each known label selects a form layout, the checkbox ids in it and a type code:
        // 성추행/긴급상황/응급환자 → complain_report3 and "100" with groups of 4 and 2, 온도조절 →
        // complain_report1 and "200", 질서저해 → complain_report2 and "300" with 8 boxes, 안내방송 →
        // complain_report6 and "400", 시설물 → complain_report4 and "500", 환경민원 → complain_report5
        // and "600". The type code keys the subcategory table on submit.
        if (selectedCategory.equals("성추행/긴급상황/응급환자")) {
            layoutResourcedId = R.layout.complain_report3;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2,
                    R.id.btnRadio3, R.id.btnRadio4};
            selectedBtn_id2 = new int[]{R.id.btnRadio5, R.id.btnRadio6};
            metroInfo.setComplaintType("100");
        } else if (selectedCategory.equals("온도조절")) {
            layoutResourcedId = R.layout.complain_report1;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2};
            selectedBtn_id2 = null;
            metroInfo.setComplaintType("200");
        } else if (selectedCategory.equals("질서저해")) {
            layoutResourcedId = R.layout.complain_report2;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2,
                    R.id.btnRadio3, R.id.btnRadio4, R.id.btnRadio5,
                    R.id.btnRadio6, R.id.btnRadio7, R.id.btnRadio8};
            selectedBtn_id2 = null;
            metroInfo.setComplaintType("300");
        } else if (selectedCategory.equals("안내방송")) {
            layoutResourcedId = R.layout.complain_report6;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2, R.id.btnRadio3};
            selectedBtn_id2 = null;
            metroInfo.setComplaintType("400");
        } else if (selectedCategory.equals("시설물")) {
            layoutResourcedId = R.layout.complain_report4;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2,
                    R.id.btnRadio3, R.id.btnRadio4};
            selectedBtn_id2 = null;
            metroInfo.setComplaintType("500");
        } else if (selectedCategory.equals("환경민원")) {
            // Only this branch also replaces the screen title.
            super.setTitleText("환경민원");
            layoutResourcedId = R.layout.complain_report5;
            selectedBtn_id = new int[]{R.id.btnRadio1, R.id.btnRadio2,
                    R.id.btnRadio3, R.id.btnRadio4};
            selectedBtn_id2 = null;
            metroInfo.setComplaintType("600");
        } else {
            // An unknown label clears both the type code and the category field.
            layoutResourcedId = 0;
            metroInfo.setComplaintType("");
            category = "";
        }

        // Clearing first matters: every form reuses ids such as btnRadio1 and editText1, and
        // findViewById returns the first match it finds, so an old form left in place could answer
        // the lookups below.
        frameLayCon.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the form gets default layout params when it is added to
        // the frame.
        View v = inflater.inflate(layoutResourcedId, null); // 카테고리별 컨텐츠 레이아웃
        frameLayCon.addView(v);

        // 상세설명 글자수 체크
        identifyingInfo = (EditText) findViewById(R.id.editText1);  // 질서저해 인상착의
        // editText1 exists only in some forms; when it is absent no counter is attached and
        // txtCount keeps its previous reference.
        if (identifyingInfo != null) {
            txtCount = (TextView) findViewById(R.id.txt_comment_info_count);
            identifyingInfo.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A length over mMaxLength shows an alert on every change and leaves the
                    // counter as it was; the text itself is kept. Example: at 30 characters the
                    // counter reads (30/30자), and typing a 31st shows the alert.
                    int _Length = s.toString().length();
                    if (_Length > mMaxLength) {
                        // onStop may have cleared dlgHelper, so it is recreated before use.
                        if (dlgHelper == null)
                            dlgHelper = new MessageDialog(mContent);
                        dlgHelper.showAlert("알림", mMaxLength + "자 이상 입력할 수 없습니다.", 2);
                    } else {
                        txtCount.setText("(" + s.toString().length() + "/" + mMaxLength + "자)");
                    }
                }

            });
        }

        bindCheckBoxes();
        // 카테고리 적용시 갤러리/카메라/썸네일/이미지삭제 버튼 리스너 설정
        bindPhotoButtons();
    }

    /**
     * Turns each group into single-choice boxes. Each box's id is replaced by its position in the
     * group (0, 1, ...), which the click handler compares and stores; after this the boxes can no
     * longer be found by their resource ids, and both groups share ids 0 and 1.
     */
    private void bindCheckBoxes() {
        // 체크박스 단일 선택 처리
        cb_list = new ArrayList<CheckBox>();
        for (int imax = 0; imax < selectedBtn_id.length; imax++) {
            CheckBox cb = (CheckBox) findViewById(selectedBtn_id[imax]);
            cb.setId(imax);
            cb_list.add(imax, cb);

            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Walks the whole group: the tapped box is checked and its position stored as
                    // checkIndex1, and every other box is unchecked. Tapping a box that is already
                    // checked keeps it checked, because setChecked(true) runs after the click
                    // toggled it off.
                    CheckBox localCB = (CheckBox) v;
                    for (int imax = 0; imax < cb_list.size(); imax++) {
                        CheckBox cb_repeat = (CheckBox) cb_list.get(imax);
                        if (v.getId() == cb_repeat.getId()) { // ID가 같으면
                            cb_repeat.setChecked(true); // 체크표시하자
                            // 응급환자 선택 시 두번째 그룹의 두번째 항목 선택
                            if (null != cb_list2) {
                                // When cb_list2 is set, picking the box labelled 응급환자 checks its
                                // second entry and any other pick checks its first; this changes
                                // only the boxes, and checkIndex2 is stored by the second group's
                                // own handler.
                                if (cb_repeat.getText().equals("응급환자")) {
                                    cb_list2.get(0).setChecked(false);
                                    cb_list2.get(1).setChecked(true);
                                } else {
                                    cb_list2.get(0).setChecked(true);
                                    cb_list2.get(1).setChecked(false);
                                }
                            }

                            metroInfo.setCheckIndex1(localCB.getId());
                        } else {
                            cb_repeat.setChecked(false); // ID와 다르면
                            // 체크표시 해제
                        }
                        // Removing the box and inserting it again at the same index leaves the
                        // list unchanged.
                        cb_list.remove(imax);
                        cb_list.add(imax, cb_repeat);
                    }
                }
            });
        }

        // 두번째 체크박스 그룹 (성추행)
        if (selectedBtn_id2 != null) {
            // Same single-choice handling for the second group, storing the tapped position as
            // checkIndex2.
            cb_list2 = new ArrayList<CheckBox>();
            for (int imax = 0; imax < selectedBtn_id2.length; imax++) {
                CheckBox cb = (CheckBox) findViewById(selectedBtn_id2[imax]);
                cb.setId(imax);
                cb_list2.add(imax, cb);

                cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox localCB = (CheckBox) v;
                        for (int imax = 0; imax < cb_list2.size(); imax++) {
                            CheckBox cb_repeat = (CheckBox) cb_list2.get(imax);
                            if (v.getId() == cb_repeat.getId()) { // ID가 같으면
                                cb_repeat.setChecked(true); // 체크표시하자

                                metroInfo.setCheckIndex2(localCB.getId());
                            } else {
                                cb_repeat.setChecked(false); // ID와 다르면
                                // 체크표시 해제
                            }
                            cb_list2.remove(imax);
                            cb_list2.add(imax, cb_repeat);
                        }
                    }
                });
            }
        }
    }

    /**
     * Each category inflate creates new views, so listeners must be attached again. The situation
     * field is bound only for 성추행/긴급상황/응급환자, and the gallery, camera, thumbnail and delete views
     * only for the four categories that carry a photo; 온도조절 and 안내방송 bind nothing here.
     */
    private void bindPhotoButtons() {
        // 카테고리 선택할 때마다 레이아웃이 바뀌므로 적용된 카테고리별로 리스너 새로 붙여줘야 함
        if (category.equals("성추행/긴급상황/응급환자")) {
            medicalHistoryLabel = (EditText) findViewById(R.id.current_situation);
            medicalHistoryLabel.setOnClickListener(this);
        }

        // 성추행+시설물+환경민원+질서저해에서만 사용하는 갤러리+사진 버튼
        if (category.equals("성추행/긴급상황/응급환자") || category.equals("시설물")
                || category.equals("환경민원") || category.equals("질서저해")) {

            btnGalleray = (Button) findViewById(R.id.btnGallery);
            btnGalleray.setOnClickListener(this);
            btnCamera = (Button) findViewById(R.id.btnCamera);
            btnCamera.setOnClickListener(this);
            img = (ImageView) findViewById(R.id.img);
            img.setOnClickListener(this);
            btnImgDelete = (Button) findViewById(R.id.btnDelete);
            btnImgDelete.setOnClickListener(this);
        }
    }

    /**
     *  release resource when finished activity.
     */
    @Override
    public void releaseResources() {
        // Removing pending posts first keeps a queued receipt dialog from running against the
        // fields nulled below.
        handler.removeCallbacksAndMessages(null);
        dlgHelper = null;

        comPhon = null;
        btnMap = null;
        txtMetro = null;
        categoryLayout = null;
        overlayLayout = null;
        overlayImage = null;
        frameLayCon = null;
        btnSubmit = null;
        btnCancel = null;
        btnShare = null;
        scrollView = null;
        metroInfo = null;

        // Resets the BLE scanner created in initScreen.
        if (this.bleTagScanner != null) {
            this.bleTagScanner.reset();
        }
    }

    /**
     * 신고하기
     * @param isTtc TTC 데이터를 이용하고 있는지 구분
     */
    private void submitComplaint(boolean isTtc) {
        String smsMsg = "";
        try {
            // A line that is not plain integer text throws here and lands in the catch block
            // below.
            int _line = Integer.parseInt(metroInfo.getLine());
            if (isTtc) {
                // The first centre's alternate phone becomes the receipt value that is passed on
                // to showReceiptAndFinish.
                smsMsg = comPhon.findCenter(ContactCenter.centerNameFirst).getAltPhone();
                if(photo != null){
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // BitmapFactory samples only by powers of two, rounding down, so 6 acts as 4:
                    // a 4000×3000 photo decodes to about 1000×750 before JPEG compression at
                    // quality 100.
                    opt.inSampleSize = 6; // 이미지 사진 6분의 1
                    Bitmap bit = BitmapFactory.decodeFile(photo, opt);

                    if(bit != null){
                        recieptNo = smsMsg;
                        final String phptoTitle = complainNo;
                        String nUrl = "";
                        String line_id = metroInfo.getLine();
                        // Mid-range line codes go to base URL 1 and all others to base URL 0;
                        // loadTrainInfo and onSubmitClick use the same switch, so for one line the
                        // upload goes to the same server as the complaint.
                        if( true == DataUtil.isMidRangeCode(line_id)) {
                            nUrl = new SubwayApi().getBaseUrl(1) + "/api/12010.do?cpNo=" + complainNo;
                        }else {
                            nUrl = new SubwayApi().getBaseUrl(0) + "/api/12010.do?cpNo=" + complainNo;
                        }

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        // The JPEG bytes are sent as the multipart field complainImg, with the
                        // complaint number plus .jpg as the file name.
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
                        byte[] byte_arr = stream.toByteArray() ;

                        // 이미지 확장자는 jpg
                        MultipartBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("complainImg", phptoTitle+".jpg",
                                        RequestBody.create(MediaType.parse("image/*"), byte_arr))
                                .build() ;

                        Request request = new Request.Builder()
                            .url(nUrl)
                            .post(requestBody)
                            .build() ;

                        OkHttpClient client = new OkHttpClient() ;

                        Call call = client.newCall(request) ;

                        // OkHttp runs these callbacks off the UI thread, so both switch to it;
                        // failure adds a toast and success logs the body, but both end by showing
                        // the receipt.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                CSLog.d("HttpFIleUpload", "onFailure: " + e.toString()) ;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "사진 업로드에 실패하였습니다.",Toast.LENGTH_SHORT).show();
                                        showReceiptAndFinish(recieptNo) ;       // 실패해도 접수번호 노출
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                CSLog.d("HttpFIleUpload", "onResponse: " + response.body().string());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showReceiptAndFinish(recieptNo);
                                    }
                                });
                            }
                        });

                    }else{
                        // An image that cannot be decoded skips the upload but still shows the
                        // receipt.
                        Toast.makeText(this, "이미지 정보를 가져올 수 없습니다.",Toast.LENGTH_SHORT).show();
                        showReceiptAndFinish(smsMsg); // 이미지 확인에 실패해도 접수번호 노출
                    }
                }else{
                    showReceiptAndFinish(smsMsg);
                }

            } else if (_line == 1 || _line == 3 || _line == 4) {
                // Type "100" with first index 0–2 opens a contact dialog and returns early, which
                // skips the completion logs below; index 3 shows a toast, goes through
                // shareComplaint, whose own condition decides whether an SMS opens, and finishes.
                if(metroInfo.getComplaintType().equals("100")){ // 성추행/긴급상황 1,3,4호선
                    if(metroInfo.getCheckIndex1() == 0 || metroInfo.getCheckIndex1() == 1 || metroInfo.getCheckIndex1() == 2){

                        dlgHelper.showContactDialog("긴급상황(성추행) 민원신고",
                                "현재 탑승하신 전동차는 경찰 또는 철도경찰대로 전화신고 가능합니다.",
                                "112"
                        );
                        dlgHelper.setResultListener(finishOnDismissListener);
                        return;

                    }else if(metroInfo.getCheckIndex1() == 3){

                        Toast.makeText(getApplicationContext(), "코레일 SMS 문자서비스(1544-7769)로 접수 되었습니다.", Toast.LENGTH_SHORT).show();

                        smsMsg = comPhon.findCenter(ContactCenter.centerNameFifth).getAltPhone();
                        shareComplaint(smsMsg);
                        finish();
                    }

                }else if(metroInfo.getComplaintType().equals("300")){ // 질서저해 1,3,4호선

                    // Type "300" on these lines always opens a contact dialog and returns.
                    dlgHelper.showContactDialog("알림",
                        "질서저해\n\n현재 탑승하신 전동차는 가람도시철도 또는 철도경찰대로 전화신고 가능합니다.",
                        "korail"
                    );
                    dlgHelper.setResultListener(finishOnDismissListener);
                    return;

                }else{
                    // 1,3,4호선 나머지 민원
                    Toast.makeText(getApplicationContext(), "코레일 SMS 문자서비스(1544-7769)로 접수 되었습니다.", Toast.LENGTH_SHORT).show();

                    // Remaining types show a toast, go through shareComplaint and finish.
                    smsMsg = comPhon.findCenter(ContactCenter.centerNameFifth).getAltPhone();
                    shareComplaint(smsMsg);
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "해당 열차정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                finish();
            }

            CSLog.i(TAG, "신고완료=========================================================");
            CSLog.i(TAG, "신고완료 isTtc :: " + isTtc);
            CSLog.i(TAG, "신고완료 isPolice :: " + false);
            CSLog.i(TAG, "신고완료 line :: " + _line);
            CSLog.i(TAG, "신고완료 mStrPhotoPath :: " + photo);
        } catch (Exception e) {
            // On any exception the message gets an error marker and goes through shareComplaint;
            // the screen stays open and shows a long toast.
            CSLog.e(TAG,e.toString()) ;
            smsMsg = "[접수중오류]" + comPhon.findCenter(ContactCenter.centerNameFirst).getAltPhone();
            shareComplaint(smsMsg);
            Toast.makeText(this, "접수중 오류가 발생해습니다.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 권한 요청 결과 콜백
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CSLog.d(TAG, "권한 " + requestCode + " :: " + permissions + "::" + grantResults.length);
        // One denied permission shows a toast and stops; when every result is granted the camera
        // starts. An empty result array, as the platform delivers for an interrupted request,
        // skips the loop and starts the camera.
        if (requestCode == PERMISSION_CODE) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "권한을 허용하셔야 기능을 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            launchCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 사진
        if (photo != null) {
            // initScreen reads back this photo key; the train fields below are stored under
            // EXTRA_ETC_ keys, with counts and indexes turned into strings.
            outState.putString("EXTRA_PHOTO_PATH", photo);
        }

        if (metroInfo != null) {
            outState.putString("EXTRA_ETC_METRO_TRAIN_C", metroInfo.getTrainC());
            outState.putString("EXTRA_ETC_METRO_LINE", metroInfo.getLine());
            outState.putString("EXTRA_ETC_METRO_TRAIN_C_CNT", metroInfo.getTrainCnt() + "");
            outState.putString("EXTRA_ETC_METRO_TRAIN_IDX", metroInfo.getTrainIndex() + "");
            outState.putString("EXTRA_ETC_METRO_TRAIN_Y", metroInfo.getTrainY());
            outState.putString("EXTRA_ETC_METRO_TRAIN_P", metroInfo.getTrainP());
            outState.putString("EXTRA_ETC_METRO_START_NM", metroInfo.getStartStnNm());
            outState.putString("EXTRA_ETC_METRO_END_NM", metroInfo.getEndStnNm());
            outState.putInt("EXTRA_ETC_METRO_DIR", metroInfo.getDirection());
            outState.putInt("EXTRA_ETC_METRO_STS", metroInfo.getStatus());
            outState.putString("EXTRA_ETC_COMPLAINT_TYPE", metroInfo.getComplaintType());
            outState.putInt("EXTRA_ETC_METRO_CHECK1_INDEX", metroInfo.getCheckIndex1());
            outState.putInt("EXTRA_ETC_METRO_CHECK2_INDEX", metroInfo.getCheckIndex2());

            // The complaint text is saved only when one has been set.
            if(null != metroInfo.getComplaintInfo()) {
                outState.putString("EXTRA_ETC_METRO_COMPLAINT_TXT", metroInfo.getComplaintInfo());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed and dlgHelper cleared when the screen stops; onSubmitClick and the
        // text watcher recreate it on demand, and showReceiptAndFinish skips the receipt while it
        // is null.
        if (dlgHelper != null) {
            dlgHelper.dismiss();
            dlgHelper = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            dlgHelper = null;
        }
    }

    /**
     * 버튼 클릭 이벤트.
     * 신고하기, 공유하기, 사진, 카테고리 선택
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // 신고하기
            case R.id.btn_complaint:
                // Validation and the server request happen in onSubmitClick; submitComplaint runs
                // only after the server accepts.
                onSubmitClick();
                break;
            // 공유하기
            case R.id.btn_share:
                // 공유하기에 사용될 열차 정보
                String train_info = (String) txtMetro.getText();
                // ACTION_SEND 액션을 가진 Intent를 생성
                intent = new Intent(android.content.Intent.ACTION_SEND);
                // Shares plain text made of the line and the current txtMetro text, plus a
                // TRAIN_DATA bundle with the car code, car count and car index as strings.
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "또타지하철");
                String message = "공유 : " + metroInfo.getLine() + train_info
                        + "\n\n[또타지하철]\nhttps://play.google.com/store/apps/details?id=com.example.safety_keeper";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

                Bundle data = new Bundle();
                data.putString("TRAIN_C", metroInfo.getTrainC());
                data.putString("TRAIN_P", metroInfo.getTrainP());
                data.putString("LINE", metroInfo.getLine());
                data.putString("TRAIN_CNT", metroInfo.getTrainCnt() + "");
                data.putString("TRAIN_INX",metroInfo.getTrainIndex() + "");
                intent.putExtra("TRAIN_DATA",data);
                startActivity(Intent.createChooser(intent, "공유하기"));

                break;

            // 민원 카테고리 변경
            case R.id.category_layout:
                // Keeps the keyboard hidden while the picker is open. The six [index, label] pairs
                // use exactly the labels applyCategory recognises, and onOptionSelected applies
                // the label at position 1.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                ArrayList<String[]> items = new ArrayList<>();
                items.add(new String[]{"0", "온도조절"});
                items.add(new String[]{"1", "안내방송"});
                items.add(new String[]{"2", "시설물"});
                items.add(new String[]{"3", "환경민원"});
                items.add(new String[]{"4", "질서저해"});
                items.add(new String[]{"5", "성추행/긴급상황/응급환자"});

                overlayLayout.setVisibility(View.VISIBLE);
                overlayImage.setVisibility(View.VISIBLE);
                // The backdrop image consumes every touch so the form behind it cannot be used
                // while the list is open.
                overlayImage.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true; // 뒤쪽 화면으로 터치 전달 차단
                    }
                });

                OptionListFragment optionListFragment = new OptionListFragment();
                optionListFragment.setListener(this);
                optionListFragment.setItems(items);

                // The fragment replaces whatever is in overlayLayout and goes on the back stack;
                // hideOverlay later empties the container.
                getSupportFragmentManager().beginTransaction().replace(overlayLayout.getId(), optionListFragment)
                        .addToBackStack(null).commit();
                break;

            // 선택 종료
            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnGallery:
                // Picks an image from the shared media store; the result returns to
                // onActivityResult under GALLERY_REQUEST, and no runtime permission is requested
                // first.
                Intent intent1 = new Intent(Intent.ACTION_PICK);
                intent1.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                intent1.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, GALLERY_REQUEST);
                break;

            case R.id.btnCamera:
                // From API 33 the camera needs READ_MEDIA_IMAGES and CAMERA, below that the two
                // external-storage permissions and CAMERA; if any is missing the whole set is
                // requested and launchCamera runs from onRequestPermissionsResult instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {	// API 33 이상시.
                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {	// 접근 허가 상태.
                        launchCamera();
                    } else {	// 접근 허가가 없는 상태, 권한 요청을 한다.
                        String[] permissionArr = new String[]{	// 요청할 권한 목록을 설정
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.CAMERA
                        };
                        requestPermissions(permissionArr, CAMERA_REQUEST);
                    }
                } else {	// API 32 이하시.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {	// 접근 허가 상태.
                        launchCamera();
                    } else {	// 접근 허가가 없는 상태, 권한 요청을 한다.
                        String[] permissionArr = new String[] {	// 요청할 권한 목록을 설정
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        };
                        requestPermissions(permissionArr, CAMERA_REQUEST);
                    }
                }
                break;

            case R.id.btnDelete:
                // Only forgets the path and hides the thumbnail; the file stays on disk, and
                // clearPhotoCache deletes the files in the shared safetykeeper folder at the next
                // camera launch.
                metroInfo.setPhotoPath(null);
                photo = null;
                this.img.setVisibility(View.GONE);
                break;

            case R.id.current_situation:
                // Scrolls the form to the bottom 300 ms after the situation field is tapped.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);

                    }
                }, 300);
                break;

            case R.id.img:
                // Opens the full-size viewer with the local file path under the "url" key.
                Intent scaleIntent = IntentFactory.getInstance().createIntent(this, ScaleImageActivity.class);
                scaleIntent.putExtra("stationName", "사진");
                scaleIntent.putExtra("url", photo);
                startActivity(scaleIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 사진 촬영 및 갤러리 선택 결과
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CSLog.d(TAG, "resultCode :: " + resultCode + " , " + requestCode + " : " + data + " : " + photo);
        // Camera results rely on photo already holding the target path from launchCamera or from
        // restored state. Gallery results replace it with the resolved file path, which can be an
        // empty string, while the thumbnail loads from the Uri itself and still appears. A result
        // that is neither OK nor cancelled clears the photo.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                if (metroInfo != null) {
                    metroInfo.setPhotoPath(photo);
                    img.setVisibility(View.VISIBLE);
                    Glide.with(img.getContext()).load(photo).dontAnimate().into(img);
                }
            } else if (requestCode == GALLERY_REQUEST) {
                photo = resolvePath(this, data.getData());
                metroInfo.setPhotoPath(photo);
                img.setVisibility(View.VISIBLE);
                Glide.with(img.getContext()).load(data.getData()).dontAnimate().into(img);
            }
        } else if (resultCode != RESULT_CANCELED) {
            metroInfo.setPhotoPath(null);
            photo = null;
        }
    }

    /**
     * 카테고리 선택 리스너
     */
    @Override
    public void onOptionSelected(String[] item) {
        // The overlay is closed in every case; a null item means nothing was picked, so the
        // category stays as it was.
        hideOverlay();

        if (item != null) {
            applyCategory(item[1]);
        }
    }

    /**
     * Deletes plain files, not folders, in the safetykeeper folder and in DCIM/.thumbnails on
     * shared storage; listFiles returns null for a missing or unreadable folder, which is then
     * skipped. launchCamera calls this first, so an earlier photo kept in the shared folder is
     * gone before the next one is taken.
     */
    private void clearPhotoCache() {
        File path;
        File[] files;
        int length;

        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/safetykeeper";
        path = new File(localPath);
        files = path.listFiles();
        if (files != null) {
            length = files.length;
            for (int i = 0; i < length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }

        localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.thumbnails";
        path = new File(localPath);
        files = path.listFiles();
        if (files != null) {
            length = files.length;
            for (int i = 0; i < length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 민원 제목 문자열 생성
     * @param vo 열차 정보
     * @param category 민원 카테고리
     * @param withLine 호선/운행 정보 포함 여부
     * @param cpNo 접수번호
     */
    private String buildComplaintTitle(MetroDatabaseVO vo, String category, boolean withLine, String cpNo) {
        AccidentCodeTable codeTable = new AccidentCodeTable();
        // The normalized train code decides the format: when it equals "0000" the title leaves out
        // the route and train code. The detail label is element 1 of the subcategory entry for
        // metroInfo's type code and first index.
        String trainNo = DataUtil.normalizeCodeForType(vo.getLine(), vo.getDirection(), vo.getTrainY());
        String detail = codeTable.getSubcategories().get(metroInfo.getComplaintType()).get(metroInfo.getCheckIndex1())[1];
        String title;
        if (withLine) {
            if (trainNo.equals("0000")) {
                title = category + "/" + detail + " [" + vo.getLine() + "호선 " + vo.getTrainC() + "호차]";
            } else {
                title = category + "/" + detail + " [" + vo.getLine() + "호선 " + vo.getStartStnNm() + "→" + vo.getEndStnNm() + "("
                        + RouteLabels.buildRouteText(vo.getStartStnNm(), vo.getEndStnNm(), vo.getStatus()) + "), "
                        + vo.getTrainC() + "호차, " + trainNo + "열차]";
            }
        } else if (trainNo.equals("0000")) {
            title = category + "/" + detail + " [" + vo.getTrainC() + "호차]";
        } else {
            title = category + "/" + detail + " [" + vo.getTrainC() + "호차, " + trainNo + "열차]";
        }
        // A non-empty cpNo appends its characters 10 to 14, so a 15-character cpNo adds its last
        // five as " (No.xxxxx)"; a non-empty cpNo shorter than 15 throws.
        return !cpNo.equals("") ? title + " (No." + cpNo.substring(10, 15) + ")" : title;
    }

    /**
     * SMS 문자 보내기 (성추행/긴급상황 민원)
     * @param smsMsg sms 문자
     */
    private void shareComplaint(String smsMsg) {
        // The SMS opens only for complaint type 100 with first-group index 0–2. Every other
        // combination does nothing. The recipient comes from the sixth contact center's alternate phone
        // field.
        if (metroInfo.getComplaintType().equals("100") && (metroInfo.getCheckIndex1() == 0 || metroInfo.getCheckIndex1() == 1 || metroInfo.getCheckIndex1() == 2)) {
            // The SMS text is the app prefix plus the full title with line, route and complaint
            // number.
            String message = "[또타지하철] " + buildComplaintTitle(metroInfo, category, true, complainNo);

            // 사진이 있으면 표시
            if (photo != null) {
                // A text marker only; the picture itself is not attached to the SMS.
                message += "[사진있음]";
            }

            Intent smsIntentShare = intentHelper.createSmsIntentWithBody(comPhon.findCenter(ContactCenter.centerNameSixth).getAltPhone(), message);
            startActivity(smsIntentShare);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches only while the overlay backdrop is visible and lets them pass
        // otherwise.
        return overlayImage.getVisibility() == View.VISIBLE;
    }

    /**
     * 카테고리 선택 overlay 숨김
     */
    private void hideOverlay() {
        // Removing the overlay's child views takes the list fragment's view off the screen.
        overlayImage.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.removeAllViews();
    }

    /**
     * 열차 칸 위치 정보 표시
     * 전동차 칸 리스트 및 칸갯수 추출(selectedCarData :: 선두 방향에 따라 순서 변경).
     * @param metroInfo
     */
    private void buildTrainIndicators(MetroDatabaseVO metroInfo) {
        // This local carLayout is the car strip (layout_train_cars), not the carLayout field.
        // getTrainCnt holds the last car's index, so the count is one more; trainIndex is the
        // zero-based car the user is in, as TrainCalculator returns it for the line.
        LinearLayout carLayout = (LinearLayout) findViewById(R.id.layout_train_cars);
        int lastCar = metroInfo.getTrainCnt();
        int trainCount = lastCar + 1;
        int trainIndex = TrainCalculator.calculateTrainIndex(metroInfo.getLine(), metroInfo.getTrainIndex());

        String trainNum = "";
        ArrayList<Integer> selectedCarData = new ArrayList<Integer>();
        int selectedCar = 0;

        int front = metroInfo.getFrontGbn();

        CSLog.d(TAG,"선두차 : "+  metroInfo.getFrontGbn() + " , dir:  "+ metroInfo.getDirection() + " , sts : "+metroInfo.getStatus() + " , count : " + trainCount );
        CSLog.d(TAG,"trainCount :: "+trainCount +" , trainIndex  : "+trainIndex);

        if( true == DataUtil.isMidRangeCode(metroInfo.getLine())) {
            if (metroInfo.getFrontGbn() == 1) {
                front = 0;
            } else if (metroInfo.getFrontGbn() == 0) {
                front = 1;
            }
        }else {
            if (metroInfo.getDirection() == 1 || metroInfo.getDirection() == 2) {
                if (metroInfo.getFrontGbn() == 0) {
                    front = 0;
                } else if (metroInfo.getFrontGbn() == 9) {
                    front = 1;
                }
            } else if (metroInfo.getDirection() == 3 || metroInfo.getDirection() == 4) {
                if (metroInfo.getFrontGbn() == 0) {
                    front = 0;
                } else if (metroInfo.getFrontGbn() == 3) {
                    front = 1;
                }
            } else if (metroInfo.getDirection() == 5 || metroInfo.getDirection() == 6) {
                if (metroInfo.getFrontGbn() == 0) {
                    front = 0;
                } else if (metroInfo.getFrontGbn() == 5) {
                    front = 1;
                }
            }
        }

        // Builds the label for each car. Normal order (front 0 or −1) gives 1..trainCount with the
        // current car labelled trainIndex+1; reverse order gives trainCount down to 0, and since
        // only trainCount labels are used, 0 is never shown. Example: 10 cars with trainIndex 2 →
        // 10, 9, 8, … 1 and selectedCar 8. Any other front leaves the list empty, so the cars fall
        // back to 1..n and selectedCar stays 0.
        if (front == 0 || front == -1) {
            // 정상순서
            for (int i = 0; i < trainCount; i++) {
                selectedCarData.add(i + 1);
                if (i == trainIndex) {
                    selectedCar = (i + 1);
                }
            }
        } else if (front == 1) {
            // 역순
            for (int i = trainCount; i >= 0; i--) {
                selectedCarData.add(i);
                if (i == trainIndex) {
                    selectedCar = (trainCount - trainIndex);
                }
            }
        }

        TextView station_name = (TextView) findViewById(R.id.textView4);
        ImageView selectedTrain = null;
        for (int i = 0; i < trainCount; i++) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.car_list, null);

            final RelativeLayout relLay = (RelativeLayout) linearLayout.findViewById(R.id.rel);
            // Screen readers hear the car's position in the strip, e.g. "10칸 중,3번째", regardless of
            // whether the visible labels are reversed.
            relLay.setContentDescription(trainCount + "칸 중," + (i + 1) + "번째");

            final ImageView train_left = (ImageView) linearLayout.findViewById(R.id.train_left);
            final ImageView train_right = (ImageView) linearLayout.findViewById(R.id.train_right);

            ImageView my_train = (ImageView) linearLayout.findViewById(R.id.my_train);
            // The pointer is shown on the car at trainIndex; if trainIndex falls outside
            // 0..trainCount−1 no pointer is found and the initial label is never placed.
            if (i == trainIndex) {
                my_train.setVisibility(View.VISIBLE);
                selectedTrain = my_train;
            }
            final TextView train_num = (TextView) linearLayout.findViewById(R.id.train_num);
            final TextView train_num2 = (TextView) linearLayout.findViewById(R.id.train_num2);
            boolean isAccessibilityEnabled = AccessibilityUtil.isTalkBackEnabled(this);
            if (isAccessibilityEnabled) {
                train_num.setTextColor(Color.parseColor("#333333"));
                train_num2.setTextColor(Color.parseColor("#333333"));
            }

            // The label comes from selectedCarData when it has an entry for this position,
            // otherwise it is the position plus one.
            if (!selectedCarData.isEmpty() && i < selectedCarData.size()) {
                trainNum = String.valueOf(selectedCarData.get(i));
            } else {
                trainNum = String.valueOf(i + 1);
            }

            train_num.setText(trainNum);
            train_num2.setText(trainNum);
            // highlightStation reads this tag as the chosen car number, so in reverse order a
            // tapped car reports its reversed label.
            relLay.setTag(trainNum); // 칸 선택 시 칸 번호로 사용

            // The listener receives this activity and the strip views; forwardHighlight gives it a
            // public route to highlightStation.
            relLay.setOnClickListener(new ComplainReportClickListener(this, trainCount, carLayout, linearLayout, station_name));

            // In normal order the start and end station names go into the previous/next labels
            // swapped, while reverse order keeps them as given; both are set again on every pass
            // with the same values.
            if (front == 0) { // 정상순서

                tvStart.setText(metroInfo.getEndStnNm());
                tvStart.setContentDescription("이전역," + metroInfo.getEndStnNm());
                tvEnd.setText(metroInfo.getStartStnNm());
                tvEnd.setContentDescription("다음역," + metroInfo.getStartStnNm());

                // In normal order the first car always gets a green image drawn into train_right;
                // any other car gets yellow at trainIndex, white next to it and dark elsewhere.
                if (i == 0) { //처음
                    if (i == trainIndex) {
                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_green_light).dontAnimate().into(train_right);

                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);
                        train_num.setX(20);
                    } else if (i == (trainIndex - 1)) {

                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_end_green_light).dontAnimate().into(train_right);

                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);

                    } else if (i == 0) {

                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_start_green_light).dontAnimate().into(train_right);

                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    }
                    carLayout.addView(linearLayout);
                } else {
                    if (i == trainIndex) {
                        if (i == lastCar) {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_yellow_dark).dontAnimate().into(train_left);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_yellow_dark).dontAnimate().into(train_left);
                        }
                    } else if (i == (trainIndex + 1)) {
                        if (i == lastCar) {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                        }

                    } else if (i == (trainIndex - 1)) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);

                    } else if (i == lastCar) { // 마지막
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_dark).dontAnimate().into(train_left);
                    } else { // 중간
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_dark).dontAnimate().into(train_left);
                    }

                    carLayout.addView(linearLayout);
                }
            } else if (front == 1) { // 역순

                tvStart.setText(metroInfo.getStartStnNm());
                tvStart.setContentDescription("이전역," + metroInfo.getStartStnNm());
                tvEnd.setText(metroInfo.getEndStnNm());
                tvEnd.setContentDescription("다음역," + metroInfo.getEndStnNm());

                // In reverse order the first car draws into train_left (yellow when current, white
                // when just before it, dark otherwise), and the last car switches to train_right
                // for its end image unless it sits just before trainIndex.
                if (i == 0) {
                    if (i == trainIndex) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_yellow_dark).dontAnimate().into(train_left);
                    } else if (i == (trainIndex - 1)) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    } else if (i == 0) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_dark).dontAnimate().into(train_left);
                    } else {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    }
                    carLayout.addView(linearLayout);

                } else {
                    if (i == trainIndex) {

                        if (i == lastCar) {
                            train_left.setVisibility(View.GONE);
                            train_right.setVisibility(View.VISIBLE);
                            Glide.with(train_right.getContext()).load(R.raw.train_end_yellow_light).dontAnimate().into(train_right);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_yellow_dark).dontAnimate().into(train_left);
                        }
                    } else if (i == (trainIndex + 1)) {

                        if (i == lastCar) {
                            train_left.setVisibility(View.GONE);
                            train_right.setVisibility(View.VISIBLE);
                            Glide.with(train_right.getContext()).load(R.raw.train_start_white_light).dontAnimate().into(train_right);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                        }
                    } else if (i == (trainIndex - 1)) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    } else if (i == lastCar) {
                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_end_dark).dontAnimate().into(train_right);
                    } else {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_dark).dontAnimate().into(train_left);
                    }

                    carLayout.addView(linearLayout);
                }

            } else { // 선두 정보를 알 수 없는 경우

                // An unknown front, such as the −1 default, keeps the normal numbering from above
                // but uses the normal-order images for the first car and the reverse-order images
                // for the rest, and leaves the station labels untouched.
                if (i == 0) { // 처음
                    if (i == trainIndex) {
                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_green_light).dontAnimate().into(train_right);
                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);
                        train_num.setX(20);
                    } else if (i == (trainIndex - 1)) {

                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_end_green_light).dontAnimate().into(train_right);

                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);

                    } else if (i == 0) {

                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_start_green_light).dontAnimate().into(train_right);

                        train_num.setVisibility(View.GONE);
                        train_num2.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    }
                    carLayout.addView(linearLayout);
                } else {
                    if (i == trainIndex) {
                        if (i == lastCar) {

                            train_left.setVisibility(View.GONE);
                            train_right.setVisibility(View.VISIBLE);
                            Glide.with(train_right.getContext()).load(R.raw.train_end_yellow_light).dontAnimate().into(train_right);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_yellow_dark).dontAnimate().into(train_left);
                        }
                    } else if (i == (trainIndex + 1)) {

                        if (i == lastCar) {
                            train_left.setVisibility(View.GONE);
                            train_right.setVisibility(View.VISIBLE);
                            Glide.with(train_right.getContext()).load(R.raw.train_start_white_light).dontAnimate().into(train_right);
                        } else {
                            Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                        }
                    } else if (i == (trainIndex - 1)) {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_white_dark).dontAnimate().into(train_left);
                    } else if (i == lastCar) {
                        train_left.setVisibility(View.GONE);
                        train_right.setVisibility(View.VISIBLE);
                        Glide.with(train_right.getContext()).load(R.raw.train_end_dark).dontAnimate().into(train_right);
                    } else {
                        Glide.with(train_left.getContext()).load(R.raw.train_middle_dark).dontAnimate().into(train_left);
                    }

                    carLayout.addView(linearLayout);
                }

            }
        }

        // 화면이 그려진 후 현재 칸 표시
        final TextView finalStationName = station_name;
        final ImageView finalMy_train = selectedTrain;
        final int finalSelectedCar = selectedCar;
        // The post waits until the strip has been laid out so positions are real;
        // showIndicatorDelayed then waits a further 200 ms before placing the label.
        carLayout.post(new Runnable() {
            @Override
            public void run() {
                showIndicatorDelayed(finalMy_train, finalStationName, finalSelectedCar);
            }
        });
    }

    /**
     * 칸 번호 문구 설정
     *
     * @param tv           칸 문구 Textview
     * @param lastText     칸 번호
     * @param addStationNo 사용자가 선택한 칸으로 저장할지 여부
     */
    private void setStationLabel(TextView tv, String lastText, boolean addStationNo) {
        // "0" means no car number yet, so the current car is recomputed: a calculated index of 4
        // gives "5".
        if (lastText.equals("0")) {
            int cur = TrainCalculator.calculateTrainIndex(metroInfo.getLine(), metroInfo.getTrainIndex());
            lastText = String.valueOf(cur + 1);
        }
        // Only user taps store the number; the initial indicator passes false.
        if (addStationNo) carNo = String.valueOf(lastText);

        // " 번째 칸 " 고정된 문구
        Resources kr = LocaleHelper.getLocalizedResources(this, new Locale("ko"));

        // The format string comes from Korean resources regardless of the app locale, and the "N번째
        // 칸" part is set in bold.
        String newFormat = kr.getString(R.string.selected_compartment);
        String boldPart = lastText + "번째 칸";

        List<String> wordsToStyle = Collections.singletonList(boldPart);
        TextStyler.setBoldSpans(tv, newFormat, new Object[]{boldPart}, wordsToStyle);
    }

    /**
     * 열차 정보 조회
     */
    private void loadTrainInfo() {
        // Replaces comAPI with a new instance, so getApiClient returns this one from now on; the
        // listener is set before requestApi below.
        this.comAPI = new SubwayApi();
        this.comAPI.setListener(new SubwayApi.ResultListener() {

            @Override
            public void onSuccess(int what, int requestCode, Object result) {
                try {
                    String tempTxtMetro = "";
                    JSONObject jsonObj = (JSONObject) result;

                    // With no ttcVO only the car code is known: the text shows it, tvInfo appears
                    // and the car strip is not built.
                    if (jsonObj.isNull("ttcVO")) {
                        tempTxtMetro = "호선 " + metroInfo.getTrainC() + "호차";
                        tvInfo.setVisibility(View.VISIBLE);
                    } else {
                        // Every field read here is required: a missing key or a non-numeric sts,
                        // dir or frontGbn throws, the catch only prints it, and txtMetro keeps its
                        // old text.
                        JSONObject ttcData = (JSONObject) jsonObj.get("ttcVO");
                        startStnCd = ttcData.getString("startStnCd");
                        metroInfo.setTrainY(ttcData.getString("trainY"));

                        metroInfo.setStartStnNm(ttcData.getString("startStnNm"));
                        metroInfo.setStartStnCd(ttcData.getString("startStnCd"));
                        metroInfo.setEndStnNm(ttcData.getString("endStnNm"));
                        metroInfo.setEndStnCd(ttcData.getString("endStnCd"));
                        metroInfo.setStatus(Integer.parseInt(ttcData.getString("sts")));
                        metroInfo.setDirection(Integer.parseInt(ttcData.getString("dir")));
                        metroInfo.setFrontGbn(Integer.parseInt(ttcData.getString("frontGbn")));

                        String directionText = RouteLabels.getCombinedDirection(String.valueOf(metroInfo.getDirection()), metroInfo.getLine());
                        String route = RouteLabels.buildRouteText(metroInfo.getStartStnNm(), metroInfo.getEndStnNm(), metroInfo.getStatus());
                        String trainInfo = directionText + " " + route;

                        metroInfo.getLine();
                        // The text begins with 호선 and then gives train code, car code, direction
                        // and route; the line itself is bound to btnMap below.
                        tempTxtMetro = "호선 " + metroInfo.getTrainY() + "열차" + " " + metroInfo.getTrainC() + "호차\n " + trainInfo;

                        // The car strip is built only here, once direction and front data are in
                        // metroInfo.
                        buildTrainIndicators(metroInfo);
                    }

                    // 노선 버튼 설정
                    LineButtonFactory helper = new LineButtonFactory(getApplicationContext());
                    helper.bindStationButton("CA", btnMap, metroInfo.getLine(), 0.8f, true, true);

                    // Example: getTrainCnt 9 and a calculated index of 3 give "… 10 칸중 4번째 탑승중" in
                    // the content description.
                    int trainCount = metroInfo.getTrainCnt() + 1; //전동차 칸 수
                    int trainIndex =  TrainCalculator.calculateTrainIndex(metroInfo.getLine(), metroInfo.getTrainIndex()) + 1; //전동차 칸 순번

                    txtMetro.setText(tempTxtMetro);
                    String contentDescTxt = metroInfo.getLine() + " , " + tempTxtMetro + " , " + trainCount + " 칸중 " + trainIndex + "번째 탑승중";
                    txtMetro.setContentDescription(contentDescTxt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String msg) {

                // new Handler() binds to the Looper of the thread that calls onError, so the
                // update runs on that thread.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LineButtonFactory helper = new LineButtonFactory(getApplicationContext());
                            helper.bindStationButton("CA", btnMap, metroInfo.getLine(), 0.8f, true, true);
                            // A car code of "0000" shows the station name instead; stnNm starts as
                            // an empty string.
                            if(metroInfo.getTrainC().equals("0000")) {
                                txtMetro.setText("호선 - " + stnNm);
                                txtMetro.setContentDescription(metroInfo.getLine() + "호선 " + stnNm);
                            } else {
                                txtMetro.setText("호선 - " + metroInfo.getTrainC() + "호차");
                                txtMetro.setContentDescription(metroInfo.getLine() + "호선 " + metroInfo.getTrainC() + "호차");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        Hashtable<String, Object> postDatas = new Hashtable<String, Object>();
        postDatas.put("trainC", metroInfo.getTrainC());
        String temp = metroInfo.getBattery();
        // Battery goes into the request only when it is present and not "-1".
        if (temp != null && !temp.equals("-1")) {
            postDatas.put("battery", temp);
        }

        CSLog.d(TAG, "metro :: " + metroInfo.getTrainC() + " , " + metroInfo.getTrainP() + " , " + metroInfo.getBattery());
        String line_id = metroInfo.getLine();
        // Server index 1 for mid-range line codes and 0 otherwise, the same choice the upload and
        // the submit request make.
        if( true == DataUtil.isMidRangeCode(line_id)) {
            comAPI.requestApi(1, 11200, postDatas);
        } else {
            comAPI.requestApi(0, 11200, postDatas);
        }
    }

    /**
     * 카메라 기동
     */
    void launchCamera() {
        try {
            // Old files are cleared first. From API 30 the photo goes in the app's own
            // Pictures/safetykeeper folder, below that in safetykeeper on shared storage; a null
            // from getExternalFilesDir throws and ends in the error toast.
            clearPhotoCache();
            File pictures;
            if (Build.VERSION.SDK_INT >= 30) {
                pictures = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/safetykeeper");
            } else {
                pictures = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/safetykeeper");
            }

            if (!pictures.exists()) {
                pictures.mkdirs();
            }

            // 카메라 구동
            photo = pictures.getPath() + "/" + System.currentTimeMillis() + ".jpg";
            // photo is set before the camera starts because the capture result carries no path;
            // onActivityResult and onSaveInstanceState both read it. The file name is the current
            // time in milliseconds plus .jpg.
            File newfile = new File(photo);
            Uri outputFileUri;

            // API 24 이상은 FileProvider Uri 사용
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority is the package name plus ".fileprovider" and must match the
                // FileProvider declared for the app; older versions get a plain file Uri.
                outputFileUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", newfile);
            } else {
                outputFileUri = Uri.fromFile(newfile);
            }

            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Write permission on the Uri lets the camera app save into the file chosen here.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "오류가 발생 하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 칸 선택시 인디케이터 이동
     *
     * @param trainCount 전동차 칸 수
     * @param carLayout 전동차 칸 리스트
     * @param linearLayout 선택된 열차 칸 Layout
     * @param tv 칸 문구 텍스트
     * @param v 클릭된 칸 View
     */
    private void highlightStation(int trainCount, LinearLayout carLayout, RelativeLayout linearLayout, TextView tv, View v) {
        // A car tap counts only in the same line and category cases that show the selection row;
        // otherwise it does nothing.
        LinearLayout row1 = (LinearLayout) findViewById(R.id.layout_row1);
        String lineNumber = line;
        String complaintType = category;
        boolean isTargetLine = Arrays.asList("5", "6", "7", "8").contains(lineNumber);
        boolean isTargetComplaint = complaintType.equals("질서저해") || complaintType.equals("성추행/긴급상황/응급환자");
        boolean Row1Type = isTargetLine && isTargetComplaint;
        if (Row1Type == true) {
            // The tag set in buildTrainIndicators gives the car number.
            String lastText = v.getTag().toString();

            // 모든 칸의 표시 숨김
            for (int iLp = 0; iLp < trainCount; iLp++) {
                // Assumes the strip's first trainCount children are the car views, in the order
                // buildTrainIndicators added them.
                RelativeLayout rl = (RelativeLayout) carLayout.getChildAt(iLp);
                ImageView myTrain = (ImageView) rl.findViewById(R.id.my_train);
                myTrain.setVisibility(View.INVISIBLE);
            }
            // 선택된 칸 표시
            recordEditTin.setText("선택 하신 칸");
            ImageView myTrain = (ImageView) linearLayout.findViewById(R.id.my_train);
            myTrain.setVisibility(View.VISIBLE);
            // Marks the tapped car with the green pointer, stores its number in carNo for
            // submission and moves the label above it.
            myTrain.setBackgroundResource(R.drawable.train_green_pointer);
            setStationLabel(tv, lastText, true);
            scrollIndicatorTo(recordEditTin, myTrain);
        }
    }

    /**
     * 초기 Indicator 대기
     */
    private void showIndicatorDelayed(final ImageView myTrain, final TextView txtMetro, final int selectedCar) {
        // Called from a post on carLayout, so this runs on the main thread and new Handler() uses
        // the main Looper.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                showIndicator(myTrain, txtMetro, selectedCar);
            }
        }, 200);
    }

    /**
     * 인디게이터 표시
     * @param myTrain 열차 칸 표시 이미지
     * @param txtMetro 칸 문구 텍스트
     * @param selectedCar 현재 칸 번호
     */
    private void showIndicator(ImageView myTrain, TextView txtMetro, int selectedCar) {
        // A null pointer view, from a trainIndex outside the strip, skips both the label placement
        // and the text.
        if (myTrain != null) {
            scrollIndicatorTo(recordEditTin, myTrain);
            setStationLabel(txtMetro, selectedCar + "", false);
        }
    }

    /**
     * 칸 표시 문구를 선택된 칸 위로 이동
     * @param trainTxt 칸 표시 문구
     * @param myTrain 선택된 열차칸 이미지
     */
    private void scrollIndicatorTo(TextView trainTxt, View myTrain) {
        // Posting defers the measurement until pending layout has run.
        trainTxt.post(() -> {
            positionLabelAbove(myTrain, trainTxt);
        });
    }

    /**
     * 접수번호 팝업 노출, 확인 시 종료
     */
    private void showReceiptAndFinish(final String receiptNoInfo){
        // Runs on the main handler and does nothing once the activity is finishing or after onStop
        // has cleared dlgHelper; the message shows characters 10 to 14 of complainNo.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dlgHelper != null) {
                    dlgHelper.showAlert("알림",
                            "민원 접수가 완료되었습니다. \n(접수번호 : " + complainNo.substring(10, 15) + ")",
                            0
                    );
                    dlgHelper.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int button, int checkedIndex, Object checkedFlags) {
                            // Only button code 100011 acts: for type "100" with first index 0–2 it
                            // also opens the SMS, and then it finishes.
                            if (button == 100011) {
                                if(metroInfo.getComplaintType().equals("100") && (metroInfo.getCheckIndex1() == 0 || metroInfo.getCheckIndex1() == 1  || metroInfo.getCheckIndex1() == 2)){
                                    String smsMsg = comPhon.findCenter(ContactCenter.centerNameSixth).getAltPhone();
                                    shareComplaint(smsMsg);
                                }
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 서버에 민원 접수 요청
     */
    private void onSubmitClick() {

        // onStop clears dlgHelper, so both dialogs are recreated when needed.
        if(dlgHelper == null)
            dlgHelper = new MessageDialog(mContent);

        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(mContent);

        // For type "300" an empty appearance field blocks submission before any request is made;
        // when the form has no such field the check is skipped.
        if (metroInfo.getComplaintType().equals("300")) {
            if (identifyingInfo != null) {
                if (identifyingInfo.getText().toString().equals("")) {
                    dlgHelper.showAlert("", "정확한 확인을 위하여 " + "인상착의를 입력해 주시기 바랍니다.", -1);
                    return;
                }
            }
        }

        loadingDialog.showProgress("민원 요청중입니다...", false);
        // Non-cancelable progress; the success path and the error path each dismiss it.
        loadingDialog.setCancelable(false);
        final SubwayApi network = new SubwayApi();
        network.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int what, int requestCode, Object result) {
                try {
                    loadingDialog.dismiss();
                    JSONObject jsonObj = (JSONObject)result;
                    // Both flags are required: a missing key throws, and the catch only prints it
                    // after the progress is already gone. isValid false, or isSameCp true, shows
                    // the server's invalidMsg and stops there.
                    boolean isSameCp = (boolean)jsonObj.get("isSameCp"); //중복여부확인
                    boolean isCheck = (boolean)jsonObj.get("isValid"); //민원가능기준 결과확인

                    if(isCheck) {
                        if (isSameCp) {
                            dlgHelper.showAlert("알림", (CharSequence)jsonObj.get("invalidMsg"), 2);
                        } else {
                            boolean isTtc = false;

                            // ComplainVo 데이터 parsing
                            if(!jsonObj.isNull("complainVO")) {
                                // Without complainVO, isTtc stays false and complainNo keeps its
                                // previous value.
                                JSONObject complainVO = (JSONObject)jsonObj.get("complainVO");
                                if(!complainVO.isNull("cpNo")){
                                    complainNo = complainVO.getString("cpNo");
                                }

                                int _line = Integer.parseInt(metroInfo.getLine());
                                if (_line == 2 || _line == 5 || _line == 6 || _line == 7 || _line == 8) {
                                    isTtc = true;
                                } else {
                                    if(!jsonObj.isNull("isTtcData")){
                                        isTtc = jsonObj.getBoolean("isTtcData");
                                    }
                                }

                            }

                            submitComplaint(isTtc);
                        }
                    } else {
                        dlgHelper.showAlert("알림", (CharSequence)jsonObj.get("invalidMsg"), 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String msg) {
                loadingDialog.dismiss();

                dlgHelper.showAlert("알림", msg, 1);
            }
        });

        AccidentCodeTable area = new AccidentCodeTable();

        // The phone number stored in preferences under APP_ENV/USER_PHONE_NUM is sent as
        // userPhone.
        String phone = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM");

        Hashtable<String, Object> param = new Hashtable<>();
        param.put("userPhone", phone);
        param.put("osType", "A");
        param.put("trainC", metroInfo.getTrainC());

        String complaintName = metroInfo.getComplaintType();
        param.put("cate1Cd", complaintName); // 민원 1단계.

        // 민원구분 카테고리 - 하부 카테고리 리스트
        HashMap<String, HashMap<Integer, String[]>> depth3 = area.getSubcategories();
        // The type code picks a subcategory map, checkIndex1 picks an entry in it, and element 0
        // is sent as cate2Cd. Each missing level dismisses the progress and shows an alert with a
        // different suffix, so the alert text tells which level failed.
        if (null != depth3) {
            HashMap<Integer, String[]> depth4 = depth3.get(complaintName);
            int selectedIndex = metroInfo.getCheckIndex1();

            if (null != depth4) {
                String[] subCategoryValues = depth4.get(selectedIndex);

                if (null != subCategoryValues && subCategoryValues.length > 0) {
                    param.put("cate2Cd", subCategoryValues[0]);
                    param.put("lineNumCd", metroInfo.getLine());
                    // isManual is a static flag on CarSelection, and carNo is "0" unless the user
                    // tapped a car.
                    param.put("isManual", CarSelection.isManual);
                    param.put("userSelectedCar", carNo);
                    // Type "100" also sends a second category under code "110", picked by
                    // checkIndex2, and the situation text as info112; type "300" sends the
                    // appearance text as info112 instead.
                    if(metroInfo.getComplaintType().equals("100")) { // 성추행 추가접수시
                        param.put("cate1Cd112", "110");
                        param.put("cate2Cd112", area.getSubcategories().get("110").get(metroInfo.getCheckIndex2())[0]);

                        if (null != medicalHistoryLabel) { // 상세설명
                            param.put("info112", medicalHistoryLabel.getText().toString());
                        }
                    }

                    if(metroInfo.getComplaintType().equals("300")) { // 질서저해
                        if(null != identifyingInfo) { // 인상착의
                            param.put("info112", identifyingInfo.getText().toString());
                        }
                    }

                    CSLog.d(TAG,"민원신고=========================");
                    CSLog.d(TAG,"phone==== "+ phone);
                    CSLog.d(TAG,"getTrainC==== "+metroInfo.getTrainC());
                    CSLog.d(TAG,"민원유형==== "+metroInfo.getComplaintType());
                    CSLog.d(TAG,"민원상세==== "+area.getSubcategories().get(metroInfo.getComplaintType()).get(metroInfo.getCheckIndex1())[0]);
                    CSLog.d(TAG,"호선==== "+metroInfo.getLine());
                    CSLog.d(TAG,"성추행==== "+"110");
                    CSLog.d(TAG,"피해자목격자=== "+area.getSubcategories().get("110").get(metroInfo.getCheckIndex2())[0]);
                    CSLog.d(TAG,"sendData : :" + param);

                    // Same server choice as in loadTrainInfo.
                    if( true == DataUtil.isMidRangeCode(metroInfo.getLine())) {
                        network.requestApi(1, 12000, param);
                    }else {
                        network.requestApi(0, 12000, param);
                    }

                } else {
                    CSLog.e(TAG, "depth4 is null or empty for complaintType=" + complaintName
                            + ", index=" + selectedIndex);
                    loadingDialog.dismiss();
                    dlgHelper.showAlert("민원신고", "알 수 없는 오류 발생", 2);
                }
            } else {
                CSLog.e(TAG, "depth3 is null for complaintType=" + complaintName);
                loadingDialog.dismiss();
                dlgHelper.showAlert("민원신고", "알 수 없는 오류 발생.1", 2);
            }
        } else {
            CSLog.e(TAG, "depth2 is null (ComplainType internal map error)");
            loadingDialog.dismiss();
            dlgHelper.showAlert("민원신고", "알 수 없는 오류 발생.2", 2);
        }
    }

    /**
     * Uri에 해당하는 이미지 파일 경로 조회
     *
     * @param context 컨텍스트
     * @param data    이미지 Uri
     * @return 파일 경로
     */
    public String resolvePath(Context context, Uri data) {
        // Returns an empty string when the query gives no cursor, no row or no DATA column; a
        // non-null cursor is closed in every case, while exceptions from the query itself reach
        // the caller.
        String result = "";

        Cursor cursor = null;

        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(data, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0) {
                    result = cursor.getString(column_index);
                }
            }

        } finally {
            if(cursor != null) {
                // 커서 종료
                cursor.close();
            }
        }
        return result;
    }

    // Accessors for the helper classes of this screen (TrainSearchCallback, ValidationResultTask,
    // TrainSelectHandler, RouteDataUiTask, TrainDataUiTask, DialogClickListener and
    // ComplainReportClickListener).
    static MessageDialog getDialogHelper(ComplainReportActivity activity) {
        return activity.dlgHelper;
    }

    static LoadingDialog getProgressDialog(ComplainReportActivity activity) {
        return activity.loadingDialog;
    }

    static BleScanner getLocationTracker(ComplainReportActivity activity) {
        return activity.bleTagScanner;
    }

    /**
     * loadTrainInfo replaces comAPI, so a reference taken earlier may point to the previous
     * instance.
     */
    static SubwayApi getApiClient(ComplainReportActivity activity) {
        return activity.comAPI;
    }

    /**
     * Returns the SubwayDao created in initScreen.
     */
    static SubwayDao getCameraHelper(ComplainReportActivity activity) {
        return activity.phoneHelper;
    }

    static LinkedList getHistory(ComplainReportActivity activity) {
        return activity.histry_selectedTag;
    }

    /**
     * Replaces the list instance; holders of the old reference keep the old list.
     */
    static void setHistory(ComplainReportActivity activity, LinkedList history) {
        activity.histry_selectedTag = history;
    }

    /**
     * Returns searchHandler, not the main-thread handler field.
     */
    static Handler getHandler(ComplainReportActivity activity) {
        return activity.searchHandler;
    }

    static void setHandler(ComplainReportActivity activity, Handler handler) {
        activity.searchHandler = handler;
    }

    static MessageDialog.CancelListener getCancelListener(ComplainReportActivity activity) {
        return activity.cancelListener;
    }

    static MessageDialog.ResultListener getDialogListener(ComplainReportActivity activity) {
        return activity.dialogListener;
    }

    static MessageDialog.ResultListener getFinishListener(ComplainReportActivity activity) {
        return activity.finishOnDismissListener;
    }

    static String getCategory(ComplainReportActivity activity) {
        return activity.category;
    }

    static AppUtils getIntentFactory(ComplainReportActivity activity) {
        return activity.intentHelper;
    }

    /**
     * fillMetroInfo changes views, so callers must run this on the main thread.
     */
    static void applyMetroInfo(ComplainReportActivity activity, LinkedHashMap map) {
        activity.fillMetroInfo(map);
    }

    /**
     * Public route to the private highlightStation for code outside this class.
     */
    public static void forwardHighlight(ComplainReportActivity activity, int trainCount, LinearLayout carLayout, RelativeLayout linearLayout, TextView tv, View v) {
        activity.highlightStation(trainCount, carLayout, linearLayout, tv, v);
    }
}
