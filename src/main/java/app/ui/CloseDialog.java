/*
 * Shows a titleless dialog from the dialog_close layout whose single button only dismisses it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenrorex.safety_keeper.R;

public class CloseDialog extends Dialog implements Handler.Callback {

    public CloseDialog(Context hostContext) {
        super(hostContext);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be set before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close);

        Button confirm = findViewById(R.id.dialogClose);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing is the button's only action; nothing is reported back to the caller.
                dismiss();
            }
        });
    }


}
