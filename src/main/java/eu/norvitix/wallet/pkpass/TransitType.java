/*
 * Turns transit type labels into enum constants via a static label map built once from values().
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum TransitType {
    Unknown(""),
    Generic("PKTransitTypeGeneric"),
    Air("PKTransitTypeAir"),
    Boat("PKTransitTypeBoat"),
    Bus("PKTransitTypeBus"),
    Train("PKTransitTypeTrain"),
    ;

    private static final Map<String, TransitType> BY_LABEL;
    static {
        Map<String, TransitType> map = new HashMap<>();
        for (TransitType style : TransitType.values())
            map.put(style.getLabel(), style);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * Unmatched or null labels, and the empty label itself, resolve to Unknown;
     * "PKTransitTypeTrain" resolves to Train.
     */
    public static TransitType fromLabel(String label) {
        TransitType value = BY_LABEL.get(label);
        return value != null ? value : Unknown;
    }

    private final String label;

    TransitType(String label) {
        this.label = label;
    }

    /**
     * Unknown's label is the empty string, so passing it back through fromLabel returns Unknown
     * again.
     */
    public String getLabel() {
        return label;
    }
}
