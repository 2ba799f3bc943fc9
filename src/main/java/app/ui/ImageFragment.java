/*
 * A fragment that shows a single drawable. The owner sets the resource id and the description
 * through the setters before the view is built. setupView then loads that resource into
 * image_ImageView through ImageLoader with its default options, and uses the description as the
 * spoken content description.
 */
package app.ui;

import app.base.BaseFragment;
import com.fenrorex.safety_keeper.R;
import image.ImageLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageFragment extends BaseFragment {

    /**
     * Stays 0 until setImageResId is called. setupView reads it only once, so changing it after
     * the view exists does not reload the image.
     */
    public int imageResId = 0;
    public String description = "";
    public ImageView imageView;
    public ImageFragment() {
        super(R.layout.fragment_image);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imageView = view.findViewById(R.id.image_ImageView);
        imageView.setContentDescription(description);
        ImageLoader.with(imageView.getContext()).load(this.imageResId).applyDefaultOptions().into(imageView);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
