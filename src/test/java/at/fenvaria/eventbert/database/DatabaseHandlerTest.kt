/*
 * Tests DatabaseHandler's read helpers and several DAOs under Robolectric. They cover the schema
 * version, agenda items with rooms and beacons, a blog Flow, calendars with their events and
 * content, and collections with their quiz. Each test opens the database through createDB and
 * closes DatabaseHandler.DB afterwards. Entities and their cross-reference links are inserted
 * separately, and the helpers are expected to drop deleted or missing linked rows while by-id
 * lookups still return deleted parents.
 */
package at.fenvaria.eventbert.database

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import at.fenvaria.eventbert.data.Challenge
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.agendaitem.AgendaItemHeader
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomBeaconRegionCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomHeader
import at.fenvaria.eventbert.data.agendaitem.AgendaItemType
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion
import at.fenvaria.eventbert.data.blog.Blog
import at.fenvaria.eventbert.data.blog.BlogContentCrossReference
import at.fenvaria.eventbert.data.blog.BlogHeader
import at.fenvaria.eventbert.data.calendar.CalendarEventContentCrossReference
import at.fenvaria.eventbert.data.calendar.CalendarEventHeader
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.calendar.EventbertCalendarCalendarEventCrossReference
import at.fenvaria.eventbert.data.calendar.EventbertCalendarHeader
import at.fenvaria.eventbert.data.collection.CollectionHeader
import at.fenvaria.eventbert.data.collection.CollectionQuizCrossReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DatabaseHandlerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun openDatabase() {
        DatabaseHandler.createDB(context)
    }

    @After
    fun closeDatabase() {
        DatabaseHandler.DB.close()
    }

    private fun content(id: Long) =
        ContentObject(id, "content $id", "https://host/content/$id", null, null, null, "page", null, null, false)

    private fun quiz(id: Long) = Quiz(id, "quiz $id", "text", null, 2, arrayListOf(Challenge(id * 10, "challenge", "", "choice",
        "", false, "", "question?", 5, 1, "", "", null, null, null, null, ArrayList(), ArrayList(), ArrayList(), ArrayList(), false)), false)

    @Test
    fun databaseOpensAtVersion39AndPassesSchemaValidation() {
        // Getting the writable database opens the file, so its version can be read and changed.
        val file = DatabaseHandler.DB.openHelper.writableDatabase
        assertEquals(39, file.version)
        // At version 0 the next open treats the file as pre-packaged: Room creates what is missing and
        // then checks every existing table against the expected schema, failing the open otherwise.
        file.version = 0
        DatabaseHandler.DB.close()

        // The reopen must succeed; afterwards the file is back at version 39.
        DatabaseHandler.createDB(context)

        assertEquals(39, DatabaseHandler.DB.openHelper.writableDatabase.version)
    }

    @Test
    fun agendaItemsComeWithTheirStoredNonDeletedRoomsAndBeacons() {
        val db = DatabaseHandler.DB
        val start = Calendar.getInstance()
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR, 1) }
        // The item lasts one hour from now; the trailing false is its deleted flag.
        db.agendaItemDao().insertAsync(AgendaItemHeader(100, "Keynote", "Hall A", start, end, 1, AgendaItemType(1, "Talk", 1, null), null, false), null)
        // Room 5 has beacon 50, whose last field, 5, is read back below as conference_room.
        db.roomDao().insertAsync(AgendaItemRoomHeader(5, "Hall A", null, null, "hello", null),
            listOf(RoomBeaconRegion(50, "uuid", 1, 2, "near", "c", "u", false, 5)))
        db.roomDao().insertAgendaItemRoomBeaconCrossReference(AgendaItemRoomBeaconRegionCrossReference(5, 50))
        // Room 6 is flagged deleted, and room 7 is never stored. All three are linked to item 100,
        // but only room 5 comes back.
        db.roomDao().insertAsync(AgendaItemRoomHeader(6, "Closed", null, null, null, null, true), null)
        for (roomId in listOf(5L, 6L, 7L)) {
            db.agendaItemDao().insertAgendaItemRoomRelationAsync(AgendaItemRoomCrossReference(100, roomId))
        }

        val rooms = DatabaseHandler.getAllAgendaItemsWithRooms(context).single().rooms!!

        assertEquals(listOf("Hall A"), rooms.map { it.agendaItemRoomHeader.title })
        assertEquals("hello", rooms[0].agendaItemRoomHeader.onEnterMessage)
        assertEquals(listOf(5), rooms[0].beacons!!.map { it.conference_room })
        assertEquals(listOf(5L), DatabaseHandler.getAgendaItemWithRoomsById(100, context)!!.rooms!!.map { it.agendaItemRoomHeader.id })
        // a room's beacon is no challenge's beacon, and an item without content copies as one
        assertNull(db.beaconRegionDao().getChallengeBeaconRegionByIdAsync(50))
        // The AgendaItem is built with null content from the stored header, and its copy keeps
        // content null.
        assertNull(AgendaItem(DatabaseHandler.getAgendaItemWithRoomsById(100, context)!!.agendaItemHeader, null).copy().content)
    }

    @Test
    fun blogFlowEmitsAgainWhenAPostIsAdded() = runBlocking {
        val dao = DatabaseHandler.DB.blogDao()
        // The content list is stored with the header; the link row follows separately.
        dao.insertAsync(BlogHeader(3, "News", null), listOf(content(31)))
        dao.insertBlogContentRelationAsync(BlogContentCrossReference(3, 31))
        val emissions = Channel<Blog>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { dao.getBlogFlowByIdAsync(3).collect { emissions.send(it) } }
        var latest = withTimeout(10_000) { emissions.receive() }
        assertEquals(listOf(31L), latest.content!!.map { it.id })

        // Re-inserting the same header with a new content object and link must make the Flow emit
        // both posts.
        dao.insertAsync(BlogHeader(3, "News", null), listOf(content(32)))
        dao.insertBlogContentRelationAsync(BlogContentCrossReference(3, 32))
        withTimeout(10_000) {
            // Skips emissions until both posts are linked.
            while (latest.content!!.size < 2) latest = emissions.receive()
        }
        // Cancelling lets runBlocking return; the collect would not end on its own.
        job.cancel()

        assertEquals(setOf(31L, 32L), latest.content!!.map { it.id }.toSet())
        assertEquals("News", dao.getBlogByIdAsync(3)!!.blogHeader.title)
        assertNull(dao.getBlogByIdAsync(4))
    }

    @Test
    fun calendarsComeWithTheirNonDeletedEventsAndContent() {
        val db = DatabaseHandler.DB
        db.calendarDao().insertAsync(EventbertCalendarHeader(7, "Side events", null, null, 1))
        // The trailing true marks calendar 8 as deleted.
        db.calendarDao().insertAsync(EventbertCalendarHeader(8, "Old", null, null, 2, true))
        db.calendarEventDao().insertAsync(CalendarEventHeader(70, "Tour", "2025-05-01T10:00:00+02:00", null, false), listOf(content(71)))
        db.calendarEventDao().insertCalendarEventContentRelationAsync(CalendarEventContentCrossReference(70, 71))
        // Event 72's last flag is true; it is linked to calendar 7 but must be left out of its
        // events.
        db.calendarEventDao().insertAsync(CalendarEventHeader(72, "Cancelled", null, null, true, true), null)
        db.calendarDao().insertEventbertCalendarCalendarEventRelation(EventbertCalendarCalendarEventCrossReference(7, 70))
        db.calendarDao().insertEventbertCalendarCalendarEventRelation(EventbertCalendarCalendarEventCrossReference(7, 72))

        var calendars = ArrayList<EventbertCalendar>()
        // getAllCalendarWithEvents is called on another thread and joined before the asserts read
        // the result.
        thread { calendars = DatabaseHandler.getAllCalendarWithEvents(context) }.join()

        // single() checks there is exactly one calendar and one event, so calendar 8 and event 72
        // were dropped.
        val event = calendars.single().calendarEvents!!.single()
        assertEquals("Tour", event.calendarEventHeader.title)
        assertEquals(listOf(71L), event.content!!.map { it.id })
        // A lookup by id still returns the deleted calendar.
        assertEquals("Old", DatabaseHandler.getCalendarWithEventsById(8, context)!!.calendarHeader.title)
    }

    @Test
    fun collectionsComeWithTheirQuiz() {
        val dao = DatabaseHandler.DB.collectionDao()
        // Collection 4 requires collections 1 and 2 and holds quiz 40, whose one challenge has id
        // 400.
        dao.insertAsync(CollectionHeader(4, "Reading", "https://host/c/4", null, 3, arrayListOf(1L, 2L)), quiz(40))
        dao.insertCollectionQuizRelationAsync(CollectionQuizCrossReference(4, 40))
        // The shorter constructor fills the remaining fields with defaults; no quiz is stored.
        dao.insertAsync(CollectionHeader(5, "No quiz", "https://host/c/5"), null)

        val collection = dao.getCollectionByIdAsync(4)

        assertEquals(listOf(1L, 2L), collection.collectionHeader.required_content_collections)
        assertEquals("quiz 40", collection.quiz!!.title)
        assertEquals(listOf("question?"), collection.quiz!!.challenges!!.map { it.question })
        // A collection without a quiz link yields a null quiz.
        assertNull(dao.getCollectionByIdAsync(5).quiz)
        assertEquals(2, dao.getAllCollectionsAsync().size)
    }
}
