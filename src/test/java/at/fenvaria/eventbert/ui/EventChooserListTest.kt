/*
 * Runs the list-based event chooser against the local test server. The user taps the first of the
 * two listed events, presses login and picks the second language in the dialog. The test then
 * checks that the activity finishes with RESULT_OK, stores the event URL with the language suffix
 * and saves the event's styling.
 */
package at.fenvaria.eventbert.ui

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.TestHost
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventChooserListTest {

    @Before
    fun setUp() {
        TestHost.startServer()
        // Runs before each test, so the chooser always starts from a reset URL setting.
        SyncManager.resetUrl(TestHost.context, null)
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
    }

    @Test
    fun pickedEventAndLanguageAreJoined() {
        val chooser = Robolectric.buildActivity(EventChooserListActivity::class.java).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.eventCodeRecyclerView)
        // The list fills asynchronously, so the test waits for exactly two events before touching
        // any row.
        TestHost.waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        // RecyclerView creates no view holders until it is measured and laid out. A 1000 by 1000
        // layout makes findViewHolderForAdapterPosition(0) return a row instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        chooser.findViewById<View>(R.id.loginButton).performClick()
        val languages = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 with id 1 is the second language, which gives the "-de/" URL suffix checked
        // below.
        languages.listView.performItemClick(null, 1, 1)

        TestHost.waitUntil { chooser.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals("at.fenvaria.eventbert.demo-de/", PreferenceManager.getDefaultSharedPreferences(chooser).getString("url_key", null))
        assertEquals("Demo-Konferenz", DatabaseHandler.getStylingObject(chooser)?.title)
    }
}
