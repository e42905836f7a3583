package at.fenvaria.eventbert.qrcode

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Looks for a QR code in the luminance (Y) plane of each camera frame and hands every decoded code
 * to onResult, on the analyzer's executor.
 */
class QrCodeAnalyzer(private val onResult: (Result) -> Unit) : ImageAnalysis.Analyzer {

    private val reader = QRCodeReader()

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val data = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            // Rows are rowStride bytes apart; only the first image.width bytes of each are pixels.
            val source = PlanarYUVLuminanceSource(data, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            onResult(reader.decode(BinaryBitmap(HybridBinarizer(source))))
        } catch (e: ReaderException) {
            // no readable QR code in this frame
        } finally {
            image.close()
        }
    }
}
