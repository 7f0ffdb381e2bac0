/*
 * Reads, applies and parses the app's UI locale. getLocale turns short codes into Locale objects,
 * and setLanguage pushes a locale into both the JVM default and the context's resource
 * configuration. getLanguageCode reads the current locale back as two letters.
 */
package de.quavotix.cardcontest.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class LanguageManager {

    public static Locale getDeeJulad(){
        Locale.Builder builder = new Locale.Builder();
        builder.setLanguage("ju");
        return builder.build();
    }

    public static String getLanguageCode(Context context) {
        // Keeps only the first two characters of the tag, so "de-DE" yields "de".
        return getLanguage(context).toLanguageTag().substring(0,2);
    }

    public static Locale getLanguage(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static void setLanguage(Context context, Locale language) {
        Log.d("LanguageManager", "Setting language to " + language.toLanguageTag());

        context.getResources().getConfiguration().setLocale(language);
        Locale.setDefault(language);
        Configuration config = context.getResources().getConfiguration();
        config.locale = language;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static Locale getLocale(String code) {
        // Any code not listed falls through to English, and a null code throws
        // NullPointerException from the string switch.
        switch (code) {
            case "en":
                return Locale.ENGLISH;
            case "de":
                return Locale.GERMAN;
            case "ju":
                return getDeeJulad();
        }
        return Locale.ENGLISH;
    }

}
