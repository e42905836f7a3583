/*
 * Scans QR codes with the Mobile Vision API. A BarcodeDetector limited to QR codes receives frames
 * from a CameraSource that draws its preview on a SurfaceView. The layout and all setup run only
 * once the camera permission is held, either directly in onCreate or after the user grants it. The
 * SurfaceHolder callback starts the camera when the surface exists and stops it when the surface
 * goes away. The detector's processor finishes the activity with the first non-empty value, and
 * onDestroy releases the camera and detector.
 */
package at.fenvaria.eventbert.qrcode

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import at.fenvaria.eventbert.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

class QrCodeScannerActivity : AppCompatActivity() {

    private val TAG = this::class.java.simpleName
    private var cameraView : SurfaceView? = null
    private var cancelButton: Button? = null
    private var barcodeDetector : BarcodeDetector? = null
    private var cameraSource : CameraSource? = null
    /**
     * Ties requestPermission to the matching branch in onRequestPermissionsResult.
     */
    private val CAMERA_REQUEST_CODE = 12345678
    /**
     * Makes sure only the first non-empty code sets the result and calls finish.
     */
    private var codeScanned = false

    companion object {
        val QR_CODE_RESULT = "qr_code_result"
        /**
         * Passed to setRequestedPreviewSize in the order 1920 then 1080.
         */
        val requestedPreviewHeight = 1920
        val requestedPreviewWidth = 1080
    }

    private fun checkPermission() : Boolean {
        val res = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        Log.d(TAG, "checkPermissison: ${res == PackageManager.PERMISSION_GRANTED}")
        return res == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "camera permission granted")
                // This runs the same layout and setup as the granted branch of onCreate, which did
                // not show the layout when the permission was missing.
                setContentView(R.layout.activity_qr_code_scanner)
                setupCameraPreview()
            } else {
                Log.d(TAG, "camera permission denied")
                // A denial, or an empty grantResults array, returns RESULT_CANCELED.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkPermission()) {
            setContentView(R.layout.activity_qr_code_scanner)
            setupCameraPreview()
        } else {
            requestPermission()
        }
    }

    /**
     * Must run after setContentView because it looks up views; surfaceCallback is already set,
     * since property initializers run during construction, before onCreate.
     */
    private fun setupCameraPreview() {
        cancelButton = findViewById(R.id.cancel_button)
        cancelButton?.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        barcodeDetector = BarcodeDetector
            .Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(
                requestedPreviewHeight,
                requestedPreviewWidth
            )
            .setAutoFocusEnabled(true)
            .build()
        cameraView = findViewById(R.id.camera_view)
        // The camera is not started here; it starts in surfaceCallback once the surface exists.
        cameraView?.holder?.addCallback(surfaceCallback)
        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            // The processor holds nothing of its own to free; the detector itself is released in
            // onDestroy.
            override fun release() { }

            // Called with each processed frame's detections; only the first detected item is read.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val detectedCodes : SparseArray<Barcode> = detections.detectedItems
                if (detectedCodes.size() > 0) {
                    val value = detectedCodes.valueAt(0).displayValue
                    Log.d(TAG, "scanned code: $value")
                    // An empty displayValue is ignored, so scanning continues until a readable
                    // code appears.
                    if (value.isNotEmpty() && !codeScanned) {
                        codeScanned = true
                        val codeScannedValue = Intent()
                        codeScannedValue.putExtra(QR_CODE_RESULT, value)
                        setResult(Activity.RESULT_OK, codeScannedValue)
                        finish()
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        // Both stay null if setup never ran, and the ?. calls then do nothing.
        cameraSource?.release()
        barcodeDetector?.release()
        super.onDestroy()
    }

    private val surfaceCallback : SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The permission is checked again before starting because start needs the camera
            // permission; if start throws, the activity ends with RESULT_CANCELED.
            try {
                if (checkPermission()) {
                    cameraSource?.start(cameraView!!.holder)
                } else {
                    requestPermission()
                }
            } catch (e : Exception) {
                e.printStackTrace()
                setResult(RESULT_CANCELED)
                finish()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // The camera stops when the surface is destroyed, for example when the activity is
            // hidden; surfaceCreated starts it again when the surface returns.
            cameraSource?.stop()
        }
    }
}
