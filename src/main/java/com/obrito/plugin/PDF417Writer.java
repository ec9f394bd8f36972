/*
 * Encodes text as a PDF417 barcode with the ZXing encoder: hints set the encoder options, margin
 * and error correction level, then the barcode logic is generated. encodeMatrix picks the largest
 * whole-number scale that fits the requested width and height, rotating by 90 degrees when the
 * barcode's long side does not match the area's. toBitMatrix then copies the rows, in reverse
 * order, into a BitMatrix surrounded by the margin.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class PDF417Writer implements Writer{

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

        @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

    // Any other format is rejected with IllegalArgumentException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    // Defaults used unless a hint overrides them: no quiet zone and error correction level 2.
    int margin = 0;
    int errorCorrectionLevel = 2;

    // Most hints are read through toString, so both typed values and strings work (Boolean.TRUE or
    // "true"); the dimensions hint must be a Dimensions object, since it is cast.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }

      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }

      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMinCols(), dimensions.getMaxCols(), dimensions.getMinRows(), dimensions.getMaxRows());
      }

      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }

      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }

      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
    }

    return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  private static BitMatrix encodeMatrix(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {

    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);

    // Base size with each module one unit wide and each row six units high; it is used to measure
    // fit and is kept when no larger scale fits.
    byte[][] originalMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 6);

    // Rotate when the matrix orientation does not match the requested area, then scale up as far as it fits
    boolean isResultRotated = originalMatrix[0].length < originalMatrix.length ^ height > width;
    originalMatrix = isResultRotated ? rotateMatrix(originalMatrix) : originalMatrix;
    // Integer division: for the 30x100 case in 200x400, 200/30 = 6 and 400/100 = 4, and the
    // smaller, 4, is kept so both sides fit.
    int elementWidth = width / originalMatrix[0].length;
    int elementHeight = height / originalMatrix.length;
    int elementSide = elementWidth < elementHeight ? elementWidth : elementHeight;

    byte[][] matrix;
    // At scale 4 the barcode is regenerated at 4 by 24 and rotated again if needed; at 1 or 0 the
    // base matrix is kept, which may be larger than the requested size.
    if (elementSide > 1) {
      matrix = encoder.getBarcodeMatrix().getScaledMatrix(elementSide, elementSide * 6);
      matrix = isResultRotated ? rotateMatrix(matrix) : matrix;
    } else {
      matrix = originalMatrix;
    }

    return toBitMatrix(matrix, margin);
  }

  private static BitMatrix toBitMatrix(byte[][] input, int margin) {
    // The margin is added on all four sides.
    int stretchedRows = input.length + (margin * 2);
    int stretchedCols = input[0].length + (margin * 2);

    BitMatrix output = new BitMatrix(stretchedCols, stretchedRows);
    output.clear();
    // Rows are written bottom-up: with margin 2 and three input rows the height is 7 and rows 0,
    // 1, 2 land at y 4, 3, 2.
    for (int row = 0, row2 = output.getHeight() - margin - 1; row < input.length; row++, row2--) {
      for (int col = 0; col < input[0].length; col++) {
        if (input[row][col] == 1) {
          output.set(col + margin, row2);
        }
      }
    }
    return output;
  }

  /**
   * Turns the matrix 90 degrees clockwise, since cell (i, j) moves to (j, rows-1-i); a 2x3 input
   * becomes 3x2.
   */
  private static byte[][] rotateMatrix(byte[][] matrix) {
    byte[][] rotated = new byte[matrix[0].length][matrix.length];
    for (int i = 0; i < matrix.length; i++) {
      int invertedIndex = matrix.length - i - 1;
      for (int j = 0; j < matrix[0].length; j++) {
        rotated[j][invertedIndex] = matrix[i][j];
      }
    }
    return rotated;
  }

}
