/*
 * Shows a loading popup through a SweetAlertDialog it owns rather than through its ProgressDialog
 * base, and cycles that popup's progress-bar color on a timer. showProgress replaces any current
 * popup and forwards the new popup's dismiss and cancel events to listeners stored on this object.
 * Those listeners are read when the event fires, not when the popup is built, so callers can set
 * them right after showProgress and they still apply. dismiss closes only the owned popup.
 */
package app.transit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenrorex.safety_keeper.R;

/* 팝업창 */
public class LoadingDialog extends ProgressDialog
{
	public final String		tag		= getClass().getSimpleName();

	public int					step	= -1;

	/**
	 * The popup currently shown; it is null until the first showProgress and is replaced on each
	 * later call.
	 */
	public SweetAlertDialog			dialog;
	public Context				context;
	public MessageDialog.DismissListener		dismissListener;
	public MessageDialog.CancelListener		cancelListener;

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * Constructor
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public LoadingDialog(Context context)
	{
		super(context);

		this.context = context;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 화면 해제
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	@Override public void dismiss()
	{
		// The isShowing check makes repeated dismiss calls, and calls made before any popup
		// exists, do nothing.
		if (this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
	}

	public void showProgress(final CharSequence message, final boolean cancelableOption)
	{
		try
		{
			// With a null context or a finishing Activity, the call returns without showing
			// anything.
			if (isUnavailable())
				return;

			// Reset so that the new popup's first timer tick starts the color sequence at step 0.
			this.step = -1;

			/* 알림창 */
			// The replaced dialog closes without reaching the dismiss listener, which would end the
			// work the new dialog is shown for.
			if (this.dialog != null)
				this.dialog.setOnDismissListener(null);
			dismiss();
			this.dialog = new SweetAlertDialog(this.context, 5).setTitleText((String) message);
			this.dialog.setCancelable(cancelableOption);
			this.dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (LoadingDialog.this.dismissListener != null)
						LoadingDialog.this.dismissListener.onDismiss(dialog);
				}
			});
			this.dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (LoadingDialog.this.cancelListener != null)
						LoadingDialog.this.cancelListener.onCancel(dialog);
				}
			});

			this.dialog.show();

			// 타이머 객체 생성
			int duration = 5600; // 5.6초 동안 0.8초 간격으로 진행바 색을 바꾼다.
			int interval = 800;

			// With 5600 ms and 800 ms ticks, onTick fires about seven times, which moves step from
			// 0 through 6. Each step picks one bar color, and any later step falls to default, so
			// the last color stays in place.
			new CountDownTimer(duration, interval)
			{
				public void onTick(long millisUntilFinished)
				{
					step++;

					switch (step)
					{
					case 0:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_008884));
						break;
					case 1:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_C0C0C0));
						break;
					case 2:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_99D788));
						break;
					case 3:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_ACD6FF));
						break;
					case 4:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_0052A4));
						break;
					case 5:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_FDA600));
						break;
					case 6:
						dialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.col_99D788));
						break;
					default:
					}
				}

				public void onFinish()
				{

				}
			}.start();

		}
		catch (Exception e)
		{
			// Any failure while building or showing the popup is logged, and whatever popup exists
			// is closed.
			e.printStackTrace();
			dismiss();
		}
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * getter
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public final boolean isUnavailable()
	{
		// For a null context the instanceof test is already false, so the trailing null test is
		// what makes the result true.
		return ((this.context instanceof Activity) && ((Activity) this.context).isFinishing()) || this.context == null;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * setter
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public void setCancelListener(final MessageDialog.CancelListener listener)
	{
		this.cancelListener = listener;
	}

	public void setDismissListener(final MessageDialog.DismissListener listener)
	{
		this.dismissListener = listener;
	}
}
