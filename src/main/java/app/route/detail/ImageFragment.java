/*
 * Shows one image with a content description. Callers must set the drawable and description before
 * the view is built. setupView applies them once, and later setter calls do not change a view that
 * already exists.
 */
package app.route.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrorex.safety_keeper.en.component.BaseFragment;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class ImageFragment extends BaseFragment {

    public ImageView imageView;
    /**
     * The default 0 makes setBackgroundResource remove the background.
     */
    public int backgroundResId = 0;
    public String description = "";

    public ImageFragment() {
        super(LayoutRes.b0);
    }

    @Override
    public void onAttachContext(Context context) {

    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = view.findViewById(IdRes.k1);
        imageView.setContentDescription(description);
        imageView.setBackgroundResource(backgroundResId);
    }

    @Override
    public void release() {

    }

    /**
     * Only stores the value; it takes effect at the next setupView.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

}
