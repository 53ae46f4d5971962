/*
 * Converts number style labels to enum constants through a static map keyed by each constant's
 * label and built once when the enum loads.
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum NumberStyle {
    Unknown(""),
    Decimal("PKNumberStyleDecimal"),
    Percent("PKNumberStylePercent"),
    Scientific("PKNumberStyleScientific"),
    SpellOut("PKNumberStyleSpellOut"),
    ;

    private static final Map<String, NumberStyle> BY_LABEL;
    static {
        Map<String, NumberStyle> map = new HashMap<>();
        for (NumberStyle style : NumberStyle.values())
            map.put(style.getLabel(), style);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * Unmatched or null labels return Unknown, which also owns the empty label; for example
     * "PKNumberStylePercent" returns Percent.
     */
    public static NumberStyle fromLabel(String label) {
        NumberStyle value = BY_LABEL.get(label);
        return value != null ? value : Unknown;
    }

    private final String label;

    NumberStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
