/*
 * Wraps a Glide request in a small builder. with stores the RequestManager, load stores the
 * resource id or URL as the model, and centerCrop, applyDefaultOptions and asBitmap adjust the
 * request. Either into method then builds the request and starts it. with must come first and into
 * last, because options set after into are never applied.
 */
package image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import target.ImageLoadTarget;
import transition.ImageTransition;

/**
 * Image loading through Glide: with(context).load(resource or URL), options, then into a view or
 * an ImageLoadTarget. The request is built when into() is called.
 */
public class ImageLoader {

    public RequestManager manager;
    public Object model;
    /**
     * Decides in build whether Glide is asked for a Bitmap or a Drawable; it stays false unless
     * asBitmap is called.
     */
    public boolean bitmap = false;
    public RequestOptions options = new RequestOptions();

    public static ImageLoader with(Context context) {
        ImageLoader loader = new ImageLoader();
        loader.manager = Glide.with(context);
        return loader;
    }

    public ImageLoader load(int resId) {
        this.model = resId;
        return this;
    }

    public ImageLoader load(String url) {
        this.model = url;
        return this;
    }

    public ImageLoader centerCrop() {
        // RequestOptions methods return the options to use, so the result is stored back instead
        // of being discarded.
        options = options.centerCrop();
        return this;
    }

    /**
     * Back to Glide's default options, dropping any set before.
     */
    public ImageLoader applyDefaultOptions() {
        options = new RequestOptions();
        return this;
    }

    /**
     * The target then receives a Bitmap instead of a Drawable.
     */
    public ImageLoader asBitmap() {
        bitmap = true;
        return this;
    }

    public void into(ImageView view) {
        build().into(view);
    }

    public void into(final ImageLoadTarget target) {
        // Adapts Glide's CustomTarget to ImageLoadTarget by wrapping the transition in
        // ImageTransition; failures reach the target with a null cause.
        build().into(new CustomTarget<Object>() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
                target.onResourceReady(resource, new ImageTransition(transition));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.onLoadFailed(null, errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public RequestBuilder build() {
        RequestBuilder builder = bitmap ? manager.asBitmap() : manager.asDrawable();
        return builder.load(model).apply(options);
    }
}
