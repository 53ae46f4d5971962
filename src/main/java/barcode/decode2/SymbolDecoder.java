package barcode.decode2;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * Decodes a symbol's codewords, applying Reed-Solomon error correction.
 */
public final class SymbolDecoder {

  private final l7.c_2 rsDecoder;

  public SymbolDecoder() {
    rsDecoder = new l7.c_2(l7.a_2.o);
  }

  /**
   * Corrects one block in place: dataCodewords + ecCodewords bytes from startPos. Interleave 1 or
   * 2 takes every other byte, so both counts halve; for example 84 + 40 = 124 bytes gives 62
   * entries with 20 check codewords.
   */
  private void correctInterleaved(byte[] bytes, int startPos, int dataCodewords,
      int ecCodewords, int interleave) throws ChecksumException {
    int length = dataCodewords + ecCodewords;

    // interleave 0 corrects all codewords, 1 and 2 only the odd or even positions
    int di = interleave == 0 ? 1 : 2;
    int[] temp = new int[length / di];
    for (int i = 0; i < length; ++i) {
      if (interleave == 0 || i % 2 == interleave - 1) {
        temp[i / di] = bytes[i + startPos] & 0xFF;
      }
    }
    try {
      rsDecoder.a(temp, ecCodewords / di);
    } catch (ReedSolomonException ignored) {
      // Any Reed-Solomon failure is reported as a ChecksumException, so callers handle a single
      // exception type.
      throw ChecksumException.getChecksumInstance();
    }
    // Only data positions are written back. The check codewords in bytes stay as they were read.
    for (int i = 0; i < dataCodewords; ++i) {
      if (interleave == 0 || i % 2 == interleave - 1) {
        bytes[i + startPos] = (byte) temp[i / di];
      }
    }
  }

  /**
   * Decode the raw codeword bytes into a clean decoded symbol
   * @param bitMatrix The bitMatrix containing symbol data
   * @return The decoded symbol
   * @throws ChecksumException if error correction fails
   * @throws FormatException if the content format is invalid
   */
  public j7.e_2 decode(j7.b_2 bitMatrix, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException {
    final byte[] codewordBytes = new CodewordReader(bitMatrix).readCodewords();

    //handle format information
    correctInterleaved(codewordBytes, 0, 10, 10, 0);
    // The first block (10 data + 10 check bytes) has already been corrected, so byte 0 is reliable
    // here. Its low four bits pick the layout, and only 2 to 5 are accepted.
    int protectionLevel = codewordBytes[0] & 0xF;
    byte[] resultBytes;
    switch (protectionLevel) {
      case 2:
      case 3:
      case 4:
        // Odd and even positions are separate blocks. Both must be corrected before the copy
        // below.
        correctInterleaved(codewordBytes, 20, 84, 40, 1);
        correctInterleaved(codewordBytes, 20, 84, 40, 2);
        resultBytes = new byte[94];
        break;
      case 5:
        correctInterleaved(codewordBytes, 20, 68, 56, 1);
        correctInterleaved(codewordBytes, 20, 68, 56, 2);
        resultBytes = new byte[78];
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    // The result holds the 10 format bytes, then the main data, with bytes 10 to 19 skipped. For
    // example, levels 2 to 4 give 10 + 84 = 94 bytes and level 5 gives 10 + 68 = 78.
    System.arraycopy(codewordBytes, 0, resultBytes, 0, 10);
    System.arraycopy(codewordBytes, 20, resultBytes, 10, resultBytes.length - 10);

    return PayloadParser.parse(resultBytes, protectionLevel);
  }

}
