/*
 * Builds a plain item list from the two option labels and passes the tapped row index straight to
 * the listener, so the order of the labels fixes which option number means voice and which means
 * keyboard.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks how the route search is entered: option 0 by voice, option 1 by keyboard.
 */
public class ChoiceDialog extends DialogFragment {

    public interface ChoiceListener {
        void onChoice(int option);
    }

    private final String[] options = { "음성으로 검색", "키보드로 검색" };
    /**
     * The listener lives only in a field, so after the system recreates the fragment it is null
     * and a tap only closes the dialog.
     */
    private ChoiceListener listener;

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onChoice(which);
                        }
                    }
                })
                .create();
    }
}
