package transition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The Glide transition that came with a loaded image (may be null).
 */
public class ImageTransition {

    public Transition transition;

    public ImageTransition(Transition transition) {
        this.transition = transition;
    }
}
