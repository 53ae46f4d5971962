/*
 * Turns a pass's barcode message into a Bitmap with ZXing. The pass format string selects the
 * ZXing format and a scale for each axis. The encoder is asked for a matrix of scale times 100
 * pixels in each direction, with no margin. Each dark module becomes an opaque black pixel and
 * each light one a fully transparent pixel.
 */
package eu.norvitix.wallet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.Writer;

import java.util.HashMap;
import java.util.Map;

public class BarcodeGenerator
{
    public static Bitmap generateBarcode(Context context,
                                         String message,
                                         String format,
                                         String encoding)
            throws WriterException
    {
        final int QR_CODE_SCALE = 2;
        int scaleX;
        int scaleY;
        BarcodeFormat barcodeFormat = null;

        // QR and Aztec ask for a 200x200 target. Code128 and PDF417 ask for 600x100, wide and
        // short, which suits linear and stacked codes.
        if (format.equals("PKBarcodeFormatQR"))
        {
            barcodeFormat = BarcodeFormat.QR_CODE;
            scaleX = QR_CODE_SCALE;
            scaleY = QR_CODE_SCALE;
        }
        else if (format.equals("PKBarcodeFormatCode128"))
        {
            barcodeFormat = BarcodeFormat.CODE_128;
            scaleX = QR_CODE_SCALE * 3;
            scaleY = 1;
        }
        else if (format.equals("PKBarcodeFormatPDF417"))
        {
            barcodeFormat = BarcodeFormat.PDF_417;
            scaleX = QR_CODE_SCALE * 3;
            scaleY = 1;
        }
        else if (format.equals("PKBarcodeFormatAztec"))
        {
            barcodeFormat = BarcodeFormat.AZTEC;
            scaleX = QR_CODE_SCALE;
            scaleY = QR_CODE_SCALE;
        }
        else // BARCODE_FORMAT_INVALID
        {
            // set 2x2 by default scale
            scaleX = QR_CODE_SCALE;
            scaleY = QR_CODE_SCALE;
        }

        int targetHeight = (int)100.0f;

        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The caller's encoding names the message's character set. A margin of 0 stops ZXing from
        // adding its quiet zone, so the bitmap edges are the code edges.
        hints.put(EncodeHintType.CHARACTER_SET, encoding);
        hints.put(EncodeHintType.MARGIN, "0");

        Writer writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(message,
                barcodeFormat,
                scaleX * targetHeight,
                scaleY * targetHeight,
                hints);
        // The bitmap takes its size from the returned matrix rather than from the requested
        // target, because the matrix may differ from the request.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                // 0x00FFFFFF has alpha 0, so background pixels let whatever is behind the image
                // show through.
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : 0x00FFFFFF;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }
}
