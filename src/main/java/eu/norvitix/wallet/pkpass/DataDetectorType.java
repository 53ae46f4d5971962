/*
 * Translates data detector labels into enum constants through a map built once from values() and
 * keyed by each constant's label.
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum DataDetectorType {
    None(""),
    All("All"),
    PhoneNumber("PKDataDetectorTypePhoneNumber"),
    Link("PKDataDetectorTypeLink"),
    Address("PKDataDetectorTypeAddress"),
    CalendarEvent("PKDataDetectorTypeCalendarEvent"),
    ;

    private static final Map<String, DataDetectorType> BY_LABEL;
    static {
        Map<String, DataDetectorType> map = new HashMap<>();
        for (DataDetectorType type : DataDetectorType.values())
            map.put(type.getLabel(), type);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * Unlike the other label enums, a miss falls back to All, not None. "PKDataDetectorTypeLink"
     * gives Link, "" gives None, and an unrecognised or null label gives All.
     */
    public static DataDetectorType fromLabel(String label) {
        DataDetectorType value = BY_LABEL.get(label);
        return value != null ? value : All;
    }

    private final String label;

    DataDetectorType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
