/*
 * Builds a message dialog with a single positive button. The listener gets the platform button id,
 * DialogInterface.BUTTON_POSITIVE (-1), not a list index.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Explains how the current position was found. Its one button reports the dialog button id to the
 * listener and closes the dialog.
 */
public class SelectionDialogFragment extends DialogFragment {

    public interface SilentButtonClickListener {
        void onSelected(int res);
    }

    private SilentButtonClickListener listener;

    public void setSelectionListener(SilentButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage("현재 위치는 주변의 비콘 신호로 찾습니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing with back or by tapping outside never reaches the listener; only
                        // the button does.
                        if (listener != null) {
                            listener.onSelected(which);
                        }
                    }
                })
                .create();
    }
}
