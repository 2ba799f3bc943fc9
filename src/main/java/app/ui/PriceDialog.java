/*
 * A dialog that shows fares read from a JSON object: card and cash amounts for adult, juvenile and
 * child, plus one more line with a step label and an amount. setPriceInfo must be called before
 * the dialog is first shown, because onCreate reads priceInfo directly to fill the text views.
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
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.text.NumberFormat;

import org.json.JSONObject;

public class PriceDialog extends Dialog implements Handler.Callback {

	private Handler handler;
	private Context context;
	private JSONObject priceInfo;
	
	public PriceDialog(Context context, Handler handler) {
		super(context);

		this.context = context;
		this.handler = handler;
	}
	
	final public void onCloseClick(View view) {
		this.dismiss();
	}
	
	public void setPriceInfo(JSONObject info) {
		this.priceInfo = info;
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false marks the message as unhandled, so it goes on to the Handler's own
		// handling.
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_price);
		
		final NumberFormat formatter;
		// Uses the default locale's format with grouping, so in an English locale 1250 becomes
		// "1,250".
		formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(true);
		
		
		TextView adultPriceView = (TextView) this.findViewById(R.id.text_adultPrice);
		// optInt returns 0 for a missing or non-numeric key, so an absent fare shows as 0 and
		// never throws.
		final int priceAdult = priceInfo.optInt("price");
		final int priceAdultBase = priceInfo.optInt("price2");
		adultPriceView.setText("카드 " + formatter.format(priceAdult) + "원 | " +
								"현금 " + formatter.format(priceAdultBase) + "원");

		TextView juvenilePriceView = (TextView) this.findViewById(R.id.text_juvenilePrice);
		final int priceJuvenile = priceInfo.optInt("teensPrice");
		final int priceJuvenileBase = priceInfo.optInt("teensPrice2");
		juvenilePriceView.setText("카드 " + formatter.format(priceJuvenile) +"원 | " +
								"현금 " + formatter.format(priceJuvenileBase) + "원");
		
		TextView childPriceView = (TextView) this.findViewById(R.id.text_childPrice);
		final int priceChild = priceInfo.optInt("childPrice");
		final int priceChildBase = priceInfo.optInt("childPrice");
		childPriceView.setText("카드 " + formatter.format(priceChild)+ "원 | " +
								"현금 " + formatter.format(priceChildBase) + "원");

		TextView etcPriceView = (TextView) this.findViewById(R.id.text_etcPrice);
		final int priceEtc = priceInfo.optInt("regular");
		final int priceStep = priceInfo.optInt("regularStep");
		// A step of 0 selects the fixed prefix. Otherwise the step number comes before a fixed
		// suffix: step 2 with regular 1400 gives "2" plus the suffix, then "1,400" and the
		// currency text.
		etcPriceView.setText("" + (priceStep == 0 ? "서울전용 " : priceStep + "단계 ") + formatter.format(priceEtc) +"원");
		
		Button closeView = (Button) this.findViewById(R.id.button_close);
		closeView.setOnClickListener(view -> onCloseClick(view));
	}
	
}
