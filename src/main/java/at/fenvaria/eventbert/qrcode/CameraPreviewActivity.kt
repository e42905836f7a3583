/*
 * Shows a back-camera preview with CameraX and runs QrCodeAnalyzer on frames, ending the activity
 * with the first decoded text. The camera permission is checked in onResume, and if it is missing
 * it is requested. Both the onResume path and the grant path fetch the ProcessCameraProvider
 * asynchronously and call bindPreview on the main executor. The cancel button, back, and a denied
 * permission all return RESULT_CANCELED. onDestroy unbinds the camera and shuts down the analysis
 * thread.
 */
package at.fenvaria.eventbert.qrcode

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import at.fenvaria.eventbert.R
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executors

class CameraPreviewActivity : AppCompatActivity() {

    private val TAG = this::class.java.simpleName
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Single thread on which QrCodeAnalyzer receives frames, off the main thread.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    private var previewView : PreviewView? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var cancelButton: Button? = null
    /**
     * Ties requestPermission to the matching branch in onRequestPermissionsResult.
     */
    private val CAMERA_REQUEST_CODE = 12345678
    /**
     * Guards against several frames decoding before finish takes effect; only the first result is
     * set and finish is called once.
     */
    private var codeScannedSuccessfully = false

    companion object {
        val QR_CODE_RESULT = "qr_code_result"
    }

    private fun checkPermission() : Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_camera_preview)
        previewView = findViewById(R.id.camera_preview)
        cancelButton = findViewById(R.id.cancel_button)
        cancelButton?.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        // onResume runs again after the permission dialog closes, so the camera can be bound both
        // here and from the grant callback; bindPreview's unbindAll keeps that from stacking
        // bindings.
        if (checkPermission()) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()
                bindPreview(cameraProvider!!)
            }, ContextCompat.getMainExecutor(this))
        } else {
            requestPermission()
        }
        super.onResume()
    }

    override fun onDestroy() {
        cameraProvider?.unbindAll()
        cameraExecutor.shutdown()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty grantResults array counts as a denial and cancels the activity.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "camera permission granted")
                cameraProviderFuture = ProcessCameraProvider.getInstance(this)
                cameraProviderFuture.addListener({
                    // This local shadows the field, so only the onResume path stores the provider
                    // that onDestroy unbinds.
                    val cameraProvider = cameraProviderFuture.get()
                    bindPreview(cameraProvider)
                }, ContextCompat.getMainExecutor(this))
            } else {
                Log.d(TAG, "camera permission denied")
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun bindPreview(cameraProvider : ProcessCameraProvider) {
        val preview : Preview = Preview.Builder()
            .build()
        // A null previewView passes null here, leaving the preview without a surface.
        preview.setSurfaceProvider(previewView?.surfaceProvider)
        val cameraSelector : CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // The analysis resolution follows the view's current size, so bindPreview needs the
            // view laid out; any exception while building or binding is only logged, and the
            // screen stays open without a camera.
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(previewView!!.width, previewView!!.height))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            imageAnalysis.setAnalyzer(cameraExecutor, QrCodeAnalyzer{ result ->
                previewView?.post {
                    Log.d(TAG, "Code scanned: ${result.text}")
                    if (!codeScannedSuccessfully) {
                        codeScannedSuccessfully = true
                        val codeScannedValue = Intent()
                        codeScannedValue.putExtra(QR_CODE_RESULT, result.text)
                        setResult(Activity.RESULT_OK, codeScannedValue)
                        finish()
                    }
                }
            })
            // Clears earlier use cases so each call replaces the binding instead of adding to it.
            cameraProvider.unbindAll()
            val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)
            Log.d(TAG, "camera: ${camera}")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "camera binding failed")
        }
    }

    override fun onBackPressed() {
        // Sets the cancel result before the default handling finishes the activity.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }
}
