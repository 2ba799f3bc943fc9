/*
 * Shows a subway map bitmap in an image view that the user can pan, fling and pinch, and draws
 * route, train and station markers over it. A single Matrix maps image pixels to screen pixels.
 * Gestures and RouteAnimation change that matrix, matrixValues caches its nine entries, and
 * refreshMap pushes it to the image and triggers onDraw, which draws the overlays through the same
 * matrix. Taps are converted back to image coordinates and hit-tested against the StationLayout
 * built in setSubwayImage. Depending on AppState.routeMode, a hit then selects, highlights or
 * checks a station. Screen positions for the info box and route markers go to the SubwayListener
 * as integer event codes, so the listener and the layout need to exist before gestures arrive.
 */
package com.fenrorex.safety_keeper.subway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import util.PrefsHelper;
import util.ScreenMetrics;
import util.StationRepository;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;

import common.AppLog;
import common.AppState;
import common.RegionConfig;
import common.StationLoader;

import model.RouteInfo;
import model.Station;
import model.StationLayout;

import geometry.GeometryUtil;

import image.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SubwayMapBitmapView extends AppCompatImageView {

    private final String logTag = this.getClass().getSimpleName();

    // 지하철 line 그리기 위한 인터페이스
    private SubwayListener listener;
    /**
     * Names the follow-up that RouteAnimation's end callback runs, compared with the action name
     * constants below; the callback resets it to empty, which means no follow-up.
     */
    private String touchAction = "";
    private final String actionUpName = "actionUp";
    private final String actionMoveName = "actionMove";
    private final String actionDrawName = "actionDraw";
    private final String trainMoveName = "train_info_move";

    private Context context;
    private Bitmap mapBitmap = null;

    // Station Cache Variable
    private ArrayList<Station> stationCache = null;

    // Map Screen View
    private int viewWidth;
    private int viewHeight;

    // Map Image Width and Height
    private float imageWidth;
    private float imageHeight;

    /**
     * Running totals of the scroll distances received in onScroll; the map offset itself lives in
     * matrix.
     */
    private float scrollX;
    private float scrollY;
    private Boolean isAnimating = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Grid dimensions passed to StationLayout.build when the map image is set.
     */
    private int layoutColumns = 12;
    private int layoutRows = 12;
    /**
     * Vertical offset in image pixels that moveToStation adds to the station's y before centering
     * it, like centerOn's offset argument.
     */
    private int pendingIndex;

    private Paint paint = null;
    private ScreenMetrics mapMetrics;
    /**
     * Image-to-screen transform shared by the bitmap (through setImageMatrix) and by the overlays
     * in onDraw, so both stay aligned.
     */
    private Matrix matrix;
    /**
     * Screen point of the last finger-down, used by onSingleTapUp to reject taps that drifted too
     * far.
     */
    private PointF touchDownPoint;
    private PointF tempPoint;
    /**
     * Cached entries of matrix; every screen-position getter reads these, so they must be
     * refreshed with matrix.getValues after the matrix changes. RouteAnimation is handed this same
     * array and writes into it directly.
     */
    private float[] matrixValues;
    /**
     * Pinch zoom only applies when the resulting x scale lies strictly between these bounds.
     */
    private float minScale = 0.8f;
    private float maxScale = 4.0f;

    private ArrayList<Station> stationList = null;
    private Station selectedStation = null;
    private String selectedStationName = "";
    private StationLayout mapLayout = null;

    /**
     * Image-pixel position of the selected station, set in moveToStation; getInfoX and getInfoY
     * dereference it, so it must be non-null when they run.
     */
    private PointF infoPoint = null;
    /**
     * Line key to color map loaded in setSubwayImage; onDraw casts its values to Integer for paint
     * colors.
     */
    private HashMap lineColors = null;

    // line data
    private RouteInfo routeInfo;
    /**
     * Route stops drawn in onDraw; index 0 is skipped there, and entries of type "tpath" are drawn
     * as transfers.
     */
    private ArrayList<RouteInfo> routeList;
    /**
     * Per-transfer details, read in onDraw by the same index as the transfer markers collected
     * from routeList.
     */
    private ArrayList<HashMap<String, String>> transferInfoList;
    /**
     * Train markers; onDraw draws only the first entry, and a station tap clears the list.
     */
    private ArrayList<Station> trainList;
    /**
     * Stations drawn as translucent red circles in onDraw and scanned by flagConflictingEasyBuild.
     */
    private ArrayList<Station> easyBuildList;
    private boolean pendingRedraw = false;

    private StationLoader stationLoader;

    /**
     * Sets up the shared matrix and cache objects and wires both gesture detectors to it; the
     * image itself arrives later through setSubwayImage.
     */
    public SubwayMapBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        stationLoader = new StationLoader(context);
        mapMetrics = new ScreenMetrics(context);
        matrix = new Matrix();
        touchDownPoint = new PointF();
        tempPoint = new PointF();
        matrixValues = new float[9];
        scrollX = 0.0f;
        scrollY = 0.0f;
        routeInfo = new RouteInfo();
        // Initialises the bitmap cache singleton that onDraw uses for the transfer icons.
        BitmapCache.getInstance().init(this.context);

        gestureDetector = new GestureDetector(this.context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent event) {
                // While a fling or move animation runs, the down point is left as it was so the
                // animation is not disturbed.
                if (isAnimating) return true;
                touchDownPoint.set(event.getX(), event.getY());
                return true;
            }

            @Override
            public void onShowPress(MotionEvent event) { /* Unused */ }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Taps are ignored during an animation or while the global touch block is on.
                if (isAnimating || AppState.touchBlocked) {
                    return true;
                }

                float screenX = e.getX();
                float screenY = e.getY();

                PointF currentPoint = new PointF(screenX, screenY);
                double distance = GeometryUtil.distance(touchDownPoint, currentPoint);
                // A tap only counts if the finger moved at most 35 px between down and up; farther
                // drifts are treated as drags.
                if (distance < 0 || distance > 35) {
                    return true;
                }

                try {
                    matrix.getValues(matrixValues);
                    // Inverts the matrix: imageX = (screenX - transX) / scaleX. For example, a tap
                    // at x 600 with transX -60 and scale 1.2 gives (600 + 60) / 1.2 = 550.
                    PointF tapPoint = new PointF((screenX / matrixValues[Matrix.MSCALE_X]) - (matrixValues[Matrix.MTRANS_X] / matrixValues[Matrix.MSCALE_X]), (screenY / matrixValues[Matrix.MSCALE_Y]) - (matrixValues[Matrix.MTRANS_Y] / matrixValues[Matrix.MSCALE_Y]));
                    AppLog.debug(logTag, "역클릭 위치 :: " + tapPoint + " x:  " + screenX + " ,y: " + screenY + " ,MTRANS_X: " + matrixValues[Matrix.MTRANS_X] + " ,MTRANS_Y: " + matrixValues[Matrix.MTRANS_Y]);

                    // hitTest also records which station was hit, and getHitStationName reads that
                    // back below.
                    if (mapLayout.hitTest(tapPoint)) {
                        if (trainList != null) {
                            trainList = null;
                        }
                        // Stores the tapped image coordinate in preferences before any station
                        // handling.
                        PrefsHelper.putFloat(context, "SUBWAY_PREF", "SUBWAY_X", tapPoint.x);
                        PrefsHelper.putFloat(context, "SUBWAY_PREF", "SUBWAY_Y", tapPoint.y);

                        // The lookup only runs for the five listed region codes; for any other
                        // region selectedStation stays null.
                        selectedStation = null;
                        if (RegionConfig.regionCode.equals("CA")) {
                            selectedStation = StationRepository.findStation(StationRepository.getStations("CA"), 0, mapLayout.getHitStationName());
                        } else if (RegionConfig.regionCode.equals("BS")) {
                            selectedStation = StationRepository.findStation(StationRepository.getStations("BS"), 0, mapLayout.getHitStationName());
                        } else if (RegionConfig.regionCode.equals("DG")) {
                            selectedStation = StationRepository.findStation(StationRepository.getStations("DG"), 0, mapLayout.getHitStationName());
                        } else if (RegionConfig.regionCode.equals("DJ")) {
                            selectedStation = StationRepository.findStation(StationRepository.getStations("DJ"), 0, mapLayout.getHitStationName());
                        } else if (RegionConfig.regionCode.equals("GJ")) {
                            selectedStation = StationRepository.findStation(StationRepository.getStations("GJ"), 0, mapLayout.getHitStationName());
                        }

                        // The hit name is kept even when no Station object was found, since
                        // highlightStation and flagConflictingEasyBuild work from the name.
                        selectedStationName = mapLayout.getHitStationName();

                        // A complete existing route is cleared on a new station tap, except in
                        // OUTER_ROUTE_RESET mode, which keeps it.
                        if (routeInfo.getStartStation() != null && routeInfo.getEndStation() != null && AppState.routeMode != MainActivity.RouteMode.OUTER_ROUTE_RESET) {
                            clearRoute();
                        }

                        // BUS mode only highlights by name, WHEEL_CHARGE checks easy-build
                        // conflicts, and every other mode moves the map to the station.
                        if (AppState.routeMode == MainActivity.RouteMode.BUS) {
                            highlightStation(selectedStationName);
                        } else if (AppState.routeMode == MainActivity.RouteMode.WHEEL_CHARGE) {
                            flagConflictingEasyBuild(selectedStationName);
                        } else {
                            moveToStation(selectedStation);
                        }

                    } else {
                        // A tap outside any station is reported with code 20 and no data.
                        listener.onMapAction(20, -1, -1, null, null);
                    }
                    refreshMap();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) { /* Unused */ }


            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
                // Moves the map opposite to the finger's scroll distance and then reports the new
                // marker positions under the scroll event codes.
                scrollX += distanceX;
                scrollY += distanceY;
                matrix.postTranslate(-distanceX, -distanceY);
                // Refreshes the cached values first, because notifyPositionChanged computes
                // positions from matrixValues.
                matrix.getValues(matrixValues);
                notifyPositionChanged();
                refreshMap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float[] desiredMatrixValues = new float[9];

                // The fling target is the current translation plus one tenth of the velocity; a
                // velocity of 2000 px/s moves the map 200 px. Only the translation entries of the
                // target array are filled, and RouteAnimation reads only those.
                desiredMatrixValues[Matrix.MTRANS_X] = matrixValues[Matrix.MTRANS_X] + velocityX / 10;
                desiredMatrixValues[Matrix.MTRANS_Y] = matrixValues[Matrix.MTRANS_Y] + velocityY / 10;
                // Passes the live matrixValues array, so the animation updates the cached values
                // in place on every frame.
                startAnimation(new RouteAnimation(matrixValues, desiredMatrixValues));
                return true;
            }


        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                matrix.getValues(matrixValues);

                if (detector.getScaleFactor() * matrixValues[Matrix.MSCALE_X] < minScale) {
                    minScale = 0.8f;
                }

                if (detector.getScaleFactor() * matrixValues[Matrix.MSCALE_X] < maxScale) {
                    maxScale = 4.0f;
                }

                // Scales about the pinch focus only when the product stays inside the bounds; with
                // a current scale of 3.8 and a factor of 1.1, the result 4.18 is rejected.
                if (detector.getScaleFactor() * matrixValues[Matrix.MSCALE_X] > minScale) {
                    if (detector.getScaleFactor() * matrixValues[Matrix.MSCALE_X] < maxScale) {
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        matrix.getValues(matrixValues);

                        // After a pinch, the markers are reported under codes 40, 130, 140 and
                        // 1400, which differ from the scroll codes used in notifyPositionChanged.
                        if (infoPoint != null) {
                            listener.onMapAction(40, getInfoX(), getInfoY(), null, null);
                        }

                        if (routeInfo.getStartStation() != null) {
                            listener.onMapAction(130, getRouteStartX(), getRouteStartY(), null, null);
                        }

                        if (routeInfo.getEndStation() != null) {
                            listener.onMapAction(140, getRouteEndX(), getRouteEndY(), null, null);
                        }

                        if (routeInfo.getWayStation() != null) {
                            listener.onMapAction(1400, getRouteWayX(), getRouteWayY(), null, null);
                        }

                        refreshMap();
                    }
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.debug(getClass().getSimpleName(), "onSizeChanged: " + oldw + " :: " + w + " ., " + oldh + " , " + h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // In WHEEL_CHARGE mode a layout change keeps the current view size and map position;
        // otherwise a real size change re-centers the map.
        if (AppState.routeMode != MainActivity.RouteMode.WHEEL_CHARGE) {
            if (changed) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                resetMapPosition();
            }
        }
    }

    private float getWidthScale() {
        return viewWidth / mapMetrics.getScreenWidth();
    }

    private float getHeightScale() {
        return viewHeight / mapMetrics.getScreenHeight();
    }

    /**
     * Reports the screen positions of the info box and of each route station that exists, each
     * under its own code; the caller must refresh matrixValues first.
     */
    private void notifyPositionChanged() {
        if (infoPoint != null) {
            listener.onMapAction(30, getInfoX(), getInfoY(), null, null);
        }

        if (routeInfo.getStartStation() != null) {
            listener.onMapAction(110, getRouteStartX(), getRouteStartY(), null, null);
        }

        if (routeInfo.getEndStation() != null) {
            listener.onMapAction(120, getRouteEndX(), getRouteEndY(), null, null);
        }

        if (routeInfo.getWayStation() != null) {
            listener.onMapAction(2000, getRouteWayX(), getRouteWayY(), null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the whole gesture stream coming
        // to this view.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }


    // 지도 이동 애니메이션
    private class RouteAnimation extends Animation {
        /**
         * startValues is the caller's array (matrixValues when used from this class), and its
         * translation entries are overwritten frame by frame; fromX and fromY keep the starting
         * translation.
         */
        private float[] startValues, endValues;
        private final float fromX, fromY;
        long duration = 200;

        public RouteAnimation(float[] startValues, float[] endValues) {
            // Stores references only, so the target array must not change while the animation
            // runs.
            this.startValues = startValues;
            this.endValues = endValues;
            this.fromX = startValues[Matrix.MTRANS_X];
            this.fromY = startValues[Matrix.MTRANS_Y];
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(duration);
            // setFillAfter with a 200 ms accelerating curve; the map position itself comes from
            // the matrix set in applyTransformation, not from the view transform.
            setFillAfter(true);
            setInterpolator(new AccelerateInterpolator());

            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) { /* Unused */ }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The animation is detached first and isAnimating cleared, so taps and down
                    // events work again before any follow-up runs.
                    clearAnimation();
                    isAnimating = false;
                    // After a move to a station, OUTER_ROUTE_RESET mode sends the RouteInfo with
                    // the station name under code 210; other modes send the name under code 10.
                    if (touchAction.equals(actionUpName)) {
                        if (AppState.routeMode == MainActivity.RouteMode.OUTER_ROUTE_RESET) {
                            routeInfo.setStationName(selectedStationName);
                            listener.onMapAction(210, getInfoX(), getInfoY(), routeInfo, null);
                        } else {
                            listener.onMapAction(10, getInfoX(), getInfoY(), selectedStationName, null);
                        }
                    } else if (touchAction.equals(actionMoveName)) {
                        listener.onMapAction(240, getInfoX(), getInfoY(), selectedStation, null);
                    } else if (touchAction.equals(actionDrawName)) {
                        refreshMap();
                    }

                    // Cleared so that a later animation with no set action runs no follow-up.
                    touchAction = "";
                }
            });
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Each frame places the translation along the start-to-target gap by interpolatedTime,
            // so the map reaches the target when the 200 ms end.
            startValues[Matrix.MTRANS_X] = fromX + (endValues[Matrix.MTRANS_X] - fromX) * interpolatedTime;
            startValues[Matrix.MTRANS_Y] = fromY + (endValues[Matrix.MTRANS_Y] - fromY) * interpolatedTime;
            // Clamps the interpolated translation to the allowed panning range before it is
            // reported and written into the matrix.
            getImageMoveCheck();
            notifyPositionChanged();
            // The write-back must come after the clamp, because startValues is the array that
            // getImageMoveCheck edits.
            matrix.setValues(startValues);
            refreshMap();
        }


    }

    // 지도 초기 위치 설정
    private void resetMapPosition() {
        // The values computed here are replaced, because setScale below resets the matrix and
        // centerOn reads it again; the result is a 1.2 scale with the image center in the middle
        // of the view.
        matrix.getValues(matrixValues);

        int imageViewWidth = (int) (imageWidth * matrixValues[Matrix.MSCALE_X]);
        int imageViewHeight = (int) (imageHeight * matrixValues[Matrix.MSCALE_Y]);

        if (imageViewWidth > viewWidth) {
            matrixValues[Matrix.MSCALE_X] = viewWidth / imageWidth;
        }

        if (imageViewHeight > viewHeight) {
            matrixValues[Matrix.MSCALE_Y] = viewHeight / imageHeight;
        }

        matrixValues[Matrix.MTRANS_X] = viewWidth / 2.0f - imageViewWidth / 2.0f;
        matrixValues[Matrix.MTRANS_Y] = viewHeight / 2.0f - imageViewHeight / 2.0f;
        matrix.setScale(1.2f, 1.2f);
        centerOn(new PointF(imageWidth / 2.0f, imageHeight / 2.0f), 0);
        refreshMap();
    }

    // dp -> px
    private int dpToPx(final int dp) {
        // Converts using the display density and truncates; at density 3.0, 30 dp becomes 90 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // 정거장 정보 그리기 위한 x 포지션
    private int getInfoX() {

        int distanceX;

        // The horizontal offset is 124 dp for region CA and 30 dp elsewhere, and OUTER_ROUTE_RESET
        // mode overrides both with 45 dp.
        if (RegionConfig.regionCode.equals("CA")) {
            distanceX = 124;
        } else {
            distanceX = 30;
        }

        if (AppState.routeMode == MainActivity.RouteMode.OUTER_ROUTE_RESET) {
            distanceX = 45;
        }

        // Screen x of the station (image x times scale plus translation) minus the dp offset, so
        // the info box sits left of the point.
        return (int) (infoPoint.x * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X]) - dpToPx(distanceX);
    }

    // 정거장 정보 그리기 위한 y 포지션
    private int getInfoY() {
        // Screen y of the station raised by 44 dp so the info box sits above it.
        return (int) (infoPoint.y * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]) - dpToPx(44);
    }



    private int getRouteStartX() {
        // The same image-to-screen mapping as getInfoX, shifted by routeOffsetX and routeOffsetY
        // in dp; the start station must be set.
        return (int) (routeInfo.getStartStation().getPoint().x * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X]) - dpToPx(routeOffsetX);
    }

    private int getRouteStartY() {
        return (int) (routeInfo.getStartStation().getPoint().y * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]) - dpToPx(routeOffsetY);
    }

     private int getRouteEndX() {
        return (int) (routeInfo.getEndStation().getPoint().x * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X]) - dpToPx(routeOffsetX);
    }

    private int getRouteEndY() {
        return (int) (routeInfo.getEndStation().getPoint().y * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]) - dpToPx(routeOffsetY);
    }

    private int getRouteWayX() {
        // Returns 0 when there is no way station, unlike the start and end getters, which require
        // their station.
        int x =0;

        if(routeInfo.getWayStation() != null){
            x = (int) (routeInfo.getWayStation().getPoint().x * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X]) - dpToPx(routeOffsetX);
        }
        return x;
    }

    private int getRouteWayY() {
        int y=0;

        if(routeInfo.getWayStation() != null) {
            y = (int) (routeInfo.getWayStation().getPoint().y * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]) - dpToPx(routeOffsetY);
        }
        return y;
    }

    /**
     * Offsets in dp subtracted from the route marker positions in the getters above.
     */
    int routeOffsetX = 14;
    int routeOffsetY = 49;

    public Station getStartStationLineData() {
        return routeInfo.getStartStation();
    }

    public Station getEndStationLineData() {
        return routeInfo.getEndStation();
    }

    public Station getWayStationLineData() {
        return routeInfo.getWayStation();
    }

    // 경로 전체가 보이도록 배율 조정
    private void setPointfRouting(ArrayList<Station> data) {

        // Fits the zoom to the distance between the first and last station of the list; an empty
        // list leaves the matrix unchanged.
        int length = data.size();
        PointF[] pointf = new PointF[length];

        for (int i = 0; i < data.size(); i++) {
            pointf[i] = data.get(i).getPoint();
        }

        if (length > 0) {
            float sx = pointf[0].x;
            float sy = pointf[0].y;
            Math.round(length / 2);
            float ex = pointf[length - 1].x;
            float ey = pointf[length - 1].y;

            float px = ex - sx;
            float py = ey - sy;

            // Straight-line image distance between the two ends, rounded down.
            float d = (float) Math.floor(Math.sqrt(px * px + py * py));

            // With an image width of 3000 and a distance of 500, s = 3000 / 500 / 4.5 ≈ 1.33. If
            // both ends coincide, d is 0, float division gives Infinity, and the cap below turns
            // it into 2.0.
            float s = (imageWidth / d) / 4.5f;
            AppLog.info(logTag, "길찾기 scale :: " + s);
            // The scale is capped at 2.0, and anything under minScale becomes minScale + 0.2 (1.0
            // with the default 0.8).
            if (s > 2.0) {
                s = 2.0f;
            } else {
                if (s < minScale) {
                    s = minScale + 0.2f;
                }
            }

            // Midpoint between the two end stations in image pixels, used as the point to center.
            PointF midPointF = new PointF((sx + ex) / 2, (sy + ey) / 2);

            AppLog.debug(logTag, "startPointX :: " + sx + " :: " + sy + " , " + d + " , " + s);
            AppLog.debug(logTag, "startPointX :: " + ex + " :: " + ey + " , " + d + " ., " + s);

            // Sets the scale first; centerOn then replaces the translation so that the midpoint,
            // shifted by 100 image pixels, lands in the view center.
            matrix.setScale(s, s, midPointF.x, midPointF.y);
            centerOn(new PointF(midPointF.x, midPointF.y), 100);

        }

    }

    // Center position
    public void centerOn(final PointF point, int offset) {
        // Works at the current scale: transX = viewWidth/2 - point.x*scale, with the half-image
        // terms cancelling except for integer rounding. For a 1080 px view, scale 1.2 and point.x
        // 500, transX = 540 - 600 = -60.
        matrix.getValues(matrixValues);

        int imageViewWidth = (int) (imageWidth * matrixValues[Matrix.MSCALE_X]);
        int imageViewHeight = (int) (imageHeight * matrixValues[Matrix.MSCALE_Y]);

        matrixValues[Matrix.MTRANS_X] = (viewWidth / 2.0f) - imageViewWidth / 2.0f;
        matrixValues[Matrix.MTRANS_Y] = (viewHeight / 2.0f) - imageViewHeight / 2.0f;
        // offset is added to the target y, so a positive offset places the point above the view
        // center.
        matrixValues[Matrix.MTRANS_X] += imageViewWidth / 2 - point.x * matrixValues[Matrix.MSCALE_X];
        matrixValues[Matrix.MTRANS_Y] += imageViewHeight / 2 - (point.y + offset) * matrixValues[Matrix.MSCALE_Y];
        matrix.setValues(matrixValues);
        // The clamp edits only matrixValues after the matrix was set, and the route getters below
        // read those clamped values for codes 80, 90 and 100.
        getImageMoveCheck();

        if (routeInfo.getStartStation() != null) {
            listener.onMapAction(80, getRouteStartX(), getRouteStartY(), null, null);
        }

        if (routeInfo.getEndStation() != null) {
            listener.onMapAction(90, getRouteEndX(), getRouteEndY(), null, null);
        }

        if (routeInfo.getWayStation() != null) {
            listener.onMapAction(100, getRouteWayX(), getRouteWayY(), null, null);
        }

    }

    // 이미지 영역 체크
    private boolean getImageMoveCheck() {
        boolean flag = false;
        // Panning may leave up to 100 dp of empty space at the left and right and 200 dp at the
        // top and bottom. The return value says whether any clamp happened.
        int maxIntervalX = dpToPx(100);
        int maxIntervalY = dpToPx(200);
        int imageWidth = (int) (this.imageWidth * matrixValues[Matrix.MSCALE_X]) + maxIntervalX;
        int imageHeight = (int) (this.imageHeight * matrixValues[Matrix.MSCALE_Y]) + maxIntervalY;

        // Lower bound: the right edge of the scaled image plus the margin may not move left of the
        // view's right edge. For a 1080 px view, 2000 px of scaled width and a 300 px margin,
        // transX is kept at -1220 or above.
        if (matrixValues[Matrix.MTRANS_X] < viewWidth - imageWidth) {
            matrixValues[Matrix.MTRANS_X] = viewWidth - imageWidth;
            flag = true;
        }

        if (matrixValues[Matrix.MTRANS_Y] < viewHeight - imageHeight) {
            matrixValues[Matrix.MTRANS_Y] = viewHeight - imageHeight;
            flag = true;
        }

        // Upper bound: the image's left or top edge may not move past the margin into the view.
        if (matrixValues[Matrix.MTRANS_X] > maxIntervalX) {
            matrixValues[Matrix.MTRANS_X] = maxIntervalX;
            flag = true;
        }

        if (matrixValues[Matrix.MTRANS_Y] > maxIntervalY) {
            matrixValues[Matrix.MTRANS_Y] = maxIntervalY;
            flag = true;
        }
        return flag;
    }

    // 지하철 이미지 설정
    public void setSubwayImage(final Bitmap bitmap) {
        // Clearing the drawable first makes the view treat the new bitmap as a change even when
        // the same drawable class is reused.
        final Drawable image = new BitmapDrawable(getResources(), bitmap);
        super.setImageDrawable(null);
        super.setImageDrawable(image);

        try {
            stationList = StationRepository.getStations(RegionConfig.regionCode);
            mapLayout = new StationLayout();
            // Builds the tap hit-test layout from the current region's stations with 20 × 20
            // spacing on the configured 12 × 12 grid.
            mapLayout.build(stationList, 20.0f, 20.0f, layoutColumns, layoutRows);
            // The intrinsic size becomes the image size that every fit, center and clamp
            // calculation uses; if anything above throws, the earlier values stay in place.
            imageWidth = image.getIntrinsicWidth();
            imageHeight = image.getIntrinsicHeight();
            lineColors = new Station().getLineColors(context);
            AppLog.info(logTag, "SUBWAY WIDTH : " + imageWidth + ", SUBWAY HEIGHT : " + imageHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 지하철 이미지 변경
    public void setSubwayImageChange(final int imageid) {
        refreshMap();
    }

    public void refreshMap() {
        // Posts a redraw for the overlays and applies the matrix to the bitmap, so the image and
        // onDraw use the same transform.
        postInvalidate();
        this.setImageMatrix(matrix);
    }

    public void setEasyBuildData(ArrayList<Station> list) {
        this.easyBuildList = list;
        refreshMap();
    }

    public void clearRoute() {
        AppLog.debug(logTag, "경로 제거");
        // Replaces the route holders with empty ones rather than null, so later getStartStation
        // checks and the onDraw loop still work, and also clears the shared route request and
        // response.
        routeInfo = null;
        routeInfo = new RouteInfo();
        routeList = null;
        routeList = new ArrayList<RouteInfo>();
        transferInfoList = null;
        transferInfoList = new ArrayList<HashMap<String, String>>();
        AppState.routeResponse = null;
        AppState.routeRequest = null;
        refreshMap();
        // Code 170 is sent after the redraw is requested; the listener must already be set.
        listener.onMapAction(170, -1, -1, null, null);
    }

    public void setSubwayListener(final SubwayListener listener) {
        this.listener = listener;
    }

    // 지하철 정보를 그려주기 위한 콜백
    public static interface SubwayListener {
        /**
         * eventType selects the action; lineX and lineY are screen pixels or -1 when not used;
         * data carries a name, station, list or RouteInfo depending on the code.
         */
        public void onMapAction(final int eventType, int lineX, int lineY, Object data, JSONObject routeData);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Overlays are drawn only after a drawable has been set.
        if (canvas != null && (getDrawable() != null)) {

            canvas.save();
            // After concat, all coordinates below are image pixels, so markers pan and zoom with
            // the map.
            canvas.concat(matrix);

            ArrayList<float[]> transfers = new ArrayList<float[]>();
            // 길찾기 이벤트1
            if (routeList != null) {

                int skipCount = 0;
                int stationIndex = 0;
                int routeCount = 0;
                boolean isTransfer = false;
                // Entry 0 is skipped; every later entry increments routeCount, whether or not it
                // has a station.
                for (int i = 0; i < routeList.size(); i++) {
                    if (i != 0) {
                        RouteInfo route = routeList.get(i);
                        Station station = route.getStation();
                        String pathName = route.getPathName();
                        String type = route.getType();

                        if (station != null) {
                            float x = station.getPoint().x;
                            float y = station.getPoint().y;

                            // Transfer stops get the 36 × 36 icon centered on the point, and their
                            // position is saved for the label pass below.
                            if (type.equals("tpath")) {
                                Bitmap bp = BitmapCache.getInstance().getBitmap(R.mipmap.icon_find_transfer, 36, 36);
                                canvas.drawBitmap(bp, x - 18, y - 18, null);
                                transfers.add(new float[]{x, y});
                                isTransfer = true;
                            } else {
                                skipCount++;
                                // skipCount counts every non-transfer stop, but the stop right
                                // after a transfer gets neither a circle nor a number, because the
                                // isTransfer flag is consumed here.
                                if (isTransfer == true) {
                                    isTransfer = false;
                                } else {
                                    paint.setColor(Color.WHITE);
                                    canvas.drawCircle(x, y, 16f, paint);
                                    paint.setColor(Color.BLACK);
                                    paint.setStyle(Style.STROKE);
                                    paint.setStrokeWidth(3);
                                    canvas.drawCircle(x, y, 16f, paint);

                                    // next station line
                                    String line = station.getLineKey(pathName);
                                    // The fill color comes from the line key of this stop's path
                                    // name; a key missing from lineColors would make the cast
                                    // fail.
                                    paint.setColor((Integer) lineColors.get(line));
                                    paint.setStyle(Style.FILL);
                                    canvas.drawCircle(x, y, 10f, paint);


                                }
                            }


                            // Numbers of two or more digits shift 4 more px left so they stay
                            // centered in the 16 px circle.
                            int size = String.valueOf(skipCount).length();
                            stationIndex = skipCount;
                            int textMove = 5;
                            float numX;
                            if (size > 1) textMove += 4;

                            // The number is drawn only when the stop was not consumed as a
                            // transfer or the one after a transfer.
                            if (isTransfer == false) {
                                paint.setColor(Color.WHITE);
                                paint.setTextSize(16f);
                                paint.setStrokeWidth(2);

                                numX = x - textMove;
                                canvas.drawText("" + stationIndex, numX, y + 6, paint);

                            }
                        }
                        routeCount++;
                    }
                }

                // For any non-empty list, routeCount is size - 1 after the loop, so labels are
                // drawn; an empty list skips them.
                if (routeList.size() == routeCount + 1) {
                    for (int j = 0; j < transfers.size(); j++) {
                        float x = transfers.get(j)[0];
                        float y = transfers.get(j)[1];

                        Bitmap bp = BitmapCache.getInstance().getBitmap(R.mipmap.bg_transfer, 116, 60);
                        canvas.drawBitmap(bp, x - 59, y - 79, null);

                        if (transferInfoList != null && transferInfoList.size() > 0) {
                            // Looks up transfer j by position, so transferInfoList needs at least
                            // as many entries, in the same order, as the transfer stops.
                            HashMap map = transferInfoList.get(j);
                            paint.setColor(Color.WHITE);
                            paint.setTextSize(25f);
                            paint.setStrokeWidth(3);
                            String sign = String.valueOf(map.get("train"));
                            String door = String.valueOf(map.get("door"));

                            // A literal "{}" value means an empty field.
                            if (sign.equals("{}")) {
                                sign = "";
                            }

                            if (door.equals("{}")) {
                                door = "";
                            }

                            // When both values are "0", only the plain transfer label is drawn;
                            // otherwise it is followed by sign-door.
                            if (sign.equals("0") && door.equals("0")) {
                                canvas.drawText("환승", x - 22, y - 50, paint);
                            } else {
                                canvas.drawText("환승 " + sign + "-" + door, x - 45, y - 50, paint);
                            }
                        }
                    }
                }
            }

            if (trainList != null) {
                // Only the first train is drawn, so the list must be non-empty when set.
                Station train = trainList.get(0);

                float x = train.getPoint().x;
                float y = train.getPoint().y;
                AppLog.info(logTag, "sldddd ;;;; " + train.getName() + " , " + train.getPoint().x);

                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, 16f, paint);
                paint.setColor(Color.BLACK);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(3);
                canvas.drawCircle(x, y, 16f, paint);

                // next station line
                String trainlineName = train.getLineKey(train.getLineNames()[train.getLineIndex()]);
                paint.setColor((Integer) lineColors.get(trainlineName));
                paint.setStyle(Style.FILL);
                canvas.drawCircle(x, y, 10f, paint);


            }

            if (easyBuildList != null) {
                String prevName = "";
                for (int i = 0; i < easyBuildList.size(); i++) {

                    // 일치하는 정거장 예외처리
                    if (easyBuildList.get(i).getName().equals(prevName)) {
                        continue;
                    }

                    float x = easyBuildList.get(i).getPoint().x;
                    float y = easyBuildList.get(i).getPoint().y;

                    paint.setColor(Color.RED);
                    paint.setStyle(Style.FILL);
                    // Alpha is set after the color because setColor also resets alpha.
                    paint.setAlpha(150);
                    canvas.drawCircle(x, y, 18f, paint);

                    prevName = easyBuildList.get(i).getName();
                }
            }

            canvas.restore();
        }
    }

    private void highlightStation(String name) {
        // Sends a one-element list with the first station whose name matches under code 60; if
        // none matches, nothing is sent.
        ArrayList stationName = new ArrayList();

        selectedStationName = name;
        // 버스일 경우
        for (int i = 0; i < stationList.size(); i++) {
            String findStationName = stationList.get(i).getName();

            if (findStationName.equals(selectedStationName)) {
                stationName.add(findStationName);
                listener.onMapAction(60, -1, -1, stationName, null);
                return;
            }
        }
    }

    public void moveToStation(Station station) {
        // Converts the station's layout point to screen space, and animates only when that point
        // falls outside the allowed screen ratios; otherwise it reports code 10 at once.
        final int startYOffset = pendingIndex;

        selectedStationName = station.getName();
        selectedStation = station;

        // infoPoint must be set before the getInfoX and getInfoY calls below, which read it.
        infoPoint = mapLayout.getStationPoint(station.getName());
        PointF pf = new PointF(infoPoint.x, infoPoint.y);

        float maxZoonWidth = 0.0f;
        float maxZoonHeight = 0.0f;
        // The ratios come from the info box's screen position at the current matrix; region CA
        // uses tighter upper limits (0.4 and 0.5) than the others (1.0 and 0.8).
        float widthScale = mapMetrics.getScreenRatio(context, getInfoX(), "width");
        float heightScale = mapMetrics.getScreenRatio(context, getInfoY(), "height");

        if (RegionConfig.regionCode.equals("CA")) {
            maxZoonWidth = 0.4f;
            maxZoonHeight = 0.5f;
        } else {
            maxZoonWidth = 1.0f;
            maxZoonHeight = 0.8f;
        }

        // Animation is chosen when the width ratio is outside 0 to the limit or the height ratio
        // is outside 0.1 to the limit.
        if ((widthScale < 0.0f || widthScale > maxZoonWidth) || (heightScale < 0.1f || heightScale > maxZoonHeight)) {

            touchAction = actionUpName;
            int imageViewWidth = (int) (imageWidth * matrixValues[Matrix.MSCALE_X]);
            int imageViewHeight = (int) (imageHeight * matrixValues[Matrix.MSCALE_Y]);

            float[] desiredMatrixValues = new float[9];

            // Same centering formula as centerOn at the current scale, with pendingIndex as the
            // vertical offset.
            desiredMatrixValues[Matrix.MTRANS_X] = (viewWidth / 2.0f) - imageViewWidth / 2.0f;
            desiredMatrixValues[Matrix.MTRANS_Y] = (viewHeight / 2.0f) - imageViewHeight / 2.0f;
            desiredMatrixValues[Matrix.MTRANS_X] += imageViewWidth / 2 - pf.x * matrixValues[Matrix.MSCALE_X];
            desiredMatrixValues[Matrix.MTRANS_Y] += imageViewHeight / 2 - (pf.y + startYOffset) * matrixValues[Matrix.MSCALE_Y];

            // touchAction was set above, so the end callback reports the station once the map
            // stops moving.
            startAnimation(new RouteAnimation(matrixValues, desiredMatrixValues));
        } else {
            // Already visible: the info box is reported at its current position without moving the
            // map.
            listener.onMapAction(10, getInfoX(), getInfoY(), selectedStation.getName(), null);
        }

    }

    @Deprecated
    private void flagConflictingEasyBuild(String name) {
        // Compares the tapped station's line names with each easy-build station's current line;
        // the first match sends code 180 with the selected station and stops. selectedStation and
        // easyBuildList must be non-null.
        selectedStationName = name;

        // 간편충전 선택한 자기 정거장
        String[] selectedSelf = selectedStation.getLineNames();

        for (int i = 0; i < easyBuildList.size(); i++) {

            // 전체정거장 정보
            Station buildStation = easyBuildList.get(i);
            // Each entry's active line is the name at its own line index.
            String targetName = buildStation.getLineNames()[buildStation.getLineIndex()];


            // 전체정거장명과 일치하는 자기 정거장
            for (int j = 0; j < selectedSelf.length; j++) {

                if (targetName.equals(selectedSelf[j])) {
                    listener.onMapAction(180, -1, -1, selectedStation, null);
                    return;
                }
            }


        }


    }


}
