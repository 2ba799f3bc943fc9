package com.kakao.vectormap.label;

/**
 * Stands in for Kakao vectormap's LabelStyles: the styles of a label by zoom level.
 */
public class LabelStyles {

    public final String styleId;
    public final LabelStyle[] styles;

    public LabelStyles(String styleId, LabelStyle[] styles) {
        this.styleId = styleId;
        this.styles = styles;
    }

    public static LabelStyles from(String styleId, LabelStyle... styles) {
        return new LabelStyles(styleId, styles);
    }
}
