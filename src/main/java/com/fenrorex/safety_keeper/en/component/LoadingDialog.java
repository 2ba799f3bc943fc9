/*
 * Shows a spinning loading image in a separate transparent dialog. The class extends
 * ProgressDialog with a style, but showLoading builds and shows its own AppCompatDialog, and
 * hideLoading dismisses that dialog.
 */
package com.fenrorex.safety_keeper.en.component;

import app.resources.StyleRes;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class LoadingDialog extends ProgressDialog {

    public final String tag = getClass().getSimpleName();
    public Context context;
    public LoadingDialog(Context context) {

        super(context, StyleRes.loading_dialog_style);
        this.context = context;
    }

    /**
     * The dialog currently or last shown. It stays null until showLoading runs, so hideLoading
     * does nothing before then.
     */
    public AppCompatDialog alertDialog;

    // 로딩바 없애기
    public void hideLoading() {

        if(alertDialog != null) {

            alertDialog.dismiss();
        }
    }

    // 로딩바 보이기
    public void showLoading() {

        // Each call closes the previous dialog before building a new one.
        hideLoading();
        alertDialog = new AppCompatDialog(context);
        // The back key closes it; touches outside do not.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 뒤 화면 안 어둡게
        alertDialog.setContentView(LayoutRes.dialog_loading);

        alertDialog.show();


        // Looked up after show, once the content view is in place.
        ImageView loadingImage = (ImageView) alertDialog.findViewById(IdRes.iv_loading);
        // Rotates the image about its own centre at 2000 ms per turn and restarts it 10 more
        // times, so it makes 11 turns, about 22 seconds, and then stops.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(10);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(rotateAnimation);

    }

    // 메시지는 사용하지 않고 로딩바만 보이기
    public void showLoadingWithMessage(String message) {

        // The message is ignored; this behaves exactly like showLoading.
        showLoading();
    }
}
