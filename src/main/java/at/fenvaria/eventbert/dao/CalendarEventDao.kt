/*
 * Stores and loads calendar events through Room, either as a header alone or together with its
 * content objects, and links the two with cross-references. Each Async wrapper runs one Room call
 * on a new thread and blocks the caller on a one-count latch until it finishes, so by return the
 * write is done or the read result is set.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.calendar.CalendarEvent
import at.fenvaria.eventbert.data.calendar.CalendarEventContentCrossReference
import at.fenvaria.eventbert.data.calendar.CalendarEventHeader
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class CalendarEventDao {


    @Insert
    abstract fun insert(calendarEventHeader: CalendarEventHeader)

    @Insert
    abstract fun insert(calendarEventHeader: CalendarEventHeader, content: List<ContentObject>)

    @Insert
    abstract fun insert(calendarEventContentCrossReference: CalendarEventContentCrossReference)

    fun insertAsync(calendarEventHeader: CalendarEventHeader, content: List<ContentObject>?) {
        val latch = CountDownLatch(1)
        thread {
            // Null or empty content inserts only the header; otherwise Room inserts the header and
            // every element of content in one call.
            if (content.isNullOrEmpty()) {
                insert(calendarEventHeader)
            } else {
                insert(calendarEventHeader, content)
            }
            latch.countDown()
        }
        latch.await()

    }

    fun insertCalendarEventContentRelationAsync(
        calendarEventContentCrossReference: CalendarEventContentCrossReference
    ) {
        val latch = CountDownLatch(1)
        thread {
            insert(calendarEventContentCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    fun getCalendarEventByIdAsync(id: Long): CalendarEvent? {
        val latch = CountDownLatch(1)
        var calendarEvent: CalendarEvent? = null
        thread {
            // The caller sees this assignment after await, because countDown happens-before await
            // returns.
            calendarEvent = getCalendarEventById(id)
            latch.countDown()
        }
        latch.await()
        
        return calendarEvent
    }


    @Transaction
    @Query("SELECT * FROM calendar_event WHERE ce_id = :id")
    abstract fun getCalendarEventById(id: Long): CalendarEvent
}
