/*
 * Draws the rider's train as a row of car images with the rider's car marked, fills the direction
 * and number labels, and speaks a status line through VoiceHelper. The host calls setTrainInfo,
 * and optionally setCarNumberMode, before the view is built. setupView works out which way the
 * train faces, numbers the cars, picks each car's image from its position relative to the rider's
 * car, and then starts speech. The share button sends the label text and train fields to a
 * chooser, and announceTrain re-speaks the label with the line name.
 */
package app.ui;

import app.transit.RouteLabels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.favorites.SubwayDao;
import app.helper.DataUtil;
import app.helper.LineButtonFactory;
import app.helper.TrainCalculator;
import app.helper.VoiceHelper;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import utils.CSLog;

public class TrainInfoFragment extends BaseFragment implements View.OnClickListener {
    public final String tag = getClass().getSimpleName();

    /**
     * Feeds every label and car image. It must be set before setupView, which reads it throughout.
     */
    public MetroDatabaseVO trainInfo;

    public TextView trainLabel;
    public TextView directionLabel;
    public TextView endLabel;

    //차량번호 표시 여부
    public boolean carNumberMode = false;

    public boolean isReady = false;
    /**
     * Text spoken once setupView finishes: the car-number text in car-number mode, otherwise the
     * direction and route text. It stays empty until then.
     */
    public String statusText = "";

    /**
     * Created at the end of setupView only if drawing got that far. announceTrain needs it, and
     * releaseResources shuts it down.
     */
    public VoiceHelper announcer;

    public Button lineButton;

    public TrainInfoFragment() {
        super(R.layout.fragment_traininfo);
    }

    @Override
    public void onInit(Bundle bundle) {
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int trainType = -1;
        int trainCount = 0;
        LinearLayout carLayout = (LinearLayout) view.findViewById(R.id.layout_car);

        Button shareBtn = (Button) view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);

        directionLabel = (TextView) view.findViewById(R.id.txt_dirac);
        endLabel = (TextView) view.findViewById(R.id.txt_name);

