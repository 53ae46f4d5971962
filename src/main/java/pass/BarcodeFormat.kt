/*
 * Barcode formats; stored integers pick an entry by its ordinal position.
 */
package pass

enum class BarcodeFormat {
    UNKNOWN,
    PKBarcodeFormatCode128,
    PKBarcodeFormatQR,
    PKBarcodeFormatPDF417,
    PKBarcodeFormatAztec
}
