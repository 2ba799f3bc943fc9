/*
 * Resolves theme attributes to color ints or ColorStateLists and does simple color arithmetic on
 * them. Lookups get a TypedValue from AttrResolver and pass it to resolveTypedColor, which loads a
 * color resource when the value points at one and otherwise uses the inline data. The blend
 * helpers combine those lookups with ColorMath alpha and compositing.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attr.AttrResolver;
import compat.ColorCompat;
import startButton.ColorMath;

public abstract class ThemeColors {

    public static int resolveColorOrDefault(Context context, int resId, int fallback) {
        Integer resolved = resolveColorOrNull(context, resId);
        return resolved != null ? resolved : fallback;
    }

    public static int resolveColorByName(Context context, int themeId, String name) {
        return resolveTypedColor(context, AttrResolver.resolveAttrByName(context, themeId, name));
    }

    /**
     * A non-zero resourceId means the attribute references a color resource, which ColorCompat
     * loads; otherwise data already holds the ARGB value.
     */
    public static int resolveTypedColor(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return ColorCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static int getViewColor(View view, int resId) {
        return resolveTypedColor(view.getContext(), AttrResolver.resolveViewAttr(view, resId));
    }

    /**
     * Resolves against the view's Context instead of through resolveViewAttr as getViewColor does,
     * so an unresolved attribute returns fallback.
     */
    public static int getViewColorOrDefault(View view, int resId, int fallback) {
        return resolveColorOrDefault(view.getContext(), resId, fallback);
    }

    public static Integer resolveColorOrNull(Context context, int resId) {
        TypedValue typedValue = AttrResolver.resolveAttr(context, resId);
        return typedValue != null ? resolveTypedColor(context, typedValue) : null;
    }

    public static ColorStateList resolveColorStateList(Context context, int resId) {
        TypedValue typedValue = AttrResolver.resolveAttr(context, resId);

        if (typedValue == null) {
            return null;
        }

        if (typedValue.resourceId != 0) {
            return ColorCompat.getColorStateList(context, typedValue.resourceId);
        }

        // An inline color with data 0 (fully transparent black) is treated as absent and yields
        // null, the same as an unresolved attribute.
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }

        return null;
    }

    public static boolean isLightColor(int color) {
        // Transparent is never light, whatever ColorMath reports for it.
        return color != Color.TRANSPARENT && ColorMath.luminance(color) > 0.5;
    }

    public static int withAlphaFactor(int color, int alphaFactor) {
        // Scales the existing alpha by alphaFactor/255 using integer division: alpha 200 with
        // factor 128 gives 25600/255 = 100.
        return ColorMath.withAlpha(color, (Color.alpha(color) * alphaFactor) / 255);
    }

    public static int compositeOver(int foreground, int background) {
        return ColorMath.composite(background, foreground);
    }

    public static int blendWithAlpha(int foreground, int blendColor, float alphaScale) {
        // For example, blend alpha 255 with alphaScale 0.12 rounds 30.6 to 31, and the blend color
        // with that alpha is passed to compositeOver as the background.
        int scaledAlpha = Math.round(Color.alpha(blendColor) * alphaScale);
        return compositeOver(
                foreground,
                ColorMath.withAlpha(blendColor, scaledAlpha));
    }

    public static int blendViewColors(View view, int foregroundId, int blendId, float alphaScale) {
        return blendWithAlpha(
                getViewColor(view, foregroundId),
                getViewColor(view, blendId),
                alphaScale);
    }
}
