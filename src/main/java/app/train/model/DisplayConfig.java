/*
 * Holds a display size made from a fixed base size times a scale factor, plus a country code, and
 * a static helper that labels direction codes.
 */
package app.train.model;

public class DisplayConfig {
    public String countryCode;
    public int height;
    public int width;
    public final String simpleName;
    public float scale;
    public int baseWidth;
    public int baseHeight;

    public DisplayConfig() {
        this.simpleName = getClass().getSimpleName();
        this.baseWidth = 3240;
        this.baseHeight = 2100;
        this.scale = 1.8f;
        // Width and height are computed once here and truncated to int: 3240 × 1.8 gives 5832 and
        // 2100 × 1.8 gives 3780. Changing scale or the base sizes later does not update them.
        this.width = (int) (((float) this.baseWidth) * this.scale);
        this.height = (int) (((float) this.baseHeight) * this.scale);
        this.countryCode = "CA";
    }

    /**
     * "1" gives "Up line" and "2" gives "Down Line". Any other string is returned unchanged, and
     * null throws NullPointerException.
     */
    public static String toDirectionLabel(String direction) {
        if (direction.equals("1")) {
            direction = "Up line";
        } else if (direction.equals("2")) {
            direction = "Down Line";
        }
        return direction;
    }
}
