package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrorex.safety_keeper.view.YouTubeActivity;

/**
 * Offers the guide video of the beacon just found. fileName is the last part of the video link,
 * which YouTubeActivity plays as its "videoId".
 */
public class VideoDialog extends DialogFragment {

    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage("안내 영상을 보시겠습니까?")
                .setPositiveButton("보기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(requireActivity(), YouTubeActivity.class);
                        intent.putExtra("videoId", fileName);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("닫기", null)
                .create();
    }
}
