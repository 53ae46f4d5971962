/*
 * Guesses the text encoding of a byte array and returns a charset name: a name from the hints if
 * one is given, otherwise "UTF8", "SJIS", "ISO8859_1" or the platform default. One pass over the
 * bytes checks three candidate encodings at once. Each has a flag that turns false at the first
 * byte that breaks its rules, and counters gather evidence such as multibyte characters and
 * katakana runs. After the pass, any multibyte sequence left open rules its encoding out, and an
 * ordered chain of tests picks the result.
 */
package barcode.decode;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

public final class CharsetDetector {

  private static final String defaultCharset = Charset.defaultCharset().name();
  /**
   * Computed once when the class loads; when the platform default is SJIS or EUC_JP, Shift_JIS is
   * chosen whenever it is still possible.
   */
  private static final boolean sjisOrEucJpDefault =
      "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);

  public static String guessEncoding(byte[] bytes, Map<DecodeHintType,?> hints) {
    if (hints != null) {
      DecodeHintType characterSet = DecodeHintType.CHARACTER_SET;
      if (hints.containsKey(characterSet)) {
        // The hint wins outright: its toString value is returned and the bytes are never examined.
        return hints.get(characterSet).toString();
      }
    }

    int length = bytes.length;
    boolean canBeISO88591 = true;
    boolean canBeShiftJIS = true;
    boolean canBeUTF8 = true;
    int utf8BytesLeft = 0;
    int utf2BytesChars = 0;
    int utf3BytesChars = 0;
    int utf4BytesChars = 0;
    int sjisBytesLeft = 0;
    int sjisKatakanaChars = 0;
    int sjisCurKatakanaWordLength = 0;
    int sjisCurDoubleBytesWordLength = 0;
    int sjisMaxKatakanaWordLength = 0;
    int sjisMaxDoubleBytesWordLength = 0;
    int isoHighOther = 0;
    boolean utf8bom = bytes.length > 3 &&
        bytes[0] == (byte) 0xEF &&
        bytes[1] == (byte) 0xBB &&
        bytes[2] == (byte) 0xBF;
    // Scanning stops early once all three flags are false, since later bytes can no longer change
    // the outcome.
    for (int i = 0;
         i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8);
         i++) {

      int value = bytes[i] & 0xFF;

      // UTF-8 stuff
      if (canBeUTF8) {
        // utf8BytesLeft counts the continuation bytes still expected; a byte without the high bit
        // while one is pending ends the sequence too early and rules UTF-8 out.
        if (utf8BytesLeft > 0) {
          if ((value & 0x80) == 0) {
            canBeUTF8 = false;
          } else {
            utf8BytesLeft--;
          }
        } else if ((value & 0x80) != 0) {
          // Lead bytes follow the UTF-8 bit patterns: 10xxxxxx outside a sequence is invalid,
          // 110xxxxx expects one more byte, 1110xxxx two, 11110xxx three, and 11111xxx is invalid.
          // For example, 0xE3 sets utf8BytesLeft to 2 and counts one 3-byte character.
          if ((value & 0x40) == 0) {
            canBeUTF8 = false;
          } else {
            utf8BytesLeft++;
            if ((value & 0x20) == 0) {
              utf2BytesChars++;
            } else {
              utf8BytesLeft++;
              if ((value & 0x10) == 0) {
                utf3BytesChars++;
              } else {
                utf8BytesLeft++;
                if ((value & 0x08) == 0) {
                  utf4BytesChars++;
                } else {
                  canBeUTF8 = false;
                }
              }
            }
          }
        }
      }

      // ISO-8859-1 stuff
      if (canBeISO88591) {
        // Bytes 0x80 to 0x9F rule out ISO-8859-1; 0xA0 to 0xBF, 0xD7 and 0xF7 count as uncommon
        // high characters, which later tip a tie towards Shift_JIS.
        if (value > 0x7F && value < 0xA0) {
          canBeISO88591 = false;
        } else if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
          isoHighOther++;
        }
      }

      // Shift_JIS stuff
      if (canBeShiftJIS) {
        // The pending second byte of a double-byte character must lie in 0x40 to 0xFC and must not
        // be 0x7F.
        if (sjisBytesLeft > 0) {
          if (value < 0x40 || value == 0x7F || value > 0xFC) {
            canBeShiftJIS = false;
          } else {
            sjisBytesLeft--;
          }
        } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
          canBeShiftJIS = false;
        } else if (value > 0xA0 && value < 0xE0) {
          // Bytes 0xA1 to 0xDF are single-byte katakana; the current run grows, and any other kind
          // of byte resets it to 0.
          sjisKatakanaChars++;
          sjisCurDoubleBytesWordLength = 0;
          sjisCurKatakanaWordLength++;
          if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
            sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
          }
        } else if (value > 0x7F) {
          // Any other high byte opens a double-byte character, and runs of these are tracked the
          // same way as katakana runs.
          sjisBytesLeft++;
          sjisCurKatakanaWordLength = 0;
          sjisCurDoubleBytesWordLength++;
          if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
            sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
          }
        } else {
          sjisCurKatakanaWordLength = 0;
          sjisCurDoubleBytesWordLength = 0;
        }
      }
    }

    // A sequence still open at the end means the input was cut short, so that encoding is ruled
    // out.
    if (canBeUTF8 && utf8BytesLeft > 0) {
      canBeUTF8 = false;
    }
    if (canBeShiftJIS && sjisBytesLeft > 0) {
      canBeShiftJIS = false;
    }

    // Easy -- if there is BOM or at least 1 valid not-single byte character (and no evidence it can't be UTF-8), done
    if (canBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
      return "UTF8";
    }
    // Shift_JIS if the platform default is Japanese or there are runs of 3 or more katakana or double-byte characters
    if (canBeShiftJIS && (sjisOrEucJpDefault || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3)) {
      return "SJIS";
    }
    // Both ISO8859-1 and Shift_JIS possible: two katakana or many uncommon ISO high characters point to Shift_JIS
    if (canBeISO88591 && canBeShiftJIS) {
      // For example, 20 bytes holding 2 uncommon high characters give 2 * 10 >= 20 and return
      // SJIS; with only 1 they return ISO8859_1, unless exactly two katakana bytes appeared and
      // they formed one run.
      return sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2 || isoHighOther * 10 >= length ? "SJIS" : "ISO8859_1";
    }
    // Otherwise take the first encoding that is still possible
    if (canBeISO88591) {
      return "ISO8859_1";
    }
    if (canBeShiftJIS) {
      return "SJIS";
    }
    if (canBeUTF8) {
      return "UTF8";
    }
    // Otherwise, fall back to the platform default encoding
    return defaultCharset;
  }

}
