/*
 * Collects a line choice and a car number in a dialog and reports the result to the caller through
 * the Handler passed to the constructor. The spinner is filled from the line-names array resource,
 * and the confirm button checks the input in a fixed order. A placeholder line or a wrong length
 * shows an alert. A 6-digit number opens a follow-up dialog offering to dial or text a help
 * number. Only a 4-digit number is sent back, as trainLine and carNumber, before the dialog
 * closes. The cancel button instead sends an isClose flag, and several touch and text listeners
 * hide the soft keyboard.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.transit.MessageDialog;

import com.fenrorex.safety_keeper.R;

/**
 * handleMessage returns false, so this class never consumes messages; its results go only outward
 * through the handler field.
 */
public class CarNumberDialog extends Dialog implements Handler.Callback {

    public Context hostContext;
    /**
     * Receives every result of this dialog; each message carries its values in the message's data
     * Bundle, not in what or obj.
     */
    public Handler handler;

    public Spinner lineSpinner;
    public EditText carNumberInput;
    public Button confirmButton;

    public TextView messageView;
    /**
     * Set from the constructor's msg argument and compared with equals in onCreate, so it must be
     * non-null; only announcement_check_my_location changes the message and button texts.
     */
    public String mode;

    public CarNumberDialog(final Context context, final Handler handler, String msg) {
        super(context);
        this.hostContext = context;
        this.handler = handler;
        this.mode = msg;
    }

    static public String defaultSelection = "0";

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word_input_dialog);

        // 구성요소 초기화
        lineSpinner = findViewById(R.id.spLine);
        carNumberInput = findViewById(R.id.etCarNumber);
        confirmButton = findViewById(R.id.textDialogOk);

        messageView = findViewById(R.id.textDialogMsg);

        if (this.mode.equals("announcement_check_my_location")) {
            // 사용자 현재 위치확인 중 열차 번호 입력 필요
            messageView.setText("열차의 칸 번호를 직접입력 하실 수 있습니다.");
            confirmButton.setText("직접입력");
        }

        // 스팬너를 초기화 한다.
        ArrayAdapter array = ArrayAdapter.createFromResource(hostContext, R.array.line_names, android.R.layout.simple_spinner_item);
        // The adapter is built from the string-array resource, so spinner positions follow that
        // array's order, and the confirm handler later reads the item's text rather than its
        // position.
        array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineSpinner.setAdapter(array);
        // On each selection the chosen name goes into the spinner's content description and into a
        // toast, so it is both announced to accessibility services and shown on screen.
        lineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String line = (String) parent.getItemAtPosition(pos);
                String message = "선택된 노선: " + line;
                lineSpinner.setContentDescription(message);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 스피너 클릭하면 키보드 내리기
        lineSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The input field's window token identifies the window whose keyboard is closed;
                // the same call is repeated in every listener below.
                InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(carNumberInput.getWindowToken(), 0);

                return false; // 터치 이벤트를 계속 전파
            }
        });

        // 6자리 이상 입력되면 키보드 내리기
        carNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                // For example, typing the sixth digit of 123456 makes the length 6 and closes the
                // keyboard; further characters are still accepted, since nothing here limits the
                // length.
                if (input.length() >= 6) {
                    InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(carNumberInput.getWindowToken(), 0);
                }
            }
        });

        // Get the decor view and set an OnTouchListener
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The decor view, its root view and main_layout each get this same keyboard-hiding
                // listener, so a touch on any of them closes the keyboard.
                InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(carNumberInput.getWindowToken(), 0);
                return false; // Set to false to allow the event to continue propagating
            }
        });

        // Get the root view of the window and set an OnTouchListener
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(carNumberInput.getWindowToken(), 0);
                return false; // Set to false to allow the event to continue propagating
            }
        });

        // Get the main layout and set an OnTouchListener
        findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(carNumberInput.getWindowToken(), 0);
                return false; // Set to false to allow the event to continue propagating
            }
        });

        // Checks run in order: placeholder line first, then length 6, then length 4, then
        // everything else; each branch returns, so exactly one outcome happens per click.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 호선 추출
                String selLine = lineSpinner.getSelectedItem().toString();
                // Only the first character of the selected item is kept, so an item starting with
                // 2 yields 2; an empty item text would throw here.
                String selectedLine = selLine.substring(0, 1);

                String userCarNumber = carNumberInput.getText().toString();

                // Because this runs before any length check, an unselected line is reported even
                // when the number itself is valid.
                if ("노".equals(selectedLine)) {
                    // 노선이 선택되지 않음.
                    new MessageDialog(hostContext).showAlert("알림", "노선을 선택하세요.", 2);
                    return;
                } else if (userCarNumber.length() == 6) {
                    new AlertDialog.Builder(hostContext)
                            .setTitle("알림")
                            .setMessage("** 칸번호는 4자리만 입력 가능합니다.\n\n" +
                                    "** 입력하신 6자리 번호는 코레일 전동차입니다.\n\n" +
                                    "** 또타지하철 앱을 통해 민원 접수가 불가하여\n" +
                                    "코레일 고객센터(전화:1588-7788, 문자:1544-7769)를 이용해 주시기 바랍니다.")
                            .setPositiveButton("전화걸기", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String phone = "15887788";
                                    // ACTION_DIAL only fills the number into the dialer; the user
                                    // still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                    hostContext.startActivity(intent);
                                }
                            })
                            .setNegativeButton("문자보내기", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String SMSNum = "15447769";
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + SMSNum));
                                    sendIntent.putExtra("sms_body", "[또타지하철] 코레일 전동차 관련 민원 문의입니다.\n");
                                    hostContext.startActivity(sendIntent);
                                }
                            })
                            .setNeutralButton("확인", null)
                            .show();
                    return;
                } else if (userCarNumber.length() == 4) {
                    // 정상 - 부모 화면으로 전달
                    Message msg = handler.obtainMessage();
                    // For example 1234 reaches here and is sent with the line character; 123 or
                    // 12345 falls to the else branch. Only the count is checked, not whether the
                    // characters are digits.
                    Bundle input = new Bundle();
                    input.putString("trainLine", selectedLine);
                    input.putString("carNumber", userCarNumber);
                    msg.setData(input);
                    // obtainMessage already targets this handler, and sendMessage only queues the
                    // message, so the receiver runs after this click returns.
                    handler.sendMessage(msg);
                    dismiss();
                    return;
                } else {
                    // 경고
                    new MessageDialog(hostContext).showAlert("알림", "열차칸 번호가 유효하지 않습니다.", 2);
                    return;
                }
            }
        });

        // Cancel reports closing instead of a value, so the receiver can tell the two outcomes
        // apart by which key the Bundle holds.
        Button btnCancel = (Button) findViewById(R.id.dialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 닫고 부모 화면에 닫힘을 알린다.
                dismiss();

                // The dialog is dismissed first and the message sent after; the isClose key with
                // YES tells the receiver no car number came back.
                Message msg = handler.obtainMessage();
                Bundle input = new Bundle();
                input.putString("isClose", "YES");
                msg.setData(input);
                handler.sendMessage(msg);
            }
        });
    }
}
