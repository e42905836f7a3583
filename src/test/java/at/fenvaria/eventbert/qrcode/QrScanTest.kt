/*
 * Tests joining an event by scanning a QR code. The chooser's QR button starts the scanner
 * activity, and the test hands a barcode straight to the detector's processor, reached by
 * reflection, instead of using a camera. The scanner's result is passed back to the chooser, which
 * must fill in the event code, join after a language is chosen, and save the event URL.
 */
package at.fenvaria.eventbert.qrcode

import android.Manifest
import android.app.Activity
import android.app.Application
import android.util.SparseArray
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.ui.EventChooserActivity
import at.fenvaria.eventbert.ui.chooseLanguage
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrScanTest {

    @Before
    fun setUp() {
        TestHost.startServer()
        // Resets the sync URL with null, so the chooser starts without a chosen event.
        SyncManager.resetUrl(TestHost.context, null)
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun scannedEventCodeJoinsTheEvent() {
        val chooser = Robolectric.buildActivity(EventChooserActivity::class.java).setup().get()
        // The QR button must start the scanner activity.
        chooser.qrCodeButton.performClick()
        val scan = shadowOf(chooser).nextStartedActivity
        assertEquals(QrCodeScannerActivity::class.java.name, scan.component?.className)

        // Camera permission is granted before the scanner is built.
        shadowOf(TestHost.context as Application).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, scan).setup().get()
        // The camera's detector hands each frame's barcodes to the processor the scanner set on it.
        val detector = QrCodeScannerActivity::class.java.getDeclaredField("barcodeDetector")
            .apply { isAccessible = true }.get(scanner) as Detector<Barcode>
        // Takes the first field of Detector whose declared type is Detector.Processor.
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        val code = "https://qr.example/at.fenvaria.eventbert.expo/join"
        val barcode = Barcode().apply { rawValue = code; displayValue = code }
        // One barcode under key 0, default frame metadata and an operational detector; the scanner
        // must finish in response.
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, barcode) }, Frame.Metadata(), true))
        assertTrue(scanner.isFinishing)

        // Robolectric does not return the result on its own, so it is passed to the chooser by
        // hand.
        shadowOf(chooser).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // The scanned value's package-style segment ends in ".expo", and the chooser must show the
        // event code "expo".
        assertEquals("expo", chooser.etEventCode.text.toString())
        // Choosing the first language lets the join go ahead.
        chooseLanguage(chooser, 0)
        TestHost.waitUntil { chooser.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        // The saved URL is the flavour path with a trailing slash.
        assertEquals("at.fenvaria.eventbert.expo/", PreferenceManager.getDefaultSharedPreferences(chooser).getString("url_key", null))
    }
}
