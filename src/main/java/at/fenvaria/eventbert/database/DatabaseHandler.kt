/*
 * Keeps one shared Room database instance in a companion object and offers lookups that load
 * stored entities and attach their linked children, such as rooms, events, collections and
 * reactions, while leaving out children flagged as deleted. The instance starts as null and is
 * built by createDB. Each lookup that takes a Context builds it first if it is still missing,
 * while getDB throws if it was never built. Some helpers run their queries on a new thread and
 * block the caller on a CountDownLatch until that thread counts down. The others query directly on
 * the calling thread.
 */
package at.fenvaria.eventbert.database

import android.content.Context
import android.util.Log

import androidx.room.Room

import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.calendar.CalendarEvent
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.data.timeline.Timeline
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import at.fenvaria.eventbert.data.Collection

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CountDownLatch

import kotlin.concurrent.thread

/**
 * Holds no instance state; every member lives in the companion object, so all callers share the
 * same database reference.
 */
class DatabaseHandler {
    companion object {
        /**
         * Null until createDB runs; dbExists and getDB both read this field, and createDB replaces
         * it on every call.
         */
        private var database: AppDatabase? = null

        /**
         * In the shown code this value only appears in the log message.
         */
        const val db_version = 39

        /**
         * Room opens the same on-disk database on each start because this name stays the same.
         */
        val db_name = "eventbert_db"

        /**
         * Pattern for menu item publish and unpublish dates; the Z letter expects a numeric offset
         * such as +0200 after the seconds.
         */
        val ISO_8601_DATE_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ"

        //Using the room builder to create a local database, must match entities and version
        fun createDB(context: Context){
            // Failures are printed and then rethrown, so the caller still sees them and the stored
            // instance is not replaced.
            try{
                Log.d(javaClass.simpleName,"Creating DB with version: $db_version")
                // No Migration objects are added, so opening a stored database at any older schema
                // version drops and recreates its tables, which loses the stored rows.
                DatabaseHandler.database = Room.databaseBuilder(context, AppDatabase::class.java, db_name)
                    .fallbackToDestructiveMigrationFrom(1)
                    .fallbackToDestructiveMigrationFrom(2)
                    .fallbackToDestructiveMigrationFrom(3)
                    .fallbackToDestructiveMigrationFrom(4)
                    .fallbackToDestructiveMigrationFrom(5)
                    .fallbackToDestructiveMigrationFrom(6)
                    .fallbackToDestructiveMigrationFrom(7)
                    .fallbackToDestructiveMigrationFrom(8)
                    .fallbackToDestructiveMigrationFrom(9)
                    .fallbackToDestructiveMigrationFrom(10)
                    .fallbackToDestructiveMigrationFrom(11)
                    .fallbackToDestructiveMigrationFrom(12)
                    .fallbackToDestructiveMigrationFrom(13)
                    .fallbackToDestructiveMigrationFrom(14)
                    .fallbackToDestructiveMigrationFrom(15)
                    .fallbackToDestructiveMigrationFrom(16)
                    .fallbackToDestructiveMigrationFrom(17)
                    .fallbackToDestructiveMigrationFrom(18)
                    .fallbackToDestructiveMigrationFrom(19)
                    .fallbackToDestructiveMigrationFrom(20)
                    .fallbackToDestructiveMigrationFrom(21)
                    .fallbackToDestructiveMigrationFrom(22)
                    .fallbackToDestructiveMigrationFrom(23)
                    .fallbackToDestructiveMigrationFrom(24)
                    .fallbackToDestructiveMigrationFrom(25)
                    .fallbackToDestructiveMigrationFrom(26)
                    .fallbackToDestructiveMigrationFrom(27)
                    .fallbackToDestructiveMigrationFrom(28)
                    .fallbackToDestructiveMigrationFrom(29)
                    .fallbackToDestructiveMigrationFrom(30)
                    .fallbackToDestructiveMigrationFrom(31)
                    .fallbackToDestructiveMigrationFrom(32)
                    .fallbackToDestructiveMigrationFrom(33)
                    .fallbackToDestructiveMigration()
                    .build()
            } catch (e: java.lang.Exception){
                // The stack trace is printed here even though the caller receives the same
                // exception.
                e.printStackTrace()
                throw e
            }

        }

        /**
         * The getter is renamed so that its JVM name does not clash with the getDB() function,
         * which would otherwise share the signature getDB().
         */
        @get:JvmName("DB")
        val DB: AppDatabase get() = getDB()

        fun getDB(): AppDatabase{
            try {
                // The !! throws NullPointerException when createDB has not run yet; it is printed
                // and passed on to the caller.
                return database!!
            } catch (e: Exception){
                e.printStackTrace()
                throw e
            }

        }

        fun dbExists(): Boolean{
            // Only tells whether the instance has been built in this process, not whether a
            // database file exists on disk.
            return (database != null)
        }

        fun createDBIfNecessary(context: Context){
            if(!dbExists()){
                createDB(context)
            }
        }

        fun clearAllTables(context: Context){
            // Room does not allow clearAllTables on the main thread, so the work runs on a new
            // thread and the latch makes this call wait until it is done.
            val latch = CountDownLatch(1)

            if(!dbExists()){
                createDB(context)
            }

            thread(block = {
                getDB().clearAllTables()
                //Signal task finished
                latch.countDown()
            })
            //Make sure to wait
            latch.await()
        }


        //Check DB if everything needed for startup is available
        @Throws(InterruptedException::class)
        fun checkDBIntegrity(){
            // The latch is counted down on both the success path and the failure path, so await
            // returns either way.
            val latch = CountDownLatch(1)

            var exception: java.lang.Exception? = null

            // Any exception on the worker, including getDB's NullPointerException when no instance
            // exists, is stored so that it can be rethrown on the calling thread.
            val t = object: Thread(){
                override fun run() {
                    try{
                        //Call methods that are called on startup
                        getDB().stylingDao().getAllStylings()

                        latch.countDown()
                    } catch (e: java.lang.Exception){
                        exception = e
                        latch.countDown()
                    }

                }
            }

            t.start()

            //Make sure to wait
            latch.await()
            if(exception != null){
                // The !! is needed because the lambda captures the local var, so Kotlin cannot
                // smart-cast it to non-null.
                throw exception!!
            }
        }

        fun getStylingObject(context: Context): Styling? {
            // Both the latch and the result variable are local to each call, so concurrent calls
            // do not share them.
            val latch = CountDownLatch(1)
            var returnStyling: Styling? = null

            if(!dbExists()){
                createDB(context)
            }

            thread(block = {
                val stylings = getDB().stylingDao().getAllStylingsAsync()
                if(stylings.isNotEmpty()){
                    // Only the first returned row is used; an empty table leaves the result null.
                    returnStyling = stylings[0]
                }
                latch.countDown()
            })

            //Make sure to wait
            latch.await()

            // Reading this after await is safe with respect to memory visibility, because
            // countDown happens-before await returns, so the worker's write is seen.
            return returnStyling
        }

        fun getAllAgendaItemsWithRooms(context: Context): List<AgendaItem>{
            // The work uses one query for the items, then one id query and one query per room for
            // each item, e.g. 3 items with 2 rooms each need 1 + 3 × (1 + 2) = 10 queries.
            val latch = CountDownLatch(1)
            var agendaItems: List<AgendaItem> = ArrayList()

            if(!dbExists()){
                createDB(context)
            }

            thread(block = {
                agendaItems = getDB().agendaItemDao().getAllNonDeletedAgendaItemsAsync()
                for(agendaItem in agendaItems){
                    val roomIds = getDB().roomDao().getRoomIdsForAgendaItem(agendaItem.agendaItemHeader.id)
                    val rooms: MutableList<AgendaItemRoom> = ArrayList()
                    for (roomId in roomIds!!) {
                        val room = getDB().roomDao().getRoomByIdAsync(roomId.toLong())
                        //Never link deleted objects
                        if(!room.agendaItemRoomHeader.deleted) {
                            rooms.add(room)
                        }
                    }
                    // Each item's rooms are replaced by the filtered list, so an item whose rooms
                    // are all deleted ends up with an empty list.
                    agendaItem.rooms = rooms
                }
                latch.countDown()
            })

            //Make sure to wait
            latch.await()

            return agendaItems
        }

        fun getAgendaItemWithRoomsById(id: Long, context: Context): AgendaItem? {
            // Unlike the list variant, this method queries on the caller's thread, and the builder
            // does not allow main-thread queries, so it must be called from a background thread.
            if(!dbExists()){
                createDB(context)
            }
            val agendaItem: AgendaItem

            try{
                // Any exception from this lookup is treated as the item being absent, and the
                // method returns null instead of failing.
                agendaItem = getDB().agendaItemDao().getAgendaItemByIdAsync(id)
            } catch (ex: Exception){
                //If no more Agenda item exists, do not crash
                Log.d(javaClass.simpleName, "Referenced Agenda item was not found in database")
                ex.printStackTrace()
                return null
            }

            val roomIds = getDB().roomDao().getRoomIdsForAgendaItemAsync(id)
            val rooms: MutableList<AgendaItemRoom> = ArrayList()

            // When the id query returns null, the item keeps whatever rooms it was loaded with; an
            // empty id list assigns an empty list.
            if (roomIds != null) {
                for (roomId in roomIds) {
                    val room = getDB().roomDao().getRoomByIdAsync(roomId.toLong())
                    //Never link deleted objects
                    if(!room.agendaItemRoomHeader.deleted) {
                        rooms.add(room)
                    }
                }

                agendaItem.rooms = rooms
            }

            return agendaItem
        }

        /**
         * Runs on the caller's thread like getAgendaItemWithRoomsById. The first logged time
         * covers only the calendar row, and the second covers the event lookups.
         */
        fun getCalendarWithEventsById(id: Long, context: Context): EventbertCalendar?{
            if(!dbExists()){
                createDB(context)
            }

            val queryStart = System.currentTimeMillis()

            val calendar = getDB().calendarDao().getCalendarByIdAsync(id)

            // A missing calendar returns early, before the event queries and the second timing.
            if(calendar == null){
                return null
            }

            val duration = System.currentTimeMillis() - queryStart

            Log.d(javaClass.simpleName,"elapsedTimeGetCalendar: $duration")

            val calendarEventIds = getDB().calendarDao().getCalendarEventIdsForCalendarItemAsync(id)
            val calendarEvents: ArrayList<CalendarEvent> = ArrayList()

            val eventsQueryStart = System.currentTimeMillis()

            // Events that come back null or are flagged deleted are skipped. An empty id list
            // still assigns an empty event list, but a null one leaves the loaded value in place.
            if (calendarEventIds != null) {
                for (eventId in calendarEventIds) {
                    val calendarEvent = getDB().calendarEventDao().getCalendarEventByIdAsync(eventId.toLong())
                    //Never link deleted objects
                    if(calendarEvent != null) {
                        if (!calendarEvent.calendarEventHeader.deleted)
                            calendarEvents.add(calendarEvent)
                    }
                }

                calendar.calendarEvents = calendarEvents
            }

            val eventsDuration = System.currentTimeMillis() - eventsQueryStart

            Log.d(javaClass.simpleName,"elapsedTimeGetEvents: $eventsDuration")

            return calendar
        }

        /**
         * Runs on the caller's thread and logs one total time for the calendar query and all event
         * queries.
         */
        fun getAllCalendarWithEvents(context: Context): ArrayList<EventbertCalendar>{
            if(!dbExists()){
                createDB(context)
            }

            val allCalendars = ArrayList<EventbertCalendar>()

            val queryStart = System.currentTimeMillis()

            val allDBCalendars = getDB().calendarDao().getAllNonDeletedCalendar()
            for(calendar in allDBCalendars){
                val calendarEventIds = getDB().calendarDao().getCalendarEventIdsForCalendarItemAsync(calendar.calendarHeader.id)
                val calendarEvents: ArrayList<CalendarEvent> = ArrayList()
                // Unlike the single-calendar lookup, an empty id list here also leaves
                // calendarEvents as loaded, because the assignment is skipped.
                if (!calendarEventIds.isNullOrEmpty()) {
                    for (eventId in calendarEventIds) {
                        val calendarEvent = getDB().calendarEventDao().getCalendarEventByIdAsync(eventId.toLong())
                        //Never link deleted objects
                        if(calendarEvent != null) {
                            if (!calendarEvent.calendarEventHeader.deleted)
                                calendarEvents.add(calendarEvent)
                        }
                    }

                    calendar.calendarEvents = calendarEvents
                }
            }

            val duration = System.currentTimeMillis() - queryStart
            Log.d(javaClass.simpleName,"elapsedTimeGetAllCalendars: $duration")

            // Copying into a new ArrayList gives the declared return type whatever list type the
            // DAO returns.
            allCalendars.addAll(allDBCalendars)

            return allCalendars
        }

        //Get all entries that are not deleted and currently published
        fun getCompleteMenuItems(context: Context): List<MenuItem>{
            // Runs in two passes on a worker thread. The first pass filters by publish window, and
            // the second pass attaches links only to the items that passed.
            val latch = CountDownLatch(1)
            val menuItems = ArrayList<MenuItem>()

            if(!dbExists()){
                createDB(context)
            }

            thread(block = {
                //Get all Objects from the DB
                val allActiveObject = getDB().menuItemDao().getAllNonDeletedMenuItemsAsync()

                for(menuItem in allActiveObject){
                    val header = menuItem.menuItemHeader
                    //Items with publish dates are only added while published
                    if(header.publishDate != null && header.unpublishDate != null) {
                        //Check publish state
                        val now = Calendar.getInstance()
                        val publishDate = Calendar.getInstance()
                        // New formatter instances are created for each item, so no
                        // SimpleDateFormat is shared between items or threads.
                        val format = SimpleDateFormat(ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.getDefault())
                        val unpublishDate = Calendar.getInstance()
                        val formatUn = SimpleDateFormat(ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.getDefault())
                        // A string that does not match the pattern makes parse throw
                        // ParseException; such an item is not added.
                        try {
                            publishDate.time = format.parse(header.publishDate!!)!!
                            unpublishDate.time = formatUn.parse(header.unpublishDate!!)!!
                        } catch (e: ParseException) {
                            Log.d(javaClass.simpleName, "Menu item publish dates could not be parsed")
                            // Only this item is skipped; the loop goes on with the next one.
                            continue
                        }
                        //if in the past or far future , do not add
                        if (publishDate.before(now) && unpublishDate.after(now)) {
                            menuItems.add(menuItem)
                        }
                    } else {
                        menuItems.add(menuItem)
                    }

                }

                //Get complete menu Items
                for(menuItem in menuItems){

                    val menuItemId = menuItem.menuItemHeader.id

                    //Get all collection for MenuItem
                    val collectionIds = getDB().menuItemDao().getCollectionIdsForMenuItem(menuItemId)

                    // Linked collections are loaded as objects and deleted ones are left out.
                    val collection = ArrayList<Collection>()
                    for (collectionId in collectionIds) {
                        val collectionObject = getDB().collectionDao().getCollectionByIdAsync(collectionId.toLong())
                        //Never link deleted objects
                        if(!collectionObject.collectionHeader.deleted) {
                            collection.add(collectionObject)
                        }
                    }
                    menuItem.collection = collection

                    val blogIds = getDB().menuItemDao().getBlogIdsForMenuItem(menuItemId)
                    // Blog ids are copied as plain ids, not resolved to objects, and no deletion
                    // check is applied to them.
                    val blogs = ArrayList<Long>(blogIds)
                    menuItem.blog = blogs

                    val calendarIds = getDB().menuItemDao().getCalendarIdsForMenuItem(menuItemId)
                    // Calendar ids are handled like the blog ids: they are copied into a new list
                    // without loading or filtering.
                    val calendars = ArrayList<Long>(calendarIds)
                    menuItem.calendar = calendars
                }

                //Signal task finished
                latch.countDown()
            })
            //Make sure to wait
            latch.await()

            // Each call returns a new list.
            return menuItems
        }

        /**
         * Ensures the database exists and then delegates to the overload without a Context.
         */
        fun getTimelineWithReactions(timelineId: Long, context: Context): Timeline?{
            createDBIfNecessary(context)

            return getTimelineWithReactions(timelineId)
        }

        /**
         * Does not create the database, so calling it before createDB makes getDB throw. It
         * queries on the caller's thread.
         */
        fun getTimelineWithReactions(timelineId: Long): Timeline?{
            //Get base timeline
            val timeline = getDB().timelineDao().getTimelineByIdAsync(timelineId)

            // A null timeline, or one with no postings, is returned as loaded without any reaction
            // queries.
            if (!timeline?.postings.isNullOrEmpty()) {//Go through postings and get reactions
                val postings : List<TimelinePosting> = timeline?.postings!!
                for (posting in postings) {
                    val oneReactions: List<TimelineReaction> = getDB().timelineReactionDao().getReactionsForPostingAsync(posting.id)
                    // A posting with no stored reactions keeps the reactions value it was loaded
                    // with, because the assignment is skipped.
                    if (oneReactions.isNotEmpty()) {
                        posting.reactions = oneReactions.toMutableList()
                    }
                }
            }

            return timeline
        }


    }

}
