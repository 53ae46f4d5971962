/*
 * Reads the user's locale from a Context and formats integers in a language-specific style when
 * one is defined for the device language.
 */
package eu.norvitix.wallet.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import localization.LocalizedIntegerStyle;

public final class LocaleUtils {

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // API 24 added a locale list, so the first entry is taken there; older releases expose a
        // single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }

    //Formats the integer for the device language when a style exists for it
    public static String localizeInteger(int value) {
        LocalizedIntegerStyle localizedIntegerStyle = null;
        String result = Integer.toString(value);

        // Only the JVM default locale's language code is compared, not the Context configuration,
        // and the region is ignored, so every Portuguese locale gets the Brazilian style.
        String deviceLocale = Locale.getDefault().getLanguage();

        if (deviceLocale.equals("cs"))
            localizedIntegerStyle = LocalizedIntegerStyle.CZECH_INTEGER;
        if (deviceLocale.equals("en"))
            localizedIntegerStyle = LocalizedIntegerStyle.ENGLISH_INTEGER;
        if (deviceLocale.equals("pt"))
            localizedIntegerStyle = LocalizedIntegerStyle.BRAZILIAN_PORTUGUESE_INTEGER;
        if (deviceLocale.equals("de"))
            localizedIntegerStyle = LocalizedIntegerStyle.GERMAN_INTEGER;
        if (deviceLocale.equals("kk"))
            localizedIntegerStyle = LocalizedIntegerStyle.KAZAKH_INTEGER;
        if (deviceLocale.equals("lv"))
            localizedIntegerStyle = LocalizedIntegerStyle.LATVIAN_INTEGER;
        if (deviceLocale.equals("pl"))
            localizedIntegerStyle = LocalizedIntegerStyle.POLISH_INTEGER;
        if (deviceLocale.equals("ru"))
            localizedIntegerStyle = LocalizedIntegerStyle.RUSSIAN_INTEGER;
        if (deviceLocale.equals("sk"))
            localizedIntegerStyle = LocalizedIntegerStyle.SLOVAK_INTEGER;

        // Languages without a mapped style, such as "fr", fall back to Integer.toString, so 1234
        // stays "1234".
        if (localizedIntegerStyle != null)
            result = localizedIntegerStyle.format(Integer.valueOf(value));
        return result;
    }

}
