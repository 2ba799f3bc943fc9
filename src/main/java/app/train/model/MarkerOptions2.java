/*
 * Mutable option bag for drawing a marker: icon, title, label resource, anchor, offset, padding,
 * scale, rotation and marker type. Each setter returns this, so calls chain. For example, new
 * MarkerOptions2().setIcon(d).setOffset(4, 8) changes only icon, offsetX and offsetY, and every
 * other field keeps its initial value.
 */
package app.train.model;

import android.graphics.drawable.Drawable;

public class MarkerOptions2 {


    /**
     * Holds 51 until setAnchor replaces it; no range is checked.
     */
    public int anchor = 51;
    public Drawable icon;
    public int labelRes;
    public int offsetX = 0;
    public int offsetY = 0;
    public int paddingX = 0;
    public int paddingY = 0;
    public float scale = 1.0f;
    /**
     * rotation and type have no getter or setter and are reached only through the public fields.
     */
    public float rotation = 0.0f;
    public String title;
    public MarkerType type = MarkerType.PIN;

    public enum MarkerType {
        PIN,
        STICK;
    }


    public int getAnchor() {
        return this.anchor;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getLabelRes() {
        return this.labelRes;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getPaddingX() {
        return this.paddingX;
    }

    public int getPaddingY() {
        return this.paddingY;
    }

    public float getScale() {
        return this.scale;
    }

    public String getTitle() {
        return this.title;
    }


    public MarkerOptions2 setAnchor(int i) {
        this.anchor = i;
        return this;
    }

    public MarkerOptions2 setIcon(Drawable drawable) {
        this.icon = drawable;
        return this;
    }

    public MarkerOptions2 setLabelRes(int i) {
        this.labelRes = i;
        return this;
    }

    /**
     * Sets both axes in one call; there is no setter for a single axis.
     */
    public MarkerOptions2 setOffset(int i, int i2) {
        this.offsetX = i;
        this.offsetY = i2;
        return this;
    }

    public MarkerOptions2 setPadding(int i, int i2) {
        this.paddingX = i;
        this.paddingY = i2;
        return this;
    }

    /**
     * Accepts any float, including zero or negative, without validation.
     */
    public MarkerOptions2 setScale(float f) {
        this.scale = f;
        return this;
    }

    public MarkerOptions2 setTitle(String str) {
        this.title = str;
        return this;
    }
}
