/*
 * Copies the current configuration, sets the requested locale on the copy, and takes Resources
 * from a configuration context built from it, leaving the app's own resources and locale
 * unchanged.
 */
package app.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class LocaleHelper {
    /**
     * Resources resolved for locale, whatever language the app currently shows.
     */
    public static Resources getLocalizedResources(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getResources();
    }
}
