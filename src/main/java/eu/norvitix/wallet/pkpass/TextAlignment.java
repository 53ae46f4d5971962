/*
 * Maps text alignment labels to enum constants through an unmodifiable map filled once from
 * values().
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum TextAlignment {
    Left("PKTextAlignmentLeft"),
    Center("PKTextAlignmentCenter"),
    Right("PKTextAlignmentRight"),
    Natural("PKTextAlignmentNatural"),
    ;

    private static final Map<String, TextAlignment> BY_LABEL;
    static {
        Map<String, TextAlignment> map = new HashMap<>();
        for (TextAlignment type : TextAlignment.values())
            map.put(type.getLabel(), type);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * Every constant has a non-empty label, so "", null and any unlisted label fall back to
     * Natural; "PKTextAlignmentRight" gives Right.
     */
    public static TextAlignment fromLabel(String label) {
        TextAlignment value = BY_LABEL.get(label);
        return value != null ? value : Natural;
    }

    private final String label;

    TextAlignment(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
