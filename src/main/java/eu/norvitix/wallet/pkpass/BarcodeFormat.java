/*
 * Maps pass barcode format labels to enum constants and back. Each constant stores its label, and
 * fromLabel uses a static map built once from values(). Any label not in the map, including null,
 * falls back to Unknown.
 */
package eu.norvitix.wallet.pkpass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum BarcodeFormat {
    Unknown(""),
    QR("PKBarcodeFormatQR"),
    PDF417("PKBarcodeFormatPDF417"),
    Aztec("PKBarcodeFormatAztec"),
    Code128("PKBarcodeFormatCode128"),
    ;

    private static final Map<String, BarcodeFormat> BY_LABEL;
    static {
        Map<String, BarcodeFormat> map = new HashMap<>();
        for (BarcodeFormat format : BarcodeFormat.values())
            map.put(format.getLabel(), format);
        BY_LABEL = Collections.unmodifiableMap(map);
    }

    /**
     * Example: "PKBarcodeFormatQR" gives QR, while the empty string matches Unknown's own label.
     */
    public static BarcodeFormat fromLabel(String label) {
        BarcodeFormat value = BY_LABEL.get(label);
        return value != null ? value : Unknown;
    }

    private final String label;

    BarcodeFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
