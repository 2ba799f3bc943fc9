package app.resources;

/**
 * Style resource ids. Each value is the generated R constant, so members can be case labels.
 */
public abstract class StyleRes {
    public static final int loading_dialog_style = com.fenrorex.safety_keeper.R.style.loading_dialog_style;
}
