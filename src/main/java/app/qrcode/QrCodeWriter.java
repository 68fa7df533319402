package app.qrcode;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/** This object renders a QR Code as a {@link BitMatrix}. */
public final class QrCodeWriter implements Writer {

  public QrCodeWriter() {
  }

  /**
   * Scales every module by one integer factor and centres the result, so modules stay square and
   * equal in size. The output is never smaller than the matrix plus the quiet zone on each side.
   */
  private static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
    ByteMatrix byteMatrix = code.getMatrix();
    if (byteMatrix == null) {
      throw new IllegalStateException();
    }
    int matrixWidth = byteMatrix.getWidth();
    int matrixHeight = byteMatrix.getHeight();
    // The quiet zone is added on both sides. For example, 25 modules with a quiet zone of 4 gives
    // 33.
    int qrWidth = matrixWidth + (quietZone << 1);
    int qrHeight = matrixHeight + (quietZone << 1);
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);

    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
    // Padding includes both the quiet zone and the extra white pixels to accommodate
    // the requested
    // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet
    // zone.
    // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These
    // will
    // handle all the padding from 100x100 (the actual QR) up to 200x160.
    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;
    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    // Only cells equal to 1 set pixels. All other cells, and all padding, stay unset.
    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        if (byteMatrix.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
    // A null contents throws NullPointerException here, before the other checks run.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero is allowed. The output then falls back to the natural size with a multiple of 1.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
    }

    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (hints != null) {
      EncodeHintType errorCorrectionLevelKey = EncodeHintType.ERROR_CORRECTION;
      if (hints.containsKey(errorCorrectionLevelKey)) {
        // The hint's toString() must exactly match a constant name such as "M", or valueOf throws
        // IllegalArgumentException.
        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(errorCorrectionLevelKey).toString());
      }
      EncodeHintType quietZoneKey = EncodeHintType.MARGIN;
      if (hints.containsKey(quietZoneKey)) {
        // A non-integer hint throws NumberFormatException.
        quietZone = Integer.parseInt(hints.get(quietZoneKey).toString());
      }
    }

    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
    return renderMatrix(code, width, height, quietZone);
  }

}
