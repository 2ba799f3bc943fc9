package shimmer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.facebook.shimmer.Shimmer;

/**
 * A {@link Drawable} which draws an animated shimmer gradient over its bounds.
 *
 * To start and stop the shimmer animation, call {@link #startShimmer()} and {@link #stopShimmer()}.
 *
 * The gradient and the animator are rebuilt from the {@link Shimmer} configuration whenever
 * {@link #setShimmer(Shimmer)} is called.
 */
public final class ShimmerDrawable extends Drawable {
  /**
   * Null until setShimmer is called; while null, draw paints nothing and the animator is not
   * rebuilt.
   */
  public Shimmer shimmerConfig;
  /** The animator whose progress moves the gradient in {@link #draw(Canvas)}. */
  public ValueAnimator animator;
  /** Redraws the drawable on every animation frame. */
  public final ValueAnimator.AnimatorUpdateListener updateListener =
      new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          invalidateSelf();
        }
      };
  /** The paint used for drawing in {@link #draw(Canvas)}. */
  public final Paint paint = new Paint();
  /** The bounds of the shimmer, cached in an object for performance. */
  public final Rect bounds = new Rect();
  /** A matrix used to define the gradient's local shader transformation. */
  public final Matrix matrix = new Matrix();
  /**
   * Anti-aliasing smooths the gradient edges once the shader is rotated by the tilt.
   */
  public ShimmerDrawable() {
    paint.setAntiAlias(true);
  }
  /** Checks if the shimmer animation is currently started. */
  public boolean isAnimating() {
    return animator != null && animator.isStarted();
  }
  /** Starts the animation if it is not started yet, the config auto-starts and a callback is set. */
  public void maybeStart() {
    // Nothing to start before the first non-null config, and a running animator is left alone.
    if (animator == null || animator.isStarted()) {
      return;
    }
    // invalidateSelf only reaches a view through the callback, so starting without one would
    // animate with no redraws.
    if (shimmerConfig == null || !shimmerConfig.autoStart || getCallback() == null) {
      return;
    }
    animator.start();
  }
  /** Configures a {@link ShimmerDrawable} based on {@code shimmer}. */
  public void setShimmer(Shimmer shimmer) {
    shimmerConfig = shimmer;

    if (shimmerConfig != null) {
      // DST_IN keeps what is already drawn and masks it by the gradient's alpha. SRC_IN paints the
      // gradient colors only where something is already drawn. A null config keeps the previous
      // mode.
      this.paint.setXfermode(
          new PorterDuffXfermode(shimmerConfig.alphaShimmer ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.SRC_IN));
    }
    // The shader must exist before the animator, because draw returns early without a shader.
    updateShader();
    resetAnimator();
    invalidateSelf();
  }

  /** Starts the shimmer animation. */
  public void startShimmer() {
    // Like maybeStart but ignores autoStart; without a callback the call does nothing.
    if (animator != null && !isAnimating() && getCallback() != null) {
      animator.start();
    }
  }

  /** Stops the shimmer animation. */
  public void stopShimmer() {
    if (animator != null && isAnimating()) {
      animator.cancel();
    }
  }

  /** Defines the local gradient shader. */
  public final void updateShader() {
    Rect bounds = getBounds();
    int boundsWidth = bounds.width();
    int boundsHeight = bounds.height();
    // An empty size keeps the previous shader, or none, until onBoundsChange calls this again.
    if (boundsWidth == 0 || boundsHeight == 0) {
      return;
    }

    if (shimmerConfig == null) {
      return;
    }
    int width = shimmerConfig.width(boundsWidth);
    int height = shimmerConfig.height(boundsHeight);

    Shader shader;
    // shape 1 is radial, any other shape is linear
    if (shimmerConfig.shape == 1) {
      // The radius is the larger side over √2; for width 200 and height 100 it is about 141.4.
      shader =
          new RadialGradient(
              width / 2.0F,
              height / 2.0F,
              (float) (Math.max(width, height) / Math.sqrt(2)),
              shimmerConfig.colors,
              shimmerConfig.positions,
              Shader.TileMode.CLAMP);
    } else {
      // directions 1 (top to bottom) and 3 (bottom to top) are vertical
      boolean vertical =
          shimmerConfig.direction == 1
              || shimmerConfig.direction == 3;
      shader =
          new LinearGradient(
              0,
              0,
              vertical ? 0 : width,
              vertical ? height : 0,
              shimmerConfig.colors,
              shimmerConfig.positions,
              Shader.TileMode.CLAMP);
    }

    this.paint.setShader(shader);
  }

  @Override
  public void draw(Canvas canvas) {
    if (shimmerConfig == null || this.paint.getShader() == null) {
      return;
    }

    // With tilt, the travel distance grows by the far side times tan(tilt). For tilt 20 (tan ≈
    // 0.364) and bounds 100x50, translateWidth ≈ 100 + 0.364·50 ≈ 118.2.
    float tiltTan = (float) Math.tan(Math.toRadians(shimmerConfig.tilt));
    float translateHeight = bounds.height() + tiltTan * bounds.width();
    float translateWidth = bounds.width() + tiltTan * bounds.height();
    float dx = 0;
    float dy = 0;

    float animatedFraction = animator != null ? animator.getAnimatedFraction() : 0;

    // The gradient travels from one full distance off one edge to one full distance off the other,
    // so it starts and ends outside the bounds.
    switch (shimmerConfig.direction) {
      case 2: // right to left
        dx = lerp(translateWidth, -translateWidth, animatedFraction);
        break;
      case 1: // top to bottom
        dy = lerp(-translateHeight, translateHeight, animatedFraction);
        break;
      case 3: // bottom to top
        dy = lerp(translateHeight, -translateHeight, animatedFraction);
        break;
      default: // left to right
        dx = lerp(-translateWidth, translateWidth, animatedFraction);
        break;
    }
    matrix.reset();
    // Rotation is about the center of the cached bounds and is applied before the translation, so
    // the sweep runs along the unrotated axis.
    matrix.setRotate(shimmerConfig.tilt, bounds.width() / 2F, bounds.height() / 2F);
    matrix.postTranslate(dx, dy);
    paint.getShader().setLocalMatrix(matrix);
    canvas.drawRect(bounds, paint);
  }

  @Override
  public void setAlpha(int i) {}

  @Override
  public void setColorFilter(ColorFilter colorFilter) {}

  @Override
  public int getOpacity() {
    // Translucent whenever content shows through, whether by clipping to children or by alpha
    // masking.
    return shimmerConfig != null && (shimmerConfig.clipToChildren || shimmerConfig.alphaShimmer)
        ? PixelFormat.TRANSLUCENT
        : PixelFormat.OPAQUE;
  }

  /** Resets, stops, and recreates the animator by re-reading its config from {@link Shimmer}. */
  public final void resetAnimator() {
    if (shimmerConfig == null) {
      return;
    }

    // The running state is carried over, so a reconfigured shimmer keeps running if it was running
    // before.
    boolean started = false;
    if (animator != null) {
      started = animator.isStarted();
      animator.cancel();
      // The old animator must stop invalidating this drawable after it is replaced.
      animator.removeAllUpdateListeners();
    }
    // The value range and the duration both add the delay. For a 1000 ms animation with a 500 ms
    // delay, values run 0 to 1.5 over 1500 ms, reaching 1 at 1000 ms.
    animator = ValueAnimator.ofFloat(0.0F, 1f + (float) shimmerConfig.repeatDelay / shimmerConfig.animationDuration);
    animator.setRepeatMode(shimmerConfig.repeatMode);
    animator.setRepeatCount(shimmerConfig.repeatCount);
    animator.setDuration(shimmerConfig.animationDuration + shimmerConfig.repeatDelay);
    animator.addUpdateListener(updateListener);
    if (started) {
      animator.start();
    }
  }

  /** Linearly interpolates between {@code start} and {@code stop}. */
  public final float lerp(float start, float stop, float amount) {
    return start + (stop - start) * amount;
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    int width = bounds.width();
    int height = bounds.height();
    // The cached bounds always start at 0,0, because draw works in the drawable's local
    // coordinates.
    this.bounds.set(0, 0, width, height);
    // getBounds already holds the new size here, so the shader is rebuilt to match it.
    updateShader();
    maybeStart();
  }
}
