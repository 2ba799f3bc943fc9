package com.kakao.vectormap.label;

/**
 * Stands in for Kakao vectormap's Label: one label placed on a layer.
 */
public class Label {

    public final String labelId;
    public final LabelOptions options;

    public Label(String labelId, LabelOptions options) {
        this.labelId = labelId;
        this.options = options;
    }

    public String getLabelId() {
        return labelId;
    }
}
