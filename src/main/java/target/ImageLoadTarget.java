package target;

import android.graphics.drawable.Drawable;

import transition.ImageTransition;

/**
 * Receives the result of an ImageLoader request that is not put straight into a view.
 */
public abstract class ImageLoadTarget {

    /**
     * e is null when the loader gives no cause.
     */
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    public abstract void onResourceReady(Object resource, ImageTransition transition);
}
