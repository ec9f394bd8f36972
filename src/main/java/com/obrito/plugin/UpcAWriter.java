/*
 * Encodes UPC-A by turning the digits into a 13-digit EAN-13 string with a leading zero and
 * handing it to a ZXing EAN13Writer, adding the check digit when only 11 digits are given.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class UpcAWriter implements Writer {

  private final EAN13Writer subWriter;

  public UpcAWriter() {
    subWriter = new EAN13Writer();
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

    if (format != BarcodeFormat.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }

    return subWriter.encode(toEan13Digits(contents), BarcodeFormat.EAN_13, width, height, hints);
  }

  private static String toEan13Digits(String contents) {
    int length = contents.length();

    // Digits at even indexes are weighted 3: for "03600029145" the sum is 42 + 16 = 58 and (1000 -
    // 58) % 10 = 2, giving "036000291452".
    if (length == 11) { // Add check digit if 11 digits long
      int sum = 0;
      for (int i = 0; i < 11; i++) {
        int digit = contents.charAt(i) - '0';
        sum += (i % 2 == 0) ? digit * 3 : digit;
      }
      // 1000 keeps the value positive, since eleven digits sum to at most 207.
      contents += (1000 - sum) % 10;

    } else if (length != 12) {
      // Any length other than 11 or 12 throws; the characters themselves are not checked here.
      throw new IllegalArgumentException("Requested contents should be 11 or 12 digits long, but got " + contents.length());
    }

    return "0" + contents;
  }

}
