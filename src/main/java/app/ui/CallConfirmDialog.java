/*
 * A three-button confirmation dialog. Two buttons report the user's answer by sending a message on
 * callResultHandler whose data Bundle maps "isCall" to "YES" or "NO". The third button replaces
 * this dialog with a CarNumberDialog and passes dialogHandler on to it. Every button closes this
 * dialog after it acts. Both handlers come from the constructor, so they must be usable before
 * onCreate wires the clicks.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class CallConfirmDialog extends Dialog implements Handler.Callback {
    public Context context;
    public Handler dialogHandler;
    public Handler callResultHandler;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, so this callback handles nothing itself. All of the
        // dialog's output goes out through callResultHandler.
        return false;
    }

    /**
     * handler is only stored so it can be passed on to CarNumberDialog. handler2 is the one that
     * receives the YES/NO answer.
     */
    public CallConfirmDialog(Context context2, Handler handler, Handler handler2) {
        super(context2);
        this.context = context2;
        this.dialogHandler = handler;
        this.callResultHandler = handler2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before the content view is set, so this call must
        // stay ahead of setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_perm);
        ((Button) findViewById(2131363319)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow-up dialog gets dialogHandler, not callResultHandler, so no YES/NO
                    // message is sent when this button is used.
                    Dialog carNumberDialog = new CarNumberDialog(CallConfirmDialog.this.context, CallConfirmDialog.this.dialogHandler, "complaint_report_check_my_location");
                    // The follow-up dialog is made non-cancelable, so the back key and taps
                    // outside it cannot close it.
                    carNumberDialog.setCancelable(false);
                    carNumberDialog.setCanceledOnTouchOutside(false);
                    carNumberDialog.show();
                    // This dialog is dismissed only after the new one has been shown.
                    CallConfirmDialog.this.dismiss();
                }
            });
            ((Button) findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // obtainMessage ties the message to callResultHandler, so sendMessage delivers
                    // it to that handler on its own looper. The owner reads the answer from the
                    // Bundle, not from what or arg fields.
                    Message msg = CallConfirmDialog.this.callResultHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("isCall", "YES");
                    msg.setData(b);
                    CallConfirmDialog.this.callResultHandler.sendMessage(msg);
                    CallConfirmDialog.this.dismiss();
                }
            });
            ((Button) findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same message shape as the confirm button, with "NO" as the value.
                    Message msg = CallConfirmDialog.this.callResultHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("isCall", "NO");
                    msg.setData(b);
                    CallConfirmDialog.this.callResultHandler.sendMessage(msg);
                    CallConfirmDialog.this.dismiss();
                }
            });
    }
}
