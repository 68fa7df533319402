package app.qrcode.level;

/**
 * <p>This enum encapsulates the four error correction levels
 * defined by the QR code standard.</p>
 */
public enum ErrorCorrectionLevel {

  /**
   * Declared order differs from the bit values, so use getBits(), never ordinal().
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @return the bits defined for this error correction level
   */
  public int getBits() {
    return bits;
  }

}
