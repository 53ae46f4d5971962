/*
 * Each constant binds one fixed locale; format builds a fresh formatter per call.
 */
package localization;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Integer styles of the languages that LocaleUtils formats: the grouping of each locale.
 */
public enum LocalizedIntegerStyle {
    CZECH_INTEGER(new Locale("cs", "CZ")),
    ENGLISH_INTEGER(Locale.US),
    BRAZILIAN_PORTUGUESE_INTEGER(new Locale("pt", "BR")),
    GERMAN_INTEGER(Locale.GERMANY),
    KAZAKH_INTEGER(new Locale("kk", "KZ")),
    LATVIAN_INTEGER(new Locale("lv", "LV")),
    POLISH_INTEGER(new Locale("pl", "PL")),
    RUSSIAN_INTEGER(new Locale("ru", "RU")),
    SLOVAK_INTEGER(new Locale("sk", "SK"));

    private final Locale locale;

    LocalizedIntegerStyle(Locale locale) {
        this.locale = locale;
    }

    public String format(Integer value) {
        // A new instance each call, so no NumberFormat, which is not thread-safe, is shared
        // between threads.
        NumberFormat format = NumberFormat.getIntegerInstance(locale);
        format.setGroupingUsed(true);
        // With grouping, 1234567 gives 1,234,567 in ENGLISH_INTEGER and 1.234.567 in
        // GERMAN_INTEGER.
        return format.format(value);
    }
}
