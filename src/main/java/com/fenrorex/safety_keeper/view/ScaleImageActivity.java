/*
 * Shows one image, loaded from the "url" intent extra, inside a GestureFrameLayout that supports
 * zoom and pan. The title comes from the "stationName" extra, or is empty when that extra is
 * absent. A progress dialog stays up until ImageLoader reports back; on failure the image is
 * hidden and the error text is shown. When TalkBack is on, a row of buttons appears that zoom in
 * steps of 0.5 and pan by 200. Both actions copy the gesture controller's state, change the copy
 * and animate to it. handleMessage shows a no-image alert when the message's what is 0.
 */
package com.fenrorex.safety_keeper.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import com.fenrorex.safety_keeper.R;

import utils.CSLog;

import app.base.BaseActivity;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.helper.AccessibilityUtil;
import target.ImageLoadTarget;
import image.ImageLoader;
import transition.ImageTransition;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.utils.GravityUtils;

public class ScaleImageActivity extends BaseActivity implements  View.OnTouchListener,
		Handler.Callback,
		View.OnClickListener {
	/**
	 * @desc Debug Tag
	 */
	public final String tag = getClass().getSimpleName();
	/**
	 * Refers to this same instance.
	 */
	public ScaleImageActivity activity = this;
	/**
	 * @desc 메시지 팝업
	 */
	public MessageDialog alertHelper;
	/**
	 * @desc Progress 창
	 */
	public LoadingDialog progressDialog;
	public ImageView imageView;
	public TextView errorView;
	public LinearLayout controlLayout;
	public ImageButton zoomInButton;
	public ImageButton zoomOutButton;
	public ImageButton panUpButton;
	public ImageButton panDownButton;
	public ImageButton panLeftButton;
	public ImageButton panRightButton;
	// This is the actual library class
	public GestureFrameLayout gestureLayout;
	// It may be used to set and observe gestures state
	public GestureController gestureController;

	/**
	 * Gives BaseActivity the layout that holds the gesture layout, image, error text and control
	 * buttons.
	 */
	public ScaleImageActivity() {
		super(R.layout.activity_scale_image);
	}
			
	
	@Override
	public void initScreen(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String stationName = intent.getStringExtra("stationName");
		// A missing stationName extra leaves the title empty rather than passing null.
		if(stationName != null) {
			setTitleText(stationName);
		} else {
			setTitleText("");
		}

		CSLog.i(tag, "stationName :: " + stationName + "  image url : " + url);

		alertHelper = new MessageDialog(this);
		progressDialog = new LoadingDialog(this);

		controlLayout = (LinearLayout)findViewById(R.id.controlLayout);
		// The zoom and pan buttons are shown only when TalkBack is on, and hidden otherwise.
		if (AccessibilityUtil.isTalkBackEnabled(this)) {
			controlLayout.setVisibility(View.VISIBLE);
		} else {
			controlLayout.setVisibility(View.GONE);
		}

		zoomInButton = (ImageButton)findViewById(R.id.zoomInButton);
		zoomInButton.setOnClickListener(this);

		zoomOutButton = (ImageButton)findViewById(R.id.zoomOutButton);
		zoomOutButton.setOnClickListener(this);

		panUpButton = (ImageButton)findViewById(R.id.panUpButton);
		panUpButton.setOnClickListener(this);

		panDownButton = (ImageButton)findViewById(R.id.panDownButton);
		panDownButton.setOnClickListener(this);

		panLeftButton = (ImageButton)findViewById(R.id.panLeftButton);
		panLeftButton.setOnClickListener(this);

		panRightButton = (ImageButton)findViewById(R.id.panRightButton);
		panRightButton.setOnClickListener(this);

		imageView = (ImageView)findViewById(R.id.imageView);
		// The image view's touches go to onTouch, which reports every touch as handled.
		imageView.setOnTouchListener(this);

		errorView = (TextView)findViewById(R.id.error_view);

		gestureLayout = (GestureFrameLayout)findViewById(R.id.gesture_layout);
		// The controller is the single place that both touch gestures and the control buttons
		// change the image state.
		gestureController = gestureLayout.getController();


		progressDialog.showProgress("로딩중...", true);

		ImageLoader.with(this).load(url)
				.asBitmap()
				.into(new ImageLoadTarget(){
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						imageView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						// The progress dialog is dismissed on both the failure path and the
						// success path.
						progressDialog.dismiss();
					}
					@Override
					public void onResourceReady(Object bitmap, ImageTransition glideAnimation) {
						showBitmap((Bitmap)bitmap, glideAnimation);
					}

					public void showBitmap(Bitmap bitmap, ImageTransition anim) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(bitmap);
						progressDialog.dismiss();
					}

				});
	}

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void loadData() {
		
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, consuming all touches on the image view.
		return true;
	}


	//region method
	public final Point getViewportSize() {
		Point point = new Point();
		GravityUtils.getDefaultPivot(gestureController.getSettings(), point);
		return point;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 0 is handled. The alert closes the screen only when its result equals 100011,
		// and the method returns false in all cases.
		if (msg.what == 0) {

			alertHelper.showAlert("알림", "이미지 정보가 없습니다.", 1);
			alertHelper.setResultListener(new MessageDialog.ResultListener() {
				@Override
				public void onResult(DialogInterface dialog, int result, int actionId, Object userData) {
					if (result == 100011)
						finish();
				}
			});
		}

		return false;
	}

	public final void panImage(float x, float y) {
		// Edits a copy so the live state is untouched until animateStateTo moves toward the
		// target. For example, the up button turns a y of 0 into -200.
		State state = gestureController.getState().copy();
		state.translateTo(state.getX() + x, state.getY() + y);
		gestureController.animateStateTo(state);
	}

	/**
	 * Builds the target state from a copy of the current one, then animates to it. getViewportSize
	 * is called once for x and once for y, and each call computes the pivot afresh.
	 */
	public final void zoomImage(boolean isZoomIn) {
		State state = gestureController.getState().copy();

		if(isZoomIn) {
			// Each step changes the zoom by 0.5, for example 1.0 to 1.5 in, or 1.0 to 0.5 out,
			// about the default pivot of the viewport.
			float nextZoom = state.getZoom() + 0.5f;

			state.zoomTo(nextZoom, getViewportSize().x, getViewportSize().y);
			gestureController.animateStateTo(state);

		} else {
			float nextZoom = state.getZoom() - 0.5f;

			state.zoomTo(nextZoom, getViewportSize().x, getViewportSize().y);
			gestureController.animateStateTo(state);
		}

	}
	// endregion method

	// region click event
	@Override
	public void onClick(View v) {
		// Maps each control button to an action: zoom in or out, or pan by 200 along one axis,
		// with up and left using negative values.
		int id = v.getId();

		if (id == R.id.zoomInButton) {
			zoomImage(true);
		} else if (id == R.id.zoomOutButton) {
			zoomImage(false);
		} else if (id == R.id.panUpButton) {
			panImage(0, -200);
		} else if (id == R.id.panDownButton) {
			panImage(0, 200);
		} else if (id == R.id.panLeftButton) {
			panImage(-200, 0);
		} else if (id == R.id.panRightButton) {
			panImage(200, 0);
		}
	}


	// endregion click event
	

}
