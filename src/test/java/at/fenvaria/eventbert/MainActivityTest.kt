/*
 * Robolectric tests that drive MainActivity against the event server that TestHost starts for each
 * test. A test either joins an event through the chooser screens, as a new install does, or calls
 * TestHost.joinEvent to store the event and run the full sync directly, then builds MainActivity
 * and checks what it shows. Network answers arrive on other threads, so each step that waits pumps
 * the main looper through TestHost.waitUntil or idleMain. The expected titles, colours, counts and
 * texts are those of the server's demo and expo events.
 */
package at.fenvaria.eventbert

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.MyFirebaseMessagingService
import at.fenvaria.eventbert.ui.ContentFragment
import at.fenvaria.eventbert.ui.ContentListFragment
import at.fenvaria.eventbert.ui.EventChooserActivity
import at.fenvaria.eventbert.ui.MarkdownContentFragment
import at.fenvaria.eventbert.ui.chooseLanguage
import at.fenvaria.eventbert.ui.idleMain
import at.fenvaria.eventbert.ui.selectTab
import at.fenvaria.eventbert.ui.shownScreen
import at.fenvaria.eventbert.ui.quiz.QuizFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // Also resets SyncManager's state and listeners and creates the database, so no test sees
        // another's data.
        TestHost.startServer()
    }

    @After
    fun tearDown() {
        TestHost.stopServer()
        // Closes this test's database so the next setUp can create it anew.
        if (DatabaseHandler.dbExists()) DatabaseHandler.DB.close()
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(ComponentName(TestHost.context, MainActivity::class.java))

    @Test
    fun newInstallChoosesAnEventThenShowsItsTabsInTheStylingsColours() {
        val main = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        // The shadow only records the started intent; the chooser is built by hand from it.
        val chooserIntent = shadowOf(main).nextStartedActivity
        assertEquals(EventChooserActivity::class.java.name, chooserIntent.component?.className)

        val chooser = Robolectric.buildActivity(EventChooserActivity::class.java, chooserIntent).setup().get()
        chooser.etEventCode.setText("demo")
        chooser.btnOk.performClick()
        chooseLanguage(chooser, 0)
        TestHost.waitUntil { chooser.isFinishing }
        // Hands the chooser's result code and intent to main, as onActivityResult would.
        shadowOf(main).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        idleMain()

        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val titles = (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() }
        assertEquals(listOf("Agenda", "Social wall", "Map", "Info", main.getString(R.string.title_more_fragment)), titles)
        val colours = navigation.itemTextColor!!
        assertEquals(Color.parseColor("#1178f2"), colours.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        // An empty state set gives the unchecked colour; 0 is only the fallback when no state
        // matches.
        assertEquals(Color.parseColor("#000000"), colours.getColorForState(intArrayOf(), 0))
        assertEquals(colours, navigation.itemIconTintList as ColorStateList)
    }

    @Test
    fun aResumeSyncRebuildsATabWhoseMenuItemChanged() {
        // Stores the event and syncs it before MainActivity exists, skipping the chooser.
        assertTrue(TestHost.joinEvent("demo"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Setup can start a sync; counting contents before it ends would see stale data.
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        fun infoContents(): Int {
            // Selects the tab on every call so the count comes from the fragment shown now, even
            // after a rebuild.
            main.selectTab("Info")
            val list = (main.shownScreen() as ContentListFragment).requireView().findViewById<RecyclerView>(R.id.agendaListRecyclerView)
            return list.adapter!!.itemCount
        }
        assertEquals(2, infoContents())

        // Setting menu item 4's content to ids 11, 12 and 19 must raise the count from 2 to 3, so
        // the test treats item 4 as the Info tab.
        TestHost.server!!.change("demo", "menu_item", 4) { it.add("content", JsonArray().apply { add(11); add(12); add(19) }) }
        // The pause and resume alone start the sync under test; there is no explicit sync call.
        controller.pause().resume()
        TestHost.waitUntil { !SyncManager.fullSyncInProgress }
        assertEquals(3, infoContents())
    }

    @Test
    fun aContentTabWithMarkdownShowsItRendered() {
        assertTrue(TestHost.joinEvent("expo"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()

        val text = (main.shownScreen() as MarkdownContentFragment).markdownTextView!!.text.toString()
        // The heading and paragraph render as lines split by a blank line; trim drops surrounding
        // whitespace.
        assertEquals("Exhibitors\n\nForty exhibitors in two halls.", text.trim())
    }

    @Test
    fun notificationTapWithADeepLinkOpensItsTarget() {
        assertTrue(TestHost.joinEvent("demo"))
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val push = Bundle().apply {
            putString("command", "notify")
            putString("title", "Quiz time")
            putString("body", "Try the conference quiz.")
            putString(MyFirebaseMessagingService.CONTENT_URL_DATA_KEY, "eventguide://start_quiz?quiz_id=1")
        }
        // Runs off the main thread while waitUntil keeps the main looper going for work the
        // handler posts there.
        val worker = thread { service.onMessageReceived(RemoteMessage(push)) }
        TestHost.waitUntil { !worker.isAlive }
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(TestHost.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The intent inside the notification's PendingIntent; launching MainActivity with it
        // stands for the tap.
        val tap = shadowOf(notification.contentIntent).savedIntent

        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        idleMain()

        val shown = main.shownScreen() as QuizFragment
        val toolbar = shown.requireView().findViewById<Toolbar>(R.id.fragment_quiz_toolbar)
        assertEquals("Conference quiz", toolbar.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // content without an unpublish date is not published in its menu item, so its link opens as a page
        TestHost.server!!.change("demo", "content", 12) { it.add("unpublishDate", JsonNull.INSTANCE) }
        // Syncs again so the changed content 12 reaches the database before the link is opened.
        assertTrue(TestHost.joinEvent("demo"))
        val url = TestHost.server!!.baseUrl() + "at.fenvaria.eventbert.demo/content/12/"
        // Copies the tap intent and adds the page URL extra, so the link is read from that extra
        // rather than from the deep link.
        val linked = Robolectric.buildActivity(MainActivity::class.java, Intent(tap).putExtra(MyFirebaseMessagingService.URL_DATA_KEY, url)).setup().get()
        idleMain()
        assertEquals(url, shadowOf((linked.shownScreen() as ContentFragment).webView).lastLoadedUrl)
    }
}