        try {

            trainLabel = (TextView) view.findViewById(R.id.txt_number);

            // In car-number mode, the label and the speech both use the car-number text. A car
            // code of "0000" gives a fixed message and leaves the content description unset.
            if (carNumberMode) {
                if (trainInfo.getTrainC().equals("0000")) {
                    statusText = "차량번호를 확인할 수 없습니다.";
                } else {
                    statusText = "호선 - " + trainInfo.getTrainC() + "호차";

                    trainLabel.setContentDescription(trainInfo.getLine() + statusText);
                }
                trainLabel.setText(statusText);
            } else {
                // The label shows the train number while statusText gets the direction and route
                // text, so what is shown and what is spoken differ.
                statusText = RouteLabels.getCombinedDirection("" + trainInfo.getDirection(), trainInfo.getLine()) + " " + RouteLabels.buildRouteText(trainInfo.getStartStnNm(), trainInfo.getEndStnNm(), trainInfo.getStatus());

                String trainNumber = " 호선 " + trainInfo.getTrainY() + "열차 ";

                trainLabel.setText(trainNumber);

                // getTrainCnt is treated as one less than the car count. With 9 and a computed
                // index of 3, the description reads 10 cars with the rider in the 4th.
                int cnt = trainInfo.getTrainCnt() + 1;

                int k = TrainCalculator.calculateTrainIndex(trainInfo.getLine(), trainInfo.getTrainIndex());
                trainLabel.setContentDescription(trainInfo.getLine() + " , " + trainNumber + " , " + cnt + " 칸중 " + (k + 1) + "번째 탑승중");
            }


            lineButton = (Button) view.findViewById(R.id.btn_line);
            LineButtonFactory lineFactory = new LineButtonFactory(getContext());
            lineFactory.bindStationButton("CA", lineButton, trainInfo.getLine(), 0.8f, true, false);

            // trainCount is the zero-based position of the last car, compared with i below to pick
            // end-car images; count is how many cars are drawn.
            trainCount = trainInfo.getTrainCnt();
            int count = trainCount + 1;

            // Zero-based position compared with the loop index i. The spoken description above
            // uses this value plus one.
            int index = TrainCalculator.calculateTrainIndex(trainInfo.getLine(), trainInfo.getTrainIndex());
            trainType = trainInfo.getFrontGbn();

            CSLog.d(tag, "선두차 : " + trainInfo.getFrontGbn() + " , dir:  " + trainInfo.getDirection() + " , sts : " + trainInfo.getStatus() + " , count : " + count);

            CSLog.d(tag, "trainCount :: " + count + " , trainIndex  : " + index + " , " + trainInfo.getTrainIndex());

            int cnt = 0;

            // Maps the raw front code to 0 (forward) or 1 (reverse). Mid-range lines treat front
            // codes 1 or 4 as forward and 0 as reverse. Other lines treat 0 as forward, and treat
            // 9, 3 or 5 as reverse for direction pairs 1 and 2, 3 and 4, and 5 and 6. Unmatched
            // cases keep the raw front code, so a raw 0 or 1 still selects forward or reverse and
            // any other value falls to the unknown drawing. Example: direction 4 with front code 3
            // gives 1.
            if (DataUtil.isMidRangeCode(trainInfo.getLine())) {
                if (trainInfo.getFrontGbn() == 1 || trainInfo.getFrontGbn() == 4) {
                    trainType = 0; //정방향
                } else if (trainInfo.getFrontGbn() == 0) {
                    trainType = 1; //역방향
                }
            } else if (trainInfo.getDirection() == 1 || trainInfo.getDirection() == 2) {
                if (trainInfo.getFrontGbn() == 0) {
                    trainType = 0;
                } else if (trainInfo.getFrontGbn() == 9) {
                    trainType = 1;
                }
            } else if (trainInfo.getDirection() == 3 || trainInfo.getDirection() == 4) {
                if (trainInfo.getFrontGbn() == 0) {
                    trainType = 0;
                } else if (trainInfo.getFrontGbn() == 3) {
                    trainType = 1;
                }
            } else if (trainInfo.getDirection() == 5 || trainInfo.getDirection() == 6) {
                if (trainInfo.getFrontGbn() == 0) {
                    trainType = 0;
                } else if (trainInfo.getFrontGbn() == 5) {
                    trainType = 1;
                }
            }

            // Car numbers to print, one per drawn car. For 4 cars, forward or unknown gives 1,2,3,4 and
            // reverse gives 4,3,2,1. The reverse loop also adds a trailing 0, which is never read
            // because only the first count entries are used.
            List<Integer> list = new ArrayList<>();
            if (trainType != 1) {
                for (int k = 0; k < count; k++) {
                    cnt = k + 1;
                    list.add(cnt);
                }
            } else if (trainType == 1) {
                for (int k = count; k >= 0; k--) {
                    list.add(k);
                }
            }

            float brc = 33;
            float brc2 = 7;
            float bw = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, brc, getResources().getDisplayMetrics());

            // Each pass inflates one car view and appends it to carLayout, so cars appear in index
            // order. The marker image shows only on the rider's car.
            for (int i = 0; i < count; i++) {
                RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_car_type, null);

                ImageView leftImage = (ImageView) layout.findViewById(R.id.img_left);
                ImageView rightImage = (ImageView) layout.findViewById(R.id.img_right);

                ImageView uImage = (ImageView) layout.findViewById(R.id.img_u);

                if (i == index) {
                    uImage.setVisibility(View.VISIBLE);
                }

                TextView topNumber = (TextView) layout.findViewById(R.id.top_number);
                TextView bottomNumber = (TextView) layout.findViewById(R.id.bottom_number);

                topNumber.setText(list.get(i)+"");
                bottomNumber.setText(list.get(i)+"");

