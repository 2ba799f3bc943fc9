/*
 * Hosts a StationInfoFragment for one station and moves between neighbouring stations when the
 * fragment reports navigation codes. initViews resolves the station named in the intent,
 * optionally selects the line given by lineCd, builds the fragment via showStationFragment,
 * commits it into the container and refreshes it after a short delay. The fragment's
 * ResultCallback forwards every code to onStationNavigate. That method swaps currentStation and
 * reloads its linked stations before refreshing the same fragment instance.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.map.js.ResultCallback;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.common.FileUtil;

import app.route.detail.StationInfoFragment;

import app.history.SubwayRepository;

import app.train.model.StationInfo;

import app.resources.IdRes;
import app.resources.LayoutRes;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

public class TrainInfoActivityEn
  extends BaseActivity
{
  public SubwayRepository repository;
  public FrameLayout fragmentContainer;
  public StationInfoFragment trainInfoFragment;
  public StationInfo currentStation;
  public final String TAG = getClass().getSimpleName();
  
  public TrainInfoActivityEn()
  {
    super(LayoutRes.activity_train_info_en);
  }
  
  @Override
  public void initViews(Bundle bundle)
  {
    setTitleText("Station");
    this.repository = new SubwayRepository(this);
    this.fragmentContainer = ((FrameLayout)findViewById(IdRes.fragment_container));
    String stationName = getIntent().getStringExtra("stationName");
    // The name is normalized before lookup; a missing extra passes null straight to findStation.
    String normalizedName = stationName != null ? FileUtil.normalizeStationName(stationName) : stationName;
    String lineCd = getIntent().getStringExtra("lineCd");
    this.currentStation = StationInfo.findStation(StationInfo.getInstance().stopList, 0, normalizedName);
    StationInfo.loadLinkedStations(StationInfo.getInstance().stopList, this.currentStation);
    if (lineCd != null)
    {
      StationInfo station = this.currentStation;
      if (station != null) {
        // lineCd picks which of the station's lines is current through indexOfName.
        station.setCurrentIndex(station.indexOfName(lineCd));
      }
    }
    // Must run before the commit below, because this call creates trainInfoFragment.
    showStationFragment(this.currentStation);
    getSupportFragmentManager().beginTransaction().replace(this.fragmentContainer.getId(), this.trainInfoFragment).addToBackStack(null).commit();
    // commit() only schedules the transaction, so the refresh is posted 200 ms later on this
    // thread's looper rather than called directly.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        TrainInfoActivityEn.this.trainInfoFragment.showStationAndRefresh(TrainInfoActivityEn.this.currentStation);
      }
    }, 200L);
  }
  
  @Override
  public void release()
  {
    // Cancels the fragment's outstanding requests; nothing happens if the fragment was never
    // created.
    StationInfoFragment fragment = this.trainInfoFragment;
    if (fragment != null) {
      fragment.cancelRequests();
    }
  }
  
  @Override
  public void afterResume() {}
  
  public final void onStationNavigate(int code)
  {
    // Code 600 follows getLinked() and 601 follows getChildren() at the current index, e.g. index
    // 1 with code 600 moves to getLinked()[1]. Code 5555 closes the screen, and other codes are
    // ignored.
    if (code == 600)
    {
      this.currentStation = this.currentStation.getLinked()[this.currentStation.getCurrentIndex()];
      StationInfo.loadLinkedStations(StationInfo.getInstance().stopList, this.currentStation);
      this.trainInfoFragment.showStationAndRefresh(this.currentStation);
    }
    else if (code == 601)
    {
      this.currentStation = this.currentStation.getChildren()[this.currentStation.getCurrentIndex()];
      StationInfo.loadLinkedStations(StationInfo.getInstance().stopList, this.currentStation);
      this.trainInfoFragment.showStationAndRefresh(this.currentStation);
    }
    else if (code == 5555)
    {
      finish();
    }
  }
  
  public final void showStationFragment(StationInfo station)
  {
    this.trainInfoFragment = new StationInfoFragment();
    this.trainInfoFragment.setCurrentStationFrom(true, station);
    this.trainInfoFragment.setResultCallback(new ResultCallback()
    {
      @Override
      public void notifyResult(int code, Object first, Object second)
      {
        TrainInfoActivityEn.this.onStationNavigate(code);
      }
    });
  }
  
  @Override
  public void onClick(View view) {}
}
