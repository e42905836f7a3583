package at.fenvaria.eventbert.util

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import at.fenvaria.eventbert.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ImageShareTest {

    @After
    fun stopServer() = TestHost.stopServer()

    @Test
    fun sharingAnImageStoresItAndStartsAChooserWithIt() {
        val server = TestHost.startServer()
        // The timeline hands in its activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host's media store: the next inserted image becomes row 1, its bytes land in [stored].
        val resolver = shadowOf(TestHost.context.contentResolver)
        val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        val stored = ByteArrayOutputStream()
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(imageUri, stored)

        ImageShareUtils.startShareIntentFromImageUrl(server.baseUrl() + "media/walk.png", activity)
        TestHost.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", share.action to share.type)
        assertEquals(imageUri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(stored.size() > 0)
    }
}
