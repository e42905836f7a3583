/*
 * Reads and writes calendars through Room. Headers are linked to calendar events through the
 * eventbertcalendarhasCalendarEventcrossref table, and the read queries join the two on the header
 * id. Each abstract call has a wrapper that runs it on a new thread and blocks on a CountDownLatch
 * until it returns, so results come back synchronously. To store a calendar, insertAsync and
 * insertEventbertCalendarCalendarEventRelation insert the header and each event link separately.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.calendar.EventbertCalendar
import at.fenvaria.eventbert.data.calendar.EventbertCalendarCalendarEventCrossReference
import at.fenvaria.eventbert.data.calendar.EventbertCalendarHeader
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// The *Async variants run the database call on a background thread and block the caller until it has finished.
@Dao
abstract class CalendarDao {
    /**
     * The INNER JOIN drops headers with no link row, so a calendar without events is never
     * returned. Only rows whose eventbercalendarItemId, customizableItemId and
     * customizableItemType are all null are kept.
     */
    @Transaction
    @Query("SELECT * FROM eventbertcalendarheader INNER JOIN eventbertcalendarhasCalendarEventcrossref ON eventbertcalendarheader.id = eventbertcalendarhasCalendarEventcrossref.eventbertcalendarheaderid WHERE eventbercalendarItemId IS NULL AND customizableItemId IS NULL AND customizableItemType IS NULL")
    abstract fun getAllNonDeletedCalendar(): List<EventbertCalendar>

    fun getAllNonDeletedCalendarAsync(): List<EventbertCalendar> {
        val latch = CountDownLatch(1)
        // The worker overwrites this before await returns, and the latch orders that write before
        // the read below.
        var returnList = listOf<EventbertCalendar>()
        thread {
            returnList = getAllNonDeletedCalendar()
            latch.countDown()
        }
        latch.await()
        return returnList
    }

    @Transaction
    @Query("SELECT eventuuid FROM eventbertcalendarhasCalendarEventcrossref WHERE eventbertcalendarheaderid = :id")
    abstract fun getCalendarEventIdsForCalendarItem(id: Long): List<Long>

    /**
     * The nullable return only reflects the holder's starting value; after await, the caller gets
     * the query's list, which may be empty.
     */
    fun getCalendarEventIdsForCalendarItemAsync(id: Long): List<Long>? {
        val latch = CountDownLatch(1)
        var returnList: List<Long>? = null
        thread {
            returnList = getCalendarEventIdsForCalendarItem(id)
            latch.countDown()
        }
        latch.await()
        return returnList
    }

    /**
     * Because of the INNER JOIN, an id whose header has no link row matches nothing.
     */
    @Transaction
    @Query("SELECT * FROM eventbertcalendarheader INNER JOIN eventbertcalendarhasCalendarEventcrossref ON eventbertcalendarheader.id = eventbertcalendarhasCalendarEventcrossref.eventbertcalendarheaderid WHERE eventbertcalendarheader.id = :id AND customizableItemId IS NULL AND customizableItemType IS NULL")
    abstract fun getCalendarById(id: Long): EventbertCalendar

    fun getCalendarByIdAsync(id: Long): EventbertCalendar? {
        val latch = CountDownLatch(1)
        var returnObject: EventbertCalendar? = null
        thread {
            returnObject = getCalendarById(id)
            latch.countDown()
        }
        latch.await()
        return returnObject
    }

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(eventbertCalendarHeader: EventbertCalendarHeader)

    fun insertAsync(eventbertCalendarHeader: EventbertCalendarHeader) {
        val latch = CountDownLatch(1)
        thread {
            insert(eventbertCalendarHeader)
            latch.countDown()
        }
        latch.await()
    }

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(eventbertCalendarCalendarEventCrossReference: EventbertCalendarCalendarEventCrossReference)

    /**
     * This blocks the caller the same way as the *Async wrappers, despite its name.
     */
    fun insertEventbertCalendarCalendarEventRelation(eventbertCalendarCalendarEventCrossReference: EventbertCalendarCalendarEventCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(eventbertCalendarCalendarEventCrossReference)
            latch.countDown()
        }
        latch.await()
    }

}
