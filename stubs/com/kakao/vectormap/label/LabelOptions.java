package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

/**
 * Stands in for Kakao vectormap's LabelOptions: position, styles, texts and id of a new label.
 */
public class LabelOptions {

    public final LatLng position;
    public LabelStyles styles;
    public LabelTextBuilder texts;
    public String labelId;

    public LabelOptions(LatLng position) {
        this.position = position;
    }

    public static LabelOptions from(LatLng position) {
        return new LabelOptions(position);
    }

    public LabelOptions setStyles(LabelStyles styles) {
        this.styles = styles;
        return this;
    }

    public LabelOptions setLabelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public LabelOptions setTexts(LabelTextBuilder texts) {
        this.texts = texts;
        return this;
    }
}
