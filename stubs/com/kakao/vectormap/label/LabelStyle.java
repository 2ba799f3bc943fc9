package com.kakao.vectormap.label;

/**
 * Stands in for Kakao vectormap's LabelStyle: icon, zoom level and text style of a label.
 */
public class LabelStyle {

    public final int iconResId;
    public int zoomLevel;
    public int textSize;
    public int textColor;
    public int strokeThickness;
    public int strokeColor;

    public LabelStyle(int iconResId) {
        this.iconResId = iconResId;
    }

    public static LabelStyle from(int iconResId) {
        return new LabelStyle(iconResId);
    }

    public LabelStyle setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    public LabelStyle setTextStyles(int size, int color, int strokeThickness, int strokeColor) {
        this.textSize = size;
        this.textColor = color;
        this.strokeThickness = strokeThickness;
        this.strokeColor = strokeColor;
        return this;
    }
}
