/*
 * Shows a bitmap through a transform matrix and lets the user pan, fling, pinch-zoom and
 * double-tap-zoom it. Touch events must be passed in through handleTouch, which feeds the
 * GestureDetector first (scroll, fling and taps) and then handles pinch and release itself. Every
 * gesture writes to the shared matrix, and matrixValues caches its nine entries while also serving
 * as the fling target and as the input to edge clamping. savedMatrix holds the snapshot taken at
 * each touch or pinch start. fitImage resets the image to unit scale centred in the view, and it
 * runs whenever a bitmap is set or layout happens.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import geometry.PointMath;
import utils.CSLog;

public class ScaleImageView extends View implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {

    public final String logTag = this.getClass().getSimpleName();

    public Context context;

    public Matrix matrix;
    public Matrix savedMatrix;

    public final int modeNone = 0;
    public final int modeDrag = 1;
    public final int modeZoom = 2;
    public int touchMode;

    public GestureDetector gestureDetector;

    public int viewWidth, viewHeight;
    public float imageWidth, imageHeight;

    public PointF downPoint;
    public PointF pinchStart1, pinchStart2;
    public PointF pinchCurrent1, pinchCurrent2;
    public PointF pinchMidPoint;
    /**
     * Finger spacing measured at pinch start; every pinch ratio in ACTION_MOVE divides by it.
     */
    public float pinchStartDistance = 1f;

    /**
     * matrixValues caches the matrix entries, becomes the fling target and is what
     * getImageMoveCheck clamps; savedValues holds the translation from before the latest scroll
     * step and is reused as the fling's per-frame working array.
     */
    public float[] matrixValues, savedValues;

    public Bitmap bitmap = null;

    public Boolean isAnimating = false;

    /**
     * Eases the matrix translation toward a target translation over 250 ms without touching its
     * scale.
     */
    public class FlingAnimation extends Animation {

        public long duration = 250;
        public float[] from;
        public float[] to;

        public FlingAnimation(float[] from, float[] to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(duration);
            setFillAfter(true);
            setInterpolator(new AccelerateInterpolator());
            // isAnimating blocks new pinches while the fling runs, and clearAnimation on end makes
            // getAnimation() null again, which ACTION_UP needs in order to clamp drags.
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    isAnimating = true;
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                    /*    unused */
                }
                @Override
                public void onAnimationEnd(Animation arg0) {
                    clearAnimation();
                    isAnimating = false;
                }
            });
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Each frame re-reads the live matrix and moves the translation halfway to the target,
            // ignoring interpolatedTime, so from 0 toward 400 the frames go 200, 300, 350, and so
            // on; how close it gets depends on how many frames fit in the duration.
            matrix.getValues(from);
            from[Matrix.MTRANS_X] = (float) (from[Matrix.MTRANS_X] + (to[Matrix.MTRANS_X] - from[Matrix.MTRANS_X]) * 0.5);
            from[Matrix.MTRANS_Y] = (float) (from[Matrix.MTRANS_Y] + (to[Matrix.MTRANS_Y] - from[Matrix.MTRANS_Y]) * 0.5);
            invalidateView(ScaleImageView.this);
            matrix.setValues(from);
        }
    }

    /**
     * Bounds for the pinch and double-tap zoom, checked against the matrix's X scale.
     */
    public float minScale = 1.0f;
    public float maxScale = 4.1f;
    /**
     * Pinch ratio applied last, compared with each new ratio to tell whether the fingers are
     * spreading or closing.
     */
    public float scaleFactor = 0;
    public boolean doubleTapping = false;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.matrix = new Matrix();
        this.savedMatrix = new Matrix();

        this.downPoint = new PointF();
        this.pinchMidPoint = new PointF();
        this.pinchStart1 = new PointF();
        this.pinchStart2 = new PointF();
        this.pinchCurrent1 = new PointF();
        this.pinchCurrent2 = new PointF();

        this.matrixValues = new float[9];
        this.savedValues = new float[9];

        this.gestureDetector = new GestureDetector(getContext(), this);
        this.gestureDetector.setOnDoubleTapListener(this);

        redraw();
    }

    /**
     * Takes the image size from the bitmap and recentres it; a null bitmap throws here.
     */
    public void setSubwayImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        fitImage();
        redraw();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        if (c == null || this.bitmap == null) {
            return;
        }

        // The bitmap is drawn through the matrix, so every gesture shows only after a redraw.
        c.drawBitmap(this.bitmap, this.matrix, null);
        c.concat(this.matrix);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        new StringBuilder().append("onSizeChanged").append(w).append(" :: ").append(h);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        new StringBuilder().append("onLayout ").append(changed);
        // View size is known only after layout, so fitImage runs here, and each layout pass resets
        // zoom and position.
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        fitImage();
    }

    /**
     * Must be called with every MotionEvent of the gesture, because pinch state spans
     * POINTER_DOWN, MOVE and POINTER_UP.
     */
    public void handleTouch(MotionEvent e) {
        // The detector runs before the switch, so on ACTION_UP onFling has already started its
        // animation and replaced the fling target.
        this.gestureDetector.onTouchEvent(e);

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isAnimating) {
                    return;
                }
                this.pinchStart1.set(e.getX(0), e.getY(0));
                this.pinchStart2.set(e.getX(1), e.getY(1));
                this.pinchStartDistance = (float) PointMath.distance(pinchStart1, pinchStart2);
                // Fingers 10 px apart or closer are too near to give a stable ratio, so zoom mode
                // is not entered.
                if (this.pinchStartDistance > 10f) {
                    this.savedMatrix.set(this.matrix);
                    this.scaleFactor = 1f;
                    PointF pinchMidPoint = new PointF((this.pinchStart1.x + this.pinchStart2.x) / 2, (this.pinchStart1.y + this.pinchStart2.y) / 2);
                    this.pinchMidPoint = pinchMidPoint;
                    this.pinchMidPoint.set(pinchMidPoint.x, pinchMidPoint.y);
                    this.touchMode = modeZoom;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A fling clamps its own target (matrixValues); a drag or pinch clamps the matrix.
                // A tap that moved nothing since onDown is left where it is.
                boolean moved = getAnimation() == null && !this.matrix.equals(this.savedMatrix);
                if (moved) {
                    this.matrix.getValues(this.matrixValues);
                }
                // getImageMoveCheck is evaluated before moved, so it always clamps matrixValues,
                // and during a fling that clamps the fling target itself; the result is written
                // back only after a real drag or pinch.
                if (getImageMoveCheck() && moved) {
                    this.matrix.setValues(this.matrixValues);
                    redraw();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends zoom mode, so a remaining finger no longer rescales.
                this.touchMode = modeNone;
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.touchMode == modeZoom) {
                    this.pinchCurrent1.set(e.getX(0), e.getY(0));
                    this.pinchCurrent2.set(e.getX(1), e.getY(1));
                    float pinchCurrentDistance = (float) PointMath.distance(pinchCurrent1, pinchCurrent2);
                    if (pinchCurrentDistance > 10f) {
                        this.matrix.getValues(this.matrixValues);
                        float scale = pinchCurrentDistance / this.pinchStartDistance;
                        // Start spacing 200 and current 300 give a ratio of 1.5, applied to the
                        // saved matrix around the midpoint; bounds are checked against the scale
                        // before this step, so one step can pass minScale or maxScale.
                        if ((scale > scaleFactor && matrixValues[Matrix.MSCALE_X] < maxScale) || (scale < scaleFactor && matrixValues[Matrix.MSCALE_X] > minScale)) {
                            this.matrix.set(this.savedMatrix);
                            this.matrix.postScale(scale, scale, this.pinchMidPoint.x, this.pinchMidPoint.y);
                            redraw();
                            scaleFactor = scale;
                        }
                    }
                }

                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Snapshot of the matrix at touch start, compared on ACTION_UP to tell whether anything
        // moved.
        this.savedMatrix.set(this.matrix);
        this.downPoint.set(e.getX(), e.getY());
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {  }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        if (secondEvent.getPointerCount() == 1) {
            PointF secondPoint = new PointF(secondEvent.getX(), secondEvent.getY());
            double distance = PointMath.distance(this.downPoint, secondPoint);
            // Motion within 10 px of the down point is treated as a tap, not a pan.
            if (distance > 10f) {
                // savedValues takes the translation cached by the previous step before
                // matrixValues is refreshed, so matrixValues lags the matrix by one scroll step.
                this.savedValues[Matrix.MTRANS_X] = this.matrixValues[Matrix.MTRANS_X];
                this.savedValues[Matrix.MTRANS_Y] = this.matrixValues[Matrix.MTRANS_Y];
                this.matrix.getValues(this.matrixValues);
                // distanceX and distanceY are last minus current position, so negating them makes
                // the image follow the finger.
                this.matrix.postTranslate(-1 * distanceX, -1 * distanceY);
            }
        } else if (secondEvent.getPointerCount() > 1) {

        }
        redraw();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
        // A velocity of 2000 px/s adds 200 px to the cached translation, which becomes the
        // animation target.
        this.matrixValues[Matrix.MTRANS_X] += velocityX / 10;
        this.matrixValues[Matrix.MTRANS_Y] += velocityY / 10;
        startAnimation(new FlingAnimation(this.savedValues, this.matrixValues));
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Calling getImageMoveCheck here also clamps matrixValues as a side effect.
        CSLog.i(logTag, "onSingleTapConfirmed \uc5ed\ud074\ub9ad ::: " + doubleTapping + " : : " + getImageMoveCheck());
        return true;
        }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        doubleTapping = true;
        this.matrix.getValues(this.matrixValues);
        // Toggles between bounds: at scale 1 the factor 4.1 reaches maxScale, and at 4.1 the
        // factor 1/4.1 returns to 1; separate X and Y factors make both axes land exactly on the
        // bound, about the tap point.
        if (minScale <= this.matrixValues[Matrix.MSCALE_X] && maxScale > this.matrixValues[Matrix.MSCALE_X]) {
            this.matrix.postScale(maxScale / this.matrixValues[Matrix.MSCALE_X], maxScale / this.matrixValues[Matrix.MSCALE_Y], e.getX(), e.getY());
            this.matrix.getValues(this.matrixValues);
            redraw();

        } else {
            this.matrix.postScale(minScale / this.matrixValues[Matrix.MSCALE_X], minScale / this.matrixValues[Matrix.MSCALE_Y], e.getX(), e.getY());
            this.matrix.getValues(this.matrixValues);
            redraw();
        }
        doubleTapping = false;
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        /*    unused */
        return false;
    }

    public final void fitImage() {
        this.matrix.getValues(this.matrixValues);

        // Before layout viewWidth and viewHeight are 0, so any scaled image counts as too large
        // here.
        int imageFittedWidth = (int) (this.matrixValues[Matrix.MSCALE_X] * this.imageWidth);
        int imageFittedHeight = (int) (this.matrixValues[Matrix.MSCALE_Y] * this.imageHeight);

        if (imageFittedWidth > this.viewWidth) {
            this.matrixValues[Matrix.MSCALE_X] = (float) this.viewWidth / this.imageWidth;
        }

        if (imageFittedHeight > this.viewHeight) {
            this.matrixValues[Matrix.MSCALE_Y] = (float) this.viewHeight / this.imageHeight;
        }

        this.matrixValues[Matrix.MTRANS_X] = ((float) this.viewWidth / 2.0f) - ((float) imageFittedWidth / 2.0f);
        this.matrixValues[Matrix.MTRANS_Y] = ((float) this.viewHeight / 2.0f) - ((float) imageFittedHeight / 2.0f);

        this.matrix.setValues(this.matrixValues);
        // setScale replaces the whole matrix with unit scale and no translation, so the net result
        // is the image at natural size placed by setPositionCenter.
        this.matrix.setScale(1.0f, 1.0f);
        setPositionCenter(new PointF(this.imageWidth / 2, this.imageHeight / 2));
        redraw();
    }

    // Clamps the cached translation values so the image edges stay within the view.
    private boolean getImageMoveCheck() {
        boolean conArrangeToSideWall = false;

        int currentImageWidth = (int) (this.imageWidth * this.matrixValues[Matrix.MSCALE_X]);
        int currentImageHeight = (int) (this.imageHeight * this.matrixValues[Matrix.MSCALE_Y]);


        // With a view 1080 wide and an image scaled to 1600, translation must stay in [-520, 0],
        // so -700 becomes -520; an image narrower than the view is raised here and then set to 0
        // below, pinning it to the left edge.
        if (this.matrixValues[Matrix.MTRANS_X] < (this.viewWidth - currentImageWidth)) {
            this.matrixValues[Matrix.MTRANS_X] = this.viewWidth - currentImageWidth;
            conArrangeToSideWall = true;
        }

            if (this.matrixValues[Matrix.MTRANS_Y] < (this.viewHeight - currentImageHeight)) {
                this.matrixValues[Matrix.MTRANS_Y] = this.viewHeight - currentImageHeight;
                conArrangeToSideWall = true;
            }

        // Returns true if any axis was adjusted; the caller copies the values back into the matrix
        // only then.
        if (this.matrixValues[Matrix.MTRANS_X] > 0) {
            this.matrixValues[Matrix.MTRANS_X] = 0;
            conArrangeToSideWall = true;
        }
        if (this.matrixValues[Matrix.MTRANS_Y] > 0) {
            this.matrixValues[Matrix.MTRANS_Y] = 0;
            conArrangeToSideWall = true;
        }
        return conArrangeToSideWall;
    }

    /**
     * Static helpers for code that holds only a view reference; the fling calls invalidateView on
     * each frame.
     */
    public static void invalidateView(final ScaleImageView view) {
        view.redraw();
    }

    public static Boolean setAnimating(final ScaleImageView view, Boolean animating) {
        return view.isAnimating = animating;
    }

    public final void redraw() {
        invalidate();
    }

    public void setPositionCenter(PointF point) {
        this.matrix.getValues(this.matrixValues);

        int currentImageWidth = (int) (this.imageWidth * this.matrixValues[Matrix.MSCALE_X]);
        int currentImageHeight = (int) (this.imageHeight * this.matrixValues[Matrix.MSCALE_Y]);

        this.matrixValues[Matrix.MTRANS_X] = ((float) this.viewWidth / 2.0f) - ((float) currentImageWidth / 2.0f);
        this.matrixValues[Matrix.MTRANS_Y] = ((float) this.viewHeight / 2.0f) - ((float) currentImageHeight / 2.0f);

        // The two steps reduce to view centre minus point times scale, so with view width 1080,
        // scale 1 and point x 1000 the translation is -460, putting that image point in the middle
        // of the view.
        this.matrixValues[Matrix.MTRANS_X] += (currentImageWidth / 2) - (point.x * this.matrixValues[Matrix.MSCALE_X]);
        this.matrixValues[Matrix.MTRANS_Y] += (currentImageHeight / 2) - (point.y * this.matrixValues[Matrix.MSCALE_Y]);
        this.matrix.setValues(this.matrixValues);
    }
}
