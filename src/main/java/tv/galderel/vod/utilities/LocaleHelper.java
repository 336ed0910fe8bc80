/*
 * Stores the user's chosen language in the default SharedPreferences and applies it to a Context.
 * Both onAttach overloads read the stored choice, falling back to a default, and pass it to
 * setLocale. setLocale saves the language again and then either returns a new configuration
 * context (Android N and up) or updates the given context's resources in place and returns that
 * same context (below N). Callers must use the returned context for the language to apply.
 */
package tv.galderel.vod.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    private static String loadLanguage(Context context, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("SelectedLanguage", defaultValue);
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("SelectedLanguage", language);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the JVM-wide default locale, which the no-argument onAttach and
        // getLanguage use as their fallback.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Layout direction follows the locale, so right-to-left languages mirror the layout.
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    private static Context applyLocaleLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        renewResources(context, locale);
        return context;
    }

    private static Context renewResources(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // setLayoutDirection exists only from API 17, so older devices get just the locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // This mutates the shared Resources object, so strings loaded from this context afterwards
        // use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    public static String getLanguage(Context context) {
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static Context onAttach(Context context) {
        String lang = loadLanguage(context, Locale.getDefault().getLanguage());
        return setLocale(context, lang);
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = loadLanguage(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static Context setLocale(Context context, String language) {
        saveLanguage(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        }

        return applyLocaleLegacy(context, language);
    }
}
