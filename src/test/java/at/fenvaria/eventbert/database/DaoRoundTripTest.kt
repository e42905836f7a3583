/*
 * Writes entities through Room DAOs and reads them back, checking which fields, relations and
 * deleted flags survive. Each test opens the database with DatabaseHandler.createDB and closes it
 * afterwards. Small factories build content, quizzes, challenges, menu headers and postings from
 * an id, with fixed values for the other fields. Links between entities are stored as separate
 * cross-reference rows, so tests insert the entities first and then their links. Two tests collect
 * Room Flow queries on Dispatchers.IO into an unbounded Channel and wait, under withTimeout, for
 * an emission that shows a later insert.
 */
package at.fenvaria.eventbert.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Notification
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemContentCrossReference
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemHeader
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.data.menuitem.MenuItemBlogCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemCalendarCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemContentCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemHeader
import at.fenvaria.eventbert.data.menuitem.MenuItemQuizCrossReference
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.Timeline
import at.fenvaria.eventbert.data.timeline.TimelineHeader
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import at.fenvaria.eventbert.util.notification.NotificationType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DaoRoundTripTest {

    /**
     * Read once when the test instance is created; Robolectric provides the application context.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun openDatabase() {
        DatabaseHandler.createDB(context)
    }

    @After
    fun closeDatabase() {
        // Closing after each test lets the next createDB open a new handle.
        DatabaseHandler.getDB().close()
    }

    /**
     * The URL embeds the id, so asserts can tell stored content objects apart by contentUrl.
     */
    private fun content(id: Long) =
        ContentObject(id, "content $id", "https://host/content/$id", null, null, null, "page", null, null, false)

    /**
     * Each quiz gets one challenge with id id * 10; for example quiz(21) carries challenge 210,
     * whose title "challenge 210" is checked below.
     */
    private fun quiz(id: Long) = Quiz(id, "quiz $id", "text", null, 2, arrayListOf(challenge(id * 10)), false)

    private fun challenge(id: Long) = Challenge(id, "challenge $id", "", "choice", "", false, "", "question?", 5, 1,
        "", "", null, null, null, null, ArrayList(), ArrayList(), ArrayList(), ArrayList(), false)

    /**
     * The position comes from id.toInt(). The last argument is true, and the menu test reads it
     * back as disable_pull_to_refresh.
     */
    private fun menuHeader(id: Long, deleted: Boolean = false) = MenuItemHeader(id, "menu $id", null, id.toInt(), "content",
        null, -1L, null, deleted, "top", null, null, true)

    /**
     * The author id is a separate parameter, so a test can check that each posting keeps its own
     * author.
     */
    private fun posting(id: Long, authorId: Long) = TimelinePosting(id, Author(authorId, "First", "Last", null, null),
        "posting $id", null, null, false, "2024-05-01T10:00:00.000+02:00", null)

    // --- menu items ---

    @Test
    fun menuItemsComeBackWithContentQuizAndLinkIds() {
        val dao = DatabaseHandler.getDB().menuItemDao()
        // The content and quiz lists are stored together with the header; the links follow as
        // cross-reference rows.
        dao.insertAsync(menuHeader(1), arrayListOf(content(11), content(12)), arrayListOf(quiz(21)))
        dao.insertMenuItemContentRelationAsync(MenuItemContentCrossReference(1, 11))
        dao.insertMenuItemContentRelationAsync(MenuItemContentCrossReference(1, 12))
        dao.insertMenuItemQuizRelationAsync(MenuItemQuizCrossReference(1, 21))
        // No blog 31 or calendar 41 rows exist, yet the item still reports their ids, as plain
        // Long lists.
        dao.insertMenuItemBlogRelationAsync(MenuItemBlogCrossReference(1, 31))
        dao.insertMenuItemCalendarRelationAsync(MenuItemCalendarCrossReference(1, 41))
        // A deleted item with null lists: getCompleteMenuItems leaves it out, while
        // getAllMenuItemsAsync still counts it, giving 2.
        dao.insertAsync(menuHeader(2, deleted = true), null, null)

        val items = DatabaseHandler.getCompleteMenuItems(context)

        assertEquals(listOf(1L), items.map { it.menuItemHeader.id })
        val item = items[0]
        assertEquals("menu 1", item.menuItemHeader.title)
        assertTrue(item.menuItemHeader.disable_pull_to_refresh)
        assertEquals(setOf(11L, 12L), item.content!!.map { it.id }.toSet())
        assertEquals("https://host/content/12", item.content!!.first { it.id == 12L }.contentUrl)
        assertEquals(listOf(21L), item.quiz!!.map { it.id })
        assertEquals("challenge 210", item.quiz!![0].challenges!![0].title)
        assertEquals(listOf(31L), item.blog)
        assertEquals(listOf(41L), item.calendar)
        assertEquals(2, dao.getAllMenuItemsAsync().size)
    }

    @Test
    fun aMenuItemWithAnUnreadablePublishDateIsLeftOutWithoutBlockingTheCaller() {
        val dao = DatabaseHandler.getDB().menuItemDao()
        dao.insertAsync(menuHeader(1), null, null)
        // Item 2 carries two date strings in different formats; per the test, getCompleteMenuItems
        // must drop it and still return item 1.
        dao.insertAsync(MenuItemHeader(2, "menu 2", null, 2, "content", null, -1L, null, false, "top",
            "2024-01-01", "2099-01-01T00:00:00+0000", false), null, null)

        var items: List<MenuItem>? = null
        // Runs on a daemon thread joined for at most 10 s; if the call hangs, items stays null and
        // the assert fails instead of the whole run blocking.
        thread(isDaemon = true) { items = DatabaseHandler.getCompleteMenuItems(context) }.join(10_000)

        assertEquals(listOf(1L), items?.map { it.menuItemHeader.id })
    }

    @Test
    fun headerOnlyInsertKeepsStoredMenuItemAndContentLinkCanBeRemoved() {
        val dao = DatabaseHandler.getDB().menuItemDao()
        dao.insertAsync(menuHeader(1), arrayListOf(content(11)), null)
        dao.insertMenuItemContentRelationAsync(MenuItemContentCrossReference(1, 11))
        // Re-inserts id 1 with null lists and a new title; the stored title stays "menu 1", so
        // this header-only insert does not replace the stored header.
        dao.insertAsync(MenuItemHeader(1, "renamed", null, 1, "content", null, -1L, null, false, "top", null, null, false), null, null)

        // Removes the link by content id 11; afterwards the item's content list is empty rather
        // than null.
        dao.deleteMenuItemContentRelationAsync(11)

        val item = dao.getMenuItemByIdAsync(1)
        assertEquals("menu 1", item.menuItemHeader.title)
        assertTrue(item.content!!.isEmpty())
    }

    // --- map items ---

    @Test
    fun mapItemsComeBackWithContentAndDeletedOnesAreLeftOut() {
        val db = DatabaseHandler.getDB()
        // Item 5's header fields are read back below: latitude 48.2, range 25.0, and "hello" as
        // onEnterMessage.
        db.mapViewItemDao().insertAsync(MapViewItemHeader(5, "Hall", "Street 1", 48.2, 16.37, 25.0, "bye", "hello",
            null, null, null, null, false, "#ff0000"), null)
        // The true flag marks item 6 as deleted.
        db.mapViewItemDao().insertAsync(MapViewItemHeader(6, "Old", null, 0.0, 0.0, 1.0, null, null,
            null, null, null, null, true, null), null)
        db.contentObjectDao().insertAsync(content(11))
        db.mapViewItemDao().insertMapViewItemContentRelationAsync(MapViewItemContentCrossReference(5, 11))

        // Only item 5 is returned, yet getMapViewItemByIdAsync still finds the deleted item 6.
        val items = db.mapViewItemDao().getAllNonDeletedMapViewItemsAsync()

        assertEquals(listOf(5L), items.map { it.mapViewItemHeader.id })
        val header = items[0].mapViewItemHeader
        // A delta of 0.0 requires the double to come back exactly.
        assertEquals(48.2, header.latitude, 0.0)
        assertEquals(25.0, header.range, 0.0)
        assertEquals("hello", header.onEnterMessage)
        assertEquals(listOf("content 11"), items[0].content!!.map { it.title })
        assertEquals("Old", db.mapViewItemDao().getMapViewItemByIdAsync(6).mapViewItemHeader.title)
        assertEquals("content 11", db.contentObjectDao().getContentByIdAsync(11).title)
    }

    // --- notifications ---

    @Test
    fun notificationsAreInsertedMarkedReadAndDeleted() {
        val dao = DatabaseHandler.getDB().notificationDao()
        val date = Date(1_700_000_000_000L)
        // Both are inserted with id 0, and the returned row ids are positive and rising, so the
        // store assigns the ids.
        val firstId = dao.insertAsync(Notification(0, date, "first", "one", null, "https://host/a", null, NotificationType.PUSH))
        val secondId = dao.insertAsync(Notification(0, date, "second", null, "dice", null, null, NotificationType.REMINDER))
        assertTrue(firstId > 0 && secondId > firstId)

        for (notification in dao.getAllNotificationsAsync()) {
            if (notification.id == firstId) {
                notification.isRead = true
                // Inserting an existing id again updates the row: the count stays 2 and only the
                // first notification is read.
                dao.insertAsync(notification)
            }
        }
        val stored = dao.getAllNotificationsAsync().associateBy { it.id }
        assertEquals(2, stored.size)
        assertTrue(stored.getValue(firstId).isRead)
        assertFalse(stored.getValue(secondId).isRead)
        // The Date round-trips to an equal value, built from 1_700_000_000_000 ms.
        assertEquals(date, stored.getValue(firstId).date)
        assertEquals(NotificationType.REMINDER, stored.getValue(secondId).type)
        assertEquals("second", dao.getNotificationByIdAsync(secondId)!!.title)

        dao.deleteNotificationByIdAsync(firstId)
        assertEquals(listOf(secondId), dao.getAllNotificationsAsync().map { it.id })
        dao.deleteAllNotificationsAsync()
        assertTrue(dao.getAllNotificationsAsync().isEmpty())
    }

    // --- quizzes ---

    @Test
    fun quizIsFoundByIdWithItsChallenges() {
        val dao = DatabaseHandler.getDB().quizDao()
        dao.insertAsync(quiz(3))

        val quiz = dao.getQuizByIdAsync(3)!!

        assertEquals("quiz 3", quiz.title)
        assertEquals(2, quiz.success_level)
        assertEquals(listOf("question?"), quiz.challenges!!.map { it.question })
        // Looking up an id that was never stored returns null instead of throwing.
        assertNull(dao.getQuizByIdAsync(4))
        assertEquals(1, dao.getAllQuizAsync().size)
    }

    // --- timelines and reactions ---

    @Test
    fun timelineFlowEmitsAgainWhenAPushedPostingIsLinked() = runBlocking {
        val db = DatabaseHandler.getDB()
        db.timelineDao().insertAsync(TimelineHeader(7, "Wall", null, null), listOf(posting(70, 1)))
        db.timelineDao().insertTimelinePostingRelationAsync(TimelinePostingCrossReference(7, 70))
        // An unbounded channel means send never suspends, so the collector keeps pace with Room's
        // emissions.
        val emissions = Channel<Timeline?>(Channel.UNLIMITED)
        // Collecting runs on IO inside runBlocking; this child job must be cancelled, or
        // runBlocking would wait on a collect that never ends.
        val job = launch(Dispatchers.IO) { db.timelineDao().getTimelineByIdAsFlow(7).collect { emissions.send(it) } }

        // The first emission is the timeline as already stored, with posting 70 only.
        val first = withTimeout(10_000) { emissions.receive() }!!
        assertEquals("Wall", first.timelineHeader.title)
        assertEquals(listOf(70L), first.postings!!.map { it.id })
        assertEquals("First", first.postings!![0].author.first_name)

        db.timelinePostingDao().insertAsync(posting(71, 2))
        db.timelineDao().insertTimelinePostingRelationAsync(TimelinePostingCrossReference(7, 71))
        var latest = first
        withTimeout(10_000) {
            // Intermediate emissions, such as one after the posting insert but before its link,
            // are skipped until both postings appear.
            while (latest.postings!!.size < 2) latest = emissions.receive()!!
        }
        job.cancel()

        assertEquals(setOf(70L, 71L), latest.postings!!.map { it.id }.toSet())
        assertEquals(2L, db.timelinePostingDao().getTimelinePostingByIdAsync(71)!!.author.id)
    }

    @Test
    fun timelineComesWithTheNonDeletedReactionsOfEachPosting() {
        val db = DatabaseHandler.getDB()
        db.timelineDao().insertAsync(TimelineHeader(7, "Wall", null, null), listOf(posting(70, 1), posting(71, 1)))
        db.timelineDao().insertTimelinePostingRelationAsync(TimelinePostingCrossReference(7, 70))
        db.timelineDao().insertTimelinePostingRelationAsync(TimelinePostingCrossReference(7, 71))
        val reactions = db.timelineReactionDao()
        reactions.insertTimelineReactionAsync(TimelineReaction(1, 70, 5, "like", false, null, null))
        reactions.insertTimelineReactionAsync(TimelineReaction(2, 70, 6, "like", true, null, null))
        // Reaction 2 has the true flag and is left out: posting 70 reports only reaction 1.
        reactions.insertTimelineReactionAsync(TimelineReaction(3, 71, 5, "love", false, null, null))

        val timeline = DatabaseHandler.getTimelineWithReactions(7, context)!!

        val byPosting = timeline.postings!!.associateBy { it.id }
        assertEquals(listOf(1L), byPosting.getValue(70).reactions!!.map { it.id })
        assertEquals(listOf("love"), byPosting.getValue(71).reactions!!.map { it.type })
        // An unknown timeline id gives null.
        assertNull(DatabaseHandler.getTimelineWithReactions(8, context))
    }
}
