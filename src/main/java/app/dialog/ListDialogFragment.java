/*
 * Turns the held items into labels when the dialog is created and reports only the tapped index,
 * which the caller maps back into its own list. The list passed to setItems should keep its order
 * while the dialog is showing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.model.CategoryInfo;

import java.util.ArrayList;

/**
 * Line/region filter list. The rows are CategoryInfo items shown by their kind; a tap reports the
 * row position and closes the dialog. The items live only in fields, like ChoiceListFragment.
 */
public class ListDialogFragment extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private ArrayList items = new ArrayList();
    private OnItemSelectedListener listener;

    /**
     * items must not be null, because onCreateDialog reads its size.
     */
    public void setItems(ArrayList items, OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are built once for each onCreateDialog, so changing items afterwards does not
        // update a dialog that is already open.
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof CategoryInfo) {
                names[i] = ((CategoryInfo) item).kind;
            } else {
                // Entries that are not CategoryInfo are shown through String.valueOf, so a null
                // entry shows as "null".
                names[i] = String.valueOf(item);
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .create();
    }
}