                // Forward trains put the end station in the direction label and the start station
                // in the other, the opposite of the reverse case.
                if (trainType == 0) {
                    directionLabel.setText(trainInfo.getEndStnNm());
                    endLabel.setText(trainInfo.getStartStnNm());

                    // The first car shows its right image and only its bottom number. The rear
                    // variant depends on whether the rider is in this car or in the next one.
                    if (i == 0) {
                        if (i == index) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);

                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_not_first).dontAnimate().into(rightImage);
                            topNumber.setVisibility(View.GONE);
                            bottomNumber.setVisibility(View.VISIBLE);
                            topNumber.setX(20f);
                        } else if (i == (index - 1)) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);
                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_train_first).dontAnimate().into(rightImage);

                            topNumber.setVisibility(View.GONE);
                            bottomNumber.setVisibility(View.VISIBLE);
                        } else if (i == 0) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);
                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_not_none).dontAnimate().into(rightImage);

                            topNumber.setVisibility(View.GONE);
                            bottomNumber.setVisibility(View.VISIBLE);
                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        }
                        carLayout.addView(layout);
                    }
                    else {
                        // Later forward cars use the left image: the rider's car gets
                        // ic_train_none, its neighbours get ic_train_first, and all others, the
                        // last included, get ic_train_not_none. With 4 cars and index 0, cars 1 to
                        // 3 get first, not_none and not_none.
                        if (i == index) {
                            if (i == trainCount) {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_none).dontAnimate().into(leftImage);
                            } else {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_none).dontAnimate().into(leftImage);
                            }
                        } else if (i == (index + 1)) {
                            if ((index + 1) == trainCount) {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                            } else {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                            }

                        } else if (i == (index - 1)) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        } else if (i == trainCount) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_not_none).dontAnimate().into(leftImage);
                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_not_none).dontAnimate().into(leftImage);
                        }

                        carLayout.addView(layout);
                    }
                }

                else if (trainType == 1) {
                    float bc2 = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, brc2, getResources().getDisplayMetrics());

                    directionLabel.setText(trainInfo.getStartStnNm());
                    endLabel.setText(trainInfo.getEndStnNm());

                    // The reverse first car uses the left image: none if the rider is in it, first
                    // if the rider is in car 1, and not_none otherwise.
                    if (i == 0) {
                        if (i == index) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_none).dontAnimate().into(leftImage);
                        } else if (i == (index - 1)) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        } else if (i == 0) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_not_none).dontAnimate().into(leftImage);
                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        }

                        carLayout.addView(layout);
                    } else {
                        // Checks run in the order rider's car, car after it, car before it, then
                        // last car, and the last car swaps to the right image with a _last
                        // variant. With 4 cars and index 2, car 1 gets first, car 2 none, and car
                        // 3 ic_train_last because it follows the rider's car. The last car gets
                        // ic_train_not_last only when the rider is two or more cars away.
                        if (i == index) {
                            if (i == trainCount) {
                                leftImage.setVisibility(View.GONE);
                                rightImage.setVisibility(View.VISIBLE);

                                Glide.with(rightImage.getContext()).load(R.drawable.ic_train_none_last).dontAnimate().into(rightImage);
                            } else {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_none).dontAnimate().into(leftImage);
                            }
                        } else if (i == (index + 1)) {
                            if ((index + 1) == trainCount) {
                                leftImage.setVisibility(View.GONE);
                                rightImage.setVisibility(View.VISIBLE);

                                Glide.with(rightImage.getContext()).load(R.drawable.ic_train_last).dontAnimate().into(rightImage);
                            } else {
                                Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                            }

                        } else if (i == (index - 1)) {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        } else if (i == trainCount) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);

                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_not_last).dontAnimate().into(rightImage);

                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_not_none).dontAnimate().into(leftImage);
                        }

                        carLayout.addView(layout);
                    }
                }

                // 방향을 알 수 없는 경우: 첫 칸은 정방향, 나머지는 역방향 이미지 사용
                else if (i == 0) {
                    if (i == index) {
                        leftImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);

                        Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_not_first).dontAnimate().into(rightImage);
                        topNumber.setVisibility(View.GONE);
                        bottomNumber.setVisibility(View.VISIBLE);
                        topNumber.setX(20f);
                    } else if (i == (index - 1)) {
                        leftImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);
                        Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_train_first).dontAnimate().into(rightImage);

                        topNumber.setVisibility(View.GONE);
                        bottomNumber.setVisibility(View.VISIBLE);
                    } else if (i == 0) {
                        leftImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);
                        Glide.with(rightImage.getContext()).load(R.drawable.ic_train_rear_not_none).dontAnimate().into(rightImage);

                        topNumber.setVisibility(View.GONE);
                        bottomNumber.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                    }
                    carLayout.addView(layout);
                } else {
                    // Later cars in the unknown case get the same images as in the reverse case.
                    // Neither direction label is set anywhere in this branch.
                    if (i == index) {
                        if (i == trainCount) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);

                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_none_last).dontAnimate().into(rightImage);
                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_none).dontAnimate().into(leftImage);
                        }
                    } else if (i == (index + 1)) {
                        if ((index + 1) == trainCount) {
                            leftImage.setVisibility(View.GONE);
                            rightImage.setVisibility(View.VISIBLE);

                            Glide.with(rightImage.getContext()).load(R.drawable.ic_train_last).dontAnimate().into(rightImage);
                        } else {
                            Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                        }

                    } else if (i == (index - 1)) {
                        Glide.with(leftImage.getContext()).load(R.drawable.ic_train_first).dontAnimate().into(leftImage);
                    } else if (i == trainCount) {
                        leftImage.setVisibility(View.GONE);
                        rightImage.setVisibility(View.VISIBLE);

                        Glide.with(rightImage.getContext()).load(R.drawable.ic_train_not_last).dontAnimate().into(rightImage);

                    } else {
                        Glide.with(leftImage.getContext()).load(R.drawable.ic_train_not_none).dontAnimate().into(leftImage);
                    }

                    carLayout.addView(layout);
                }
            }

            // Speech starts only after every car is added. An exception earlier in the try skips
            // it and leaves announcer unset.
            announcer = new VoiceHelper(getContext());
            announcer.speak(statusText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResources() {
        // Null when setupView stopped before creating it.
        if (announcer != null) {
            announcer.shutdownTts();
        }
    }

    @Override
    public void initWithContext(Context context) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            // The share text is the label as shown, so it carries the car number in car-number
            // mode and the train number otherwise.
            String text = (String) trainLabel.getText();
            Intent intent;
            intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_SUBJECT, "또타지하철");
            // The putExtra below with the same key replaces this empty value.
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "내위치 공유 : " + trainInfo.getLine() + text + " \n\n[또타지하철]\n" +
                    "https://play.google.com/store/apps/details?id=com.example.transitapp");

            // The train fields travel as strings in a nested bundle under TRAIN_DATA; the count
            // and the index are turned into strings by concatenation.
            Bundle bundle = new Bundle();
            bundle.putString("TRAIN_C", trainInfo.getTrainC());
            bundle.putString("TRAIN_P", trainInfo.getTrainP());
            bundle.putString("LINE", trainInfo.getLine());
            bundle.putString("TRAIN_CNT", "" + trainInfo.getTrainCnt());
            bundle.putString("TRAIN_INX", "" + trainInfo.getTrainIndex());

            intent.putExtra("TRAIN_DATA", bundle);
            startActivity(Intent.createChooser(intent, "내 위치 공유"));
        }
    }

    /**
     * setupView reads this flag once, so it must be set before the view is built.
     */
    public void setCarNumberMode(boolean isShow) {
        carNumberMode = isShow;
    }

    public void setTrainInfo(MetroDatabaseVO trainInfo) {
        this.trainInfo = trainInfo;
    }

    /**
     * Speaks the line name looked up for code CA, followed by the label with "호선" removed. A label
     * of " 호선 1234열차 " leaves two spaces and then 1234열차. This needs a finished setupView for both
     * announcer and trainLabel.
     */
    public void announceTrain(){
        SubwayDao subwayDao = new SubwayDao(getActivity());
        String lineName = subwayDao.getLineName(trainInfo.getLine(), "CA");
        
        String announceText = lineName + trainLabel.getText().toString().replace("호선", "");

        announcer.speak(announceText);
    }
}
