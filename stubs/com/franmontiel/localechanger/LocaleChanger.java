// Stand-in for LocaleChanger: keeps the app's chosen locale (saved in its own SharedPreferences) and applies it.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.List;
import java.util.Locale;

public class LocaleChanger {
    private static final String PREFS = "locale_changer", KEY = "locale";
    private static Context context;
    private static Locale locale;

    public static void initialize(Context context, List<Locale> supportedLocales) {
        LocaleChanger.context = context.getApplicationContext();
        String saved = LocaleChanger.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        locale = saved != null ? Locale.forLanguageTag(saved) : match(supportedLocales);
        onConfigurationChanged();
    }

    private static Locale match(List<Locale> supported) {
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        for (Locale l : supported) if (l.equals(system)) return l;
        for (Locale l : supported) if (l.getLanguage().equals(system.getLanguage())) return l;
        return supported.get(0);
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, newLocale.toLanguageTag()).apply();
        onConfigurationChanged();
    }

    @SuppressWarnings("deprecation")
    public static void onConfigurationChanged() {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        res.updateConfiguration(configuration(res), res.getDisplayMetrics());
    }

    public static Context configureBaseContext(Context base) {
        return base.createConfigurationContext(configuration(base.getResources()));
    }

    private static Configuration configuration(Resources res) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return config;
    }
}
