/*
 * Tests the event chooser that takes a typed code. For a known code the chooser starts a language
 * chooser activity, and chooseLanguage plays that activity and returns its result. After that the
 * event chooser finishes and stores the event URL, a device id, the styling and the menu. An
 * unknown code leaves the chooser open with its warning text, and no URL is stored. Each test
 * starts the test server and resets the URL first, then stops the server afterwards.
 */
package at.fenvaria.eventbert.ui

import android.app.Activity
import android.view.View
import androidx.preference.PreferenceManager
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The user picks the language at [position] in the language chooser the event chooser opened, and
 * its answer goes back to the event chooser as the system would deliver it.
 */
internal fun chooseLanguage(chooser: EventChooserActivity, position: Int) {
    // The language chooser is started only after the code check answers, so the helper waits until
    // one is recorded. peek leaves it queued; nextStartedActivity below then takes it.
    TestHost.waitUntil { shadowOf(chooser).peekNextStartedActivity() != null }
    val intent = shadowOf(chooser).nextStartedActivity
    assertEquals(EventLanguageChooserActivity::class.java.name, intent.component?.className)
    // Building the language activity from the very intent the chooser sent gives it the same
    // extras.
    val languages = Robolectric.buildActivity(EventLanguageChooserActivity::class.java, intent).setup().get()
    val list = languages.languageRecyclerView!!
    // The same explicit measure and layout as in the list test, so that the row at position exists
    // as a view holder.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    // A tapped row must finish the language chooser, otherwise there is no result to pass back.
    assertTrue(languages.isFinishing)
    // Robolectric does not route results between separately built activities. The code and data
    // are handed to the chooser by hand, matched to the original request intent.
    shadowOf(chooser).receiveResult(intent, shadowOf(languages).resultCode, shadowOf(languages).resultIntent)
}

@RunWith(RobolectricTestRunner::class)
class EventChooserTest {

    @Before
    fun setUp() {
        TestHost.startServer()
        SyncManager.resetUrl(TestHost.context, null)
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
    }

    @Test
    fun codeAndLanguageJoinTheEvent() {
        val chooser = Robolectric.buildActivity(EventChooserActivity::class.java).setup().get()
        chooser.etEventCode.setText("demo")
        chooser.btnOk.performClick()
        // Language position 1 yields the "-de/" URL asserted below.
        chooseLanguage(chooser, 1)

        TestHost.waitUntil { chooser.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        val prefs = PreferenceManager.getDefaultSharedPreferences(chooser)
        assertEquals("at.fenvaria.eventbert.demo-de/", prefs.getString("url_key", null))
        // Joining an event also stores a device id under this key.
        assertTrue(prefs.contains("fcm_device_id_prod"))
        assertEquals("Demo-Konferenz", DatabaseHandler.getStylingObject(chooser)?.title)
        assertFalse(DatabaseHandler.getCompleteMenuItems(chooser).isEmpty())
    }

    @Test
    fun unknownCodeShowsTheWarning() {
        val chooser = Robolectric.buildActivity(EventChooserActivity::class.java).setup().get()
        chooser.etEventCode.setText("nosuchevent")
        chooser.btnOk.performClick()

        // Both conditions are needed. The warning may appear while the sync flag is still set, and
        // the assertions must not run until the request has ended.
        TestHost.waitUntil { chooser.tvWarning.visibility == View.VISIBLE && !chooser.syncInProgress }
        assertEquals(chooser.getString(at.fenvaria.eventbert.R.string.event_chooser_incorrect_event_code_message), chooser.tvWarning.text.toString())
        assertFalse(chooser.isFinishing)
        // A rejected code must leave no event URL behind.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(chooser).contains("url_key"))
    }
}
