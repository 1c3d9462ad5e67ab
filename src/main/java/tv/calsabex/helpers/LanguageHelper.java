package tv.calsabex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language stored under the "locale" preference ("pl" or "en") to a context.
 */
public class LanguageHelper {

    private static final String LOCALE = "locale";

    /**
     * Updates the resources of the given context in place, so it is meant for a base context
     * before it is attached; with no stored locale the context keeps the system language.
     */
    public static Context chooseLangContext(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings.contains(LOCALE)) {
            Resources resources = context.getResources();
            Configuration conf = new Configuration(resources.getConfiguration());
            conf.setLocale(new Locale(settings.getString(LOCALE, "pl")));
            resources.updateConfiguration(conf, resources.getDisplayMetrics());
        }
        return context;
    }
}
