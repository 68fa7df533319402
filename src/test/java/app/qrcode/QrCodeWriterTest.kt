/*
 * Encodes a text with QrCodeWriter and decodes it with zxing's QRCodeReader, checking that the
 * same text comes back.
 */
package app.qrcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test

class QrCodeWriterTest {
    @Test
    fun encodedTextIsReadBackByZxing() {
        val matrix = QrCodeWriter().encode("PU-1001-01", BarcodeFormat.QR_CODE, 200, 200)
        // Lays the matrix out row by row, with set modules black and the rest white (-1). Index i
        // maps to column i % width and row i / width, so at width 200, index 401 is column 1 of
        // row 2.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) 0xFF000000.toInt() else -1 }
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(matrix.width, matrix.height, pixels)))
        assertEquals("PU-1001-01", QRCodeReader().decode(bitmap).text)
    }
}
