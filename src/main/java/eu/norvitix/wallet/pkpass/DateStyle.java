/*
 * Maps date style labels to enum constants using a read-only map filled once from each constant's
 * label.
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum DateStyle {
    None("PKDateStyleNone"),
    Short("PKDateStyleShort"),
    Medium("PKDateStyleMedium"),
    Long("PKDateStyleLong"),
    Full("PKDateStyleFull"),
    ;

    private static final Map<String, DateStyle> BY_LABEL;
    static {
        Map<String, DateStyle> map = new HashMap<>();
        for (DateStyle style : DateStyle.values())
            map.put(style.getLabel(), style);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * No constant has an empty label, so "", null and any other unmatched label give None;
     * "PKDateStyleShort" gives Short.
     */
    public static DateStyle fromLabel(String label) {
        DateStyle value = BY_LABEL.get(label);
        return value != null ? value : None;
    }

    private final String label;

    DateStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
