/*
 * Holds colour resource ids copied one to one from the generated R.color class, so other code
 * refers to colours through these fields. Each value is an id, not a colour: it must be resolved
 * through a Context, for example with ContextCompat.getColor, before drawing.
 */
package app.resources;

/**
 * Colour resource ids. Each value is the generated R constant, so members can be case labels.
 */
public abstract class ColorIds {
    /**
     * The bus type ids form one family: nine numbered entries, an extra busType8Alt and
     * busTypeDefault. Each field must name an existing R.color entry, so renaming a colour in the
     * resource XML stops this class from compiling until the field is changed to match.
     */
    public static final int busType1 = com.fenrorex.safety_keeper.R.color.busType1;
    public static final int busType2 = com.fenrorex.safety_keeper.R.color.busType2;
    public static final int busType3 = com.fenrorex.safety_keeper.R.color.busType3;
    public static final int busType4 = com.fenrorex.safety_keeper.R.color.busType4;
    public static final int busType5 = com.fenrorex.safety_keeper.R.color.busType5;
    public static final int busType6 = com.fenrorex.safety_keeper.R.color.busType6;
    public static final int busType7 = com.fenrorex.safety_keeper.R.color.busType7;
    public static final int busType8 = com.fenrorex.safety_keeper.R.color.busType8;
    public static final int busType8Alt = com.fenrorex.safety_keeper.R.color.busType8Alt;
    public static final int busType9 = com.fenrorex.safety_keeper.R.color.busType9;
    public static final int busTypeDefault = com.fenrorex.safety_keeper.R.color.busTypeDefault;
    /**
     * caution, comfort, crowded and normal each have a Color and a Fill entry. These are distinct
     * ids, so using one in place of the other draws a different resource.
     */
    public static final int cautionColor = com.fenrorex.safety_keeper.R.color.cautionColor;
    public static final int cautionFill = com.fenrorex.safety_keeper.R.color.cautionFill;
    public static final int comfortColor = com.fenrorex.safety_keeper.R.color.comfortColor;
    public static final int comfortFill = com.fenrorex.safety_keeper.R.color.comfortFill;
    public static final int crowdedColor = com.fenrorex.safety_keeper.R.color.crowdedColor;
    public static final int crowdedFill = com.fenrorex.safety_keeper.R.color.crowdedFill;
    /**
     * default_text, text_default and text_normal are three separate resources despite their
     * similar names. Each field resolves only to its own entry.
     */
    public static final int default_text = com.fenrorex.safety_keeper.R.color.default_text;
    public static final int highlight_background = com.fenrorex.safety_keeper.R.color.highlight_background;
    public static final int highlight_text = com.fenrorex.safety_keeper.R.color.highlight_text;
    public static final int line_inactive = com.fenrorex.safety_keeper.R.color.line_inactive;
    public static final int main_background = com.fenrorex.safety_keeper.R.color.main_background;
    public static final int normalColor = com.fenrorex.safety_keeper.R.color.normalColor;
    public static final int normalFill = com.fenrorex.safety_keeper.R.color.normalFill;
    public static final int permission_background = com.fenrorex.safety_keeper.R.color.permission_background;
    public static final int q = com.fenrorex.safety_keeper.R.color.q;
    public static final int r = com.fenrorex.safety_keeper.R.color.r;
    public static final int routeLinePassed = com.fenrorex.safety_keeper.R.color.routeLinePassed;
    public static final int s = com.fenrorex.safety_keeper.R.color.s;
    public static final int status_ok = com.fenrorex.safety_keeper.R.color.status_ok;
    public static final int status_warn = com.fenrorex.safety_keeper.R.color.status_warn;
    public static final int t = com.fenrorex.safety_keeper.R.color.t;
    /**
     * There are two pairs of tab text ids, one in snake_case and one in camelCase. Each is a
     * separate resource, so editing one pair does not change views that use the other.
     */
    public static final int tab_text_normal = com.fenrorex.safety_keeper.R.color.tab_text_normal;
    public static final int tab_text_selected = com.fenrorex.safety_keeper.R.color.tab_text_selected;
    public static final int tabSelectedText = com.fenrorex.safety_keeper.R.color.tabSelectedText;
    public static final int tabUnselectedText = com.fenrorex.safety_keeper.R.color.tabUnselectedText;
    public static final int text_default = com.fenrorex.safety_keeper.R.color.text_default;
    public static final int text_normal = com.fenrorex.safety_keeper.R.color.text_normal;
    public static final int text_selected = com.fenrorex.safety_keeper.R.color.text_selected;
    public static final int u = com.fenrorex.safety_keeper.R.color.u;
    public static final int v = com.fenrorex.safety_keeper.R.color.v;
    public static final int w = com.fenrorex.safety_keeper.R.color.w;
    public static final int x = com.fenrorex.safety_keeper.R.color.x;
}
