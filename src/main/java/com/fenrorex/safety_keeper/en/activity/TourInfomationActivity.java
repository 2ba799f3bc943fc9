/*
 * Shows tour information in a CustomWebViewEn loaded from RouteApiClient's base host plus a fixed
 * English list path. The back key walks the page history before closing the screen.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;

import app.route.RouteApiClient;

import app.resources.IdRes;
import app.resources.LayoutRes;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.CustomWebViewEn;

@Deprecated
public class TourInfomationActivity
  extends BaseActivity
{
  public CustomWebViewEn webView;
  public final String TAG = getClass().getSimpleName();
  
  public TourInfomationActivity()
  {
    super(LayoutRes.activity_tour_infomation_en);
  }
  
  @Override
  public void initViews(Bundle bundle)
  {
    setTitleText("Tour Information");
    this.webView = ((CustomWebViewEn)findViewById(IdRes.tour_web_view));
    // Only the scroll bars are hidden on both axes; the page still scrolls.
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setUrl(RouteApiClient.getBaseHost() + "/mobile/web/en/tourInfo/list.do");
  }
  
  @Override
  public void release() {}
  
  @Override
  public void afterResume() {}
  
  @Override
  public void onBackPressed()
  {
    if (this.webView.canGoBack()) {
      this.webView.goBack();
    } else {
      finish();
    }
  }
  
  @Override
  public void onClick(View view) {}
}
